/*
 * Converts between page length units and display pixels with one uniform scale, chosen so the
 * whole page fits the display area.
 */
package com.melrolia.note.data;

public class NoteMeasureConvert {
    private float mPageWidth;
    private float mPageHeight;
    private float mAreaWidth;
    private float mAreaHeight;
    private float mConvert;

    public NoteMeasureConvert(float pageWidth, float pageHeight, float areaWidth, float areaHeight) {
        mPageWidth = pageWidth;
        mPageHeight = pageHeight;
        mAreaWidth = areaWidth;
        mAreaHeight = areaHeight;
        // Cross-multiplying compares aspect ratios without division: a 21 x 29.7 page in a 1080 x
        // 1920 area gives 40320 >= 32076, so the width limits and mConvert = 1080/21, about 51.43.
        if (pageWidth * areaHeight >= pageHeight * areaWidth) {
            mConvert = areaWidth / pageWidth;
        } else {
            mConvert = areaHeight / pageHeight;
        }
    }

    public float lenToPixels(float length) {
        // The cast truncates, so 29.7 * 51.43 = 1527.4 becomes 1527.0.
        return (int) (mConvert * length);
    }

    public float pixelsToLen(float p) {
        return (1.0f * p) / mConvert;
    }

    public float getPageWidth() {
        return mPageWidth;
    }

    public float getPageHeight() {
        return mPageHeight;
    }

    public float getDisplayWidth() {
        return lenToPixels(mPageWidth);
    }

    public float getDisplayHeight() {
        return lenToPixels(mPageHeight);
    }

    public int fontSize(int pt) {
        return pt;
    }

    public float fontConvert(){
            // 2.54/72 is centimetres per point, so this scales a point size to pixels as though
            // page lengths were in centimetres.
            return (float)(mConvert * 2.54 / 72 );
    }
}
