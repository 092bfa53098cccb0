// Stand-in for the com.amulyakhare.textdrawable library (not served by any registry): a small working replacement with only the members this project calls.
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;

/**
 * Drawable that fills its bounds with a coloured shape (rectangle, or oval after round())
 * and paints a text (usually one letter) centred on it in white.
 */
public class TextDrawable extends ShapeDrawable {
	private final String text;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private TextDrawable(boolean round, String text, int color) {
		super(round ? new OvalShape() : new RectShape());
		this.text = text;
		getPaint().setColor(color);
		textPaint.setColor(Color.WHITE);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Rect bounds = getBounds();
		textPaint.setTextSize(Math.min(bounds.width(), bounds.height()) / 2f);
		// baseline that centres the glyphs vertically
		float y = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
		canvas.drawText(text, bounds.exactCenterX(), y, textPaint);
	}

	/** Starts a builder; shapes are rectangles unless round() is called. */
	public static Builder builder() {
		return new Builder();
	}

	/** Builds drawables of one shape. */
	public interface IBuilder {
		TextDrawable build(String text, int color);
	}

	public static class Builder implements IBuilder {
		private boolean round;

		/** Oval (circle in square bounds) shapes. */
		public IBuilder round() {
			round = true;
			return this;
		}

		@Override
		public TextDrawable build(String text, int color) {
			return new TextDrawable(round, text, color);
		}
	}
}
