/*
 * Wraps a compiled RenderScript program with two invokable entry points. Callers bind input,
 * output and a script handle to global slots 0 to 2, pass the image size to invokable 0 through
 * setDimensions, and then run invokable 1.
 */
package com.melrolia.note.photoeditor;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;

public class DocumentaryScript extends ScriptC {
    private Element scriptElement;
    private Element pixelElement;
    private Element allocationElement;
    private Script kernelScript;

    private Allocation inputAllocation, outputAllocation;


    public DocumentaryScript(RenderScript rs, Resources resources, int id) {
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
     * Both values are packed as unsigned 32-bit integers into an 8-byte buffer for invokable 0.
     * For a 640 by 480 image, the first 4 bytes hold 640 and the next 4 hold 480.
     */
    public void setDimensions(long dimX, long dimY) {
        FieldPacker dimensionsField = new FieldPacker(8);
        dimensionsField.addU32(dimX);
        dimensionsField.addU32(dimY);
        invoke(0, dimensionsField);
    }

    public void executeSecondStage () {
        invoke(1);
    }

}
