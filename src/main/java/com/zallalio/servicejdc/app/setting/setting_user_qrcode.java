/*
 * Activity that shows the signed-in user's ID, a square QR code that encodes that ID, and a clock
 * that refreshes every second. onCreate binds the views and listeners, then showData starts two
 * background threads: one updates the clock text, and one encodes the QR code and posts the bitmap
 * back to the UI thread. If encoding fails, a rebuild message appears, and tapping it or the image
 * starts generation again. onDestroy stops both threads, and a saved-state flag records that the
 * activity is being restored after the system destroyed it.
 */
package com.zallalio.servicejdc.app.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.Date;
import java.util.Hashtable;

public class setting_user_qrcode extends AppBaseActivity
{
	public enum NowStatus
	{
		creat_qrcode,
		none
	}

	private static final String TAG = setting_user_qrcode.class.getSimpleName();

	/**
	 * Written only from UI-thread callbacks; while it is false, a tap on the image or the rebuild
	 * message starts another generation.
	 */
	private boolean isQRCodeFinish = false;
	/**
	 * Loop condition for the clock thread; onDestroy clears it so the loop stops after its current
	 * sleep.
	 */
	private boolean isShowTime = true;
	private Thread NowTimeThread;
	private Thread creatQRCodeThread;
	private int[] iColorArray = {
			R.color.C005AFF, R.color.C117AB0, R.color.C216D00,
			R.color.C3A3A3A, R.color.C438EB9, R.color.C519AC4,
			R.color.C6B35D9, R.color.C7D97B5, R.color.C818181,
			R.color.C9ABC32
	};
	private int iCount = 0;
	private boolean isSysRecovery = false;

	private AppMain appMain;
	private Bundle bundle;
	private Intent intent;
	private TextView tvNowTime;
	private ImageView ivQRcode;
	private TextView tvUserID;
	private TextView tvReBuildMsg;
	private RelativeLayout rlData;

	/**
	 * Does the heavy work off the UI thread and posts every view change (loading dialog, bitmap,
	 * rebuild message) back through runOnUiThread, because views may only be touched on the UI
	 * thread.
	 */
	private void createQRCode(String sPDFLink)
	{
		creatQRCodeThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						showLoading(setting_user_qrcode.this, LoadingMessage.msgCreateQRCode, false, null);
					}
				});

				QRCodeWriter writer = new QRCodeWriter();
				try
				{
					// Both sizes are 80% of the screen with no margin; keeping the smaller one
					// gives a square that fits either way, e.g. a 1080x1920 screen gives 1536 and
					// 864, so the side is 864 px.
					int iScreenHeight = getHeightbyScreen(0.8f, 0);
					int iScreenWidth = getWidthbyScreen(0.8f, 0);

					if (iScreenHeight >= iScreenWidth)
					{
						iScreenHeight = iScreenWidth;
					}

					Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
					// 設定QR Code內容編碼
					hst.put(EncodeHintType.CHARACTER_SET, "UTF-8");
					// Level L is the lowest ZXing error-correction level, which leaves the most
					// room for data and the fewest modules.
					hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);

					BitMatrix bitMatrix = writer.encode(sPDFLink, BarcodeFormat.QR_CODE, iScreenHeight, iScreenHeight, hst);
					// Reads the size back from the matrix instead of reusing the requested side,
					// so the loop below always matches the encoded grid.
					int h = bitMatrix.getHeight();
					int w = bitMatrix.getWidth();

					// RGB_565 has no alpha channel, which is enough for a pure black and white
					// image at half the memory of ARGB_8888.
					final Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
					for (int x = 0; x < w; x++)
					{
						for (int y = 0; y < h; y++)
						{
							bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
						}
					}
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							ivQRcode.setImageBitmap(bmp);
							isQRCodeFinish = true;
							tvReBuildMsg.setVisibility(View.GONE);
						}
					});
				} catch (Exception e)
				{
					// Any encoding or bitmap failure ends up here: the finish flag stays false and
					// the rebuild message becomes the tap target for a retry.
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							isQRCodeFinish = false;
							tvReBuildMsg.setVisibility(View.VISIBLE);
						}
					});
				}

				// Runs after both the success and the failure branch, so the loading dialog opened
				// at the start is always closed.
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						closeLoading();
					}
				});
			}
		});
		creatQRCodeThread.start();
	}

	// 從Cache取資料
	private void getCacheData(Bundle objBundle)
	{
		// The key is written as true by onSaveInstanceState, so it is present only when the
		// activity is being recreated from saved state.
		if (objBundle.containsKey("BUNDLE_IsSysDestroy"))
		{
			isSysRecovery = objBundle.getBoolean("BUNDLE_IsSysDestroy");
		}
	}

	// =========================================================================================================================================
	// 由螢幕取得元件高度（螢幕高度扣除邊距後乘以縮放倍率）
	// @param fZoom 縮放倍率
	// @param iMagin 邊距 (dp)
	// =========================================================================================================================================
	private int getHeightbyScreen(float fZoom, int iMagin)
	{
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Subtracts the margin in pixels before scaling, e.g. height 1920, margin 0 dp and zoom
		// 0.8 give 1536.
		return (int) ((dm.heightPixels - getLength(iMagin)) * fZoom);
	}

	// =========================================================================================================================================
	// dp to px
	// @param iLength
	// px = dp * density
	// return px
	// =========================================================================================================================================
	private int getLength(int iLength)
	{
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// For example, 16 dp at density 3.0 gives 48 px, and the cast drops any fraction.
		return (int) (iLength * dm.density);
	}

	// =========================================================================================================================================
	// 由螢幕取得元件寬度（螢幕寬度扣除邊距後乘以縮放倍率）
	// @param fZoom 縮放倍率
	// @param iMagin 邊距 (dp)
	// =========================================================================================================================================
	private int getWidthbyScreen(float fZoom, int iMagin)
	{
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		return (int) ((dm.widthPixels - getLength(iMagin)) * fZoom);
	}

	private void initData()
	{
		showData();
		// Reset after the first display, so the restore flag only describes the startup that just
		// ran.
		isSysRecovery = false;
	}

	private void initItem()
	{
	}

	// 事件處理
	private View.OnClickListener objectClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{

				// The head bar's left button shares this listener through initHeadBar and leaves
				// the screen.
				case R.id.include_head_bar_rlLeft:
					goBack();
					break;
				case R.id.setting_user_qrcode_ivQRcode:
				case R.id.setting_user_qrcode_tvReBuildMsg:
					// Prevents rebuilding a code that is already shown, so only the failed or
					// unfinished state reacts to taps.
					if (!isQRCodeFinish)
					{
						createQRCode(appMain.systemSettings.getUserId());
					}
					break;
				default:
					break;
			}
		}
	};

	private void setListener()
	{
		ivQRcode.setOnClickListener(objectClickListener);
		tvReBuildMsg.setOnClickListener(objectClickListener);
	}

	private void setNowTime()
	{
		// Only one clock thread may run; a second call while it is alive returns without starting
		// another.
		if (NowTimeThread != null && NowTimeThread.isAlive())
		{
			return;
		}
		NowTimeThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					while (isShowTime)
					{
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								tvNowTime.setText(getResources()
										.getString(R.string.setting_User_QRCode_now_datetimeline,
												DateTimeUtility.formatDateTime(new Date()))
										);
							}
						});
						// The loop ends either when isShowTime is false at the next check, or when
						// onDestroy's interrupt makes this sleep throw, which the empty catch
						// absorbs.
						Thread.sleep(1000);
					}
				}
				catch (Exception ex)
				{
				}
			}
		});
		NowTimeThread.start();
	}

	private void setView()
	{
		tvNowTime = (TextView) findViewById(R.id.setting_user_qrcode_tvNowTime);
		ivQRcode = (ImageView) findViewById(R.id.setting_user_qrcode_ivQRcode);
		tvUserID = (TextView) findViewById(R.id.setting_user_qrcode_tvUserID);
		tvReBuildMsg = (TextView) findViewById(R.id.setting_user_qrcode_tvReBuildMsg);
		rlData = (RelativeLayout) findViewById(R.id.setting_user_qrcode_rlData);
		// Hidden at first; only a failed generation in createQRCode makes it visible.
		tvReBuildMsg.setVisibility(View.GONE);
	}

	private void showData()
	{
		setNowTime();
		tvUserID.setText(appMain.systemSettings.getUserId());
		// Uses the same user ID as the text label, so the text and the encoded content always
		// match.
		createQRCode(appMain.systemSettings.getUserId());
	}

	public void goBack()
	{
		// Hides the keyboard before finishing; the back press handler routes here as well.
		hideSoftInputWindow();
		finish();
	}

	@Override
	protected boolean handleBackPressed()
	{
		goBack();
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.requestCode", String.valueOf(requestCode));
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.resultCode", String.valueOf(resultCode));

		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_user_qrcode);

		appMain = (AppMain) getApplicationContext();
		intent = getIntent();
		bundle = this.getIntent().getExtras();
		initHeadBar(objectClickListener, R.string.setting_User_QRCode, true, false);

		if (savedInstanceState != null)
		{
			getCacheData(savedInstanceState);
		}

		initItem();
		setView();
		setListener();

		initData();
	}

	@Override
	public void onDestroy()
	{
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onDestroy", "onDestroy");

		// Clears the flag before the interrupt, so the clock loop cannot go round again even if it
		// is between sleeps.
		isShowTime = false;
		if (NowTimeThread != null)
		{
			NowTimeThread.interrupt();
		}
		if (creatQRCodeThread != null)
		{
			creatQRCodeThread.interrupt();
		}
		super.onDestroy();
	}

	@Override
	public void onPause()
	{

		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onPause", "onPause");
		super.onPause();
	}

	@Override
	public void onResume()
	{
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onResume", "onResume");
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onSaveInstanceState", "onSaveInstanceState");
		super.onSaveInstanceState(outState);

		// Marks the saved state so the next onCreate can tell it was restored by the system
		// instead of started fresh.
		outState.putBoolean("BUNDLE_IsSysDestroy", true);
	}
}
