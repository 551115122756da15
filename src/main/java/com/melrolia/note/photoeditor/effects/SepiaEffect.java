/*
 * Applies the sepia program. Each call makes a new wrapper from its raw resource, binds the view's
 * input and output allocations and the wrapper itself, and runs it.
 */
package com.melrolia.note.photoeditor.effects;

import android.content.Context;
import android.util.AttributeSet;

import com.melrolia.note.R;
import com.melrolia.note.photoeditor.SepiaScript;

public class SepiaEffect extends PhotoEffectView {
    
    public SepiaEffect(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void processImage() {
        SepiaScript sepiaScript = new SepiaScript(renderScript, getResources(), R.raw.effect_sepia);
            
        sepiaScript.setInput(inputAllocation);
        sepiaScript.setOutput(outputAllocation);
        sepiaScript.setScript(sepiaScript);

        sepiaScript.execute();
    }

}
