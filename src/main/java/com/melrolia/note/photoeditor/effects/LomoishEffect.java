/*
 * Applies the lomo-style program. Each call creates a wrapper, binds input, output, the wrapper
 * itself and a linear clamping sampler, sends the input's width and height, and runs the program.
 */
package com.melrolia.note.photoeditor.effects;

import android.content.Context;
import android.renderscript.Sampler;
import android.util.AttributeSet;

import com.melrolia.note.R;
import com.melrolia.note.photoeditor.LomoishScript;

public class LomoishEffect extends PhotoEffectView {
    
    public LomoishEffect(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void processImage() {
        LomoishScript lomoishScript = new LomoishScript(renderScript, getResources(), R.raw.effect_lomoish);

        lomoishScript.setInput(inputAllocation);
        lomoishScript.setOutput(outputAllocation);
        lomoishScript.setScript(lomoishScript);
        // A new sampler is requested on every call, with linear filtering and coordinates clamped
        // to the edge.
        lomoishScript.setSampler(Sampler.CLAMP_LINEAR(renderScript));
        lomoishScript.setDimensions(inputAllocation.getType().getX(), inputAllocation.getType().getY());
        lomoishScript.execute();

    }

}
