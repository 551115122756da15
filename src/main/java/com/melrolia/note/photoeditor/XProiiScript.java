/*
 * Wraps a compiled RenderScript program that takes six bound globals. These are the input
 * allocation, two extra map allocations, the output allocation, a script handle and a sampler.
 * Callers bind all six, send the image size to invokable 0 with setDimensions, and then run
 * invokable 1 with execute.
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

public class XProiiScript extends ScriptC {
    private Element scriptElement;
    private Element samplerElement;
    private Element pixelElement;
    private Element allocationElement;
    private Script kernelScript;
    private Sampler sampler;
    private Allocation xproMap;
    private Allocation vignetteMap;
    private Allocation inputAllocation, outputAllocation;

    public XProiiScript (RenderScript rs, Resources resources, int id) {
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

    /**
     * The slot numbers differ from the other wrappers here. The two map allocations use slots 1
     * and 2, which moves the output to slot 3, the script handle to 4 and the sampler to 5.
     */
    synchronized public void setXproMap(Allocation a) {
        setVar(1, a);
        xproMap = a;

    }

    synchronized public void setVignetteMap(Allocation a) {
        setVar(2, a);
        vignetteMap = a;
    }

    synchronized public void setOutput(Allocation aout) {
        setVar(3, aout);
        outputAllocation = aout;
    }

    synchronized public void setScript(Script s) {
        setVar(4, s);
        kernelScript = s;
    }

    synchronized public void setSampler(Sampler sam) {
        setVar(5, sam);
        sampler = sam;
    }

    /**
     * Sends width and height as two unsigned 32-bit values in an 8-byte buffer to invokable 0. For
     * 640 by 480 the buffer holds 640 then 480.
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
