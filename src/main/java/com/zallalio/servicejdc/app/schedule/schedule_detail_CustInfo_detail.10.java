package com.zallalio.servicejdc.app.schedule;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemTraceNoteAtt;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import java.util.Date;
import java.util.List;

public class schedule_detail_CustInfo_detail extends AppBaseActivity  {

	public static final String TAG;
	private AlertDialogHelper alertDialogHelper;

	public enum WriteFormType 
	{
	    /** 工單書面 */
	    JobForm,
	    /** 等閒ˋ書面 */
	    NormalForm
	}
	
	private Dialog dialog;
	private Context mContext;
	private AppMain appMain;
	private ImageFileUtility imageFileUtility;
	private String gsImageFilePath = "";
	

	
	public class ImageViewListener implements View.OnClickListener
	{
		private boolean isImageFromServer = false;
		
		private Context contextMAM;
		private ItemTraceNoteAtt itemTraceNoteAtt;
		private List<ItemTraceNoteAtt> lstAttInfo;
		private WebView wvImage;
		private ProgressBar pbImage;
		private TextView tvOriginal;
		
		@Override
		public void onClick(View view)
		{
			if (!isClickOverCheckTime(new Date().getTime()))
				return;
			
			if (!isExistWebViewCore())
			{
				alertDialogHelper.showMessageDialog(
						getResources().getString(R.string.dlg_ErrorTitle), 
						getResources().getString(R.string.dlg_msgWebview_Core_not_exist), 
						false, AlertDialogHelper.MessageType.alert);
				return;
			}
			
			isImageFromServer = false;
			LayoutInflater inflater = (LayoutInflater) contextMAM.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view1 = inflater.inflate(
					R.layout.schedule_note_imageview,
					(ViewGroup) findViewById(R.id.schedule_note_imageview_llImageViewAll));
			view1.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));

			// The view's tag holds the attachment's index in lstAttInfo as a string; a tag outside
			// 0..size-1 throws here.
			itemTraceNoteAtt = lstAttInfo.get(Integer.valueOf(view.getTag()
					.toString()));

			wvImage = (WebView) view1
					.findViewById(R.id.schedule_note_imageview_wvImage);
			
			wvImage.clearCache(true);
			wvImage.getSettings().setSupportZoom(true);
			wvImage.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			wvImage.getSettings().setBuiltInZoomControls(true);
			wvImage.getSettings().setAllowFileAccess(true);
			wvImage.getSettings().setLoadWithOverviewMode(true);
			wvImage.getSettings().setUseWideViewPort(true);
			wvImage.getSettings().setUserAgentString("token=" + appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true));
						
			wvImage.setTag(view.getTag().toString());
			wvImage.setTag(R.id.tag_img_load_id, view.getTag(R.id.tag_img_load_id).toString());
			

			pbImage = (ProgressBar) view1.findViewById(R.id.schedule_note_imageview_pbImage);
			pbImage.setVisibility(View.GONE);
			
			tvOriginal = (TextView)view1.findViewById(R.id.schedule_note_imageview_tvOriginal);
			
			
			// The WebView's own tag becomes the source of truth for the shown index, so the
			// previous and next handlers read and update it instead of a captured variable.
			final int currentIndex = Integer.valueOf(wvImage.getTag().toString());
			
			if (itemTraceNoteAtt.getApp_is_download().equalsIgnoreCase("Y"))
			{
				// Only a downloaded attachment sets gsImageFilePath; the download button saves
				// whatever path is here, so it stays empty while an image is still being fetched
				// from the server.
				gsImageFilePath = imageFileUtility.getBigPhotoPath() + "/" + itemTraceNoteAtt.getAtt_path();
				// The image is shown by wrapping the local file path in generated HTML rather than
				// loading the file directly, which lets the WebView zoom and fit it to the wide
				// viewport.
				wvImage.loadDataWithBaseURL(
						"http://noneed.url", 
						AppUtility.getHtml(gsImageFilePath),
						"text/html", "UTF-8",
						"about:blank");
				
				if (tvOriginal != null)
				{
					if (imageFileUtility.isOriginalBigPhoto(itemTraceNoteAtt.getAtt_path()))
						tvOriginal.setVisibility(View.VISIBLE);
					else
						tvOriginal.setVisibility(View.GONE);
				}
			}
			else
			{
				// Cleared so that saving cannot write the previous attachment's file while this
				// one is not yet local.
				gsImageFilePath = "";
				
				// Blanking first stops the previous image from staying visible until the fetch
				// finishes.
				wvImage.loadUrl("about:blank");
				
				final String strLocalFilePath = imageFileUtility.getBigPhotoPath() + "/" + itemTraceNoteAtt.getFile_id();
				
				if (tvOriginal != null)
					tvOriginal.setVisibility(View.GONE);
				
				// The load id is passed along so a late result can be matched to the attachment
				// currently on screen.
				getImage(itemTraceNoteAtt.getAtt_url(), strLocalFilePath, wvImage.getTag(R.id.tag_img_load_id).toString());
				
				isImageFromServer = true;
			}

			final EditText edtRemark = (EditText) view1
					.findViewById(R.id.schedule_note_imageview_edtRemark);
			edtRemark.setText(itemTraceNoteAtt.getAtt_desc());
			edtRemark.setEnabled(false);
			ImageButton ibExit = (ImageButton) view1
					.findViewById(R.id.schedule_note_imageview_ibExit);
			ibExit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			
			ImageButton ibDownload = (ImageButton) view1
					.findViewById(R.id.schedule_note_imageview_ibDownLoad);
			ibDownload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!isClickOverCheckTime(new Date().getTime()))
						return;
					
					ImageViewListener.this.getOuterActivity().hideSoftInputWindow(
							ImageViewListener.this.contextMAM, view);
					
					saveImageToSDCard(schedule_detail_CustInfo_detail.this, gsImageFilePath);
				}
			});

			final ImageView ivPre = (ImageView) view1
					.findViewById(R.id.schedule_note_imageview_ivPre);

			final ImageView ivNext = (ImageView) view1
					.findViewById(R.id.schedule_note_imageview_ivNext);

			// Arrows are hidden at the list ends; with a single attachment both stay hidden.
			if (currentIndex <= 0)
				ivPre.setVisibility(View.INVISIBLE);
			
			if (currentIndex >= lstAttInfo.size() - 1)
				ivNext.setVisibility(View.INVISIBLE);

			ivPre.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) 
				{
					if (!isClickOverCheckTime(new Date().getTime()))
						return;
					
					ivNext.setVisibility(View.VISIBLE);

					// The remark is written back to the item being left before switching, although
					// the box is disabled so it normally holds the stored text.
					itemTraceNoteAtt.setAtt_desc(edtRemark.getText()
							.toString());

					final TraceUtility.TraceType traceType = TraceUtility.TraceType.verbose;
					final String strTrace = TAG + "wvImage.pre";
					TraceUtility.traceData(traceType, strTrace,
							wvImage.getTag().toString());

					// Both tags move together; the load id is shifted by the same step as the
					// index so the two stay in line.
					int tag = Integer.valueOf(wvImage.getTag().toString());
					int tagLoad = Integer.valueOf(wvImage.getTag(R.id.tag_img_load_id).toString());
					if (tag > 0) {
						tag = tag - 1;
						tagLoad = tagLoad - 1;
						
						// Reaching index 0 hides this arrow; the next handler makes it visible
						// again on its next click.
						if (tag <= 0)
							v.setVisibility(View.GONE);

						itemTraceNoteAtt = lstAttInfo.get(tag);

						// The index is stored as a String here but as an Integer in the next
						// handler; both are read back through toString, so either form parses.
						wvImage.setTag(String.valueOf(tag));
						wvImage.setTag(R.id.tag_img_load_id, String.valueOf(tagLoad));
						

						if (itemTraceNoteAtt.getApp_is_download()
								.equalsIgnoreCase("Y")) {
							final String strTrace1 = TAG + ".ImageViewListener.getBIGPHOTO_Path";
							TraceUtility.traceData(traceType, strTrace1,
									imageFileUtility.getBigPhotoPath()
											+ "/"
											+ itemTraceNoteAtt.getAtt_path());
							gsImageFilePath = imageFileUtility.getBigPhotoPath() + "/" + itemTraceNoteAtt.getAtt_path();
							wvImage.loadDataWithBaseURL(
									"http://noneed.url", 
									AppUtility.getHtml(gsImageFilePath),
									"text/html", "UTF-8",
									"about:blank");
							
							if (tvOriginal != null)
							{
								if (imageFileUtility.isOriginalBigPhoto(itemTraceNoteAtt.getAtt_path()))
									tvOriginal.setVisibility(View.VISIBLE);
								else
									tvOriginal.setVisibility(View.GONE);
							}
						} else {
							final String strTrace1 = TAG + ".ImageViewListener.getURL";
							TraceUtility.traceData(traceType, strTrace1, itemTraceNoteAtt.getAtt_url());
							
							
							gsImageFilePath = "";
							
							wvImage.loadUrl("about:blank");
							
							final String strLocalFilePath = imageFileUtility.getBigPhotoPath() + "/" + itemTraceNoteAtt.getFile_id();
							
							if (tvOriginal != null)
								tvOriginal.setVisibility(View.GONE);
							
							getImage(itemTraceNoteAtt.getAtt_url(), strLocalFilePath, wvImage.getTag(R.id.tag_img_load_id).toString());
							
							isImageFromServer = true;
						}

						edtRemark.setText(itemTraceNoteAtt.getAtt_desc());
					}

				}
			});

			ivNext.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!isClickOverCheckTime(new Date().getTime()))
						return;
					
					ivPre.setVisibility(View.VISIBLE);

					itemTraceNoteAtt.setAtt_desc(edtRemark.getText()
							.toString());

					int tag = Integer.valueOf(wvImage.getTag().toString());
					int tagLoad = Integer.valueOf(wvImage.getTag(R.id.tag_img_load_id).toString());

					TraceUtility
							.traceData(TraceUtility.TraceType.verbose, TAG + ".ivNext.intPost", wvImage.getTag()
									.toString());

					if (tag < (lstAttInfo.size() - 1))
					{
						tag = tag + 1;
						tagLoad = tagLoad + 1;

						// Reaching the last index hides this arrow; the previous handler makes it
						// visible again.
						if (tag >= ((lstAttInfo.size() - 1)))
							v.setVisibility(View.GONE);

						itemTraceNoteAtt = (ItemTraceNoteAtt) lstAttInfo
								.get(tag);
						wvImage.setTag(Integer.valueOf(tag));
						wvImage.setTag(R.id.tag_img_load_id, String.valueOf(tagLoad));

						

						if (itemTraceNoteAtt.getApp_is_download()
								.equalsIgnoreCase("Y")) {
							final String strTrace1 = TAG + ".ImageViewListener.getBIGPHOTO_Path";
							final TraceUtility.TraceType traceType = TraceUtility.TraceType.verbose;
							TraceUtility.traceData(traceType, strTrace1,
									imageFileUtility.getBigPhotoPath()
											+ "/"
											+ itemTraceNoteAtt.getAtt_path());
							gsImageFilePath = imageFileUtility.getBigPhotoPath() + "/" + itemTraceNoteAtt.getAtt_path();
							wvImage.loadDataWithBaseURL(
									"http://noneed.url", 
									AppUtility.getHtml(gsImageFilePath),
									"text/html", "UTF-8",
									"about:blank");
							
							if (tvOriginal != null)
							{
								if (imageFileUtility.isOriginalBigPhoto(itemTraceNoteAtt.getAtt_path()))
									tvOriginal.setVisibility(View.VISIBLE);
								else
									tvOriginal.setVisibility(View.GONE);
							}
						} else
						{
							final String strTrace1 = TAG + ".ImageViewListener.getURL";
							final TraceUtility.TraceType traceType = TraceUtility.TraceType.verbose;
							TraceUtility.traceData(traceType, strTrace1, itemTraceNoteAtt.getAtt_url());
							
							
							gsImageFilePath = "";
							
							wvImage.loadUrl("about:blank");
							
							final String strLocalFilePath = imageFileUtility.getBigPhotoPath() + "/" + itemTraceNoteAtt.getFile_id();
							
							if (tvOriginal != null)
								tvOriginal.setVisibility(View.GONE);
							
							getImage(itemTraceNoteAtt.getAtt_url(), strLocalFilePath, wvImage.getTag(R.id.tag_img_load_id).toString());
							
							isImageFromServer = true;
						}

						edtRemark.setText(itemTraceNoteAtt.getAtt_desc());

					}

				}
			});

			ImageView ivDelete = (ImageView) view1
					.findViewById(R.id.schedule_note_imageview_ivDelete);

			ivDelete.setVisibility(View.INVISIBLE);

			// A full-screen device theme is used so the viewer covers the activity; the dialog
			// cannot be cancelled by back or outside touch and closes only through the exit
			// button.
			dialog = new AlertDialog.Builder(contextMAM, android.R.style.Theme_DeviceDefault).create();

			
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			WindowManager wm = getWindowManager();
			Display display = wm.getDefaultDisplay();

			// The layout params are copied from the dialog window before it is shown and applied
			// again after show, because window attributes set before show can be replaced when the
			// window is created.
			lp.copyFrom(dialog.getWindow().getAttributes());

			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			dialog.getWindow().setAttributes(lp);

			((AppBaseActivity) mContext).addDialogContentViewWithInsets(dialog, view1, lp);

		}

		final schedule_detail_CustInfo_detail getOuterActivity()
	    {
			return schedule_detail_CustInfo_detail.this;
	    }
	}

}
