/*
 * Records a short MP4 clip from the device camera with a live preview, plays it back, and can
 * return the file's Uri to the calling activity as its result. The activity registers itself as
 * the surface callback, and surfaceCreated opens the camera and starts the preview. The record
 * button toggles a MediaRecorder that takes over the unlocked camera. Stopping swaps the camera
 * surface for a VideoView preview. The recorder's info listener enforces the duration and size
 * limits, and a Timer drives the on-screen clock. The recording, surfaceReady, camera and
 * mediaRecorder fields are shared across these callbacks, and pause, surface loss and destroy each
 * release both the recorder and the camera.
 */
package com.zallalio.servicejdc.app.widget.video;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.utilities.DateTimeUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DialogFactory;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VideoCapture  extends AppBaseActivity implements SurfaceHolder.Callback {
	private final static String logTag = VideoCapture.class.getSimpleName();

	/**
	 * Public limits that initRecorder applies and that the info dialog and toasts display;
	 * videoBitRate is 6 Mbit/s for the H.264 stream.
	 */
	public final static Integer maxDurationSeconds = 30;//in Seconds
	public final static Integer maxFileSizeMb = 20;//in Mb
	public final static Integer videoBitRate = 6000000;//in bits per second

	private Context context;
	private LinearLayout llMain;
	private FrameLayout flRecord;
	private TextView tvRecordTime;
	private ImageButton ibRecord;
	private ImageView ivPreviewRecord;
	private LinearLayout llPreviewRecord;
	private VideoView vvRecord;
	private TextView tvPreviewMsg;
	private TextView tvClosePreview;
	private TextView tvGetFile;
	private SurfaceView cvMain;
	private SurfaceHolder surfaceHolder;

	/**
	 * Raw list of ItemListData entries for the quality dialog; initItem fills it only when the
	 * quality menu is enabled.
	 */
	private List itemList = new ArrayList();//Media Resolution
	private AlertDialogHelper alertHelper;
	private Dialog listDialog = null;
	private MediaRecorder mediaRecorder;
	/**
	 * True only between a successful mediaRecorder.start() and releaseRecorder; toggleRecording
	 * reads it to choose between starting and stopping.
	 */
	private boolean recording = false;
	/**
	 * recordingPath is the file the current recorder writes to. videoPath is copied from it only
	 * when a recording is stopped, and it is what the preview, the info dialog and the result Uri
	 * use.
	 */
	private String recordingPath = "";
	private String videoPath = "";
	private Date recordStartTime;
	private Timer clockTimer;
	/**
	 * Set by surfaceCreated; prepareRecorder skips setup until it is true, because the recorder
	 * needs the holder's surface.
	 */
	private boolean surfaceReady = false;
	private boolean hasSupportedQuality = false;
	/**
	 * End position saved by the completion listener. It stays -1 until playback first completes,
	 * and the progress task uses it to tell a finished clip from a paused one.
	 */
	private int lastPlayPosition = -1;
	private Camera camera;
	private MediaController mediaController;
	/**
	 * These two flags select the head-bar right button mode in setView and clickListener: the info
	 * dialog when showInfoOnly is true, otherwise the quality list when the menu is enabled,
	 * otherwise a hidden button.
	 */
	private boolean qualityMenuDisabled = true;
	private boolean showInfoOnly = true;

	/**
	 * Preferred profile; initItem may replace it with a supported one before any recording starts.
	 */
	private emVideo_Quality selectedQuality = emVideo_Quality.QUALITY_480P;//Default Quality

	private String videoCodec = "H264";
	private String audioCodec = "AAC";

	/**
	 * Receives results from the quality list dialog that DialogFactory builds with this handler.
	 * For what 2001, the bundle holds a serialized ItemListData under "data", whose key is a
	 * CamcorderProfile quality ID; what 2004 only dismisses the dialog.
	 */
	private Handler itemSelectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideSoftInputWindow();
			Bundle bundle = msg.getData();

			switch (msg.what) {
				case 2001: {
					if (listDialog != null) {
						listDialog.dismiss();
					}

					ItemListData itemSelect = ItemListData.convStringToItem(bundle.getString("data"));

					// If the string does not convert to an item, the current quality is kept.
					if (itemSelect != null) {
						// Integer.valueOf throws NumberFormatException for a non-numeric key; keys
						// written by initItem are the decimal quality ID.
						int resolutionID = Integer.valueOf(itemSelect.getKey());
						// An ID with no matching constant falls back to VGA rather than keeping
						// the previous choice.
						emVideo_Quality selectQuality = emVideo_Quality.convertByID(resolutionID);
						if (selectQuality != null) {
							selectedQuality = selectQuality;
						} else {
							selectedQuality = emVideo_Quality.QUALITY_VGA;//Default Quality
						}
					}
					break;
				}
				case 2004: {
					if (listDialog != null) {
						listDialog.dismiss();
					}
					break;
				}
				default: {
					break;
				}
			}
		}
	};

	private Handler uiHandler = new Handler();
	/**
	 * Refreshes the preview caption while vvRecord exists, re-posting itself with a 1000 ms delay;
	 * closePreview and onDestroy remove it from uiHandler.
	 */
	private Runnable previewProgressTask = new Runnable() {
		@Override
		public void run() {
			if (vvRecord != null) {
				int current = vvRecord.getCurrentPosition();
				String fileName = getFileName(videoPath);
				TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,"runnable.current=" + current);
				TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,"runnable.vvRecord.isPlaying()=" + vvRecord.isPlaying());
				TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,"runnable.vvRecord.isPressed()=" + vvRecord.isPressed());
				if (vvRecord.isPlaying()) {
					tvPreviewMsg.setText(getResources().getString(R.string.video_capture_msg_preview, fileName, " >> " + getResources().getString(R.string.video_capture_msg_preview_play)));
				} else {
					// When not playing, position 0 means not started and a position at or past the
					// saved end means finished; both show no suffix, and anything else is shown as
					// paused. Example: the clip ends at 9800 ms and completion stores 9800, so a
					// later current of 9800 shows no suffix, while 4200 shows the pause text.
					if(current == 0) {
						tvPreviewMsg.setText(getResources().getString(R.string.video_capture_msg_preview, fileName, ""));
					} else if (current >= lastPlayPosition && lastPlayPosition > 0) {
						tvPreviewMsg.setText(getResources().getString(R.string.video_capture_msg_preview, fileName, ""));
					}else {
						tvPreviewMsg.setText(getResources().getString(R.string.video_capture_msg_preview, fileName, " >> " + getResources().getString(R.string.video_capture_msg_preview_pause)));
					}
				}
				uiHandler.postDelayed(previewProgressTask, 1000);
			} else {
				uiHandler.removeCallbacks(previewProgressTask);
			}
		}
	};

	/**
	 * Each click passes through isClickOverCheckTime with the current time and is handled only
	 * when that returns true.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			long clickTime = new Date().getTime();
			if (isClickOverCheckTime(clickTime)) {
				switch (v.getId()) {
					case R.id.include_head_bar_rlLeft: {//返回
						finish();
						break;
					}
					case R.id.include_head_bar_rlRight: {
						// In info mode the dialog lists the limits, the selected quality name and
						// size, the codec labels, and the last saved file's name, which is empty
						// before the first recording.
						if (showInfoOnly) {
							String title = getResources().getString(R.string.dlg_EmptyTitle);
							String fileName = getFileName(videoPath);
							String message = getResources().getString(R.string.video_capture_msg_info, String.valueOf(maxDurationSeconds), String.valueOf(maxFileSizeMb), selectedQuality.getQualityName(), selectedQuality.getQualitySize(), videoCodec, audioCodec, fileName);
							alertHelper.showMessageDialog(title, message, false, AlertDialogHelper.MessageType.info);
						} else if (!qualityMenuDisabled) {
							// A new dialog is built only when none is showing, so repeated taps do
							// not stack dialogs.
							if (listDialog == null || !listDialog.isShowing()) {
								listDialog = new DialogFactory().createListDialogGravity(context, getResources().getString(R.string.video_capture_title), itemList, itemSelectHandler, false, true, 3);
								listDialog.show();
							}
						}
						break;
					}
					case R.id.videocapture_flRecord: {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,"objectClickListener.flRecord");
						break;
					}
					case R.id.videocapture_ibRecord: {
						toggleRecording(false);
						break;
					}
					case R.id.videocapture_ivPreviewRecord: {//預覽
						showPreviewVideo(videoPath);
						break;
					}
					case R.id.videocapture_tvClosePreview: {// 關閉預覽
						closePreview();
						break;
					}
					case R.id.videocapture_tvGetFile: {// Get file
						if (!isEmptyString(videoPath)) {
							Intent intent = new Intent();
							intent.setData(Uri.fromFile(new File(videoPath)));
							setResult(AppConfig.ACT_VIDEO_RECORD, intent);// 設定 Result Code
						}
						finish();//呼叫結束事件
						break;
					}
				}
			}
		}
	};

	/**
	 * Returns true only when both camera and microphone are granted. Otherwise it requests just
	 * the missing ones with code 999901, which onRequestPermissionsResult checks, and returns
	 * false so callers stop. Example: with camera granted and audio not, only RECORD_AUDIO is
	 * requested. The cast holds because context is assigned this activity in onCreate.
	 */
	private boolean ensurePermissions() {
		List<String> needs = new ArrayList<>();
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			needs.add(Manifest.permission.CAMERA);
		}
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			needs.add(Manifest.permission.RECORD_AUDIO);
		}
		if (!needs.isEmpty()) {
			String[] arr = needs.toArray(new String[needs.size()]);
			ActivityCompat.requestPermissions((Activity) context, arr, 999901);
			return false;
		}
		return true;
	}

	/**
	 * Removes the whole "video" folder under the app's private files directory through
	 * deleteDirectory, and does nothing when the folder does not exist.
	 */
	private void clearVideoCache() throws IOException {
		File cacheDir = context.getFileStreamPath("video");
		if (!cacheDir.exists()) return;
		String path = cacheDir.getCanonicalPath();
		deleteDirectory(path);
	}
	/**
	 * Stops the caption refresh first so it no longer writes to the hidden preview, then pauses
	 * and suspends playback and brings back the camera surface and the record controls.
	 */
	private void closePreview(){
		uiHandler.removeCallbacks(previewProgressTask);
		vvRecord.pause();
		vvRecord.suspend();
		tvPreviewMsg.setText("");
		cvMain.setVisibility(View.VISIBLE);
		flRecord.setVisibility(View.VISIBLE);
		llPreviewRecord.setVisibility(View.GONE);
	}

	/**
	 * The permission check runs first, so a tap without permission only raises the request.
	 * Stopping copies recordingPath into videoPath before the recorder is released, then shows a
	 * thumbnail and plays the clip. Starting empties the video folder, which deletes the previous
	 * clip, then builds the recorder and marks recording only after start() returns.
	 */
	private void toggleRecording(boolean forceStop) {
		if (!ensurePermissions()) return;

		if (recording) {
			videoPath = recordingPath;
			releaseRecorder();
			showThumbnail(recordingPath);
			showPreviewVideo(recordingPath);
		} else {
			try {
				clearVideoCache();
			} catch (IOException e) {
				e.printStackTrace();
			}
			initRecorder();
			if (mediaRecorder == null) return;
			ivPreviewRecord.setVisibility(View.GONE);
			// start() throws IllegalStateException when prepareRecorder returned early because the
			// surface was not ready, or failed. The catch releases the recorder, which also resets
			// the button and clock that initRecorder started, and recording stays false.
			try {
				mediaRecorder.start();
				recording = true;
			} catch (IllegalStateException e) {
				e.printStackTrace();
				releaseRecorder();
			}
		}
	}

	/**
	 * Camera.open() opens the first back-facing camera, and continuous video focus is set when
	 * auto focus is listed as supported. If open itself throws, the failure is logged and null is
	 * returned; if a later parameter call throws, the already opened camera is still returned.
	 */
	public static Camera getCameraInstance() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,"getCameraInstance");
		Camera camera = null;
		try {
			camera = Camera.open();//打開
			Camera.Parameters param = camera.getParameters();//設置引數
			List<String> focusModes = param.getSupportedFocusModes();//設定自動對焦模式
			if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
				camera.setParameters(param);
			}

		} catch (Exception e) {
			TraceUtility.traceData(TraceUtility.TraceType.debug, logTag,"getCameraInstance.Exception=" + e.getMessage());
		}
		return camera;
	}
	/**
	 * Returns only the last path segment, or an empty string when isEmptyString reports the path
	 * empty.
	 */
	private String getFileName(String filePath){
		String fileName = "";
		if (!isEmptyString(filePath)) {
			File file = new File(filePath);
			fileName = file.getName();
		}
		return fileName;
	}

	/**
	 * Builds a canonical path named "JDC_" plus the yyyyMMdd_HHmmss time plus ".mp4", inside the
	 * same "video" folder that clearVideoCache removes. Names have one-second resolution, so two
	 * paths created within the same second are equal. mkdir creates only this last folder level
	 * under the app's files directory.
	 */
	private String createVideoFilePath() throws IOException {
		TraceUtility.TraceType traceType = TraceUtility.TraceType.verbose;
		TraceUtility.traceData(traceType, logTag,"getVideoFileName");
		Date cDate = new Date(System.currentTimeMillis());//建立日期並給予預設值為系統時間
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");//時間格式
		String sDateTime = sdf.format(cDate);//當前時間
		String sGetNewName = "JDC_" + sDateTime + ".mp4";

		File photoFolder = context.getFileStreamPath("video");
		if (!photoFolder.exists()) {
			photoFolder.mkdir();
		}

		File file = new File(photoFolder, sGetNewName);
		String sGetVideoItemPath = file.getCanonicalPath();
		TraceUtility.traceData(traceType, logTag,"getVideoFileName.sGetVideoItemPath=" + sGetVideoItemPath);
		return sGetVideoItemPath;
	}

	/**
	 * Opens the camera, sets its display rotation from camera id 0's info, and attaches it to the
	 * holder before starting the preview. It returns early without permissions, which raises the
	 * request, and when there is no camera or no holder yet. A failed setPreviewDisplay is only
	 * printed, and startPreview still runs.
	 */
	private void startCameraPreview(){
		if (!ensurePermissions()) return;
		camera = getCameraInstance();
		if (camera == null || surfaceHolder == null) return;
		setCameraDisplayOrientation((Activity) context, 0, camera);
		try {
			camera.setPreviewDisplay(surfaceHolder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.startPreview();
	}
	private void initRecorder() {
		TraceUtility.TraceType traceType = TraceUtility.TraceType.verbose;
		TraceUtility.traceData(traceType, logTag,"initRecorder");
		TraceUtility.traceData(traceType, logTag,"initRecorder.mCamera is null=" + (camera == null));
		// The clock starts before the recorder exists, so the button shows the recording look even
		// if setup later fails; releaseRecorder resets it.
		startRecordingClock();
		// Setup runs only when no recorder exists; releaseRecorder nulls the field, so each
		// recording gets a fresh one.
		if (mediaRecorder == null) {
			mediaRecorder = new MediaRecorder();
			// The camera must be unlocked before MediaRecorder can use it, and releaseRecorder
			// locks it again. Without a camera, the recorder opens its own default video source.
			if (camera != null) {
				camera.unlock();
				mediaRecorder.setCamera(camera);
			}
			// MediaRecorder requires the sources before the output format, and the format before
			// size, bitrate and encoders; reordering these calls throws IllegalStateException.
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);

			try {
				mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				// Only the frame size comes from the profile, while bitrate and encoders are fixed
				// here. initItem picks a quality that hasProfile reported.
				CamcorderProfile profile = CamcorderProfile.get(selectedQuality.getQualityID());
				mediaRecorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
				mediaRecorder.setVideoEncodingBitRate(videoBitRate);
				mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
				mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

				recordingPath = createVideoFilePath();
				mediaRecorder.setOutputFile(recordingPath);
			} catch (IOException e) {
				e.printStackTrace();
			}


			// 30 * 1000 gives 30000 ms and 20 * 1000000 gives 20000000 bytes; reaching either
			// fires the info listener below.
			mediaRecorder.setMaxDuration(maxDurationSeconds * 1000);// 30 seconds
			mediaRecorder.setMaxFileSize(maxFileSizeMb * 1000000);// Approximately 20 megabyte

			// On either limit, toggleRecording still sees recording as true and takes the stop
			// branch: it saves the path, releases the recorder, previews the clip, and then a
			// toast names the limit.
			mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
				@Override
				public void onInfo(MediaRecorder mr, int what, int extra) {
					TraceUtility.TraceType traceType = TraceUtility.TraceType.verbose;
					TraceUtility.traceData(traceType, logTag,"OnInfoListener.onInfo");
					switch (what) {
						case MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN: {
							TraceUtility.traceData(traceType, logTag, "OnInfoListener.MEDIA_RECORDER_INFO_UNKNOWN");
							break;
						}
						case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED: {
							toggleRecording(true);
							TraceUtility.traceData(traceType, logTag, "OnInfoListener.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED");
							showToast(getResources().getString(R.string.video_capture_msg_time_stop_record, String.valueOf(maxDurationSeconds)));
							break;
						}
						case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED: {
							toggleRecording(true);
							TraceUtility.traceData(traceType, logTag, "OnInfoListener.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED");
							showToast(getResources().getString(R.string.video_capture_msg_size_stop_record, String.valueOf(maxFileSizeMb)));
							break;
						}
						default: {
							break;
						}
					}
				}
			});

			// Errors are only logged; the recorder and the recording flag are left as they are.
			mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
				@Override
				public void onError(MediaRecorder mr, int what, int extra) {
					TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,"setOnErrorListener.onError");
				}
			});
			prepareRecorder();
		}
	}

	/**
	 * Does nothing until surfaceCreated has set surfaceReady, which leaves the recorder
	 * unprepared. The 90 degree hint is stored in the MP4 for players to rotate the video; the
	 * recorder does not rotate frames itself. Prepare failures close the activity.
	 */
	private void prepareRecorder() {
		TraceUtility.TraceType traceType = TraceUtility.TraceType.verbose;
		TraceUtility.traceData(traceType, logTag,"prepareRecorder");
		TraceUtility.traceData(traceType, logTag,"prepareRecorder.isHolderCreate=" + surfaceReady);
		if (!surfaceReady) return;
		mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
		mediaRecorder.setOrientationHint(90);

		try {
			mediaRecorder.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			finish();
		} catch (IOException e) {
			e.printStackTrace();
			finish();
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	/**
	 * Resets the clock and button first, even when no recorder exists. The camera is relocked
	 * after release so this process can preview with it or release it.
	 */
	private void releaseRecorder() {
		resetRecordUi();
		if (mediaRecorder != null) {
			try {
				if(recording) {
					// The flag is cleared before stop(), so a later call never tries to stop the
					// same recorder again.
					recording = false;
					try {
						// stop() throws RuntimeException when no valid data was recorded, for
						// example right after start. The exception is logged and the recorder is
						// still released.
						mediaRecorder.stop();
					} catch (RuntimeException stopEx) {
						TraceUtility.traceData(TraceUtility.TraceType.debug, logTag, "releaseRecorder.stop=" + stopEx.getMessage());
					}
				}
				mediaRecorder.release();
				mediaRecorder = null;
			} catch (Exception ex) {
				TraceUtility.traceData(TraceUtility.TraceType.debug, logTag, "releaseRecorder.recorder=" + ex.getMessage());
			}
			try {
				if (camera != null) {
					camera.lock();
				}
			} catch (Exception ex) {
				TraceUtility.traceData(TraceUtility.TraceType.debug, logTag, "releaseRecorder.mCamera=" + ex.getMessage());
			}
		}
	}

	/**
	 * The recorder goes first because it still holds the unlocked camera; releasing the camera
	 * then frees it for other apps.
	 */
	private void releaseAll() {
		releaseRecorder();
		releaseCamera();
	}

	/**
	 * Computes the preview rotation from the camera's mounting angle and the display rotation.
	 * Back camera: (orientation - degrees + 360) % 360, so mounting 90 gives 90 with display 0 and
	 * 180 with display 270. Front camera: mounting 270 with display 0 gives 270 from the sum, then
	 * (360 - 270) % 360 = 90.
	 */
	public static void setCameraDisplayOrientation(Activity activity, int cameraId, android.hardware.Camera camera) {
		TraceUtility.TraceType traceType = TraceUtility.TraceType.verbose;
		TraceUtility.traceData(traceType, logTag,"setCameraDisplayOrientation");
		android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
		android.hardware.Camera.getCameraInfo(cameraId, info);
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
			case Surface.ROTATION_0: degrees = 0; break;
			case Surface.ROTATION_90: degrees = 90; break;
			case Surface.ROTATION_180: degrees = 180; break;
			case Surface.ROTATION_270: degrees = 270; break;
		}

		TraceUtility.traceData(traceType, logTag,"setCameraDisplayOrientation.degrees=" + degrees);
		int result;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360;  // compensate the mirror
		} else {  // back-facing
			result = (info.orientation - degrees + 360) % 360;
		}
		camera.setDisplayOrientation(result);
		TraceUtility.traceData(traceType, logTag,"setCameraDisplayOrientation.result=" + result);
	}

	/**
	 * Runs after initItem, so hasSupportedQuality reflects the device's profiles; the warning
	 * appears only when none of the four qualities has a profile.
	 */
	private void initData() {
		if (!hasSupportedQuality) {
			String title = getResources().getString(R.string.dlg_WarnTitle);
			String message = getResources().getString(R.string.video_capture_msg_err_quality_not_support);
			alertHelper.showMessageDialog(title, message, true, AlertDialogHelper.MessageType.alert);
		}
	}

	/**
	 * Walks the qualities in declaration order (QVGA, VGA, 480P, 720P) and skips any without a
	 * CamcorderProfile. It stops at the selected quality; if that one is unsupported, the last
	 * supported quality seen wins. Example: a device with QVGA, VGA and 720P but not 480P never
	 * matches 480P, so selectedQuality becomes 720P. With the menu enabled, the break leaves
	 * entries after the selected quality out of the list.
	 */
	private void initItem(){
		itemList.clear();
		boolean hasSelected = false;
		emVideo_Quality lastSupported = null;
		for (emVideo_Quality item : emVideo_Quality.values()) {
			if (!CamcorderProfile.hasProfile(item.getQualityID())) continue;
			if (!qualityMenuDisabled) {
				hasSupportedQuality = true;
				ItemListData itemList = new ItemListData();
				itemList.setKey(String.valueOf(item.getQualityID()));
				itemList.setSubject(item.getQualityName());
				itemList.setShowData(item.getQualityName());
				this.itemList.add(itemList);
			}
			if (selectedQuality.getQualityID() == item.getQualityID()) {
				hasSupportedQuality = true;
				hasSelected = true;
				lastSupported = item;
				break;
			}
			lastSupported = item;
		}
		if (!hasSelected && lastSupported != null) {
			hasSupportedQuality = true;
			selectedQuality = lastSupported;
		}
	}

	/**
	 * On API 29 and up, the File and Size overload builds a 96 by 96 thumbnail and may throw
	 * IOException; older versions use the path-based MINI_KIND call. When no bitmap results, the
	 * thumbnail view stays hidden, so the preview cannot be reopened from it.
	 */
	private void showThumbnail(String filename) {
		if (isEmptyString(filename)) return;
		Bitmap ThumbBitmap = null;
		Size ThumbSize = new Size(96, 96);
		CancellationSignal signal = new CancellationSignal();
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				ThumbBitmap = ThumbnailUtils.createVideoThumbnail(new File(filename), ThumbSize, signal);
			} else {
				ThumbBitmap = ThumbnailUtils.createVideoThumbnail(filename, MediaStore.Images.Thumbnails.MINI_KIND);
			}
		} catch (NoSuchMethodError e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (ThumbBitmap != null) {
			ivPreviewRecord.setImageBitmap(ThumbBitmap);
			ivPreviewRecord.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns at once if a timer already runs, so repeated calls never start a second one. The
	 * TimerTask runs on a background thread every 1000 ms with no initial delay and posts each
	 * update to the UI thread, because views must be changed there.
	 */
	private void startRecordingClock() {
		if (clockTimer != null) {
			return;
		}
		tvRecordTime.setText("00:00");
		ibRecord.setImageResource(R.drawable.ic_media_pause);
		ibRecord.setBackground(getResources().getDrawable(R.drawable.circle_cancel, null));
		tvRecordTime.setVisibility(View.VISIBLE);
		recordStartTime = new Date();
		clockTimer = new Timer();
		clockTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,"showClock");
						long elapsedTime = new Date().getTime() - recordStartTime.getTime();
						// The shown time is clamped to the limit. Example: 31200 ms elapsed
						// exceeds 30000, so 30000 is formatted instead.
						if (elapsedTime <= maxDurationSeconds * 1000) {
							String stringTime = DateTimeUtility.formatElapsedTime(elapsedTime);
							tvRecordTime.setText(stringTime);
						} else  {
							String stringTime = DateTimeUtility.formatElapsedTime(maxDurationSeconds * 1000);
							tvRecordTime.setText(stringTime);
						}
					}
				});
			}
		},  0, 1000);
	}

	/**
	 * Hides the camera surface and record frame, then reuses one MediaController for the
	 * VideoView. An empty path does nothing.
	 */
	private void showPreviewVideo(String sVideoPath){
		TraceUtility.TraceType traceType = TraceUtility.TraceType.verbose;
		TraceUtility.traceData(traceType, logTag,"showPreviewVideo.sVideoPath=" + sVideoPath);
		if (isEmptyString(sVideoPath)) return;
		String fileName = getFileName(videoPath);
		llPreviewRecord.setVisibility(View.VISIBLE);
		flRecord.setVisibility(View.GONE);
		cvMain.setVisibility(View.GONE);
		if (mediaController == null) {
			mediaController = new MediaController(context);
			mediaController.setMediaPlayer(vvRecord);
		}
		TraceUtility.traceData(traceType, logTag,"showPreviewVideo.mMediaController is null=" + (mediaController == null));
		vvRecord.setMediaController(mediaController);

		Uri  mUri = Uri.parse(sVideoPath);
		if (mUri != null) {
			TraceUtility.traceData(traceType, logTag,"showPreviewVideo.mUri=" + mUri.getPath());
			TraceUtility.traceData(traceType, logTag,"showPreviewVideo.mUri.toString=" + mUri.toString());
			vvRecord.setVideoURI(mUri);
		} else {
			TraceUtility.traceData(traceType, logTag,"showPreviewVideo.sVideoPath1=" + sVideoPath);
			vvRecord.setVideoPath(sVideoPath);
		}

		// start() right after setting the source is accepted because VideoView holds the request
		// until the player is prepared; the caption refresh begins immediately.
		vvRecord.start();
		vvRecord.requestFocus();
		uiHandler.postDelayed(previewProgressTask, 0);
	}

	/**
	 * Restores the idle button look and cancels the clock; nulling clockTimer lets
	 * startRecordingClock create a new one next time.
	 */
	private void resetRecordUi() {
		tvRecordTime.setVisibility(View.GONE);
		ibRecord.setImageResource(R.drawable.circle_cancel);
		ibRecord.setBackground(getResources().getDrawable(R.drawable.circle_white, null));
		if (clockTimer != null) {
			clockTimer.cancel();
			clockTimer = null;
		}
	}

	/**
	 * Routes every tappable view to clickListener. The head-bar right area also opens the quality
	 * list on a long press when the menu is enabled, and returning false leaves the long press
	 * unconsumed.
	 */
	private void setListener(){
		ibRecord.setOnClickListener(clickListener);
		ivPreviewRecord.setOnClickListener(clickListener);
		tvClosePreview.setOnClickListener(clickListener);
		tvGetFile.setOnClickListener(clickListener);
		flRecord.setOnClickListener(clickListener);
		//右上功能鍵
		rlRight.setOnLongClickListener((View v) -> {
			if (!qualityMenuDisabled) {
				if (listDialog == null || !listDialog.isShowing()) {
					listDialog = new DialogFactory().createListDialogGravity(context, getResources().getString(R.string.video_capture_title), itemList, itemSelectHandler, false, true, 3);
					listDialog.show();
				}
			}
			return false;
		});

		// The saved end position lets previewProgressTask show the finished state instead of
		// paused.
		vvRecord.setOnCompletionListener((MediaPlayer mediaPlayer) -> {
			lastPlayPosition = vvRecord.getCurrentPosition();
		});

		vvRecord.setOnInfoListener((MediaPlayer mp, int what, int extra) -> {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,"onInfo.what=" + what);
			TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,"onInfo.extra=" + extra);
			return false;
		});

		// The size listener is attached on each prepare, so every loaded clip resizes the
		// VideoView through adjustVideoSize once its dimensions are known.
		vvRecord.setOnPreparedListener((MediaPlayer mediaPlayer) -> {
			mediaPlayer.setOnVideoSizeChangedListener((player, width, height) -> adjustVideoSize(player));
		});

	}

	/**
	 * Binds layout views and registers this activity on the SurfaceView holder, which later
	 * triggers surfaceCreated and the camera preview. tvHeadTitle, tvRight, ivHeadRight and
	 * rlRight are not declared here and are inherited head-bar views.
	 */
	private void setView(){
		llMain = this.findViewById(R.id.videocapture_llMain);
		flRecord = this.findViewById(R.id.videocapture_flRecord);
		tvRecordTime = this.findViewById(R.id.videocapture_tvRecordTime);
		ibRecord = this.findViewById(R.id.videocapture_ibRecord);
		ivPreviewRecord = this.findViewById(R.id.videocapture_ivPreviewRecord);
		llPreviewRecord = this.findViewById(R.id.videocapture_llPreviewRecord);
		tvPreviewMsg = this.findViewById(R.id.videocapture_tvPreviewMsg);
		vvRecord = this.findViewById(R.id.videocapture_vvRecord);
		tvClosePreview = this.findViewById(R.id.videocapture_tvClosePreview);
		tvGetFile = this.findViewById(R.id.videocapture_tvGetFile);
		cvMain = this.findViewById(R.id.videocapture_cvMain);
		surfaceHolder = cvMain.getHolder();
		surfaceHolder.addCallback(this);

		tvHeadTitle.setText(getResources().getString(R.string.video_capture_title));
		//更改取代Tool Bar的按鈕
		if (showInfoOnly) {
			tvRight.setVisibility(View.GONE);
			ivHeadRight.setVisibility(View.VISIBLE);
			ivHeadRight.setImageResource(R.drawable.equ_detail_d);
		} else if (!qualityMenuDisabled) {
			tvRight.setVisibility(View.GONE);
			rlRight.setVisibility(View.VISIBLE);
			ivHeadRight.setImageResource(R.drawable.list);
		} else {
			tvRight.setVisibility(View.GONE);
			rlRight.setVisibility(View.INVISIBLE);
		}

		tvRecordTime.setVisibility(View.GONE);


	}

	/**
	 * Fits the video inside the screen while keeping its aspect ratio, scaling by whichever side
	 * is relatively larger. Portrait example: a 720 by 480 video on a 1080 by 1920 screen gives
	 * heightRatio 0.25 and widthRatio about 0.667, so the width fills 1080 and the height becomes
	 * 480 / 0.667, about 720.
	 */
	public void adjustVideoSize(MediaPlayer mediaPlayer){
		int videoWidth = mediaPlayer.getVideoWidth();
		int videoHeight = mediaPlayer.getVideoHeight();

		int deviceWidth =getResources().getDisplayMetrics().widthPixels;
		int deviceHeight =getResources().getDisplayMetrics().heightPixels;

		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,"changeVideoSize: deviceHeight="+ deviceHeight + "deviceWidth="+deviceWidth);

		int viewWidth;
		int viewHeight;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			float heightRatio = (float) videoHeight / deviceHeight;
			float widthRatio = (float) videoWidth / deviceWidth;
			if (heightRatio > widthRatio) {
				viewWidth = (int) ((float) videoWidth / heightRatio);
				viewHeight = deviceHeight;
			} else {
				viewWidth = deviceWidth;
				viewHeight = (int) ((float) videoHeight / widthRatio);
			}
		} else {
			// width and height are taken swapped in this orientation
			float heightRatio = videoHeight / (float) deviceWidth;
			float widthRatio = videoWidth / (float) deviceHeight;
			if (heightRatio > widthRatio) {
				viewWidth = (int) ((float) deviceHeight / heightRatio);
				viewHeight = deviceWidth;
			} else {
				viewWidth = deviceHeight;
				viewHeight = (int) ((float) deviceWidth / widthRatio);
			}
		}
		ViewGroup.LayoutParams layoutParams = vvRecord.getLayoutParams();
		layoutParams.width = viewWidth;
		layoutParams.height = viewHeight;
		vvRecord.setLayoutParams(layoutParams);
	}


	/**
	 * Deletes a folder tree only when the given path contains the canonical "video" folder path.
	 * Files are deleted first and subfolders recursively, because File.delete removes only empty
	 * folders, and the folder itself is deleted last. Only OutOfMemoryError is caught here.
	 */
	public void deleteDirectory(String aFolderPath){
		File cacheDir = context.getFileStreamPath("video");

		String ParentPath="";
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "Exception.clearFolder.aFolderPath=" + aFolderPath);
		try {

			ParentPath=cacheDir.getCanonicalPath();
			TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "Exception.clearFolder.ParentPath=" + ParentPath);

		} catch (IOException e) {
			e.printStackTrace();
		}

		try {

			if (aFolderPath!=null && aFolderPath.indexOf(ParentPath)>=0) {

				String filePath = aFolderPath;
				File aDirectory = new File(filePath);
				if (aDirectory.exists() && aDirectory.isDirectory()) {
					String filelist[] = aDirectory.list();
					if (filelist != null) {
						int listLength = filelist.length;
						for (int i = 0; i < listLength; i++) {
							String fileName = filelist[i];
							File tempFile = null;
							if (filePath.endsWith(File.separator)) {
								tempFile = new File(filePath + fileName);
							} else {
								tempFile = new File(filePath + File.separator + fileName);
							}
							if (tempFile.isFile()) {
								tempFile.delete();
							}
							if (tempFile.isDirectory()) {
								//進入資料夾 遞回
								deleteDirectory(filePath + "/" + fileName);
							}

						}
					}
					//刪除資料夾
					aDirectory.delete();
				}
			}
		}catch (OutOfMemoryError e) {
			TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "Exception.clearFolder.OutOfMemoryError");
			TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "Exception.clearFolder.aFolderPath=" + aFolderPath);

		}
	}

	/**
	 * The window feature and flags are set before setContentView, which requestWindowFeature
	 * requires, and the screen is locked to portrait. initItem runs before setView, so the
	 * selected quality is settled before the head bar is built. initData runs last, so its warning
	 * appears over the built layout.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.videocapture);
		initHeadBar(clickListener, R.string.report_Title_Empty, true, true);
		context = this;
		alertHelper = new AlertDialogHelper(context);

		initItem();
		setView();
		setListener();
		initData();
	}

	/**
	 * Stops the caption refresh before releasing, so no queued update runs after the activity is
	 * gone.
	 */
	@Override
	public void onDestroy() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag + ".onDestroy", "onDestroy");
		uiHandler.removeCallbacks(previewProgressTask);
		releaseAll();
		super.onDestroy();
	}

	/**
	 * Camera and recorder are freed whenever the activity leaves the foreground. A recording in
	 * progress is stopped without being previewed or copied into videoPath. onResume does nothing,
	 * and the camera reopens through surfaceCreated when the surface is created again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		releaseAll();
	}

	/**
	 * Handles only request 999901. Each denied camera or audio permission is appended to
	 * deniedMsg, joined by AppConfig.strDOT. neverAsk is set when
	 * shouldShowRequestPermissionRationale returns false for any listed permission, which the
	 * platform also returns for a granted one. Empty arrays, as from a cancelled request, count
	 * both permissions as denied. With nothing denied the preview starts; otherwise a permission
	 * dialog is shown.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != 999901) return;
		boolean neverAsk = false;
		String deniedMsg = "";
		if (permissions != null && grantResults != null) {
			for (int i = 0; i < permissions.length; i++) {
				String permission = permissions[i];
				int result = grantResults[i];
					if (permission.equals(Manifest.permission.CAMERA)) {
					if (result != PackageManager.PERMISSION_GRANTED) {
						deniedMsg += (isEmptyString(deniedMsg) ? "" : AppConfig.strDOT) + permissions[i];
					}
				} else if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
					if (result != PackageManager.PERMISSION_GRANTED) {
						deniedMsg += (isEmptyString(deniedMsg) ? "" : AppConfig.strDOT) + permissions[i];
					}
				}
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
					neverAsk = true;
				}
			}
		}
		if (permissions != null && permissions.length == 0) {
			deniedMsg = Manifest.permission.CAMERA + AppConfig.strDOT + Manifest.permission.RECORD_AUDIO;
			neverAsk = true;
		}
		if (isEmptyString(deniedMsg)) {
			startCameraPreview();
		} else {
			alertHelper.showPermissionMessageDialog(getResources().getString(R.string.permission_msg_action_Video), deniedMsg, true, neverAsk);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,"surfaceChanged");

	}

	/**
	 * The surface now exists, so the preview can attach and prepareRecorder can proceed on the
	 * next recording.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,"surfaceCreated");
		surfaceReady = true;
		startCameraPreview();
	}

	/**
	 * Both are released because the preview and the recorder draw to this surface.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag,"surfaceDestroyed");
		releaseAll();
	}

	/**
	 * Maps four CamcorderProfile quality constants to a display name and a size label. The label
	 * is only shown text; recording takes its frame size from the profile. The setters change the
	 * shared enum constants for every user in the process.
	 */
	private enum emVideo_Quality {
		QUALITY_QVGA("QUALITY_QVGA", CamcorderProfile.QUALITY_QVGA, "320 x 240"),
		QUALITY_VGA ("QUALITY_VGA", CamcorderProfile.QUALITY_VGA, "640 x 480"),
		QUALITY_480P ("QUALITY_480P", CamcorderProfile.QUALITY_480P, "720 x 480"),
		QUALITY_720P ("QUALITY_720P", CamcorderProfile.QUALITY_720P, "1280 x 720");

		String sQualityName = "";
		int iQualityID = 0;
		String sQualitySize = "";

		emVideo_Quality(String sQualityName ,int iQualityID ,String sQualitySize)
		{
			this.sQualityName = sQualityName;
			this.iQualityID = iQualityID;
			this.sQualitySize = sQualitySize;
		}

		/**
		 * Linear search returning the first constant with that ID, or null when none matches; the
		 * item handler turns null into VGA.
		 */
		public static emVideo_Quality convertByID(int qualityID) {
			for (emVideo_Quality quality : emVideo_Quality.values()) {
				if (quality.iQualityID == qualityID) {
					return quality;
				}
			}
			return null;
		}

		public int getQualityID() {
			return iQualityID;
		}

		public String getQualityName() {
			return sQualityName;
		}

		public String getQualitySize(){
			return sQualitySize;
		}

		public void setQualityID(int qualityID) {
			this.iQualityID = qualityID;
		}

		public void setQualityName(String qualityName) {
			this.sQualityName = qualityName;
		}

		public void setQualitySize(String qualitySize) {
			this.sQualitySize = qualitySize;
		}
	};

}
