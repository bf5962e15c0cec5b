/*
 * An Android screen that lists candidate assignees, lets the user filter and re-sort them by user,
 * department, project or group, and hands the chosen people back to the caller. In onCreate,
 * getCacheData restores state after a system kill, initItem reads extras and the cached lists,
 * setView binds views, setListener wires input and initData draws the list. That order matters
 * because each step reads fields the earlier one set. Both the candidate list and the
 * already-selected list come from the AppMain cache, keyed by TAG and iActivityLevel, not from the
 * intent. The selection is returned through returnUserBack with result code 118, while back
 * navigation returns RESULT_CANCELED.
 */
package com.zallalio.servicejdc.app.schedule;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemAssignList;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.utilities.CompressionUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class schedule_jobadd_assign_user_list extends AppBaseActivity{
	/**
	 * Serves as both the trace tag and the cache type key, so cached lists are scoped by this
	 * class name plus the activity level.
	 */
	public final static String TAG										= schedule_jobadd_assign_user_list.class.getSimpleName();
	
	private final static String KEYWORD_TYPE							= "custhist";				//搜尋字典檔使用的類別
	private final static int ROW										= 5;						//每次讀取幾筆
	
	//Bundle
	public static final String BUNDLE_IsSingle							= "BUNDLE_IsSingle";		//是否單選
	/**
	 * Carries the selected items as one serialized string, gzip-compressed and Base64-encoded when
	 * that succeeds.
	 */
	public static final String BUNDLE_SELECT_RETURN						= "BUNDLE_SELECT_RETURN";	//回傳的選取資料
	/**
	 * Tells the caller whether the BUNDLE_SELECT_RETURN string must be decoded and decompressed
	 * before it is parsed.
	 */
	public static final String BUNDLE_IS_COMPRESS						= "BUNDLE_IS_COMPRESS";		//資料是否壓縮
	public static final String BUNDLE_ActionType						= "BUNDLE_ActionType";		//ActionType
	public static final String BUNDLE_ActivityTitle						= "BUNDLE_ActivityTitle";	//畫面標題
	public static final String BUNDLE_UserOrderBy						= "BUNDLE_UserOrderBy";		//排序方式
	/**
	 * Besides naming an extra, this key is the tid that tags the selected-list entry in the
	 * AppMain cache, both when saving and when reading.
	 */
	public static final String BUNDLE_ItemAssignList					= "BUNDLE_ItemAssignList";	//傳入已選過的資料
	/**
	 * Likewise used as the cache tid for the candidate list that the adapter displays.
	 */
	public static final String BUNDLE_ItemListData_Assign				= "BUNDLE_ItemListData_Assign";		//指定人

	private EditText edtFilter;	
	
	//選取
	private LinearLayout llSelectAll	,llTab;					//選取全部, 頁籤
	private ImageView  ivSelectAll;								//選取全部
	/**
	 * Indexed by iSelectAllType, so the adapter's select-all state must stay within 0 to 2.
	 */
	private int[] arySelectType	=new int[]{R.drawable.icon_uncheck			//未選擇
										,R.drawable.icon_checked 		//查詢條件全選
										,R.drawable.icon_select_same	//本頁選取的選取狀態與查詢結果不同
										};
	/**
	 * Holds the adapter's select-all state from the last refresh; a tap on select-all passes it
	 * back so the adapter can decide how to toggle.
	 */
	private int iSelectAllType = 0;
	
	// 排序方式
	private LinearLayout llUserOrderBy;
	private ImageView ivOrderBy, ivOrderByUser, ivOrderByGroup, ivOrderByProject, ivOrderByDept;
	
	//ActionType_Handler
	private Dialog alertdig;
	private AlertDialogHelper alertDialogHelper;
	
	//其他
	private Context mContext;
	private AppMain appMain;
	private Intent intent;
	private Bundle bundle;
	/**
	 * Rebuilt on every showData call, so any state held only in the adapter is replaced each time.
	 */
	private schedule_jobadd_assign_user_Adapter aList_data;			//畫面顯示list
	private ListView lvListData;
	private List<ItemListData> lstItemListData_GROUP;
	private List<ItemListData> lstItemListData_PROJECT;
	private List<ItemListData> lstItemListData_ActionType;
	/**
	 * Loaded from the cache in initItem or getCacheData; it stays null when neither cache holds an
	 * entry with this tid.
	 */
	private List<ItemListData> lstItemListData_Assign;					//指定人
	private List<ItemAssignList> lstItemAssignList;						//回傳的資料
	
	private boolean isSingle = false;					//是否單選
	private String sActivityTitle = "";					//預設固定Title
	/**
	 * True only when onCreate restores a saved instance flagged by onSaveInstanceState; it decides
	 * which cache partition initItem reads, and clearSystemReleaseCache resets it.
	 */
	private boolean isSysRecovery = false;				//是否系統回收
	
	/**
	 * Can be overwritten from the saved-instance bundle, or by message 2001 in handler_ActionType.
	 */
	private schedule_jobadd_assign_user.emActionType nowActionType = schedule_jobadd_assign_user.emActionType.by_user;	// 顯示狀態
	private schedule_jobadd_assign_user.emUserOrderBy nowUserOrderBy = schedule_jobadd_assign_user.emUserOrderBy.by_user; // 預設User顯示方式
	
	private boolean isClear = false;					//是否按下清除
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_jobadd_assign_user);

		mContext = this;
		appMain = (AppMain) getApplicationContext();
		alertDialogHelper = new AlertDialogHelper(this);
		intent = getIntent();
		bundle	= getIntent().getExtras();
		
		initHeadBar(objectClickListener, R.string.schedule_jobadd_user_assign, true, true);

		// Must run before initItem, so that isSysRecovery is already set when initItem chooses a
		// cache partition.
		if(savedInstanceState != null)
			getCacheData(savedInstanceState);
		
		initItem();
		setView();
		setListener();
		initData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onResume");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 996 comes back from a child screen. If that child reports a user change, the
		// flag is passed one level further up with the same code; otherwise the list is only
		// redrawn.
		if(resultCode == 996){
			boolean isUserChange = false;
			if(data != null && data.hasExtra("BUNDLE_IS_USER_CHANGE")) {
				isUserChange = data.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
			}
			if(isUserChange) {
				Intent intent = new Intent();
				Bundle bundler = new Bundle();
				bundler.putBoolean("BUNDLE_IS_USER_CHANGE", isUserChange);
				intent.putExtras(bundler);
				goBack(mContext, intent, sNowNodeCode, 996);
			} else {
				showData();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected boolean handleBackPressed() {
		goBack();
		return true;
	}
	/**
	 * Returns the launching intent unchanged, with RESULT_CANCELED, so the caller receives no
	 * selection.
	 */
	public void goBack() {
		setResult(RESULT_CANCELED, intent);
		finish();
	}
	
	/**
	 * Builds a new adapter from the candidate list, which is passed twice, plus the selected list,
	 * the action type and the single-choice flag. It then re-applies the current sort and the
	 * filter text, so the fresh adapter matches the controls. For example, if "li" is still in the
	 * filter box after returning from a child screen, the list is narrowed to "li" again.
	 */
	private void showData() {
		llUserOrderBy.setVisibility(View.VISIBLE);
		
		// Reads lstItemListData_Assign and lstItemAssignList as they stand when this runs, so the
		// cache must already be loaded before the first call from initData.
		aList_data = new schedule_jobadd_assign_user_Adapter(mContext
				, lstItemListData_Assign, lstItemListData_Assign, lstItemAssignList, nowActionType, isSingle);
		
		lvListData.setAdapter(aList_data);
		
		if(aList_data != null) {
			aList_data.orderbyField(nowUserOrderBy.ordinal());
		}
		
		if(aList_data != null) {
			String sFilter = edtFilter.getText().toString();
			aList_data.filter(sFilter);
		}
		
		setSelectedObject();	// 選取物件顯示
	}
	
	//選取狀態
	private void setSelectedObject() {
		iSelectAllType = 0;
		if(aList_data != null)
			iSelectAllType = aList_data.getSelectAllType();		//0:未選擇, 1:查詢條件全選, 2:本頁選取的選取狀態與查詢結果不同
		
		ivSelectAll.setImageDrawable(getResources().getDrawable(arySelectType[iSelectAllType]));
	}

	private void initData() {
		// Syncs the enabled state of the sort buttons with the current sort order before the list
		// is drawn.
		changeUserOrderByStyle(nowUserOrderBy);
		
		showData();
		//Activity 重建時清除Level 是系統回收且等於此Activity Level時，移除(執行依次)
		clearSystemReleaseCache();
	}
	
	private void initItem() {
		// Expects the launching intent to carry an extras bundle, since bundle comes straight from
		// getExtras.
		if(bundle.containsKey(BUNDLE_IsSingle))
			isSingle = bundle.getBoolean(BUNDLE_IsSingle, false);
		if(bundle.containsKey(BUNDLE_ActivityTitle))
			sActivityTitle = bundle.getString(BUNDLE_ActivityTitle);
		else
			sActivityTitle = getResources().getString(R.string.schedule_jobadd_user_assign);
		
		//是否系統回收
		if(!isSysRecovery) {
			//系統無回收時，抓取Private的資料
			List<ItemAppTransation> lstItemAppTransation = appMain.getCacheDataByType(TAG, false, iActivityLevel);
			for(ItemAppTransation itemTrans : lstItemAppTransation) {
				// Matches tids case-insensitively and ignores any other entry; if two entries
				// share a tid, the later one wins.
				if(itemTrans.getTid().equalsIgnoreCase(BUNDLE_ItemAssignList)) {
					lstItemAssignList = ItemAssignList.convStringToList(itemTrans.getTdata());
				} else if(itemTrans.getTid().equalsIgnoreCase(BUNDLE_ItemListData_Assign)) {
					lstItemListData_Assign = ItemListData.convStringToList(itemTrans.getTdata());
				}
			}
		}
	}
	
	//系統回收後重建時，取回暫存的資料
	private void getCacheData(Bundle savedInstanceState) {
		if(savedInstanceState.containsKey("BUNDLE_IsSysDestroy")) {
			isSysRecovery = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_IsSysDestroy = " + isSysRecovery);
		}
		if(savedInstanceState.containsKey(BUNDLE_ActionType)) {
			// The enum was stored with putSerializable, so it comes back through Bundle.get and a
			// cast.
			nowActionType = (schedule_jobadd_assign_user.emActionType) savedInstanceState.get(BUNDLE_ActionType);
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_ActionType = " + nowActionType.getKey());
		}
		if(savedInstanceState.containsKey(BUNDLE_UserOrderBy)) {
			nowUserOrderBy = (schedule_jobadd_assign_user.emUserOrderBy) savedInstanceState.get(BUNDLE_UserOrderBy);
			TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_UserOrderBy = " + nowUserOrderBy.name());
		}
		
		// Reads the partition written by saveCacheWhenSystemRelease, with the same TAG and level,
		// so both lists are rebuilt after the process is recreated.
		List<ItemAppTransation> lstItemAppTransation = appMain.getCacheDataByType(TAG, true, iActivityLevel);
		for(ItemAppTransation itemTrans : lstItemAppTransation) {
			if(itemTrans.getTid().equalsIgnoreCase(BUNDLE_ItemAssignList)) {
				lstItemAssignList = ItemAssignList.convStringToList(itemTrans.getTdata());
			} else if(itemTrans.getTid().equalsIgnoreCase(BUNDLE_ItemListData_Assign)) {
				lstItemListData_Assign = ItemListData.convStringToList(itemTrans.getTdata());
			}
		}
	}
	
	//系統回收時，暫存資料
	private void saveCacheWhenSystemRelease() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "saveCacheWhenSystemRelease");
		// Both lists are turned into strings and written as transactions tagged with the two
		// bundle keys, mirroring what getCacheData and initItem parse.
		List lstItemAppTransation = new ArrayList<>();
		lstItemAppTransation.add(appMain.createTransation(BUNDLE_ItemAssignList, ItemAssignList.convListToString(lstItemAssignList)));
		lstItemAppTransation.add(appMain.createTransation(BUNDLE_ItemListData_Assign, ItemListData.convListToString(lstItemListData_Assign)));
		appMain.saveCacheDataByType(TAG, lstItemAppTransation, true, iActivityLevel);
	}
	
	//Activity 重建時清除非回收的Level、Cache資料
	private void clearSystemReleaseCache() {
		isSysRecovery = false;
		appMain.removeCacheDataByType(TAG, true, iActivityLevel);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {	//系統回收
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG+".onSaveInstanceState", "onSaveInstanceState");
		super.onSaveInstanceState(outState);
		
		//是否系統回收
		outState.putBoolean("BUNDLE_IsSysDestroy", true);
		outState.putSerializable(BUNDLE_ActionType, nowActionType);
		outState.putSerializable(BUNDLE_UserOrderBy, nowUserOrderBy);

		saveCacheWhenSystemRelease();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG+".onDestroy", "onDestroy");
		super.onDestroy();
	}

	//view
	private void setView() {
		edtFilter		= (EditText)findViewById(R.id.schedule_jobadd_assign_user_edtFilter);
		llTab			= (LinearLayout)findViewById(R.id.schedule_jobadd_assign_user_llTab);
		llUserOrderBy	= (LinearLayout)findViewById(R.id.schedule_jobadd_assign_user_llUserOrderBy);
		llSelectAll		= (LinearLayout)findViewById(R.id.schedule_jobadd_assign_user_llSelectAll);
		ivOrderBy = (ImageView)findViewById(R.id.schedule_jobadd_assign_user_ivOrderBy);
		ivSelectAll		= (ImageView)findViewById(R.id.schedule_jobadd_assign_user_ivSelectAll);
		ivOrderByUser	= (ImageView)findViewById(R.id.schedule_jobadd_assign_user_ivOrderByUser);
		ivOrderByGroup	= (ImageView)findViewById(R.id.schedule_jobadd_assign_user_ivOrderByGroup);
		ivOrderByProject	= (ImageView)findViewById(R.id.schedule_jobadd_assign_user_ivOrderByProject);
		ivOrderByDept	= (ImageView)findViewById(R.id.schedule_jobadd_assign_user_ivOrderByDept);
		lvListData		= (ListView)findViewById(R.id.schedule_jobadd_assign_user_lvListData);
		
		// The tab strip stays hidden here, so the action type can change only through
		// handler_ActionType.
		llTab.setVisibility(View.GONE);
		
		tvHeadTitle.setText(sActivityTitle);
		// In single-choice mode a row tap returns at once, so the confirm area and select-all are
		// hidden. In multi-choice mode the head-right icon gives way to a confirm text button.
		if(isSingle){
			rlRight.setVisibility(View.INVISIBLE);
			llSelectAll.setVisibility(View.GONE);
		} else {
			ivHeadRight.setVisibility(View.INVISIBLE);
			tvRight.setVisibility(View.VISIBLE);
			tvRight.setText(R.string.btnSure);			
		}
	}
	
	// OnClickListener
	private View.OnClickListener objectClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.include_head_bar_rlRight :							//確定
				// Confirm passes the whole lstItemListData_Assign, the same list the adapter was
				// built on, to returnUserBack.
				returnUserBack(lstItemListData_Assign);
				break;
			case R.id.include_head_bar_rlLeft :
				goBack();
				break;
			case R.id.schedule_jobadd_assign_user_ivOrderByUser :			//User
				setUserOrderBy(schedule_jobadd_assign_user.emUserOrderBy.by_user);
				break;
			case R.id.schedule_jobadd_assign_user_ivOrderByDept :			//Dept
				setUserOrderBy(schedule_jobadd_assign_user.emUserOrderBy.by_dept);
				break;
			case R.id.schedule_jobadd_assign_user_ivOrderByGroup :			//Group
				setUserOrderBy(schedule_jobadd_assign_user.emUserOrderBy.by_group);
				break;

			case R.id.schedule_jobadd_assign_user_ivOrderByProject :		//Project
				setUserOrderBy(schedule_jobadd_assign_user.emUserOrderBy.by_project);
				break;

			case R.id.schedule_jobadd_assign_user_ivSelectAll :			//選取全部
			case R.id.schedule_jobadd_assign_user_llSelectAll :			//選取全部
				// Hands the current state to the adapter and then re-reads it, so the icon shows
				// the state after the toggle.
				aList_data.setSelectAll(iSelectAllType);
				setSelectedObject();
				break;
			}
		}
	};
	
	/**
	 * Stores the new order, updates the button styles and re-sorts the current adapter in place
	 * without rebuilding it.
	 */
	private void setUserOrderBy(schedule_jobadd_assign_user.emUserOrderBy emItem) {
		nowUserOrderBy = emItem;
		changeUserOrderByStyle(nowUserOrderBy);
		
		// 重新排序
		if(aList_data != null) {
			// The adapter receives the enum ordinal, so reordering the constants of emUserOrderBy
			// changes which field the list is sorted by.
			aList_data.orderbyField(nowUserOrderBy.ordinal());
		}
	}
	
	/** 切換 User 排序方式 **/
	private void changeUserOrderByStyle(schedule_jobadd_assign_user.emUserOrderBy emItem) {
		switch(emItem) {
		case by_user:
			ivOrderByUser.setEnabled(false);
			ivOrderByDept.setEnabled(true);
			ivOrderByProject.setEnabled(true);
			ivOrderByGroup.setEnabled(true);
			break;
		case by_dept:
			ivOrderByUser.setEnabled(true);
			ivOrderByDept.setEnabled(false);
			ivOrderByProject.setEnabled(true);
			ivOrderByGroup.setEnabled(true);
			break;
		case by_project:
			ivOrderByUser.setEnabled(true);
			ivOrderByDept.setEnabled(true);
			ivOrderByProject.setEnabled(false);
			ivOrderByGroup.setEnabled(true);
			break;
		case by_group:
			ivOrderByUser.setEnabled(true);
			ivOrderByDept.setEnabled(true);
			ivOrderByProject.setEnabled(true);
			ivOrderByGroup.setEnabled(false);
			break;
		}
	}
	
	
	//Listener
	private void setListener() {
		ivSelectAll.setOnClickListener(objectClickListener);
		llSelectAll.setOnClickListener(objectClickListener);	//選取全部
		ivOrderByUser.setOnClickListener(objectClickListener);
		ivOrderByGroup.setOnClickListener(objectClickListener);
		ivOrderByProject.setOnClickListener(objectClickListener);
		ivOrderByDept.setOnClickListener(objectClickListener);
		
		edtFilter.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// The right-hand icon is a clear mark while text is present and a search icon when
				// the box is empty; the left, top and bottom drawables are kept.
				if(edtFilter.isEnabled()) {
					Drawable drawable;
					if (s.length() > 0) {
						drawable = edtFilter.getResources().getDrawable(R.drawable.bi5_blue);
					} else {
						drawable = edtFilter.getResources().getDrawable(R.drawable.search);
					}
					// setCompoundDrawables does not size drawables itself, so the bounds must be
					// set to the intrinsic size or the icon will not show.
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					edtFilter.setCompoundDrawables(edtFilter.getCompoundDrawables()[0],
							edtFilter.getCompoundDrawables()[1],
							drawable,
							edtFilter.getCompoundDrawables()[3]);
				}
				
				// Every edit, including the clear below, re-filters the adapter and refreshes the
				// select-all icon, because the visible rows have changed.
				String sFilter = edtFilter.getText().toString();
				if(aList_data != null) {
					aList_data.filter(sFilter);
					
					setSelectedObject();
				}
			}
		});
		
		// Clears the box when a finger lifts inside the right padding zone where the icon sits.
		// For example, with a width of 600 and total right padding of 60, a tap at x between 540
		// and 600 counts. It returns false, so the EditText still handles focus and the cursor.
		edtFilter.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final EditText edt = (EditText)v;
				
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (edt.getCompoundDrawables()[2] != null) {
						// Calculate the visible imageview size
						boolean tappedImage = event.getX() > edt.getWidth() - edt.getTotalPaddingRight()
								&& event.getX() < edt.getWidth();
						
						if (tappedImage) {
							edt.setText("");
						}
					}
				}
				return false;
			}
		});
		
		//失去焦點時隱藏鍵盤
		edtFilter.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override  
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus){
					hideSoftInputWindow(mContext, v);
				}
			}
		});
		
		// In single-choice mode, a tap returns the row only when the action type is by_user. In
		// multi-choice mode it toggles that row and refreshes the select-all icon. The position
		// refers to the adapter's filtered rows, which is why getItem and setSelect go through the
		// adapter.
		lvListData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 隱藏鍵盤
				hideSoftInputWindow(mContext, view);
				
				if(isSingle){
					if(nowActionType == schedule_jobadd_assign_user.emActionType.by_user) {
						returnUserBack(aList_data.getItem(position));
					}
				} else {
					aList_data.setSelect(position);
					setSelectedObject();
				}
			}
		});
	}
	
	//返回所選的人員
	public void returnUserBack(ItemListData t) {
		List<ItemListData> list = new ArrayList<ItemListData>();
		list.add(t);
		returnUserBack(list);
	}
	
	//返回所選的人員
	public void returnUserBack(List<ItemListData> t) {
		boolean blnIsCompressData = false;
		
		// If compression throws IOException, the plain serialized string is sent instead, with the
		// flag left false.
		String sData = ItemListData.convListToString(t);
		
		try{
			sData = CompressionUtility.gzipBase64Encode(sData);
			blnIsCompressData = true;
		} catch(IOException io) {
		}
		
		intent.putExtra(BUNDLE_SELECT_RETURN, sData);
		intent.putExtra(BUNDLE_IS_COMPRESS, blnIsCompressData);// 資料是否壓縮
		// Result code 118 tells the caller that a selection is attached, unlike the
		// RESULT_CANCELED sent by goBack.
		setResult(118, intent);
		finish();
	}
	
	//setting EditText - clearButton
	private void setClearButton(final EditText mEditView) {
		mEditView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final EditText edt = (EditText)v;
				
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (edt.getCompoundDrawables()[2] != null) {
						// Calculate the visible imageview size
						boolean tappedImage = event.getX() > edt.getWidth() - edt.getTotalPaddingRight()
								&& event.getX() < edt.getWidth();
						
						if (tappedImage) {
							isClear = true;
							edt.setText("");
							switch (v.getId()){
							case R.id.schedule_jobadd_assign_user_edtFilter:
								aList_data.filter("");
							}
						}
					}
				}
				return false;
			}
		});
		
		mEditView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				if(mEditView.isEnabled()) {
					Drawable drawable = mEditView.getCompoundDrawables()[2];
					if (drawable == null) {
						drawable = getResources().getDrawable(R.drawable.bi5_blue);
					}

					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());					
					// A null right drawable hides the icon, yet the bounds were still set on the
					// fallback, so it appears at full size once text returns.
					Drawable xD = (s.length() > 0) ? drawable : null;					
					mEditView.setCompoundDrawables(mEditView.getCompoundDrawables()[0],
							mEditView.getCompoundDrawables()[1],
							xD,
							mEditView.getCompoundDrawables()[3]);
				}
			}
		});
	}
	
	// handle http request response //登入
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bn = msg.getData();
			if (msg.what == 10002) {
				boolean blnStatus		= bn.getBoolean("AsyncStatus");
				boolean blnIsOtherLogin	= bn.getBoolean("AsyncNoNetwork");
				String strMsg			= bn.getString("AsyncErrMsg");
				String strData			= bn.getString("AsyncData");
				
				if (blnStatus) {
					// Reset before the status is read, so only a "-2" reply reports a login
					// elsewhere.
					blnIsOtherLogin = false;	//重複登入(清除資料)
					
					InfoLoginApp lia = InfoLoginApp.convStringToItem(strData);
					
					if (lia != null) {
						if (lia.getStatus().equalsIgnoreCase("0") == true) {
							//登入成功
							setLogin_SuccParam(lia);
							setCanAttachFileFlag(lia.getCan_attach_file());
							setIsLoginSucc(true);
						} else if (lia.getStatus().equalsIgnoreCase("-2") == true) {
							strMsg = lia.getMsg();
							blnIsOtherLogin = true;	//重複登入(清除資料)
						} else {
							strMsg = lia.getMsg();
						}
					}
					else {
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strMsg);
						
						// When the reply cannot be parsed and no message came with it, a default
						// login error is used so that startLogin still runs.
						if(strMsg.equalsIgnoreCase("")) {
							strMsg = getResources().getString(R.string.err_LOGIN_default);
						}
					}
					
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "blnIsOtherLogin=" + blnIsOtherLogin);
					
					if(!isEmptyString(strMsg)) {	//回傳錯誤訊息
						startLogin(schedule_jobadd_assign_user_list.this, strMsg, blnIsOtherLogin, strData);
					} else {
						setIsRunReLogin(false);
						showData();
					}
				}
			}
		}
	};
	
	//handle http request response //ActionType
	private Handler handler_ActionType = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideSoftInputWindow();
			Bundle bn = msg.getData();
			
			switch(msg.what) {
			case 2001:
				// Clears the reference after dismissing, so a later message does not dismiss the
				// same dialog twice.
				if(alertdig != null) {
					alertdig.dismiss();
					alertdig = null;
				}
				
				ItemListData item = ItemListData.convStringToItem(bn.getString("data"));
				int iAction = Integer.valueOf(item.getKey());
				nowActionType = schedule_jobadd_assign_user.emActionType.getActionType(iAction);
				showData();
				break;
			case 2004:
				if(alertdig != null) {
					alertdig.dismiss();
					alertdig = null;
				}
				break;
			}
		}
	};

}
