package com.zallalio.servicejdc.app.signing;

import android.content.Context;
import android.graphics.Paint;
import android.widget.Button;
import android.widget.TextView;
import app.attach.AttachImageHost;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import java.util.ArrayList;
import java.util.List;
import com.zallalio.servicejdc.app.signing.PhotoSelectListener;

public class signing_detail extends AppBaseActivity implements PhotoSelectListener , AttachImageHost {
	private Button btnAction1, cancelButton, actionButton2, actionButton3, actionButton4, actionButton, buttonP, buttonH, signButtonQ, signButtonU, attachButton , submitButton, btnAction3 , centerButton;
	private TextView jobIdText, dotText;
	private boolean isCacheSaveSkipped = false;
	private int currentPage = -1;
	private Context context;
	private boolean isEditable = true;
	private boolean batchTableLoaded = false;
	private String dotStrings[];
	private List imageItems = new ArrayList();
	ImageFileUtility imageFileUtility;

	private void setItemLoadImageListStatus(String index,
											ItemLoadImage.emLoadingStatus status) {
		if (imageItems != null) {
			// index arrives as a decimal string; a non-numeric value throws NumberFormatException
			// and an out-of-range one throws from get.
			int i = Integer.valueOf(index);
			ItemFormAttach arItemformattach = (ItemFormAttach) ((ItemLoadImage) imageItems
					.get(i)).getItemAtt();
			// Items already flagged "Y" are left untouched, so a repeated finish for the same
			// index does not copy or redraw again.
			if (!arItemformattach.getApp_is_download_tb()
					.equalsIgnoreCase("Y")) {
				if (status == ItemLoadImage.emLoadingStatus.isLoadfinish) {

					String filePath = arItemformattach.getFile_id();

					// The small copy must exist before getSmallDrawable reads it for the thumbnail
					// below.
					imageFileUtility.copyBigPhotoToSmall(filePath);
					// Marking "Y" here is what makes later calls for this item skip the whole
					// block.
					arItemformattach.setApp_is_download_tb("Y");
					arItemformattach.setAtt_path(filePath);
					((ItemLoadImage) imageItems.get(i)).getView().setImageDrawable(
							imageFileUtility.getSmallDrawable(filePath));
					((ItemLoadImage) imageItems.get(i)).setLoadingStatus(status);
				}

				((ItemLoadImage) imageItems.get(i)).setLoadingStatus(status);

			}
		}
	}

	/**
	 * Negative pages are ignored entirely, leaving the dots, buttons and currentPage unchanged.
	 */
	private void setPageDot(int Page) {
		if(Page >= 0) {
			String dotString = creatDotString(Page);
			dotText.setText(dotString);

			// hide the backward button on the first page and the forward button on the last one
			if(Page == 0) {
				buttonH.setVisibility(Button.INVISIBLE);
				// With a single page both ends coincide, so the first branch wins and the forward
				// button keeps whatever visibility it had.
				if(dotStrings.length > 1)
					btnAction1.setVisibility(Button.VISIBLE);
			}else if(Page == dotStrings.length -1){
				if(dotStrings.length > 1)
					buttonH.setVisibility(Button.VISIBLE);
				btnAction1.setVisibility(Button.INVISIBLE);
			}else {
				buttonH.setVisibility(Button.VISIBLE);
				btnAction1.setVisibility(Button.VISIBLE);
			}

			// currentPage is stored only after the dots and buttons reflect the new page.
			currentPage = Page;
		}
	}

	private void setListener() {
		signButtonQ.setOnClickListener(clickListener);
		buttonH.setOnClickListener(clickListener);
		btnAction1.setOnClickListener(clickListener);
		submitButton.setOnClickListener(clickListener);
		btnAction3.setOnClickListener(clickListener);
		actionButton.setOnClickListener(clickListener);
		actionButton2.setOnClickListener(clickListener);
		attachButton.setOnClickListener(clickListener);
		actionButton3.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);
		centerButton.setOnClickListener(clickListener);
		buttonP.setOnClickListener(clickListener);
		actionButton4.setOnClickListener(clickListener);
		signButtonU.setOnClickListener(clickListener);

		// underlined and clickable like a link
		if (!isCacheSaveSkipped) {
			jobIdText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			jobIdText.setTextColor(context.getResources().getColor(com.zallalio.servicejdc.app.R.color.C003CBA));
			jobIdText.setOnClickListener(clickListener);
		}
	}



}
