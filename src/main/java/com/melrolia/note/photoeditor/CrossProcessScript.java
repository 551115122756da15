/*
 * Wraps a compiled RenderScript program, loaded from the raw resource named by id, so Java code
 * can bind its input allocation, output allocation and a script handle to global slots 0, 1 and 2.
 * Callers bind all three and then call execute.
 */
package com.melrolia.note.photoeditor;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;

public class CrossProcessScript extends ScriptC {
    private Element scriptElement;
    private Element pixelElement;
    private Element allocationElement;
    private Script kernelScript;

    private Allocation inputAllocation, outputAllocation;

    public CrossProcessScript(RenderScript rs, Resources resources, int id) {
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
     * Runs invokable slot 0 with no arguments, using whatever values the setters last bound.
     */
    public void execute () {
        invoke(0);
    }
}
