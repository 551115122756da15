/*
 * Applies the grayscale program. Each call builds a new wrapper from the raw resource, binds the
 * view's input and output allocations and the wrapper itself, and then executes it.
 */
package com.melrolia.note.photoeditor.effects;

import android.content.Context;
import android.util.AttributeSet;

import com.melrolia.note.R;
import com.melrolia.note.photoeditor.GrayScaleScript;

public class GrayScaleEffect extends PhotoEffectView {
    
    public GrayScaleEffect(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void processImage() {
        GrayScaleScript grayScaleScript = new GrayScaleScript(renderScript, getResources(), R.raw.effect_grayscale);
            
        grayScaleScript.setInput(inputAllocation);
        grayScaleScript.setOutput(outputAllocation);
        // The wrapper binds itself as the script handle in slot 2.
        grayScaleScript.setScript(grayScaleScript);

        grayScaleScript.execute();
    }
}
