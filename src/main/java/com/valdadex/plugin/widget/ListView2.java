/*
 * A ListView with pull-to-refresh. Every header view goes into one vertical LinearLayout, the
 * list's only real header. The refresh view sits first in that layout and is hidden by a negative
 * top padding equal to its height. When it is aligned with the list's top, a vertical drag reveals
 * it by half the finger movement. On release it is shown fully if completely revealed, and hidden
 * otherwise.
 */
package com.valdadex.plugin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

public class ListView2 extends ListView {

	public enum Status {
		/**
		 * show means fully revealed, hide means fully hidden, and padding means partly revealed by
		 * a drag in progress.
		 */
		hide, show, padding
	}

	private Context context;
	private ViewGroup refreshView;
	private LinearLayout headerLayout;
	private Status status;
	private boolean refreshEnabled;
	private int refreshHeight;
	private int refreshOffset;
	private int touchSlop;

	public ListView2(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public ListView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// A drag must exceed twice the system touch slop vertically before it starts revealing the
		// refresh view.
		touchSlop *= 2;
		refreshEnabled = false;
		headerLayout = new LinearLayout(context);
		headerLayout.setOrientation(LinearLayout.VERTICAL);
		super.addHeaderView(headerLayout);
	}

	public void addRefreshView(ViewGroup layout) {
		refreshEnabled = true;
		refreshView = layout;
		// Both specs are 0, which is UNSPECIFIED, so the measured height is the view's natural
		// height.
		refreshView.measure(0, 0);
		refreshHeight = refreshView.getMeasuredHeight();
		headerLayout.addView(refreshView, 0);
		hideRefreshView();
	}

	@Override
	public void addHeaderView(View v) {
		headerLayout.addView(v);
	}

	/**
	 * This always reports success, whether or not the view was present.
	 */
	public boolean removeHeaderView(View v) {
		headerLayout.removeView(v);
		return true;
	}

	private boolean dragging = false;
	private float downX = 0, downY = 0;

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// While shown, pull handling is skipped until a caller hides the view again.
		if (refreshEnabled && status != Status.show) {
			switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (isRefreshAtTop()) {
					beginDrag(e.getRawX(), e.getRawY());
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (dragging) {
					float distanceX = e.getRawX() - downX;
					float distanceY = e.getRawY() - downY;
					// Starting requires a clearly vertical move, and once partly revealed, every
					// move applies. From hidden, with a height of 120, a 100 px pull gives 50 -
					// 120 = -70. Resetting downY makes each move add only its own increment.
					if (status == Status.padding || (Math.abs(distanceY) > touchSlop && Math.abs(distanceX) < touchSlop)) {
						float topPadding = distanceY / 2 + refreshOffset;
						downY = e.getRawY();
						if (status != Status.show && topPadding > -refreshHeight) {
							paddingRefresh((int) topPadding);
							// The event is consumed so the list does not scroll while the header
							// is being pulled.
							return true;
						}
					}
				} else if (isRefreshAtTop()) {
					beginDrag(e.getRawX(), e.getRawY());
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					dragging = false;
					// An offset of 0 or more means the view was fully revealed.
					if (refreshOffset >= 0) {
						showRefreshView();
					} else {
						hideRefreshView();
					}
				}
				break;
			}
		}
		return super.onTouchEvent(e);
	}

	private boolean isRefreshAtTop() {
		int[] refreshLocation = new int[2];
		int[] listLocation = new int[2];
		refreshView.getLocationOnScreen(refreshLocation);
		getLocationOnScreen(listLocation);
		// The refresh view's top meets the list's top only when the header is at the top of the
		// scrolled content.
		if (refreshLocation[1] == listLocation[1]) {
			return true;
		}
		return false;
	}

	private void beginDrag(float x, float y) {
		dragging = true;
		downX = x;
		downY = y;
	}

	public void showRefreshView() {
		status = Status.show;
		refreshOffset = 0;
		refreshView.setPadding(0, 0, 0, 0);
	}

	public void hideRefreshView() {
		status = Status.hide;
		refreshOffset = -refreshHeight;
		refreshView.setPadding(0, -refreshHeight, 0, 0);
	}

	protected void paddingRefresh(int topPadding) {
		status = Status.padding;
		refreshOffset = topPadding;
		refreshView.setPadding(0, topPadding, 0, 0);
	}
}
