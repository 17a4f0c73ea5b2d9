/*
 * Reads a JSON object from a view's content description and turns each value, written as a
 * percentage of the display width or height plus an optional pixel offset, into a pixel size. Each
 * key picks where the size goes: layout size, margins, minimum size, padding, or, for TextViews,
 * text size and maximum size. The layout subclasses call this for their children after inflation.
 */
package com.valdadex.plugin.widget;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.TextView;

import com.valdadex.plugin.utils.Tracker;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

final class LayoutSizer {

	// Applies sizes given as JSON in the content description, e.g. {"w":"50%W+2"}
	public static void applySizes(View view, int displayWidth, int displayHeight) {
		String contentDesc = (String) view.getContentDescription();
		if (contentDesc != null) {
			try {
				JSONObject json = new JSONObject(contentDesc);
				Iterator<String> keys = json.keys();
				// If the current params are not MarginLayoutParams, the cast throws and nothing
				// from this JSON is applied.
				MarginLayoutParams mlp = (MarginLayoutParams) view.getLayoutParams();
				if (mlp == null) {
					// Wrap-content params are used when the view has none, and they are attached
					// by the setLayoutParams call after the loop.
					mlp = new MarginLayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT);
				}
				while (keys.hasNext()) {
					String key = keys.next();
					String attr = json.getString(key);
					float floatAttr = 0;
					// The value is an optional minus sign, digits and dots, "%", W or H, and an
					// optional signed integer offset. find also accepts surrounding text. For
					// example, "12.5%H-10" with a height of 1920 gives 240 - 10 = 230.
					Matcher m = Pattern.compile("([-]?[0-9\\.]+)%([WH])([\\+\\-][0-9]+)?").matcher(attr);
					if (m.find()) {
						float percent = Float.parseFloat(m.group(1));
						int offset = (m.group(3) == null) ? 0 : Integer.parseInt(m.group(3));
						if ("W".equals(m.group(2))) {
							floatAttr = displayWidth * percent / 100 + offset;
						} else if ("H".equals(m.group(2))) {
							floatAttr = displayHeight * percent / 100 + offset;
						} else {
							throw new Exception("Invalid size params!");
						}
					} else {
						// A value that does not match stops the remaining keys, but sizes and
						// paddings already set on the view stay in place.
						throw new Exception("Invalid size params!");
					}
					// Casts truncate toward zero, so 33.9 becomes 33. Unknown keys are ignored, as
					// are the text keys on views that are not TextViews.
					if ("w".equals(key)) {
						mlp.width = (int) floatAttr;
					} else if ("h".equals(key)) {
						mlp.height = (int) floatAttr;
					} else if ("t".equals(key)) {
						mlp.topMargin = (int) floatAttr;
					} else if ("b".equals(key)) {
						mlp.bottomMargin = (int) floatAttr;
					} else if ("l".equals(key)) {
						mlp.leftMargin = (int) floatAttr;
					} else if ("r".equals(key)) {
						mlp.rightMargin = (int) floatAttr;
					} else if ("minW".equals(key)) {
						view.setMinimumWidth((int) floatAttr);
					} else if ("minH".equals(key)) {
						view.setMinimumHeight((int) floatAttr);
					} else if ("size".equals(key) && view instanceof TextView) {
						((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, floatAttr);
					} else if ("maxW".equals(key) && view instanceof TextView) {
						((TextView) view).setMaxWidth((int) floatAttr);
					} else if ("maxH".equals(key) && view instanceof TextView) {
						((TextView) view).setMaxHeight((int) floatAttr);
					} else if ("pl".equals(key)) {
						// The array order is left, top, right, bottom. Reading the current
						// paddings first keeps the other three sides unchanged.
						int[] paddings = getPaddings(view);
						paddings[0] = (int) floatAttr;
						setPaddings(view, paddings);
					} else if ("pt".equals(key)) {
						int[] paddings = getPaddings(view);
						paddings[1] = (int) floatAttr;
						setPaddings(view, paddings);
					} else if ("pr".equals(key)) {
						int[] paddings = getPaddings(view);
						paddings[2] = (int) floatAttr;
						setPaddings(view, paddings);
					} else if ("pb".equals(key)) {
						int[] paddings = getPaddings(view);
						paddings[3] = (int) floatAttr;
						setPaddings(view, paddings);
					}
				}
				view.setLayoutParams(mlp);
			} catch (Exception e) {
				// Any parse or format error ends up here and is only logged.
				Tracker.debug("Resize failed: " + view.getContentDescription());
			}
		}
	}

	private static int[] getPaddings(View view) {
		return new int[] { view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom() };
	}

	private static void setPaddings(View view, int[] paddings) {
		view.setPadding(paddings[0], paddings[1], paddings[2], paddings[3]);
	}

}
