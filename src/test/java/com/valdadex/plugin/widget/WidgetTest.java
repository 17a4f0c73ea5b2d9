/*
 * Tests the percent-sizing layouts, ListView2's pull-to-refresh view and CheckBox2's button
 * drawable under Robolectric. Each child gets its sizing rules as JSON in its content description,
 * such as "50%W+2", a percent of the screen width or height plus or minus pixels. The layouts
 * apply these rules in onFinishInflate. The list test makes pulls from synthesized touch events,
 * idling the main looper after each one. The refresh view's top padding shows how far it is
 * revealed.
 */
package com.valdadex.plugin.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdadex.plugin.utils.Tracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	private Activity activity;
	private DisplayMetrics metrics;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		metrics = activity.getResources().getDisplayMetrics();
	}

	/**
	 * Adding the view gives it the parent's default layout params before onFinishInflate rewrites
	 * them.
	 */
	private TextView child(ViewGroup parent, String json) {
		TextView view = new TextView(activity);
		view.setContentDescription(json);
		parent.addView(view);
		return view;
	}

	@Test
	public void percentLayoutsSizeChildrenWhenInflated() {
		int w = metrics.widthPixels, h = metrics.heightPixels;
		// Children are added first, then onFinishInflate, as LayoutInflater does.
		LinearLayout2 linear = new LinearLayout2(activity, null);
		// Keys w, h, t, pl and size set width, height, top margin, left padding and text size. For
		// a 480 px wide screen, 50%W+2 would be 242, and 2%W would be 9.6 cut to 9.
		TextView text = child(linear, "{\"w\":\"50%W+2\",\"h\":\"10%H\",\"t\":\"5%H-1\",\"pl\":\"2%W\",\"size\":\"5%W\"}");
		// "half" is not a percent expression, so this child must keep its default width and get a
		// log entry.
		TextView bad = child(linear, "{\"w\":\"half\"}");
		RelativeLayout2 relative = new RelativeLayout2(activity, null);
		TextView inRelative = child(relative, "{\"w\":\"25%W\"}");
		TableRow2 row = new TableRow2(activity, null);
		TextView inRow = child(row, "{\"h\":\"20%H\"}");
		linear.onFinishInflate();
		relative.onFinishInflate();
		row.onFinishInflate();

		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) text.getLayoutParams();
		// The expected values repeat the float math and then the int cast, which truncates.
		assertEquals((int) (w * 50f / 100 + 2), lp.width);
		assertEquals((int) (h * 10f / 100), lp.height);
		assertEquals((int) (h * 5f / 100 - 1), lp.topMargin);
		assertEquals((int) (w * 2f / 100), text.getPaddingLeft());
		// Text size stays a float, so it is compared with a tolerance and not truncated.
		assertEquals(w * 5f / 100, text.getTextSize(), 0.01f);
		assertEquals((int) (w * 25f / 100), inRelative.getLayoutParams().width);
		assertEquals((int) (h * 20f / 100), inRow.getLayoutParams().height);

		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, bad.getLayoutParams().width);
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Tracker.TAG))
			logged |= item.msg.equals("Resize failed: {\"w\":\"half\"}");
		assertTrue(logged);
	}

	private void touch(ListView2 list, int action, float y) {
		// Only y changes between events; x stays at 50.
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 50, y, 0);
		list.dispatchTouchEvent(event);
		event.recycle();
		// Idling runs any posted work, such as the snap-back, before the next check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listPullRevealsRefreshView() {
		ListView2 list = new ListView2(activity);
		LinearLayout refresh = new LinearLayout(activity);
		// A 60 px child makes the refresh view 60 px tall, so when hidden its top padding is -60.
		refresh.addView(new View(activity), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60));
		list.addRefreshView(refresh);
		TextView header = new TextView(activity);
		list.addHeaderView(header);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] { "a", "b" }));
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(-60, refresh.getPaddingTop());
		ViewGroup wrapper = (ViewGroup) refresh.getParent();
		assertSame(wrapper, header.getParent());
		// The refresh view and the header share one wrapper, with the refresh view placed first.
		assertTrue(wrapper.indexOfChild(header) > wrapper.indexOfChild(refresh));

		// A short pull snaps back hidden.
		touch(list, MotionEvent.ACTION_DOWN, 100);
		touch(list, MotionEvent.ACTION_MOVE, 140);
		// The pull moves it half the finger's distance: dragging 40 px (100→140) moves it 20 px,
		// from -60 to -40.
		assertEquals(-40, refresh.getPaddingTop());
		touch(list, MotionEvent.ACTION_UP, 140);
		// Releasing a short pull puts the padding back to the fully hidden -60.
		assertEquals(-60, refresh.getPaddingTop());

		// A long pull reveals it, and release keeps it shown.
		touch(list, MotionEvent.ACTION_DOWN, 100);
		// A 200 px drag would move it 100 px, more than its 60 px height, so after release it
		// stays fully shown at 0.
		touch(list, MotionEvent.ACTION_MOVE, 300);
		touch(list, MotionEvent.ACTION_UP, 300);
		assertEquals(0, refresh.getPaddingTop());
	}

	@Test
	public void checkBoxStretchesButtonDrawable() {
		final Rect drawn = new Rect();
		CheckBox2 box = new CheckBox2(activity);
		// Overriding draw records the bounds the check box gave the drawable.
		box.setButtonDrawable(new ColorDrawable(0xff3366cc) {
			@Override
			public void draw(Canvas canvas) {
				drawn.set(getBounds());
			}
		});
		box.layout(0, 0, 80, 40);
		box.draw(new Canvas());
		// The drawable is stretched to the whole 80×40 view.
		assertEquals(new Rect(0, 0, 80, 40), drawn);
	}
}
