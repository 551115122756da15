/*
 * Reports a bitmap's byte size as its row bytes times its height.
 */
package com.melrolia.note.cache;

import android.graphics.Bitmap;

import com.b.a.a.a.k;

public class BitmapSizer implements k<Bitmap> {

    @Override
    public int a(Bitmap bitmap) {
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
