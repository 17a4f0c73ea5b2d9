/*
 * A RelativeLayout that, once inflated, runs LayoutSizer on each direct child using the screen's
 * pixel width and height. Grandchildren are not visited, and views added later are not resized.
 */
package com.valdadex.plugin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

public class RelativeLayout2 extends RelativeLayout {

	private DisplayMetrics metrics;

	public RelativeLayout2(Context context) {
		super(context);
		initMetrics();
	}

	public RelativeLayout2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initMetrics();
	}

	private void initMetrics() {
		metrics = getResources().getDisplayMetrics();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			LayoutSizer.applySizes(getChildAt(i), metrics.widthPixels, metrics.heightPixels);
		}
	}
}
