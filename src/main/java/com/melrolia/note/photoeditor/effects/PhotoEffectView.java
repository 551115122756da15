/*
 * Base for image views that apply one effect. applyEffect stores the RenderScript context and the
 * two allocations in protected fields, then calls the subclass's processImage, which reads those
 * fields to do the work.
 */
package com.melrolia.note.photoeditor.effects;

import android.content.Context;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.util.AttributeSet;
import android.widget.ImageView;

public abstract class PhotoEffectView extends ImageView {
    
    protected RenderScript renderScript;
    protected Allocation inputAllocation, outputAllocation;
    
    public PhotoEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void applyEffect(RenderScript renderScript, Allocation inputAllocation, Allocation outputAllocation) {
        // If any argument is null, the method returns without touching the stored fields or
        // calling processImage, so values from an earlier call remain.
        if (renderScript == null || inputAllocation == null || outputAllocation == null) {
            return;
        }
        
        this.renderScript = renderScript;
        this.inputAllocation = inputAllocation;
        this.outputAllocation = outputAllocation;
        
        processImage();
    }
    
    /**
     * Subclasses may rely on all three fields being non-null here, because only applyEffect calls
     * this after its null check.
     */
    protected abstract void processImage();
}
