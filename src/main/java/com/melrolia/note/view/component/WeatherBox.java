/*
 * Shows a draggable note object that pairs a weather icon with a text label, using six weather
 * types numbered 1 to 6 in chooser order from sunny to snow. Stored text is the type digit
 * followed by the label. setContent parses it back, and empty content is replaced by the current
 * weather of the device's chosen city, read through WeatherProvider. Tapping the icon, or
 * activating the box, toggles a popup chooser that is built on first use. Picking an item updates
 * the icon and label, records the text through the editor activity and notifies the layout. Text
 * changes resize the box to fit the icon, the buttons and, for the complex type, the measured
 * label.
 */
package com.melrolia.note.view.component;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melrolia.weather.WeatherProvider;
import com.melrolia.note.NoteViewEditorActivity;
import com.melrolia.note.R;
import com.melrolia.note.undo.ActionType;
import com.melrolia.note.model2.NoteElement;
import com.melrolia.note.model2.NoteType;
import com.melrolia.note.util.AppFlags;
import com.melrolia.note.util.CommonUtils;
import com.melrolia.note.view.AnchorPopupWindow;
import com.melrolia.note.view.EditorToolView;

import fih.android.widget.EditText;

public class WeatherBox extends NoteObjectView implements TextWatcher {
	private EditText textEditor;
	private ImageView iconButton;
	/**
	 * Set only by setContent; getContent returns it while it is non-null.
	 */
	private SpannableStringBuilder cachedContent;
	/**
	 * True only for NOTE_WEATHER_COMPLEX elements; onTextChanged then adds the measured label and
	 * three paddings to the width.
	 */
	private boolean complex = false;
	private LinearLayout container;
	/**
	 * Current type, 1 to 6; it starts at sunny and changes only on a matched case in
	 * setWeatherType or applyWeather.
	 */
	private int weatherType = 1;
	/**
	 * Null until the first showChooser call, then reused.
	 */
	private AnchorPopupWindow chooser;
	private int minWidth;
	private Context context;
	
	public WeatherBox(Context context, ObjectLayout objectLayout, NoteElement noteObject) {
		super(context, objectLayout, noteObject);
		this.context = context;
		// Must run before the type check and setBackground, which both use views created here.
		initViews();
        if(NoteType.NOTE_WEATHER_COMPLEX.equals(noteObject.getType())) {
            setIsComplex(true);
        }
        setBackground(noteObject.getTextBoxColor());
	}
	
	private void setIsComplex(boolean b) {
		complex = true;
		textEditor.setVisibility(View.VISIBLE);
	}

	private void initViews() {
		container = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.weather_box, null, false);
		textEditor = (EditText)container.findViewById(R.id.text);
        // A font size of 0 keeps the layout's default text size.
        if (mNoteObject.getFontSize() != 0) {
        	setTextSize(mNoteObject.getFontSize());
        }
		textEditor.setOnTouchListener(this);
		textEditor.addTextWatcher(this);
		iconButton = (ImageView)container.findViewById(R.id.btn);
		iconButton.setOnClickListener(this);
		minWidth = CommonUtils.getDimensionPixelSize(context, R.dimen.textbox_min_width);
		// Minimum height fits one text line plus three paddings, e.g. a 40 px line with 8 px
		// padding gives 64 px.
		int l = textEditor.getLineHeight() + 3 * CommonUtils.getDimensionPixelSize(context,R.dimen.text_box_padding);
		setMinSize(minWidth, (l));
		setDragable(true);
		addContentView(container, null, true);
	}
    
    /**
     * Sets the type from the live city weather without recording an action; a city index of -1
     * keeps sunny (1).
     */
    public void showDefaultCityWeather(){
        ContentResolver cr = context.getContentResolver();
        int weatherCityIndex = WeatherProvider.getCityIndex(cr,WeatherProvider.isEvenwellWeatherInstalled(context));
        int cityWeather = 1;
        if (weatherCityIndex != -1) {
            int weatherIndex = WeatherProvider.getWeatherIndex(cr,weatherCityIndex, WeatherProvider.isEvenwellWeatherInstalled(context));
            int weatherID = WeatherProvider.getConditionMapper(context).getWeatherIcon(weatherIndex);
            cityWeather=toWeatherType(weatherID);
        }
        setWeatherType(cityWeather, false);
    }
    
    /**
     * Maps a provider icon resource to 1 to 6 in chooser order; any other id gives 1.
     */
    private int toWeatherType(int iconResId) {
        int res=1;
        switch (iconResId) {
            case R.drawable.popup_sunny:
                res=1;
                break;
            case R.drawable.popup_cloudy:
                res=2;
                break;
            case R.drawable.popup_partly_sunny:
                res=3;
                break;
            case R.drawable.popup_rainy:
                res=4;
                break;
            case R.drawable.popup_thunder:
                res=5;
                break;
            case R.drawable.popup_snow:
                res=6;
                break;
            default:
                break;
        }
        return res;
    }

	/**
	 * Inflates six items whose clicks go to onClick, where their ids select types 1 to 6.
	 */
	private void buildChooser() {
        View view = LayoutInflater.from(context).inflate(R.layout.weather_chooser, null, false);
        ImageView item1 = (ImageView) view.findViewById(R.id.sunny);
        ImageView item2 = (ImageView) view.findViewById(R.id.cloudy);
        ImageView item3 = (ImageView) view.findViewById(R.id.partly_sunny);
        ImageView item4 = (ImageView) view.findViewById(R.id.rainy);
        ImageView item5 = (ImageView) view.findViewById(R.id.thunder);
        ImageView item6 = (ImageView) view.findViewById(R.id.snow);
		item1.setOnClickListener(this);
		item2.setOnClickListener(this);
		item3.setOnClickListener(this);
		item4.setOnClickListener(this);
		item5.setOnClickListener(this);
		item6.setOnClickListener(this);
		chooser = new AnchorPopupWindow(view, -2, -2);
	}
	
	private void showChooser() {
		if (chooser == null) {
			buildChooser();
		}
		chooser.showAsDropDown(iconButton);
	}
	
	/**
	 * Returns true only when it closed a showing popup, so callers open the chooser only if
	 * nothing was closed, which makes a tap toggle it.
	 */
	private boolean dismissChooser() {
		if (chooser != null && chooser.isShowing()) {
			chooser.dismiss();
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View view) {
		// Clicks are ignored entirely while the inherited popup menu is open.
		if (mPopupMenu != null && mPopupMenu.isShowing()) {
			return;
		}
		boolean commit= false;
		int id = view.getId();
		// While mClickEnabled is false, a click only sets it and is otherwise dropped.
		if (!mClickEnabled) {
			mClickEnabled=true;
		} else {
			switch (id) {
			case R.id.sunny:
				commit = true;
				setWeatherType(1,true);
				dismissChooser();
				break;
			case R.id.cloudy:
				commit = true;
				setWeatherType(2,true);
				dismissChooser();
				break;
			case R.id.partly_sunny:
				commit = true;
				setWeatherType(3,true);
				dismissChooser();		
				break;
			case R.id.rainy:
				commit = true;
				setWeatherType(4,true);
				dismissChooser();
				break;
			case R.id.thunder:
				commit = true;
				setWeatherType(5,true);
				dismissChooser();
				break;
			case R.id.snow:
				commit = true;
				setWeatherType(6,true);
				dismissChooser();
				break;
			default:
				// Any other view, such as the icon button, toggles the chooser and returns before
				// the content-changed notice.
				if (!dismissChooser()) {
					showChooser();
				}
				return;
			}
			
			// Only a weather item sets commit, and the layout is told after the new type has been
			// saved.
			if(commit){
				mObjectLayout.notifyContentChanged();
			}
		}
	}
	
	/**
	 * Shows the default label of a type, e.g. type 2 stores "2" followed by the cloudy label;
	 * drawable ids are also accepted, and any other value shows the sunny label but keeps the icon
	 * and weatherType unchanged.
	 */
	private void setWeatherType(int type,boolean isSave) {
		String result;
		result = context.getString(R.string.weather_sunny);
		switch (type) {
		case R.drawable.popup_sunny:
		case 1:
			weatherType = 1;
			result = context.getString(R.string.weather_sunny);
			iconButton.setImageResource(R.drawable.popup_sunny);
			break;
		case R.drawable.popup_cloudy:
		case 2:
			result = context.getString(R.string.weather_cloudy);
			weatherType = 2;
			iconButton.setImageResource(R.drawable.popup_cloudy);
			break;
		case R.drawable.popup_partly_sunny:
		case 3:
			weatherType = 3;
			result = context.getString(R.string.weather_partly_sunny);
			iconButton.setImageResource(R.drawable.popup_partly_sunny);
			break;
		case R.drawable.popup_rainy:
		case 4:
			weatherType = 4;
			result = context.getString(R.string.weather_rain);
			iconButton.setImageResource(R.drawable.popup_rainy);
			break;
		case R.drawable.popup_thunder:
		case 5:
			weatherType = 5;
			result = context.getString(R.string.weather_thunder);
			iconButton.setImageResource(R.drawable.popup_thunder);
			break;
		case R.drawable.popup_snow:
		case 6:
			weatherType = 6;
			result = context.getString(R.string.weather_snowy);
			iconButton.setImageResource(R.drawable.popup_snow);
			break;
		default:
			break;
		}
		// Editor text gets the label alone, while the element text carries the type digit in front
		// of it.
		textEditor.setText(result);
		mNoteObject.setText(new SpannableStringBuilder(
        		String.valueOf(type) + result));
		if(isSave){
			saveWeatherText(String.valueOf(type)+result);
		}
	}
	
    /**
     * Works like setWeatherType, except that a non-empty label from the caller is kept, so a
     * loaded label is shown as stored.
     */
    private void applyWeather(int type, String result , boolean isSave) {
    	// An empty result falls back to the default label of the weather type.
    	boolean isEmpty = result.isEmpty();
        switch (type) {
            case R.drawable.popup_sunny:
            case 1:
                weatherType = 1;
                if (isEmpty) {
                	result = context.getString(R.string.weather_sunny);
				}
                iconButton.setImageResource(R.drawable.popup_sunny);
                break;
            case R.drawable.popup_cloudy:
            case 2:
                weatherType = 2;
                if (isEmpty) {
                	result = context.getString(R.string.weather_cloudy);
				}
                iconButton.setImageResource(R.drawable.popup_cloudy);
                break;
            case R.drawable.popup_partly_sunny:
            case 3:
                weatherType = 3;
                if (isEmpty) {
                	result = context.getString(R.string.weather_partly_sunny);
				}
                iconButton.setImageResource(R.drawable.popup_partly_sunny);
                break;
            case R.drawable.popup_rainy:
            case 4:
                weatherType = 4;
                if (isEmpty) {
                	result = context.getString(R.string.weather_rain);
				}
                iconButton.setImageResource(R.drawable.popup_rainy);
                break;
            case R.drawable.popup_thunder:
            case 5:
                weatherType = 5;
                if (isEmpty) {
                	result = context.getString(R.string.weather_thunder);
				}
                iconButton.setImageResource(R.drawable.popup_thunder);
                break;
            case R.drawable.popup_snow:
            case 6:
                weatherType = 6;
                if (isEmpty) {
                	result = context.getString(R.string.weather_snowy);
				}
                iconButton.setImageResource(R.drawable.popup_snow);
                break;
            default:
                break;
        }
        textEditor.setText(result);
        mNoteObject.setText(new SpannableStringBuilder(
        		String.valueOf(type) + result));
        if(isSave){
			saveWeatherText(String.valueOf(type)+result);
		}
    }
    
    
    /**
     * Records only when hosted by NoteViewEditorActivity, passing the activity's current index
     * with a NOTE_OBJECT_SETTEXT action; in any other context nothing is recorded.
     */
    private void saveWeatherText(String text){
    	if (context instanceof NoteViewEditorActivity) {
			NoteViewEditorActivity nva = (NoteViewEditorActivity)context;
			int index = nva.getCurrentIndex();
			nva.getNoteData().perform(ActionType.NOTE_OBJECT_SETTEXT,
					mNoteObject,new SpannableStringBuilder(text),(Integer)index);
		}
    }

	@Override
	protected void onActivate() {
		if (!dismissChooser()) {
			showChooser();
		}
	}

	public void setBackground(int color) {
		// A color of -1 leaves the container's current background.
		if(color!= -1) {
		    container.setBackgroundColor(color);
		}
	}

	public void setTextColor(int color) {
		if(color!=-1) {
			textEditor.setTextColor(color);
		}
	}

	@Override
	public void setTextSize(int size) {
		// A size of -1 leaves the text size unchanged.
		if(size!=-1) {
		    textEditor.applyTextSize(0, size);
		}
	}

	@Override
	protected SpannableStringBuilder getContent() {
		// Without cached content, only the type digit is returned, e.g. "3" for partly sunny.
		return this.cachedContent==null?new SpannableStringBuilder(String.valueOf(weatherType)):this.cachedContent;
	}

	public void setContent(SpannableStringBuilder content) {
		// Null content is ignored, leaving the view and the cache unchanged.
		if (content != null) {
			cachedContent = content;
			int type = 1;
            String tmp="";
            int index=-1;
            String result = content.toString();
            // Empty content takes the live city weather; with no city, the type stays 1 and the
            // empty label falls back to the sunny default.
            if(result == null || result.isEmpty()) {
            	ContentResolver cr = context.getContentResolver();
                int weatherCityIndex = WeatherProvider.getCityIndex(cr,
                        WeatherProvider.isEvenwellWeatherInstalled(context));
                int cityWeather = 1;
                if (weatherCityIndex != -1) {
                    int weatherIndex = WeatherProvider.getWeatherIndex(cr,weatherCityIndex
                            , WeatherProvider.isEvenwellWeatherInstalled(context));
                    int weatherID = WeatherProvider.getConditionMapper(context).getWeatherIcon(weatherIndex);
                    cityWeather=toWeatherType(weatherID);
                    type = cityWeather;
                }
            }else {
                // First character holds the weather type, the rest the label.
                try{
		                // tmp is taken before parsing, so "4Rain" gives type 4 and label "Rain",
		                // "XRain" fails the parse and keeps type 1 with "Rain", and a lone "4"
		                // leaves an empty label that becomes the rainy default.
		                tmp=result.substring(1);
		                index=Integer.valueOf(result.substring(0, 1));
		                type=index;
		            }catch(Exception e){}
            }
			// isSave is false, so loading content records no action.
			applyWeather(type,tmp , false);
		}
    }
	

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	/**
	 * Sets the holder width to the icon width plus the resize button width, and for the complex
	 * type adds three paddings and the label width, capped at the canvas width.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Templates and boxes with the loading flag on keep their size.
		if (mTemplateFlag || AppFlags.isLoading()) 
            return;
		float textWidth = 0;
		if (complex) {
			Paint p = textEditor.getPaint();
			String text = s.toString();
			textWidth = p.measureText(text);
		}
		
		Resources res = getContext().getResources();
		// Only the sunny icon's intrinsic width is measured, and it is used for every type.
		Drawable drawable = res.getDrawable(R.drawable.popup_sunny);
		int draWidth = drawable.getIntrinsicWidth();
		int totalWidth = draWidth  + CommonUtils.getDimensionPixelSize(context, R.dimen.resize_button_width);
		if (complex) {
			totalWidth += 3 * CommonUtils.getDimensionPixelSize(context,R.dimen.text_box_padding);
		}
		// The canvas is the layout's grandparent, and its width caps the box.
		View canvas = (View) mObjectLayout.getParent().getParent(); 
		int resize_btn_width = CommonUtils.getDimensionPixelSize(getContext(), R.dimen.half_button_width);
		int resize_btn_height = resize_btn_width + CommonUtils.getDimensionPixelSize(getContext(), R.dimen.rotate_button_height);
		int width = canvas.getWidth();
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mHolder.getLayoutParams();
		// A stored layout position of 0 falls back to the holder's current position.
		float bodyX = layoutX==0?mHolder.getX():layoutX;
		float bodyY = layoutY==0?mHolder.getY():layoutY;
		// E.g. icon 48, resize button 20, padding 8 and label 100 give 192 for a complex box; on a
		// 150 px canvas the width becomes 150.
		if (totalWidth + textWidth > width) {
			lp.width = width;
			mHolder.setLayoutParams(lp);
		} else {
			lp.width = totalWidth + (int) textWidth;
			mHolder.setLayoutParams(lp);
		}
		// Bounds shift the body by half a resize button horizontally and by that plus the rotate
		// button height vertically, with widthOffset and heightOffset taken off the holder size.
		mNoteObject.setBounds(bodyX + resize_btn_width, bodyY + resize_btn_height, lp.width - widthOffset, lp.height - heightOffset);
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
	
	@Override
	protected void onDeactivate() {
		
	}

	public void setOptionMenu(EditorToolView optionMenu) {
		// Hands the tool view to the text editor.
		textEditor.setOptionMenu(optionMenu);
	}

}
