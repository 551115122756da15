/*
 * Holds the position, size, look, text attributes and content of one page component as a mutable
 * value object. Its default constructor marks every field unset, and a copy constructor duplicates
 * a component. Every string field starts as "", and each string setter maps null to "", so the
 * string getters never return null.
 */
package com.melrolia.note.data.old;

public class PageComponentInfo  {
	private int mType;
	private int mLayer;
	
	private float mX;
	private float mY;
	
	private int mWidth;
	private int mHeight;
	
	private int mAlpha;
	private int mRotation;
	private float mScale;
	
	/**
	 * Colors are held as long; like the other numbers they start at -1.
	 */
	private long mBackgroundColor;
	
	private String mBaseline;
	private long mTextColor;
	private int mTextSize;
	private int mTextFonts;
	
	private String mContent;
	private String mContentAbsPath;
	
	private boolean mTemplete;
	private String mHint;

	/**
	 * -1 for every number and "" for every string mark the field as not set yet; mTemplete starts
	 * false.
	 */
	public PageComponentInfo() {
		mType=-1;
		mLayer=-1;
		mX=-1;
		mY=-1;
		mWidth=-1;
		mHeight=-1;
		mAlpha=-1;
		mRotation=-1;
		mScale=-1;
		mBackgroundColor=-1;
		mBaseline="";
		mTextColor=-1;
		mTextSize=-1;
		mTextFonts=-1;
		mContent="";
		mContentAbsPath="";
		mTemplete=false;
		mHint="";
	}
	
	
	/**
	 * Field-by-field copy. The strings are shared with the source rather than duplicated, since
	 * Java strings cannot change. A null argument throws NullPointerException.
	 */
	public PageComponentInfo(PageComponentInfo cmptInfo){
		mType=cmptInfo.getmType();
		mLayer=cmptInfo.getmLayer();
		mX=cmptInfo.getmX();
		mY=cmptInfo.getmY();
		mWidth=cmptInfo.getmWidth();
		mHeight=cmptInfo.getmHeight();
		mAlpha=cmptInfo.getmAlpha();
		mRotation=cmptInfo.getmRotation();
		mScale=cmptInfo.getmScale();
		mBackgroundColor=cmptInfo.getmBackgroundColor();
		mBaseline=cmptInfo.getmBaseline();
		mTextColor=cmptInfo.getmTextColor();
		mTextSize=cmptInfo.getmTextSize();
		mTextFonts=cmptInfo.mTextFonts;
		mContent=cmptInfo.getmContent();
		mContentAbsPath=cmptInfo.getmContentAbsPath();
		mTemplete=cmptInfo.ismTemplete();
		mHint=cmptInfo.getmHint();
	}
	
	public boolean ismTemplete() {
		return mTemplete;
	}

	public void setmTemplete(boolean mTemplete) {
		this.mTemplete = mTemplete;
	}

	public String getmHint() {
		return mHint;
	}
	public void setmHint(String mHint) {
		// Stores null as "", as the other string setters do, which keeps the no-null rule set up
		// by the constructors.
		this.mHint =  mHint==null?"":mHint;
	}
	public int getmType() {
		return mType;
	}
	public void setmType(int mType) {
		this.mType = mType;
	}
	public int getmLayer() {
		return mLayer;
	}
	public void setmLayer(int mLayer) {
		this.mLayer = mLayer;
	}
	public float getmX() {
		return mX;
	}
	public void setmX(float mX) {
		this.mX = mX;
	}
	public float getmY() {
		return mY;
	}
	public void setmY(float mY) {
		this.mY = mY;
	}
	public int getmWidth() {
		return mWidth;
	}
	public void setmWidth(int mWidth) {
		this.mWidth = mWidth;
	}
	public int getmHeight() {
		return mHeight;
	}
	public void setmHeight(int mHeight) {
		this.mHeight = mHeight;
	}
	public int getmAlpha() {
		return mAlpha;
	}
	public void setmAlpha(int mAlpha) {
		this.mAlpha = mAlpha;
	}
	public int getmRotation() {
		return mRotation;
	}
	public void setmRotation(int mRotation) {
		this.mRotation = mRotation;
	}
	public float getmScale() {
		return mScale;
	}
	public void setmScale(float mScale) {
		this.mScale = mScale;
	}
	public String getmContent() {
		return mContent;
	}
	public void setmContent(String mContent) {
		this.mContent = mContent==null?"":mContent;
	}
	public String getmContentAbsPath() {
		return mContentAbsPath;
	}
	public void setmContentAbsPath(String mContentAbsPath) {
		this.mContentAbsPath = mContentAbsPath==null?"":mContentAbsPath;
	}
	public long getmBackgroundColor() {
		return mBackgroundColor;
	}
	public void setmBackgroundColor(long mBackgroundColor) {
		this.mBackgroundColor = mBackgroundColor;
	}
	public String getmBaseline() {
		return mBaseline;
	}
	public void setmBaseline(String mBaseline) {
		this.mBaseline = mBaseline==null?"":mBaseline;
	}
	public long getmTextColor() {
		return mTextColor;
	}
	public void setmTextColor(long mTextColor) {
		this.mTextColor = mTextColor;
	}
	public int getmTextSize() {
		return mTextSize;
	}
	public void setmTextSize(int mTextSize) {
		this.mTextSize = mTextSize;
	}
	public int getmTextFonts() {
		return mTextFonts;
	}
	public void setmTextFonts(int mTextFonts) {
		this.mTextFonts = mTextFonts;
	}
}
