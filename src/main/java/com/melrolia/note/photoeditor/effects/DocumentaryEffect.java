/*
 * Applies the documentary program. Each call creates a new wrapper, binds input, output and the
 * wrapper itself, sends the image size, and then runs the program's second invokable.
 */
package com.melrolia.note.photoeditor.effects;

import android.content.Context;
import android.util.AttributeSet;

import com.melrolia.note.R;
import com.melrolia.note.photoeditor.DocumentaryScript;

public class DocumentaryEffect extends PhotoEffectView {

    public DocumentaryEffect(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void processImage() {
        DocumentaryScript documentaryScript = new DocumentaryScript(renderScript, getResources(), R.raw.effect_documentary);
        documentaryScript.setInput(inputAllocation);
        documentaryScript.setOutput(outputAllocation);
        documentaryScript.setScript(documentaryScript);
        // Width and height are read from the input allocation's type. The output allocation's size
        // is not consulted.
        documentaryScript.setDimensions(inputAllocation.getType().getX(), inputAllocation.getType().getY());
        documentaryScript.executeSecondStage();
    }

}
