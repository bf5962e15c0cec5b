/*
 * Pull-to-refresh container around a WebView that it creates itself, provided a WebView provider
 * package is installed. The WebView goes below an inflated header, which is kept out of sight with
 * a negative top margin, and the WebView's pressed, focus and selected flags are recorded at
 * creation. Scroll callbacks keep canPullDown true while the page is at its top, and a gesture may
 * pull only if it also began there. onTouch moves the header by half the drag and switches between
 * PULL_TO_REFRESH and RELEASE_TO_REFRESH. WebRefreshTask and WebResetTask animate the margin, and
 * the WebView's flags are cleared during a pull and restored afterwards.
 */
package com.zallalio.servicejdc.app.widget;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.webkit.WebViewCompat;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

public class RefreshableWebView extends LinearLayout implements View.OnTouchListener {

	public static final String TAG = RefreshableWebView.class
			.getSimpleName();

	/**
	 * Reports every scroll change to a single listener before running the normal WebView handling.
	 */
	public static class ObservableWebView extends WebView {
		public ObservableWebView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public interface OnScrollChangeListener {
			void onScrolled(int l, int t, int oldl, int oldt);
		}

		private OnScrollChangeListener scrollListener;

		@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt) {
			// The listener must be set before any scroll happens; the outer constructor registers
			// it right after creating the view.
			scrollListener.onScrolled(l, t, oldl, oldt);
			super.onScrollChanged(l, t, oldl, oldt);
		}

		public void setOnScrollChangeMListener(
				OnScrollChangeListener scrollListener) {
			this.scrollListener = scrollListener;
		}
	}

	/**
	 * Stays null when no WebView provider is installed; then no touch listener is attached and
	 * getWebView returns null.
	 */
	public ObservableWebView webView;

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * Called from WebRefreshTask.doInBackground, so onRefresh runs on the AsyncTask worker thread.
	 */
	private OnRefreshListener refreshListener;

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
	 * The state last drawn by updateHeader; it is advanced only while onTouch consumes a pull.
	 */
	private int lastState = DONE;

	/**
	 * True while the page's vertical scroll offset is 0 or less; updated on every scroll change.
	 */
	private boolean canPullDown = true;
	/**
	 * The value of canPullDown captured at ACTION_DOWN. A gesture that begins below the top cannot
	 * become a pull, even after the page scrolls up.
	 */
	private boolean wasAtTopOnDown = false;

	private boolean enabled = true;

	private int touchSlop;

	// 下拉头的View
	private View headerView;
	// 下拉头中的ImageView
	private ImageView arrowImage;
	// 下拉头中描述的TextView
	private TextView descriptionText;

	/**
	 * Raw Y the drag is measured from. When a gesture ends it is set to the header height, as a
	 * marker that the next move should re-anchor.
	 */
	private float touchStartY;

	// 下拉头的布局参数
	private MarginLayoutParams headerLayoutParams;

	// 下拉头View完全隐藏的topMargin值
	private int hiddenTopMargin;

	/**
	 * Set by setIsAbleToPull for each event; pulls are handled only while this is true.
	 */
	private boolean isAtTop;

	// WebView focus, selected, touch original states
	private boolean savedPressed;
	private boolean savedFocusable;
	private boolean savedFocusableInTouchMode;
	private boolean savedSelected;

	/**
	 * A value of -1 selects the default strings; any other value is used as a string resource id.
	 */
	private int upLoadString = -1;
	private int pullDownString = -1;

	/**
	 * Moves the header to margin 0 in steps of 20 and applies each step on the UI thread; for
	 * example, from 30 it publishes 10, then clamps to 0. It then sets REFRESHING and publishes 0
	 * so that updateHeader hides the arrow, and only after that calls the listener.
	 */
	class WebRefreshTask extends AsyncTask<Void, Integer, Void> {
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
	 * Moves the header up in steps of 20 to hiddenTopMargin and returns it; onPostExecute applies
	 * the value and sets DONE. For example, with a 120-pixel header starting at 0, it publishes
	 * -20 to -100, then clamps at -120.
	 */
	class WebResetTask extends AsyncTask<Void, Integer, Integer> {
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

	public RefreshableWebView(Context context, AttributeSet attrs) {
		super(context, attrs);

		headerView = LayoutInflater.from(context).inflate(
				R.layout.fragment_pull_to_refresh, null, true);
		arrowImage = (ImageView) headerView
				.findViewById(R.id.fragment_pull_to_refresh_ivArrow);
		descriptionText = (TextView) headerView
				.findViewById(R.id.fragment_pull_to_refresh_tvDescription);

		// create webView if WebView exists
		if (isWebViewAvailable()) {
			webView = new ObservableWebView(context, attrs);

			AppUtility.setShowLanguage(context);

			LayoutParams layoutParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			webView.setLayoutParams(layoutParams);
		}

		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setOrientation(VERTICAL);
		// With the header at index 0 and the WebView at index 1, the page sits directly below the
		// hidden header.
		addView(headerView, 0);

		// set up webView
		if (webView != null) {
			addView(webView, 1);
			webView.loadUrl("about:blank");

			// These recorded flags are restored by onTouch whenever it is not in a pull state.
			savedPressed = webView.isPressed();
			savedFocusable = webView.isFocusable();
			savedFocusableInTouchMode = webView.isFocusableInTouchMode();
			savedSelected = webView.isSelected();

			webView.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					return RefreshableWebView.this.onTouch(v, event);
				}
			});
			webView.setOnScrollChangeMListener(new ObservableWebView.OnScrollChangeListener() {
				@Override
				public void onScrolled(int l, int t, int oldl, int oldt) {
					// t is the vertical scroll offset, and 0 means the top of the page is showing.
					if (t <= 0)
						canPullDown = true;
					else
						canPullDown = false;
				}
			});
		}
	}

	/**
	 * RELEASE_TO_REFRESH flips the arrow 180 degrees about its centre, and PULL_TO_REFRESH
	 * animates 0 to 0 to put it back upright. fillAfter keeps the end pose.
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
	 * Both the current scroll position and the one latched at ACTION_DOWN must allow a pull. When
	 * the view first becomes pullable, the start Y moves to this event; otherwise the header snaps
	 * back to hidden.
	 */
	private void setIsAbleToPull(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			wasAtTopOnDown = canPullDown;

		if (canPullDown && wasAtTopOnDown) {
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

	public boolean getEnabled() {
		return enabled;
	}

	public WebView getWebView() {
		return webView;
	}

	/**
	 * Sets DONE at once, then animates the header out of view.
	 */
	public void resetHeader() {
		state = DONE;
		new WebResetTask().execute();
	}

	/**
	 * getCurrentWebViewPackage returns null when no WebView provider is present; the version name
	 * is only logged.
	 */
	protected boolean isWebViewAvailable() {
		PackageInfo webViewPackageInfo = WebViewCompat
				.getCurrentWebViewPackage(getContext());
		if (webViewPackageInfo == null) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
					"isExistWebViewCore.NoCore");
			return false;
		}
		String versionName = webViewPackageInfo.versionName;
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG,
				"isExistWebViewCore.versionName=" + versionName);
		return true;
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
		// Runs after every layout that changes bounds: each time it re-reads the header height,
		// hides the header and starts a reset.
		if (changed && !isInEditMode()) {
			hiddenTopMargin = -headerView.getHeight();
			headerLayoutParams = (MarginLayoutParams) headerView
					.getLayoutParams();
			headerLayoutParams.topMargin = hiddenTopMargin;
			resetHeader();
		}
	}

	/**
	 * Returns true only while a pull state is active, which keeps the page from scrolling. In
	 * every other case it restores the saved WebView flags and returns false, so the WebView gets
	 * the event.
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
					// The header height is the marker left by the end of the previous gesture, so
					// the first move re-anchors at this event.
					if (touchStartY == headerView.getHeight()) {
						touchStartY = event.getRawY();
					}
					// The header follows half the drag. For example, a 120-pixel header dragged
					// 300 pixels gets margin 150 - 120 = 30, and the next move sees a positive
					// margin and switches to RELEASE_TO_REFRESH.
					int topMargin = (int) (event.getRawY() - touchStartY);
					// Upward drags while the header is hidden, and drags shorter than touchSlop,
					// pass through to the WebView.
					if (topMargin <= 0
							&& headerLayoutParams.topMargin <= hiddenTopMargin) {
						return false;
					} else if (topMargin < touchSlop) {
						return false;
					}
					if (state != REFRESHING) {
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
						new WebRefreshTask().execute();
					} else if (state == PULL_TO_REFRESH) {
						new WebResetTask().execute();
					}
					break;
				}

				if (state != PULL_TO_REFRESH && state != RELEASE_TO_REFRESH) {
					webView.setPressed(savedPressed);
					webView.setFocusable(savedFocusable);
					webView.setFocusableInTouchMode(savedFocusableInTouchMode);
					webView.setSelected(savedSelected);
				} else {
					updateHeader();
					// While the header is being pulled, clearing these flags keeps the page from
					// showing press, focus or selection highlights under the finger.
					webView.setPressed(false);
					webView.setFocusable(false);
					webView.setFocusableInTouchMode(false);
					webView.setSelected(false);
					lastState = state;
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Enabling and disabling both reset the header.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		resetHeader();
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setPullDownString(int pullDownString) {
		this.pullDownString = pullDownString;
	}

	public void setUpLoadString(int upLoadString) {
		this.upLoadString = upLoadString;
	}

	/** 結束下拉更新 **/
	public void finishRefresh() {
		resetHeader();
	}

	/**
	 * Like the other methods below, this ends a refresh through resetHeader.
	 */
	public void finishRefreshing() {
		resetHeader();
	}

	public void completeRefresh() {
		resetHeader();
	}

	public void onRefreshComplete() {
		resetHeader();
	}

	public void stopRefresh() {
		resetHeader();
	}

	public void stopRefreshing() {
		resetHeader();
	}
}
