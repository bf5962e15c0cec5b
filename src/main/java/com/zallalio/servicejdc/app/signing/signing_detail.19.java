package com.zallalio.servicejdc.app.signing;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import app.attach.AttachImageHost;
import com.zallalio.servicejdc.app.signing.PhotoSelectListener;
import java.util.ArrayList;
import java.util.List;

public class signing_detail extends AppBaseActivity implements PhotoSelectListener, AttachImageHost {


	public static final String TAG;




	
	/**
	 * Starts false until the batch table has been set up.
	 */
	private boolean batchTableLoaded=false;
	


	
	
	public enum MoreActionType{
		FormPreview("FormPreview", 0, R.drawable.app12, R.string.schedule_Detail_form_preview),
		FormCopy("FormCopy", 1, R.drawable.app10, R.string.form_copy);
	
		private MoreActionType(String code,int index,int iconRes, int titleRes){
			this.code=code;
			this.index=index;
			this.iconRes=iconRes;
			this.titleRes=titleRes;
		}
		
		private String code;
		private int index;
		private int iconRes;
		private int titleRes;
		
		public int getIconRes() {
			return iconRes;
		}
		public String getCode() {
			return code;
		}
	
		public int getIndex() {
			return index;
		}
		
		public int getTitleRes() {
			return titleRes;
		}
	
	}

	
	public enum emProcLoading
	{
		setUpBatchTable,
		showEidtBatchView

	}

	/** 所有业务层的Job名称 **/
	public enum NowApiJobStatus {
		get_doc_detail, send_forms, cancel_doc, delete_doc, syncDB, syncDBPermission, none,
	}

	private ArrayList pageViews; 

	public enum AddCcActionType {
		/**
		 * Index values 0 to 2 match declaration order and are what getAddCcActionTypeByIndex looks
		 * up.
		 */
		Add_forward("forward", 0, R.string.sign_detail_btn_more_forward),  
		Add_inplace("inplace", 1, R.string.sign_detail_btn_more_inplace),  
		Add_cc("cc", 2, R.string.sign_detail_btn_more_cc);

		private AddCcActionType(String code, int index, int titleRes) {
			this.code = code;
			this.index = index;
			this.titleRes = titleRes;
		}

		private String code;
		private int index;
		private int titleRes;

		/**
		 * Returns null when no constant has the given index; callers must check for it.
		 */
		public static AddCcActionType getAddCcActionTypeByIndex(int inIndex) {
			for (AddCcActionType inst : AddCcActionType.values()) {
				if (inst.getIndex() == inIndex)
					return inst;
			}
			return null;
		}

		public String getCode() {
			return code;
		}

		public int getIndex() {
			return index;
		}

		public int getTitleRes() {
			return titleRes;
		}
	};



	class SignPagerAdapter extends PagerAdapter {




		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			((ViewPager) container).removeView((View) pageViews.get(position));
		}

		@Override
		public void finishUpdate(ViewGroup container) {

		}
		@Override
		public int getCount() {
			// the number of pages:
			return pageViews.size();
		}
		@Override
		public int getItemPosition(Object object) {
			// Uses the base result, so the pager keeps existing pages in place on
			// notifyDataSetChanged; changing pageViews needs a new adapter or reset to show new
			// pages.
			return super.getItemPosition(object);

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView((View)pageViews.get(position));

			// The page view itself is the key object, so isViewFromObject can match it by
			// identity.
			return pageViews.get(position);
		}


		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are keyed by the view itself, so identity comparison is enough; no separate
			// key objects exist.
			return arg0 == arg1;

		}


		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {


		}


		@Override
		public Parcelable saveState() {

			// No state is saved, so pages come only from pageViews after recreation.
			return null;

		}


		@Override
		public void startUpdate(ViewGroup container) {

		}


	}



	List pendingItems;

}
