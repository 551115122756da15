/*
 * Wraps a SeekBar inflated from a layout and turns its progress into a size, drawing a filled
 * circle of that size into an optional preview image and reporting the size to a registered
 * listener. The preview bitmap is a square whose side is measured once in init. setParam sets the
 * seekbar maximum and the unit that scales progress. showPreview hides or shows the preview image
 * and its text together.
 */
package com.melrolia.note.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melrolia.note.R;

public class SeekbarChooser extends android.widget.LinearLayout
        implements SeekBar.OnSeekBarChangeListener{

    private SeekBar mSeekbar;
    private Paint mSizePaint;

    /**
     * Fill colour of the preview circle; init copies it into mSizePaint, so the colour constructor
     * must assign it before calling init.
     */
    private int mCurColor = 0xff9d9d9d;

    /**
     * Pushed to the seekbar only by setParam; until then the seekbar keeps the maximum from its
     * layout.
     */
    private int mMaxCnt = 24;

    /**
     * Size per progress step: the reported size is progress times this value.
     */
    private int mUnit = 2;

    private ImageView mPreview;
    private TextView mPreviewSum;

    private OnSizeChangeListener  mListener;

    /**
     * When true, getSizeBitmap returns a blank bitmap with no circle.
     */
    private boolean mTextSeekbar = false;

    private float mMaxWidth;
    public SeekbarChooser(Context context) {
        super(context);
        init();
    }

    public SeekbarChooser(Context context, int color) {
        super(context);
        mCurColor = color;
        init();
    }

    public SeekbarChooser(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public SeekbarChooser(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init();
    }



    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.chooser_seekbar, this, true);

        mSeekbar = (SeekBar)findViewById(R.id.seekbar);
        mSeekbar.setOnSeekBarChangeListener(this);


        mPreview = (ImageView)findViewById(R.id.preview);
        mPreviewSum = (TextView)findViewById(R.id.preview_sum);

        // Only the bounds are decoded, to size the preview from the indicator background.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds =true;
        BitmapFactory.decodeResource(getResources(), R.drawable.note_seekbar_indicator_bg, options);
        options.inJustDecodeBounds =false;
        // The smaller dimension keeps the square inside the drawable; a 60 by 48 image gives a
        // side of 48.
        mMaxWidth = Math.min(options.outWidth, options.outHeight);

        mSizePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSizePaint.setColor(mCurColor);
    }

    private Bitmap getSizeBitmap(int size){
        if(size <= 0) {
            return null;
        }

        // A new bitmap is allocated on every call. Size is a diameter and the radius uses integer
        // division, so size 7 draws radius 3.
        Bitmap bitmap  = Bitmap.createBitmap((int)mMaxWidth, (int)mMaxWidth, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);

        if(!mTextSeekbar){
            canvas.drawCircle(mMaxWidth/2, mMaxWidth/2, size/2, mSizePaint);
        }
        return bitmap;
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Progress 0 still maps to one unit, so the size is never zero: with unit 2, progress 0
        // and 1 both give 2 and progress 5 gives 10.
        int size = mUnit;
        if(progress > 0){
            size = (mUnit * progress);
        }
        // The bitmap is rebuilt only while the preview is visible, but the listener is notified
        // either way.
        if(mPreview != null && mPreview.getVisibility() == View.VISIBLE){
            mPreview.setImageBitmap(getSizeBitmap(size));
        }
        // fromUser is not checked, so programmatic setProgress calls notify too.
        if(mListener != null){
            mListener.onChange(size);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public interface OnSizeChangeListener{
        void onChange(int size);
    }

    public void setOnSizeChangeListener(OnSizeChangeListener listener){
        mListener = listener;
    }


    /**
     * Non-positive arguments keep the previous values. The maximum applies at once, but the unit
     * only takes effect at the next progress change.
     */
    public void setParam(int maxCount, int unit){
        if(maxCount > 0){
            mMaxCnt = maxCount;
        }
        if(unit > 0 ){
            mUnit = unit;
        }
        if(mSeekbar != null){
            mSeekbar.setMax(mMaxCnt);
        }
    }

    public void setProgress(int iProgress){
        if(mSeekbar != null){
            mSeekbar.setProgress(iProgress);
        }
    }

    /**
     * GONE frees the layout space, and onProgressChanged skips building a bitmap while the preview
     * is hidden.
     */
    public void showPreview(boolean show){
        if(mPreview != null){
            int vis = show ? View.VISIBLE : View.GONE;
            mPreview.setVisibility(vis);
            mPreviewSum.setVisibility(vis);
        }
    }

    public void setPreviewSum(int resid,int s){
        mPreviewSum.setText(getResources().getString(resid,s));
    }
}
