/*
 * Applies the vignette program. Each call creates a wrapper, binds input, output and the wrapper
 * itself, passes the input's width and height, and runs the program.
 */
package com.melrolia.note.photoeditor.effects;

import android.content.Context;
import android.util.AttributeSet;

import com.melrolia.note.R;
import com.melrolia.note.photoeditor.VignetteScript;

public class VignetteEffect extends PhotoEffectView {

	public VignetteEffect(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void processImage() {
		VignetteScript vignetteScript = new VignetteScript(renderScript,getResources(), R.raw.effect_vignette);

		vignetteScript.setInput(inputAllocation);
		vignetteScript.setOutput(outputAllocation);
		vignetteScript.setScript(vignetteScript);
		// The size is taken from the input allocation only and is sent before execute.
		vignetteScript.setDimensions(inputAllocation.getType().getX(),
				inputAllocation.getType().getY());

		vignetteScript.execute();

	}

}
