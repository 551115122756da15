/*
 * Turns a DoodleData handwriting record into an inline image span. A constructor first makes sure
 * the record has a clip rectangle, computing it from the stroke bounds when it has none. It then
 * decides whether the strokes count as small and copies the paths, scaled into a width-by-height
 * box. getDrawable renders those paths and an optional underline onto a padded bitmap. draw
 * centres that bitmap vertically in the line and reuses it through a weak cache until it is
 * collected. Colour, background, stroke and underline setters take effect on the next render, and
 * the style flags map onto Typeface constants.
 */
package com.melrolia.note.view.text.style;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;
import android.util.Log;

import com.melrolia.note.view.HandWriteView.DoodleData;

import java.lang.ref.WeakReference;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

public class HandWriteSpan extends DynamicDrawableSpan {

    /**
     * Width of the drawing box in pixels, not counting padding; the main constructor sets it to
     * size, the legacy ones to the given width.
     */
    private int width = 0;

    /**
     * Height of the drawing box in pixels, not counting padding; the main constructor sets it to
     * size, the legacy ones to the given height.
     */
    private int height = 0;

    private DoodleData source;

    private List<Path> paths;

    /**
     * Transparent margin added on every side of the bitmap, so a 28 by 28 box becomes a 36 by 36
     * bitmap.
     */
    private int padding = 4;

    private final Paint paint;

    private int color = Color.BLACK;

    private int background = Color.TRANSPARENT;

    @Deprecated
    private int legacyFlag = 0;

    @Deprecated
    private int legacyStroke = 2;

    /**
     * Target box edge in pixels that the paths are scaled to fit. setSize only stores it, so
     * paths, width and height that are already built are not rescaled.
     */
    private int size = 28;

    private boolean thickStroke = false;
    private boolean emphasized = false;
    private boolean underline = false;

    /**
     * True when the clip rectangle is at most three times size on both axes; getDrawable then
     * moves the strokes down by two thirds of the height.
     */
    private boolean fitsInside = false;

    /**
     * Held weakly so the rendered bitmap can be reclaimed; getCachedDrawable rebuilds it on
     * demand.
     */
    private WeakReference<Drawable> cachedDrawable;

    /**
     * The order of steps matters: initPaint needs thickStroke, and updateFitsInside and loadPaths
     * both read the clip rectangle that normalizeBounds fills in when it is missing.
     */
    public HandWriteSpan(DoodleData handwrite) {
        super(DynamicDrawableSpan.ALIGN_BASELINE);
        if (handwrite == null) {
            throw new NullPointerException("handwrite is null");
        }
        this.source = handwrite;
        this.color = handwrite.getColor();
        this.legacyStroke = handwrite.getMode();
        this.size = handwrite.getFontSize();
        this.thickStroke = handwrite.isBold();
        this.emphasized = handwrite.isItalic();
        this.underline = handwrite.isUnderline();
        this.paths = new ArrayList<Path>(handwrite.getPathCount());
        this.width = size;
        this.height = size;
        paint = new Paint();
        initPaint();
        normalizeBounds(handwrite);
        updateFitsInside(size, handwrite.getClipRect());
        loadPaths(handwrite);
    }

    /**
     * Scales strokes to an explicit width and height and repeats the bounds computation inline. It
     * leaves color and size at their defaults, so fitsInside is judged against 28 here.
     */
    @Deprecated
    public HandWriteSpan(DoodleData handwrite, int width, int height) {
        super(DynamicDrawableSpan.ALIGN_BASELINE);
        if (handwrite == null) {
            throw new NullPointerException("handwrite is null");
        }
        // Both dimensions must be positive because they size the bitmap and serve as the
        // numerators of the scale factors.
        if (width <= 0 || height <= 0) {
            throw new InvalidParameterException("scrawl size must > 0");
        }
        this.source = handwrite;
        this.width = width;
        this.height = height;
        paint = new Paint();
        initLegacyPaint();
        paths = new ArrayList<Path>(handwrite.getPathCount());
        List<Path> sp = handwrite.toPaths(new Matrix());
        if (!handwrite.hasRect()) {
            // Starts inverted so the first path's bounds replace every edge; with no paths it
            // stays inverted and the check below only logs.
            Rect r = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
            RectF bounds = new RectF();
            for (Path p : sp) {
                // Bounds are float and the int casts truncate toward zero, so a path spanning 3.7
                // to 40.2 gives 3 to 40.
                p.computeBounds(bounds, false);
                if (bounds.top < r.top) {
                    r.top = (int) bounds.top;
                }
                if (bounds.left < r.left) {
                    r.left = (int) bounds.left;
                }
                if (bounds.right > r.right) {
                    r.right = (int) bounds.right;
                }
                if (bounds.bottom > r.bottom) {
                    r.bottom = (int) bounds.bottom;
                }
            }
            if (!(r.left <= r.right && r.top <= r.bottom)) {
                Log.e("ASSERT", "r.left <= r.right && r.top <= r.bottom");
            }
            handwrite.setClipRect(r);
        }
        Rect r = handwrite.getClipRect();
        updateFitsInside(size, handwrite.getClipRect());

        // Uniform scale from the tighter axis, times 0.9. A 200 by 100 clip in a 40 by 40 box
        // gives min(0.2, 0.4) = 0.18, so the 200-pixel width becomes 36.
        float scaleH = (float) height / r.height();
        float scaleW = (float) width / r.width();
        float scale = scaleW < scaleH ? scaleW : scaleH;
        Matrix m = new Matrix();
        // Translating first puts the clip rectangle's top-left at the origin before the scale is
        // applied.
        m.postTranslate(-r.left, -r.top);
        m.postScale(scale * 0.9f, scale * 0.9f);
        for (Path p : sp) {
            // Each path is copied and the copy is transformed.
            Path np = new Path(p);
            np.transform(m);
            paths.add(np);
        }

    }

    /**
     * Stroke width follows thickStroke, so this must run after that field is read from the data.
     */
    private void initPaint() {
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(thickStroke ? 4 : 2);
        paint.setColor(color);
    }

    /**
     * Computes and stores a clip rectangle only when the data lacks one; an existing rectangle is
     * used as it is.
     */
    private void normalizeBounds(DoodleData doodle) {
        if (!doodle.hasRect()) {
            List<Path> sp = doodle.toPaths(new Matrix());
            // Same inverted-start union of path bounds as in the legacy constructor.
            Rect r = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
            RectF bounds = new RectF();
            for (Path p : sp) {
                p.computeBounds(bounds, false);
                if (bounds.top < r.top) {
                    r.top = (int) bounds.top;
                }
                if (bounds.left < r.left) {
                    r.left = (int) bounds.left;
                }
                if (bounds.right > r.right) {
                    r.right = (int) bounds.right;
                }
                if (bounds.bottom > r.bottom) {
                    r.bottom = (int) bounds.bottom;
                }
            }
            if (!(r.left <= r.right && r.top <= r.bottom)) {
                Log.e("ASSERT", "r.left <= r.right && r.top <= r.bottom");
            }
            doodle.setClipRect(r);
        }
    }

    /**
     * With size 28 the limit is 84, so an 80 by 60 clip sets the flag and an 85 by 10 clip clears
     * it.
     */
    private void updateFitsInside(int size, Rect r) {
        // small strokes get drawn shifted down in getDrawable
        if (size * 3 >= r.width() && size * 3 >= r.height()) {
            fitsInside = true;
        } else {
            fitsInside = false;
        }
    }

    /**
     * Picks the scale from how much the clip would have to grow to fill size. Above 2x it uses a
     * fixed 0.72, above 1x it keeps natural size at 0.9, and otherwise it shrinks to fit at 90%.
     */
    private void loadPaths(DoodleData handwrite) {
        Rect r = handwrite.getClipRect();

        float scaleH = (float) size / r.height();
        float scaleW = (float) size / r.width();
        float scale = scaleW < scaleH ? scaleW : scaleH;
        Matrix m = new Matrix();
        m.postTranslate(-r.left, -r.top);
        // With size 28: a 10 by 10 clip gives scale 2.8 and factor 0.72; a 10 by 20 clip gives 1.4
        // and 0.9; a 100 by 50 clip gives 0.28 and 0.252, so its 100-pixel width becomes 25.2.
        if (scale > 2) {
            m.postScale(0.71999997f, 0.71999997f);
        } else if (scale > 1) {
            m.postScale(0.9f, 0.9f);
        } else {
            m.postScale(scale * 0.9f, scale * 0.9f);
        }

        List<Path> sp = handwrite.toPaths(new Matrix());
        for (Path p : sp) {
            Path np = new Path(p);
            np.transform(m);
            paths.add(np);
        }
    }

    /**
     * Wraps the string in a DoodleData and uses the legacy sizing.
     */
    @Deprecated
    public HandWriteSpan(String handwriteSource, int width, int height) {
        this(new DoodleData(handwriteSource), width, height);
    }

    @Deprecated
    public HandWriteSpan(String handwriteSource) {
        // Defaults to a 40 by 40 box.
        this(handwriteSource, 40, 40);
    }

    /**
     * Unlike initPaint, this uses no dithering and a fixed 2-pixel stroke.
     */
    private void initLegacyPaint() {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(2);
        paint.setColor(color);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Updates the paint at once, so the next render uses 4-pixel or 2-pixel strokes.
     */
    public void setThickStroke(boolean thickStroke) {
        this.thickStroke = thickStroke;
        if (thickStroke) {
            paint.setStrokeWidth(4);
        } else {
            paint.setStrokeWidth(2);
        }
    }

    public boolean isThickStroke() {
        return thickStroke;
    }

    /**
     * Returns the data's encoded form, whereas getLabel returns its text.
     */
    public String getText() {
        return source.encode();
    }

    /**
     * Builds a new bitmap on every call; draw goes through getCachedDrawable so it does not repeat
     * this work.
     */
    @Override
    public Drawable getDrawable() {
        Bitmap bitmap = Bitmap.createBitmap(width + padding * 2, height + padding * 2, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        // Fills the whole bitmap, padding included, because this runs before the translate.
        c.drawColor(background);
        c.save();
        if (fitsInside) {
            // Shift of height*2/3 in integer math: 28*2/3 = 18 pixels down.
            c.translate(padding, padding + height * 2 / 3);
        } else {
            c.translate(padding, padding);
        }

        for (Path p : paths) {
            c.drawPath(p, paint);
        }

        // Drawn 2 px above the box height of the unshifted frame, with the stroke paint and
        // color.
        if (underline) {
            // Subtracting the same shift puts the line on the same bitmap row either way: for
            // height 28, 8 + 18 = 26, which matches 28 - 2.
            int lineY = fitsInside ? height - 2 - height * 2 / 3 : height - 2;
            c.drawLine(0, lineY, width, lineY, paint);
        }

        c.restore();

        Drawable reusltDrawable = new BitmapDrawable(bitmap);
        // Bounds match the bitmap size so draw can read the height for centring.
        reusltDrawable.setBounds(0, 0, width + padding * 2, height + padding * 2);

        return reusltDrawable;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public boolean isUnderline() {
        return underline;
    }

    /**
     * Maps the two flags onto one Typeface style; with both thickStroke and emphasized set, the
     * result is BOLD_ITALIC.
     */
    public int getStyleFlags() {
        if (thickStroke && emphasized) {
            return Typeface.BOLD_ITALIC;
        } else if (thickStroke) {
            return Typeface.BOLD;
        } else if (emphasized) {
            return Typeface.ITALIC;
        }
        return Typeface.NORMAL;
    }

    /**
     * Also updates the paint, so the strokes and underline of the next render use the new colour.
     */
    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
    }

    public int getColor() {
        return color;
    }

    public void setBackground(int background) {
        this.background = background;
    }

    public int getBackground() {
        return background;
    }

    public void setEmphasized(boolean emphasized) {
        this.emphasized = emphasized;
    }

    public boolean isEmphasized() {
        return emphasized;
    }

    public String getLabel() {
        return source.getText();
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
            Paint paint) {
        Drawable b = getCachedDrawable();
        canvas.save();
        // Centres the bitmap on the midpoint of top and bottom and ignores the baseline y. For top
        // 0, bottom 60 and a 36-pixel drawable, transY = 60 - 30 - 18 = 12.
        int transY = bottom - (bottom - top) / 2 - (b.getBounds().bottom - b.getBounds().top) / 2;

        canvas.translate(x, transY);

        b.draw(canvas);
        canvas.restore();
    }

    /**
     * Returns the cached drawable while it is still reachable. When the reference was never set or
     * has been cleared, it renders a new drawable and caches it.
     */
    private Drawable getCachedDrawable() {
        WeakReference<Drawable> wr = cachedDrawable;
        Drawable b = null;

        if (wr != null)
            b = wr.get();

        if (b == null) {
            b = getDrawable();
            wr = new WeakReference<Drawable>(b);
            cachedDrawable = wr;
        }

        return b;
    }
}
