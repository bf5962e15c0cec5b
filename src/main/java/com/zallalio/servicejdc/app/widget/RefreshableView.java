/*
 * Pull-to-refresh container: a vertical LinearLayout that puts an inflated header at index 0 and
 * expects a ListView as its next child, keeping the header out of sight with a negative top margin
 * equal to its height. Touches on the list and its empty view reach onTouch, which moves the
 * header by half the drag distance only while the list is at its top, and switches between
 * PULL_TO_REFRESH and RELEASE_TO_REFRESH. On release, RefreshTask slides the header to margin 0,
 * sets REFRESHING and calls the listener, or ResetTask slides it back out of sight. Callers end a
 * refresh through resetHeader or its aliases, which set DONE and hide the header again.
 */
package com.zallalio.servicejdc.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zallalio.servicejdc.app.R;

public class RefreshableView extends LinearLayout implements View.OnTouchListener {
	/**
	 * Assigned by the first qualifying onLayout from child index 1, so it is null until that
	 * layout has run.
	 */
	public ListView listView;
	
	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * Called from RefreshTask.doInBackground, so onRefresh runs on the AsyncTask worker thread,
	 * not the UI thread.
	 */
	private OnRefreshListener refreshListener;

	private int pendingRefreshId = -1;

	// 下拉状态
	private static final int PULL_TO_REFRESH = 0;
	// 释放立即刷新状态
	private static final int RELEASE_TO_REFRESH = 1;
	// 刷新中状态
	private static final int REFRESHING = 2;
	// 刷新完成或未刷新状态
	private static final int DONE = 3;

	// 当前刷新状态，默认为DONE
	private int state = DONE;
	/**
	 * The state last drawn by updateHeader; only onTouch advances it, and only while it is
	 * consuming a pull.
	 */
	private int lastState = DONE;

	/**
	 * Kept apart from the View enabled flag: onTouch ignores every event while this is false.
	 */
	private boolean enabled = true;

	private int touchSlop;

	// 下拉头的View
	private View headerView;
	// 下拉头中的ImageView
	private ImageView arrowImage;
	// 下拉头中描述的TextView
	private TextView descriptionText;

	/**
	 * Raw Y the drag is measured from. When a gesture ends it is set to the header height, which
	 * the next ACTION_MOVE treats as a marker to restart measuring.
	 */
	private float touchStartY;

	// 下拉头的布局参数
	private MarginLayoutParams headerLayoutParams;

	// 下拉头View完全隐藏的topMargin值
	private int hiddenTopMargin;

	/**
	 * Makes the setup in onLayout run only once.
	 */
	private boolean initialized;

	/**
	 * True while the first row is flush with the top or the list has no child views; pulls are
	 * handled only then.
	 */
	private boolean isAtTop;

	/**
	 * A value of -1 selects the default refreshview_ strings; any other value is used as a string
	 * resource id.
	 */
	private int upLoadString = -1;
	private int pullDownString = -1;

	/**
	 * Moves the header to margin 0 in steps of 20, computed on the worker thread and applied on
	 * the UI thread. For example, from 30 it publishes 10, then -10 clamps to 0 and the loop
	 * stops.
	 */
	class RefreshTask extends AsyncTask<Void, Integer, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			if (headerLayoutParams != null) {
				int topMargin = headerLayoutParams.topMargin;
				while (true) {
					topMargin = topMargin - 20;
					if (topMargin <= 0) {
						topMargin = 0;
						break;
					}
					publishProgress(topMargin);
				}
				// REFRESHING is set before 0 is published, so the final onProgressUpdate reaches
				// updateHeader with that state and hides the arrow.
				state = REFRESHING;
				publishProgress(0);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... topMargin) {
			if (headerLayoutParams != null) {
				updateHeader();
				headerLayoutParams.topMargin = topMargin[0];
				headerView.setLayoutParams(headerLayoutParams);
			}
		}

	}

	/**
	 * Moves the header up in steps of 20 and returns hiddenTopMargin. For example, with a
	 * 120-pixel header starting at 0, it publishes -20 through -100, then clamps at -120.
	 */
	class ResetTask extends AsyncTask<Void, Integer, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			int topMargin;

			if (headerLayoutParams != null) {
				topMargin = headerLayoutParams.topMargin;
				while (true) {
					topMargin = topMargin - 20;
					if (topMargin <= hiddenTopMargin) {
						topMargin = hiddenTopMargin;
						break;
					}
					publishProgress(topMargin);
				}
			} else {
				// Before the first layout there are no params to animate.
				topMargin = hiddenTopMargin;
			}

			return topMargin;
		}

		@Override
		protected void onProgressUpdate(Integer... topMargin) {
			if (headerLayoutParams != null) {
				headerLayoutParams.topMargin = topMargin[0];
				headerView.setLayoutParams(headerLayoutParams);
			}
		}

		@Override
		protected void onPostExecute(Integer topMargin) {
			// Both branches leave the header at hiddenTopMargin, because that is the value
			// doInBackground returns.
			if (headerLayoutParams != null) {
				if (topMargin < 0) {
					headerLayoutParams.topMargin = topMargin;
				} else {
					headerLayoutParams.topMargin = hiddenTopMargin;
				}
				headerView.setLayoutParams(headerLayoutParams);
				state = DONE;
			}
		}
	}

	/**
	 * Adding the header at index 0 pushes the ListView declared in XML to index 1, where onLayout
	 * looks for it.
	 */
	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerView = LayoutInflater.from(context).inflate(
				R.layout.fragment_pull_to_refresh, null, true);
		arrowImage = (ImageView) headerView
				.findViewById(R.id.fragment_pull_to_refresh_ivArrow);
		descriptionText = (TextView) headerView
				.findViewById(R.id.fragment_pull_to_refresh_tvDescription);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setOrientation(VERTICAL);
		addView(headerView, 0);
	}

	/**
	 * RELEASE_TO_REFRESH flips the arrow 180 degrees about its centre. PULL_TO_REFRESH animates 0
	 * to 0, which puts the arrow back upright. fillAfter keeps the end pose.
	 */
	private void rotateArrow() {
		float pivotX = arrowImage.getWidth() / 2f;
		float pivotY = arrowImage.getHeight() / 2f;
		float fromDegrees = 0f;
		float toDegrees = 0f;
		switch (state) {
		case PULL_TO_REFRESH:
			break;
		case RELEASE_TO_REFRESH:
			fromDegrees = 0;
			toDegrees = 180;
			break;
		}
		RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees,
				pivotX, pivotY);
		animation.setDuration(100);
		animation.setFillAfter(true);
		arrowImage.startAnimation(animation);
	}

	/**
	 * The start Y is recorded only on the change into the at-top state, so a drag that scrolled
	 * the list up to the top is measured from that point. When the list is scrolled away from the
	 * top, the header snaps back to hidden.
	 */
	private void setIsAbleToPull(MotionEvent event) {
		View firstChild = listView.getChildAt(0);
		if (firstChild != null) {
			int firstVisiblePos = listView.getFirstVisiblePosition();
			if (firstVisiblePos == 0 && firstChild.getTop() == 0) {
				if (!isAtTop) {
					touchStartY = event.getRawY();
				}
				isAtTop = true;
			} else {
				int topMargin = headerLayoutParams.topMargin;
				if (topMargin != hiddenTopMargin) {
					headerLayoutParams.topMargin = hiddenTopMargin;
					headerView.setLayoutParams(headerLayoutParams);
				}
				isAtTop = false;
			}
		} else {
			isAtTop = true;
		}
	}

	/**
	 * Redraws only when state differs from lastState, so repeated moves in one state do not
	 * restart the arrow animation.
	 */
	private void updateHeader() {
		if (lastState != state) {
			if (state == PULL_TO_REFRESH) {
				if (pullDownString == -1) {
					descriptionText.setText(getResources().getString(
							R.string.refreshview_pull_to_refresh));
				} else {
					descriptionText.setText(getResources().getString(
							pullDownString));
				}
				descriptionText.setVisibility(View.VISIBLE);
				arrowImage.setVisibility(View.VISIBLE);
				rotateArrow();
			} else if (state == RELEASE_TO_REFRESH) {
				if (upLoadString == -1) {
					descriptionText.setText(getResources().getString(
							R.string.refreshview_release_to_refresh));
				} else {
					descriptionText.setText(getResources().getString(
							upLoadString));
				}
				descriptionText.setVisibility(View.VISIBLE);
				arrowImage.setVisibility(View.VISIBLE);
				rotateArrow();
			} else if (state == REFRESHING) {
				arrowImage.clearAnimation();
				arrowImage.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Marks DONE at once, so isRefreshing turns false before the header has finished sliding away.
	 */
	public void resetHeader() {
		state = DONE;
		new ResetTask().execute();
	}

	public boolean getEnabled() {
		return enabled;
	}

	public boolean isRefreshing() {
		return (state == REFRESHING);
	}

	public void setOnRefreshListener(
			OnRefreshListener refreshListener,
			int id) {
		this.refreshListener = refreshListener;
		pendingRefreshId = id;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (isInEditMode()) {
			return;
		}
		super.onDraw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The header height is known only after layout, so hiding the header by its own height has
		// to wait until here.
		if (changed && !initialized && !isInEditMode()) {
			hiddenTopMargin = -headerView.getHeight();
			headerLayoutParams = (MarginLayoutParams) headerView
					.getLayoutParams();
			headerLayoutParams.topMargin = hiddenTopMargin;
			// The second child must be a ListView, or this cast throws.
			listView = (ListView) getChildAt(1);

			listView.setOnTouchListener(this);
			initialized = true;
			View empty = listView.getEmptyView();
			if (empty != null) {
				// The empty view shares the handler, so an empty list can still be pulled.
				empty.setOnTouchListener(new View.OnTouchListener() {

					public boolean onTouch(View v, MotionEvent event) {
						return RefreshableView.this.onTouch(v, event);
					}
				});
			}
			resetHeader();
		}
	}

	/**
	 * Returns true only while a pull state is active; this consumes the event so the list neither
	 * scrolls nor shows presses. In every other case it returns false and the list handles the
	 * event.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if (enabled == true) {
			setIsAbleToPull(event);
			if (isAtTop) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchStartY = event.getRawY();
					break;

				case MotionEvent.ACTION_MOVE:
					if (touchStartY == headerView.getHeight()) {
						touchStartY = event.getRawY();
					}
					// The header follows half the drag. For example, a 120-pixel header dragged
					// 300 pixels gets margin 150 - 120 = 30.
					int topMargin = (int) (event.getRawY() - touchStartY);
					if (topMargin <= 0
							&& headerLayoutParams.topMargin <= hiddenTopMargin) {
						return false;
					} else if (topMargin < touchSlop) {
						return false;
					}
					if (state != REFRESHING) {
						// The state is chosen from the margin set by the previous move. With the
						// margin of 30 from the example, the next move switches to
						// RELEASE_TO_REFRESH.
						if (headerLayoutParams.topMargin > 0) {
							state = RELEASE_TO_REFRESH;
						} else {
							state = PULL_TO_REFRESH;
						}
						headerLayoutParams.topMargin = (topMargin / 2)
								+ hiddenTopMargin;
						headerView.setLayoutParams(headerLayoutParams);
					}
					break;

				// Every action other than down and move, cancel included, ends the drag.
				case MotionEvent.ACTION_UP:
				default:
					touchStartY = headerView.getHeight();
					if (state == RELEASE_TO_REFRESH) {
						new RefreshTask().execute();
					} else if (state == PULL_TO_REFRESH) {
						new ResetTask().execute();
					}
					break;

				}
				if (state != PULL_TO_REFRESH && state != RELEASE_TO_REFRESH) {
					return false;
				} else {
					updateHeader();
					listView.setPressed(false);
					listView.setFocusable(false);
					listView.setFocusableInTouchMode(false);
					lastState = state;
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Enabling and disabling both hide the header and set DONE.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		resetHeader();
	}

	/**
	 * 下拉时的显示，重载默认显示字符串
	 * 
	 * @param pullDownString
	 *            字符串索引
	 */
	public void setPullDownString(int pullDownString) {
		this.pullDownString = pullDownString;
	}

	/**
	 * 释放刷新时的显示，重载默认显示字符串
	 * 
	 * @param upLoadString
	 *            字符串索引
	 */
	public void setUpLoadString(int upLoadString) {
		this.upLoadString = upLoadString;
	}

	/** 結束下拉更新 **/
	public void finishRefresh() {
		resetHeader();
	}

	/**
	 * Same effect as resetHeader; call it when the refresh work is finished.
	 */
	public void finishRefreshing() {
		resetHeader();
	}
}
