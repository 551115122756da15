/*
 * A movable note box that shows a location as a single line of text and can fetch that location
 * again on request. The constructor builds the views; initLocation checks the network, creates a
 * LocationRequester and posts the first request one second later. Addresses arrive through a
 * LocationCallback that writes the text. The text goes through the editor's undo action only while
 * a user-started request is pending; otherwise it goes straight into the note model. Every text
 * change also resizes the holder and updates the model bounds, and detaching from the window
 * cancels the pending request and stops the requester.
 */
package com.melrolia.note.view.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melrolia.note.LocationSelectionActivity;
import com.melrolia.note.NoteViewEditorActivity;
import com.melrolia.note.R;
import com.melrolia.note.undo.ActionType;
import com.melrolia.note.location.LocationRequester;
import com.melrolia.note.location.LocationRequester.LocationCallback;
import com.melrolia.note.location.LocationUtils;
import com.melrolia.note.model2.NoteElement;
import com.melrolia.note.util.AppFlags;
import com.melrolia.note.util.CommonUtils;
import com.melrolia.note.view.EditorToolView;

import fih.android.widget.EditText;

import java.util.ArrayList;

/***
 * Note object that shows the current location as text.
 */
public class LocationTextBox extends NoteObjectView implements TextWatcher,
        View.OnClickListener {
    private static final String TAG = LocationTextBox.class.getSimpleName();

    private Context context;
    private Context appContext;
    private EditText textView;
    private ImageView moreButton;
    private LinearLayout container;
    /**
     * Stays null until initLocation gets past its network check. requestLocation creates a new
     * requester while this is null and reuses it otherwise. onDetachedFromWindow stops it only if
     * it exists.
     */
    private LocationRequester locationFetcher = null;
    /**
     * Set by requestLocation before a request. When an address arrives while this is set, the text
     * goes through the editor's undo action and the flag is cleared. Later addresses only update
     * noteObject.
     */
    private boolean waitingLocation;
    private LocationCallback locationListener = null;
    private SpannableStringBuilder content;
    /**
     * Blocks repeated activate() calls from clicks until resetClickGuard clears it.
     */
    private boolean clickGuard;
    /**
     * Passed unchanged to requestLocation when the delayed request runs.
     */
    private int requestType = 4096;

    private int minWidth;
    private float scale = 1f;

    /**
     * A true isScale sets scale from CommonUtils.getScale() before initViews, which uses it for
     * the minimum size.
     */
    public LocationTextBox(Context context, ObjectLayout layout, NoteElement data,
            boolean isScale) {
        super(context, layout, data);
        this.context = context;
        appContext = this.context.getApplicationContext();
        if (isScale) {
            scale = CommonUtils.getScale();
        }
        initViews();
        setBackground(data.getTextBoxColor());
    }

    /**
     * The minimum width is kept in the field and later read by onTextChanged; the minimum height
     * is line height plus three paddings. Both are multiplied by scale, so with minWidth 100 and
     * scale 1.5 the stored minimum becomes 150. The text field is disabled, so changes come from
     * code, not from typing.
     */
    public void initViews() {
        container = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.weather_box, null, false);
        container
                .setOnClickListener(this);
        textView = (EditText) container.findViewById(R.id.text);
        if (mNoteObject.getFontSize() != 0) {
            setTextSize(mNoteObject.getFontSize());
        }
        textView.setVisibility(VISIBLE);
        textView.setEnabled(false);
        // Single line first: setSingleLine re-sets the text, and onTextChanged needs moreButton.
        textView.setSingleLine();
        textView.addTextChangedListener(this);

        moreButton = (ImageView) container.findViewById(R.id.btn);
        moreButton.setImageResource(R.drawable.note_location_more);
        moreButton
                .setOnClickListener(this);

        minWidth = appContext.getResources().getDimensionPixelSize(
                R.dimen.textbox_min_width);
        int minHeight = textView.getLineHeight()
                + appContext.getResources().getDimensionPixelSize(
                        R.dimen.text_box_padding)
                * 3;

        textView.setGravity(19);

        minWidth *= scale;
        minHeight *= scale;
        setMinSize(minWidth, minHeight);

        setDragable(true);
        addContentView(container, null, true);
    }

    public void setRequestType(int type) {
        requestType = type;
    }

    /* Returns whether a network connection is available or being set up. */
    public boolean isNetworkAvailable() {
        ConnectivityManager mConnMgr = (ConnectivityManager) appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = mConnMgr.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * With no network this only shows the failure text and returns, which leaves locationFetcher
     * null, so the next requestLocation calls initLocation again. Otherwise the type is stored for
     * requestRunnable and a new requester is built.
     */
    public void initLocation(int type) {
        Log.i(TAG, "initLocation()");
        String strLocationFail;
        if (!isNetworkAvailable()) {
            strLocationFail = appContext.getString(R.string.location_fail);
            textView.setText(strLocationFail);
            return;
        }
        String strLoading = appContext.getString(R.string.fih_notepad_wait_txt);
        textView.setText(strLoading);
        requestType = type;
        // onAddressReceived writes to textView directly. onLocationFailed instead sends a message,
        // so the failure text is set on the thread whose looper messageHandler was created on.
        locationListener = new LocationCallback() {
            @Override
            public void onAddressReceived(String str) {
                Log.i(TAG, "singleLocation, location = " + str);
                textView.setText(str);
                if (waitingLocation) {
                    pushTextToEditor(getContent());
                    waitingLocation = false;
                    mObjectLayout.notifyContentChanged();
                } else {
                    mNoteObject.setText(getContent());
                }
            }

            @Override
            public void onLocationChanged(double lnt, double lgt) {
            }

            @Override
            public void onLocationFailed() {
                Log.i(TAG, "!!! fail !!!");
                messageHandler.sendEmptyMessage(MSG_GET_LOCATION_FAIL);
            }

            @Override
            public void onPoiReceived(ArrayList<String> values) {
            }

        };
        locationFetcher = new LocationRequester(appContext, locationListener);
        // The request starts after 1000 ms through requestRunnable, which reads requestType when
        // it runs, not when it is posted.
        messageHandler.postDelayed(requestRunnable, 1000);
    }

    private Runnable requestRunnable = new Runnable() {
        public void run() {
            locationFetcher.requestLocation(requestType);
        }
    };

    private static final int MSG_GET_LOCATION_FAIL = 0x1000;
    /**
     * Created when the view is built, so it uses that thread's looper. Only MSG_GET_LOCATION_FAIL
     * is handled; other messages go straight to the base handler.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            String strLocationFail;
            switch (msg.what) {
            case MSG_GET_LOCATION_FAIL:
                strLocationFail = appContext.getString(R.string.location_fail);
                textView.setText(strLocationFail);
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Removing requestRunnable stops a delayed request from starting after the view has left the
     * window.
     */
    protected void onDetachedFromWindow() {
        Log.i(TAG, "onDetachedFromWindow()");
        super.onDetachedFromWindow();
        messageHandler.removeCallbacks(requestRunnable);
        if (locationFetcher != null) {
            locationFetcher.stopRequest();
        }
    }

    /**
     * While mClickEnabled is false, a click only sets it. After that, a click activates once and
     * then does nothing until resetClickGuard resets clickGuard.
     */
    public void onClick(View view) {
        if (!mClickEnabled) {
            mClickEnabled = true;
        } else if (!clickGuard) {
            clickGuard = true;
            activate();
        }
    }

    public void resetClickGuard() {
        clickGuard = false;
    }

    /**
     * No undo entry is recorded when the text is null, when the context is not the editor
     * activity, or when the text already matches the model's text. The action gets the editor's
     * current index, so it is tied to that page.
     */
    private void pushTextToEditor(SpannableStringBuilder text) {
        if (text == null) {
            return;
        }
        if (context instanceof NoteViewEditorActivity
                && !text.toString().equals(mNoteObject.getText().toString())) {
            NoteViewEditorActivity activity = (NoteViewEditorActivity) context;
            int index = activity.getCurrentIndex();
            activity.getNoteData().perform(ActionType.NOTE_OBJECT_SETTEXT,
                    mNoteObject, text, Integer.valueOf(index));
        }
    }

    /**
     * If the "location_permission_state" preference is missing, it counts as true and a request is
     * made.
     */
    protected void onActivate() {
        boolean permissionState = PreferenceManager
                .getDefaultSharedPreferences(appContext).getBoolean(
                        "location_permission_state", true);
        if (permissionState) {
            requestLocation();
        } else {
            showPermissionHint();
        }
    }

    private void showPermissionHint() {
        String permissionHintStr = appContext
                .getString(R.string.permission_no_location_permission_hint);
        textView.setText(permissionHintStr);
    }

    /**
     * For 4098 the request runs without making this the current object and without the Play
     * services check. The other path returns before resetClickGuard, so clickGuard stays set
     * there. Without Play services, LocationSelectionActivity gets this view's id and current text
     * under request code 1243.
     */
    private void requestLocation() {
        String strLoading;
        if (requestType == 4098) {
            waitingLocation = true;
            if (locationFetcher == null) {
                initLocation(4098);
            } else {
                strLoading = appContext
                        .getString(R.string.fih_notepad_wait_txt);
                textView.setText(strLoading);
                locationFetcher
                        .requestLocation(4098);
            }
        } else {
            mObjectLayout.setCurrentObject(this);
            if (LocationUtils.isGooglePlayServicesAvailable(appContext)) {
                waitingLocation = true;
                if (locationFetcher == null) {
                    initLocation(4096);
                } else {
                    strLoading = appContext
                            .getString(R.string.fih_notepad_wait_txt);
                    textView.setText(strLoading);
                    locationFetcher
                            .requestLocation(4096);
                }
                return;
            } else {
                Intent intent = new Intent();
                intent.setClass(context, LocationSelectionActivity.class);
                intent.putExtra("object", getId());
                intent.putExtra("location",
                        getContent().toString());
                ((Activity) context).startActivityForResult(intent,
                        1243);
            }
        }
        resetClickGuard();
    }

    /**
     * A value of -1 means no colour is set, and the current background stays. setTextColor and
     * setTextSize below use the same -1 rule.
     */
    public void setBackground(int background) {
        if (background != -1) {
            container.setBackgroundColor(background);
        }
    }

    public void setTextColor(int color) {
        if (color != -1) {
            textView.setTextColor(color);
        }
    }

    public void setTextSize(int size) {
        if (size != -1) {
            textView.setTextSize(0, size);
        }
    }

    /**
     * A stored non-empty content takes priority over what the text view shows. Only when content
     * is null or empty is a new builder made from the displayed text.
     */
    protected SpannableStringBuilder getContent() {
        if (content == null || content.length() == 0) {
            return new SpannableStringBuilder(textView.getText().toString());
        }
        return content;
    }

    /**
     * A null argument changes nothing. An empty one is stored, but the failure string is shown, so
     * getContent later returns that displayed string.
     */
    public void setContent(SpannableStringBuilder text) {
        if (text != null) {
            content = text;
            if (text != null && text.length() != 0) {
                textView.setText(text);
            } else {
                textView.setText(R.string.location_fail);
            }
        }
    }

    /**
     * Null or empty strings are ignored. Otherwise the text is shown and then offered to the
     * editor, which records it only if it differs from the model.
     */
    public void setLocationText(String location) {
        if (location != null && location.length() != 0) {
            textView.setText(location);
            pushTextToEditor(new SpannableStringBuilder(location));
        }
    }

    public void setOptionMenu(EditorToolView view) {
        textView.setOptionMenu(view);
    }

    @Override
    public void beforeTextChanged(CharSequence pText, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before,
            int count) {
        // Skipped for templates and when AppFlags.isLoading() is true. Otherwise it resizes the
        // holder to fit the text and updates the model bounds.
        if (mTemplateFlag || AppFlags.isLoading()) {
            return;
        }
        // Example: text 200 px wide, button 40 px, two paddings of 8 and a resize width of 24 give
        // a button area of 80. Then 280 is more than a minWidth of 150, so the holder gets 280;
        // short text falls back to minWidth.
        float textWidth = textView.getPaint().measureText(text.toString());
        int paddingWidth = CommonUtils.getDimensionPixelSize(appContext,
                R.dimen.text_box_padding)
                * 2
                + CommonUtils.getDimensionPixelSize(appContext,
                        R.dimen.resize_button_width);
        int buttonAreaWidth = moreButton.getWidth() + paddingWidth;

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mHolder
                .getLayoutParams();

        if (buttonAreaWidth + textWidth > minWidth) {
            params.width = (int) textWidth + buttonAreaWidth;
            mHolder.setLayoutParams(params);
        } else {
            params.width = minWidth;
            mHolder.setLayoutParams(params);
        }

        // update bounds
        int halfWidth = CommonUtils.getDimensionPixelSize(appContext,
                R.dimen.half_button_width);
        int halfHeight = CommonUtils.getDimensionPixelSize(appContext,
                R.dimen.rotate_button_height)
                + halfWidth;
        float left, top;
        // A layout position of zero counts as unset, so the holder's current coordinates are used.
        // The position is then shifted by half the button width and by the rotate-button height
        // plus that half width.
        left = layoutX == 0 ? mHolder.getX() : layoutX;
        top = layoutY == 0 ? mHolder.getY() : layoutY;
        mNoteObject.setBounds(left + halfWidth, top + halfHeight, params.width
                - widthOffset, params.height - heightOffset);
    }

    @Override
    public void afterTextChanged(Editable edit) {
    }

    @Override
    protected void onDeactivate() {
    }

}
