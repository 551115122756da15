/*
 * Blurs the image with the platform's built-in Gaussian blur intrinsic at a fixed radius of 5,
 * reading the input allocation and writing the output allocation.
 */
package com.melrolia.note.photoeditor.effects;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.renderscript.Element;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;

public class GaussianBlurEffect extends PhotoEffectView {
    private ScriptIntrinsicBlur blurScript;
    
    public GaussianBlurEffect(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1) 
    @Override
    protected void processImage() {
        // The intrinsic is created only on the first call and then reused, so it stays tied to the
        // RenderScript context passed on that first call.
        if (blurScript == null) {
            blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        }
        blurScript.setRadius(5f);
        
        blurScript.setInput(inputAllocation);
        blurScript.forEach(outputAllocation);

    }
}
