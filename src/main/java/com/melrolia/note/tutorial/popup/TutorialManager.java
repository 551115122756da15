/*
 * Builds one full-window tutorial overlay whose layout is chosen by a TutorialType, and also acts
 * as the click provider for the paged all-tutorials view. createView inflates the layout for the
 * type and routes its OK and finish buttons to one shared clickListener. show attaches the view to
 * the window once, or repeatedly for SHOW_ALL_TUTORIAL, and locks the orientation. A click saves a
 * flag to the NoteTutorialManager preferences when the checkbox is ticked, then dismisses.
 * isNeverShowAgain reads that flag back by type name.
 */
package com.melrolia.note.tutorial.popup;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.melrolia.note.R;
import com.melrolia.note.tutorial.BaseTutorial;
import com.melrolia.note.tutorial.TutorialContainer;
import com.melrolia.note.tutorial.TutorialPagerAdapter;
import com.melrolia.note.tutorial.TutorialType;
import com.melrolia.note.util.OrientationManager;
import com.melrolia.note.view.ViewPageIndicator;

@Deprecated
public class TutorialManager extends BaseTutorial implements
        TutorialPagerAdapter.PagerClickProvider {

    private final Context context;
    private final WindowManager windowManager;
    private TutorialType type;
    private View tutorialView;
    /**
     * Set on the first successful show and never reset, so an instance of any type other than
     * SHOW_ALL_TUTORIAL is displayed at most once.
     */
    private boolean shown;
    private CheckBox notShowCheckBox;

    private static final String tag = TutorialManager.class.getSimpleName();

    private TutorialContainer container;
    private Activity activity;
    private OrientationManager helper;

    public TutorialManager(Activity activity, TutorialType type) {
        this.type = type;
        context = new ContextThemeWrapper(activity.getApplicationContext(),
                R.style.InLifeTheme);
        windowManager = activity.getWindowManager();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Called before the activity and container fields are assigned; createView touches only
        // the inflater, decor, type and view fields.
        createView(context, decor);
        this.activity = activity;
        this.helper = new OrientationManager(this.activity);
        this.container = new TutorialContainer(context);
        container.setTutorial(this);
    }

    private void createView(Context inflaterContext, ViewGroup decor) {
        LayoutInflater inflater = LayoutInflater.from(inflaterContext);
        // With no type, tutorialView stays null, and both show and dismiss then do nothing.
        if (type == null) {
            return;
        }
        switch (type) {
        case NOTE_LIST:
            tutorialView = inflater.inflate(R.layout.navi_detail_notelist,
                    decor, false);
            break;
        case TEMPLATE_PAGE:
            tutorialView = inflater.inflate(R.layout.navi_detail_template_list,
                    decor, false);
            break;
        case EDIT_TOOL:
            tutorialView = inflater.inflate(R.layout.navi_detail_edit, decor,
                    false);
            // EDIT_TOOL reuses the editor layout but hides its divider when the layout has one.
            View divider = tutorialView.findViewById(R.id.navi_detail_divider);
            if (divider != null) {
                divider.setVisibility(View.GONE);
            }
            break;
        case TOUCH_SCALE:
            tutorialView = inflater.inflate(R.layout.navi_detail_scale, decor,
                    false);
            break;
        case SHOW_ALL_TUTORIAL: {
            tutorialView = inflater.inflate(R.layout.navi_in_menu, decor, false);
            // The pager gets a TutorialPagerAdapter with this as click provider, so each page's
            // finish button ends up using clickListener.
            ViewPager pager = (ViewPager) tutorialView.findViewById(R.id.navi_view_pager);
            TutorialPagerAdapter adapter = new TutorialPagerAdapter(inflater,
                    this);
            // The indicator is bound before the adapter is installed, so the page count and the
            // first selection are set before any page change is reported.
            adapter.bindIndicator((ViewPageIndicator) tutorialView
                    .findViewById(R.id.navi_in_menu_indicator));
            pager.setAdapter(adapter);
            // The adapter also listens for page changes to move the indicator and attach finish
            // listeners.
            pager.setOnPageChangeListener(adapter);
            break;
        }
        // BRUSH_SWITCH lands here, leaving tutorialView null for that type.
        default:
            break;
        }
        if (tutorialView != null) {
            View checkOut = tutorialView.findViewById(R.id.navi_ditail_okbt);
            if (checkOut != null) {
                checkOut.setOnClickListener(clickListener);
                // The type is stored as the tag so clickListener can recover it: EDIT_TOOL gives
                // the string "EDIT_TOOL", which valueOf maps back to EDIT_TOOL.
                checkOut.setTag(type);
            }
            View notShowView = tutorialView
                    .findViewById(R.id.navi_detail_notshow);
            // The reference is kept only when the view really is a CheckBox; otherwise it is
            // cleared, so clickListener skips saving.
            if (notShowView instanceof CheckBox) {
                notShowCheckBox = (CheckBox) notShowView;
            } else {
                notShowCheckBox = null;
            }
            View finishView = tutorialView
                    .findViewById(R.id.navi_in_menu_finish);
            if (finishView != null) {
                finishView.setOnClickListener(clickListener);
            }
        }
    }

    public void show() {
        Log.d("nsjnsjlllog", "showUserTutorial..2." + "isShow=" + shown
                + ",mType=" + type);
        // Both the window manager and the view must exist; for example, a NOTE_LIST instance shows
        // on the first call, while later calls do nothing.
        if ((!shown || type == TutorialType.SHOW_ALL_TUTORIAL)
                && windowManager != null && tutorialView != null) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.format = PixelFormat.TRANSLUCENT;
            params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
            if (helper != null) {
                helper.unlock();
                helper.release();
            }
            helper = new OrientationManager(activity);
            helper.lock();
            container.addView(tutorialView);
            windowManager.addView(container, params);
            shown = true;
        }
    }

    @Override
    public void dismiss() {
        // Mirrors the guard in show: without a view nothing was attached, so nothing is removed or
        // released.
        if (windowManager != null && tutorialView != null) {
            windowManager.removeView(container);
            // Detaching the view from the container lets a SHOW_ALL_TUTORIAL instance add it again
            // on its next show.
            container.removeView(tutorialView);
            if (helper != null) {
                helper.unlock();
                helper.release();
                helper = null;
            }
        }
    }

    private void saveNeverShowAgain(TutorialType type, boolean value) {
        context.getSharedPreferences("NoteTutorialManager",
                Context.MODE_PRIVATE)
                .edit()
                .putBoolean(type != null ? type.toString() : "", value)
                .commit();
    }

    /**
     * An absent key reads as true; after a click with the box ticked, the stored false is returned
     * for that type.
     */
    public static boolean isNeverShowAgain(Context context, TutorialType type) {
        SharedPreferences sp = context.getSharedPreferences(
                "NoteTutorialManager", Context.MODE_PRIVATE);
        return sp.getBoolean(type != null ? type.toString() : "", true);
    }

    private android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only a ticked box writes the flag, and it always writes false; the overlay is
            // dismissed in every case.
            if (notShowCheckBox != null && notShowCheckBox.isChecked()) {
                saveNeverShowAgain(TutorialType.valueOf(v.getTag().toString()),
                        false);
            }
            dismiss();
        }
    };

    @Override
    public View.OnClickListener getClickListener() {
        return clickListener;
    }
}
