/*
 * Wraps a compiled RenderScript program that takes four bound globals. These are the input
 * allocation, output allocation, script handle and a sampler, in slots 0 to 3. Callers bind these,
 * pass the image size to invokable 0 through setDimensions, and then run invokable 1 through
 * execute.
 */
package com.melrolia.note.photoeditor;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RenderScript;
import android.renderscript.Sampler;
import android.renderscript.Script;
import android.renderscript.ScriptC;

public class LomoishScript extends ScriptC {
    private Element scriptElement;
    private Element samplerElement;
    private Element pixelElement;
    private Element allocationElement;
    private Script kernelScript;
    private Sampler sampler;

    private Allocation inputAllocation, outputAllocation;


    public LomoishScript(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);

        allocationElement = Element.ALLOCATION(rs);
        scriptElement = Element.SCRIPT(rs);
        samplerElement = Element.SAMPLER(rs);
        pixelElement = Element.U8_4(rs);
    }

    synchronized public void setInput(Allocation ain) {
        setVar(0, ain);
        inputAllocation = ain;
    }

    synchronized public void setOutput(Allocation aout) {
        setVar(1, aout);
        outputAllocation = aout;
    }

    synchronized public void setScript(Script s) {
        setVar(2, s);
        kernelScript = s;
    }

    /**
     * The sampler is bound as a global in slot 3, after the three slots shared with the simpler
     * wrappers.
     */
    synchronized public void setSampler(Sampler sam) {
        setVar(3, sam);
        sampler = sam;
    }

    /**
     * Packs width then height as two unsigned 32-bit values, 8 bytes in all, and sends them to
     * invokable 0. A 1024 by 768 image gives 1024 followed by 768.
     */
    public void setDimensions(long dimX, long dimY) {
        FieldPacker dimensionsField = new FieldPacker(8);
        dimensionsField.addU32(dimX);
        dimensionsField.addU32(dimY);
        invoke(0, dimensionsField);
    }

    public void execute () {
        invoke(1);
    }
}
