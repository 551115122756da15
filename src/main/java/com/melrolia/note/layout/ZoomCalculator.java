/*
 * Picks the largest single zoom at which a page still fits inside a view, scales lengths by it and
 * converts it to centimetres per point.
 */
package com.melrolia.note.layout;

public class ZoomCalculator {

    private float zoom;

    private float pageWidth;
    private float pageHeight;

    public ZoomCalculator(float width, float height, float viewWidth, float viewHeight) {
        pageWidth = width;
        pageHeight = height;

        // fit the page into the view, keeping its aspect ratio
        if (width * viewHeight >= height * viewWidth) {
            zoom = viewWidth / width;
        } else {
            zoom = viewHeight / height;
        }
    }

    public float scaleValue(float value){
        // Truncates toward zero: 10.7 becomes 10.0.
        return (int)(value * zoom);
    }

    public float unscaleValue(float value){
        return (1.0f * value) / zoom;
    }

    public float getScaledWidth(){
        return scaleValue(pageWidth);
    }

    public float getScaledHeight(){
        return scaleValue(pageHeight);
    }

    /**
     * 2.54 cm per inch over 72 points per inch, times zoom.
     */
    public float getCmPerPoint(){
        return (float) (2.54 * zoom / 72);
    }
}
