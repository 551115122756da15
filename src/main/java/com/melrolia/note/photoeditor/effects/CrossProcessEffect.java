/*
 * Applies the cross-process program. Each processImage call builds a fresh script wrapper from its
 * raw resource, binds the view's input and output allocations and the wrapper itself, and then
 * runs it once.
 */
package com.melrolia.note.photoeditor.effects;

import android.content.Context;
import android.util.AttributeSet;

import com.melrolia.note.R;
import com.melrolia.note.photoeditor.CrossProcessScript;

public class CrossProcessEffect extends PhotoEffectView {
    
    public CrossProcessEffect(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void processImage() {
        CrossProcessScript crossProcessScript = new CrossProcessScript(renderScript, getResources(), R.raw.effect_crossprocess);
            
        crossProcessScript.setInput(inputAllocation);
        crossProcessScript.setOutput(outputAllocation);
        // The wrapper is passed to itself as the script handle bound in slot 2.
        crossProcessScript.setScript(crossProcessScript);

        crossProcessScript.execute();
    }
}
