/*
 * Wraps a compiled RenderScript program with two invokable entry points. Input, output and a
 * script handle go to global slots 0 to 2. The image size goes to invokable 0 through
 * setDimensions, and execute then runs invokable 1.
 */
package com.melrolia.note.photoeditor;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;

public class VignetteScript extends ScriptC {
    private Element scriptElement;
    private Element pixelElement;
    private Element allocationElement;
    private Script kernelScript;

    private Allocation inputAllocation, outputAllocation;

    
    public VignetteScript(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);
        
        allocationElement = Element.ALLOCATION(rs);
        scriptElement = Element.SCRIPT(rs);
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
     * Packs width then height as two unsigned 32-bit values, 8 bytes total, for invokable 0. For a
     * 1920 by 1080 image the buffer holds 1920 then 1080.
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
