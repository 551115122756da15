/*
 * Applies the sharpen program. Each call builds a wrapper, binds input, output, the wrapper itself
 * and a linear clamping sampler in that order, sends the input's dimensions, and executes it.
 */
package com.melrolia.note.photoeditor.effects;

import android.content.Context;
import android.renderscript.Sampler;
import android.util.AttributeSet;

import com.melrolia.note.R;
import com.melrolia.note.photoeditor.SharpenScript;

public class SharpenEffect extends PhotoEffectView {

	public SharpenEffect(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void processImage() {
		SharpenScript sharpenScript = new SharpenScript(renderScript,getResources(), R.raw.effect_sharpen);

		sharpenScript.setInput(inputAllocation);
		sharpenScript.setOutput(outputAllocation);
		sharpenScript.setScript(sharpenScript);
		sharpenScript.setSampler(Sampler.CLAMP_LINEAR(renderScript));
		// Dimensions come from the input allocation's type. An input of 800 by 600 sends 800 and
		// 600.
		sharpenScript.setDimensions(inputAllocation.getType().getX(),
				inputAllocation.getType().getY());
		sharpenScript.execute();

	}

}
