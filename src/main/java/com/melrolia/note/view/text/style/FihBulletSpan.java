/*
 * Bullet span that draws one of several filled or outlined shapes in the leading margin of a
 * paragraph's first line. drawLeadingMargin picks fill or stroke from the shape, builds the
 * shape's path on the first draw and reuses it, and draws it at the vertical middle of the line
 * near the margin's start. It restores the paint's color and style afterwards. The margin width is
 * the fixed bullet radius plus an indent.
 */
package com.melrolia.note.view.text.style;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Parcel;
import android.text.Layout;
import android.text.style.BulletSpan;

public class FihBulletSpan extends BulletSpan {
	public enum BulletShape {
		None, FilledCircle, HollowCircle, 
		FilledTriangle, HollowTriangle, 
		FilledSquare, HollowSquare, 
		FilledDiamond, HollowDiamond, 
		FilledPentacle, HollowPentacle
	}
	
	/**
	 * Both constructors set indent to 20 and color to opaque black, replacing these initial
	 * values.
	 */
	private BulletShape shape = BulletShape.FilledCircle;
	private int indent = 00;
	private int color = 0x000000;
	/**
	 * Built from the height of the first line drawn and reused on every later draw, so lines of
	 * other heights keep that first size.
	 */
	private Path path = null;

	public FihBulletSpan() {
		shape = BulletShape.FilledCircle;
		indent = 20;
		color = 0xFF000000;
	}

	public FihBulletSpan(BulletShape shape) {
		this.shape = shape;
		indent = 20;
		color = 0xFF000000;
	}
	
	@Override
	public int getSpanTypeId() {
		return 8;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes shape name, indent and color in that order, so a reader must take them back in
		// the same order.
		dest.writeString(shape.toString());
		dest.writeInt(indent);
		dest.writeInt(color);
	}

	@Override
	public int getLeadingMargin(boolean first) {
		// With BULLET_RADIUS 16 and indent 20, every line gets a 36-pixel margin.
		int margin = BULLET_RADIUS;
		return margin + indent;
	}
	
	@Override
	public void drawLeadingMargin(Canvas c, Paint p, int x, int dir,
			int top, int baseline, int bottom, CharSequence text, int start,
			int end, boolean first, Layout layout) {

		float radius = (bottom - top) * 0.25f;
		// Only the paragraph's first line gets a bullet; later lines just keep the margin.
		if (first) {
			final Paint.Style style = p.getStyle();
			if (shape == BulletShape.FilledCircle 
					|| shape == BulletShape.FilledPentacle 
					|| shape == BulletShape.FilledSquare
					|| shape == BulletShape.FilledTriangle
					|| shape == BulletShape.FilledDiamond) {
				p.setStyle(Paint.Style.FILL);
			} else {
				p.setStyle(Paint.Style.STROKE);
			}
			
			int oldColor = p.getColor();
			p.setColor(color);

			if (path == null) {
				path = createShapePath(shape, radius);
			}
			c.save();
			// Moves the origin half the bullet radius into the margin along the text direction
			// (dir is 1 or -1, so 8 or -8) and down to the line's vertical middle; shapes are
			// built around (0,0).
			c.translate(x + dir * BULLET_RADIUS / 2, (bottom + top) / 2.0f);
			c.drawPath(path, p);			
			c.restore();

			// Restoring color and style lets the text drawn after the margin use the original
			// paint.
			p.setColor(oldColor);
			p.setStyle(style);
		}
	}

	public BulletShape getShape() {
		return shape;
	}
	
	private static final int BULLET_RADIUS = 16;
	private Path createShapePath(BulletShape shape, float radius) {

		// Example: radius 20 from an 80-pixel line is capped to 16, so each shape reaches 8 from
		// the centre.
		radius = Math.min(radius, BULLET_RADIUS);
		Path p = new Path();
		// -π/2 points straight up because y grows downward, so the first vertex of the triangle
		// and of the star is at the top.
		double angleBase = -Math.PI / 2;
		double angleStep;
		double angelRotate;

		switch (shape) {
		case FilledCircle:
		case HollowCircle:
			p.addCircle(0, 0, radius / 2, Path.Direction.CW);
			break;

		case FilledTriangle:
		case HollowTriangle:

			// Three vertices 120 degrees apart on a circle of radius/2.
			angleStep = (Math.PI * 2) / 3;
			angelRotate = angleBase;

			float[] pA = { 0f, -radius / 2 };
			float[] pB = {
					(float) ((radius / 2) * Math.cos(angelRotate + angleStep)),
					(float) ((radius / 2) * Math.sin(angelRotate + angleStep)) };
			float[] pC = {
					(float) ((radius / 2) * Math
							.cos(angelRotate + 2 * angleStep)),
					(float) ((radius / 2) * Math
							.sin(angelRotate + 2 * angleStep)) };

			p.moveTo(pA[0], pA[1]);
			p.lineTo(pB[0], pB[1]);
			p.lineTo(pC[0], pC[1]);
			p.close();
			break;

		case FilledSquare:
		case HollowSquare:
			float halfEdgeLength = radius / 2;
			p.addRect(-halfEdgeLength, -halfEdgeLength, halfEdgeLength,
					halfEdgeLength, Path.Direction.CW);
			break;
			
		case FilledDiamond:
		case HollowDiamond:
			// Four points on the axes at radius/2, traced clockwise from the top.
			float top[] = { 0f, -radius / 2 };
			float right[] = { radius / 2, 0f };
			float bottom[] = { 0, radius / 2 };
			float left[] = { -radius / 2, 0f };

			p.moveTo(top[0], top[1]);
			p.lineTo(right[0], right[1]);
			p.lineTo(bottom[0], bottom[1]);
			p.lineTo(left[0], left[1]);
			p.lineTo(top[0], top[1]);
			p.close();
			break;

		case FilledPentacle:
		case HollowPentacle:
			// Outer points sit 72 degrees apart at radius/2, and inner points at radius/4, half as
			// far out, which sets how deep the star's notches are.
			angleStep = (Math.PI * 2) / 5;
			angelRotate = angleBase;

			// outer star points
			float[] p1 = { 0f, -radius / 2 };
			float[] p2 = {
					(float) ((radius / 2) * Math.cos(angelRotate + 1 * angleStep)),
					(float) ((radius / 2) * Math
							.sin(angelRotate + 1 * angleStep)) };
			float[] p3 = {
					(float) ((radius / 2) * Math
							.cos(angelRotate + 2 * angleStep)),
					(float) ((radius / 2) * Math
							.sin(angelRotate + 2 * angleStep)) };
			float[] p4 = {
					(float) ((radius / 2) * Math
							.cos(angelRotate + 3 * angleStep)),
					(float) ((radius / 2) * Math
							.sin(angelRotate + 3 * angleStep)) };
			float[] p5 = {
					(float) ((radius / 2) * Math
							.cos(angelRotate + 4 * angleStep)),
					(float) ((radius / 2) * Math
							.sin(angelRotate + 4 * angleStep)) };

			// inner star points, halfway between the outer ones
			float[] p6 = {
					(float) ((radius / 4) * Math
							.cos(angelRotate + 1 * angleStep / 2)),
					(float) ((radius / 4) * Math
							.sin(angelRotate + 1 * angleStep / 2)) };
			float[] p7 = {
					(float) ((radius / 4) * Math
							.cos(angelRotate + 3 * angleStep / 2)),
					(float) ((radius / 4) * Math
							.sin(angelRotate + 3 * angleStep / 2)) };
			float[] p8 = {
					(float) ((radius / 4) * Math
							.cos(angelRotate + 5 * angleStep / 2)),
					(float) ((radius / 4) * Math
							.sin(angelRotate + 5 * angleStep / 2)) };
			float[] p9 = {
					(float) ((radius / 4) * Math
							.cos(angelRotate + 7 * angleStep / 2)),
					(float) ((radius / 4) * Math
							.sin(angelRotate + 7 * angleStep / 2)) };
			float[] p10 = {
					(float) ((radius / 4) * Math
							.cos(angelRotate + 9 * angleStep / 2)),
					(float) ((radius / 4) * Math
							.sin(angelRotate + 9 * angleStep / 2)) };

			// Alternating between outer and inner points traces the ten-edge star outline.
			p.moveTo(p1[0], p1[1]);
			p.lineTo(p6[0], p6[1]); 
			p.lineTo(p2[0], p2[1]); 
			p.lineTo(p7[0], p7[1]);
			p.lineTo(p3[0], p3[1]); 
			p.lineTo(p8[0], p8[1]);
			p.lineTo(p4[0], p4[1]);
			p.lineTo(p9[0], p9[1]);
			p.lineTo(p5[0], p5[1]);
			p.lineTo(p10[0], p10[1]);
			p.close();
			break;
		}
		
		return p;
	}
}
