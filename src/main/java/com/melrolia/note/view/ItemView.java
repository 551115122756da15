/*
 * An ImageView that reads two integers from its ItemView styleable attributes and turns them into
 * a Priority and a Type for other code to query.
 */
package com.melrolia.note.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melrolia.note.R;

public class ItemView extends ImageView{
	private static final Type[] sTypeArray = {Type.ITEM, Type.DIDIVER, Type.MORE};
	private static final Priority[] sPriArray = new Priority[]{Priority.HIGH, Priority.MID, Priority.LOW};

	public enum Priority{
		HIGH(0),
		MID(1),
		LOW(2);
		final int pri;
		Priority(int j){
			pri = j;
		}
	};
	public enum Type{
		ITEM(0),
		DIDIVER(1),
		MORE(2);
		final int type;
		Type(int i){
			type = i;
		}
	}
	public ItemView(Context context) {
		super(context);
	}

	public ItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ItemView, defStyle, 0);
		// Attribute index 1 is the priority, defaulting to 2 (LOW), and index 0 is the type,
		// defaulting to 0 (ITEM). Each value must be 0 to 2 to index the arrays. The one-argument
		// constructor leaves both fields null.
		int i = array.getInt(1, 2);
		mPri = sPriArray[i];
		i = array.getInt(0, 0);
		mType = sTypeArray[i];
		array.recycle();
	}

	private Priority mPri;
	private Type mType;
	
	public Priority getPriority(){
		return mPri;
	}
	public Type getType(){
		return mType;
	}
}
