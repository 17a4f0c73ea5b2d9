/*
 * A checkbox that, once given a button drawable, stretches that drawable over its whole bounds and
 * draws nothing else, not even its text. Without a drawable, it draws as a normal checkbox.
 */
package com.valdadex.plugin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class CheckBox2 extends CheckBox {
	
	private Drawable buttonDrawable;

	public CheckBox2(Context context) {
		super(context);
	}

	public CheckBox2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setButtonDrawable(Drawable drawable) {
		super.setButtonDrawable(drawable);
		// Kept so onDraw can tell whether a drawable has been set.
		buttonDrawable = drawable;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (buttonDrawable != null) {
			int w = getWidth(), h = getHeight();
			// Bounds are reset on every draw, so the drawable follows the view's current size.
			buttonDrawable.setBounds(0, 0, w, h);
			buttonDrawable.draw(canvas);
		} else {
			super.onDraw(canvas);
		}
	}
}
