/*
 * Applies the XPro II program, which needs two extra images decoded from drawables besides the
 * input and output. Each call decodes both bitmaps, wraps them in allocations, binds them along
 * with input, output, a sampler and the script handle, sends the input's size, and runs the
 * program. It then waits for the queue and releases the map allocations and bitmaps, so nothing
 * carries over to the next call.
 */
package com.melrolia.note.photoeditor.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Sampler;
import android.util.AttributeSet;

import com.melrolia.note.R;
import com.melrolia.note.photoeditor.XProiiScript;

public class XProiiEffect extends PhotoEffectView {

	public XProiiEffect(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void processImage() {
		XProiiScript xproiiScript = new XProiiScript(renderScript,getResources(), R.raw.effect_xproii);

		xproiiScript.setInput(inputAllocation);

		Bitmap xproii = null;

		Bitmap vignetteMap = null;

		Allocation xproiiMap = null;

		Allocation vignetteMapAllocation = null;

		// ARGB_8888 gives four bytes per pixel, the same layout as the U8_4 element the script
		// wrappers create. The same options object serves both decodes.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		xproii = BitmapFactory.decodeResource(getResources(),
				R.drawable.xpromap, options);
		vignetteMap = BitmapFactory.decodeResource(getResources(),
				R.drawable.vignettemap, options);
		// From KitKat on, the map allocations also get graphics-texture and shared usage flags.
		// Older releases get script usage only.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			xproiiMap = Allocation.createFromBitmap(renderScript, xproii,
					Allocation.MipmapControl.MIPMAP_NONE,
					Allocation.USAGE_SCRIPT
							| Allocation.USAGE_GRAPHICS_TEXTURE
							| Allocation.USAGE_SHARED);

			vignetteMapAllocation = Allocation.createFromBitmap(renderScript,
					vignetteMap, Allocation.MipmapControl.MIPMAP_NONE,
					Allocation.USAGE_SCRIPT | Allocation.USAGE_GRAPHICS_TEXTURE
							| Allocation.USAGE_SHARED);
		} else {
			xproiiMap = Allocation.createFromBitmap(renderScript, xproii,
					Allocation.MipmapControl.MIPMAP_NONE,
					Allocation.USAGE_SCRIPT);

			vignetteMapAllocation = Allocation.createFromBitmap(renderScript,
					vignetteMap, Allocation.MipmapControl.MIPMAP_NONE,
					Allocation.USAGE_SCRIPT);
		}
		// The maps must be bound before execute. Their slots, 1 and 2, sit between input and
		// output in this wrapper.
		xproiiScript.setXproMap(xproiiMap);
		xproiiScript.setVignetteMap(vignetteMapAllocation);
		xproiiScript.setSampler(Sampler.CLAMP_LINEAR(renderScript));
		xproiiScript.setOutput(outputAllocation);
		xproiiScript.setScript(xproiiScript);
		xproiiScript.setDimensions(inputAllocation.getType().getX(),
				inputAllocation.getType().getY());

		xproiiScript.execute();
		// finish blocks until all queued RenderScript work is done, so the map allocations are not
		// destroyed while the program may still be reading them.
		renderScript.finish();
		xproiiMap.destroy();
		vignetteMapAllocation.destroy();
		// The map bitmaps are recycled once the queued work has finished. They are decoded again on every call.
		xproii.recycle();
		vignetteMap.recycle();

	}

}
