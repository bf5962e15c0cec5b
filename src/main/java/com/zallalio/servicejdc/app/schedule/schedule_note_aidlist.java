/*
 * Shows a list of aid text entries of one aid type, read from the database, and lets the user pick
 * one to return to the caller, add a user entry through a dialog, delete a selected user entry, or
 * toggle an entry's favorite flag. onCreate reads the intent extras, then initItem fixes the aid
 * type, setView and setListener bind the views and clicks, and initData adds an empty-list view
 * and loads rows through reflashData. The dialog's buttons post messages to handler_Dialog, which
 * inserts the new entry and reloads the list. lstAid is the shared row data: reflashData replaces
 * it and rebuilds a fresh MyAdapter that reads it by position. isFavoriteChange records deletions
 * and favorite toggles and is returned to the caller both when an entry is picked and when the
 * user goes back.
 */
package com.zallalio.servicejdc.app.schedule;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAid;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.List;

/**
 * The result intent carries the picked text under BUNDLE_AID_VALUE and the favorite-change flag
 * under BUNDLE_AID_FAVORITE_CHANGE.
 */
public class schedule_note_aidlist extends AppBaseActivity {
	
	//	Global Variable
	public static final String BUNDLE_AID_VALUE = "aid_value"; 
	/**
	 * The incoming value must be the exact name of an eAidType constant, because initItem passes
	 * it to valueOf, which throws on an unknown name.
	 */
	public static final String BUNDLE_AID_TYPE = "aid_type"; 
	/**
	 * Sent back on both exits, the pick in onItemClick and goBack, so the caller always receives
	 * it.
	 */
	public static final String BUNDLE_AID_FAVORITE_CHANGE = "aid_favorite_change"; 
	private String TAG = schedule_note_aidlist.class.getSimpleName();
//	data
	public static final String BUNDLE_DATA = "data"; 
	
	
//	Activity Variable
	private ImageView ivLeft,ivRight;
	private ListView lvDataList;
	
//	Variable
	private ItemAid.eAidType eNowAidType;
	/**
	 * Filled by reflashData and indexed by row position in MyAdapter; the in-memory AppSelect
	 * flags on these items are lost whenever the list is reloaded.
	 */
	private List<ItemAid> lstAid;
	/**
	 * Kept as a field so a second tap on ivRight while the dialog is showing does not open another
	 * one.
	 */
	private Dialog alertdig;

	/**
	 * Message codes posted by the dialog buttons and switched on in handler_Dialog.
	 */
	public static final int DIALOG_ACTION_SAVE = 3001;
	public static final int DIALOG_ACTION_CANCEL = 3002;
	private Intent intent;
	private Bundle bundle;	
	private AppMain appMain;
	private Context context;
	/**
	 * Once set to true it stays true for the rest of this activity's life.
	 */
	private boolean isFavoriteChange = false;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_note_aidlist);	 	
		
//		Custom Code
		appMain = (AppMain) this.getApplicationContext();		
		
//  	Get Data-------------------------------------------	
		intent = getIntent();
		// initItem calls containsKey on this bundle, so the activity has to be started with
		// extras, since getExtras returns null when there are none.
		bundle = getIntent().getExtras();
		
		context = this;
		
		// Order matters: initItem sets eNowAidType before reflashData queries with it, and setView
		// finds the views that setListener and initData use.
		initItem();
		setView();
		setListener();	
		initData();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
    protected boolean handleBackPressed(){
    	// Back is routed through goBack so the caller still gets the favorite-change flag in the
    	// result.
    	goBack();
		return true;
    }
    
//	Custom Function-----------------------------------------------------------
	
	
//////////////////////////////////////////////////////////////
	
	private void initItem(){
		// With no type extra, the list falls back to the content type.
		if (bundle.containsKey(BUNDLE_AID_TYPE) )
			eNowAidType = ItemAid.eAidType.valueOf(bundle.getString(BUNDLE_AID_TYPE));
		else
			eNowAidType = ItemAid.eAidType.content;
		
	}
	
//////////////////////////////////////////////////////////////
	
	private void initData(){
//		Empty view shown when the list has no data
		TextView txtEmpty = new TextView(this);
    	txtEmpty.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT));
    	txtEmpty.setGravity(Gravity.CENTER);
    	txtEmpty.setText(R.string.src_uti_msgLvEmpty);
    	txtEmpty.setVisibility(View.GONE);
        ((ViewGroup) lvDataList.getParent()).addView(txtEmpty);
		lvDataList.setEmptyView(txtEmpty);		
		// Any argument other than "Y" loads the rows from the database.
		reflashData("N");
		
	}
    
//////////////////////////////////////////////////////////////
	
	private void setListener(){
	
//		Button		
		ivLeft.setOnClickListener(objectClickListener);
		ivRight.setOnClickListener(objectClickListener);
        
		lvDataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
//				Controller variable      		 
				TextView row_tvData = null;
                String aid_value;
                
                // The returned value is the aid description that getView put into this row's
                // TextView.
                row_tvData = (TextView)view.findViewById(R.id.schedule_note_aidlist_item_tvAidData);
                aid_value = row_tvData.getText().toString();
                
                Bundle bundle = new Bundle();
        		Intent intent = new Intent();       		        		        		
				bundle.putString(BUNDLE_AID_VALUE, aid_value);
				bundle.putBoolean(BUNDLE_AID_FAVORITE_CHANGE, isFavoriteChange);
        		intent.putExtras(bundle);
        		// Result code 103 marks a pick; goBack uses 109, so the caller can tell the two
        		// exits apart.
        		setResult(103, intent);                        
        		finish();
			}
		});
		
	}

//////////////////////////////////////////////////////////////
	
	private void setView(){
//		Buttons id
		ivLeft = (ImageView) findViewById(R.id.schedule_note_aidlist_ivLeft);
		ivRight = (ImageView) findViewById(R.id.schedule_note_aidlist_ivRight);
		
		lvDataList = (ListView) findViewById(R.id.schedule_note_aidlist_lvDataList);						
		
	}


	 private View.OnClickListener objectClickListener = new View.OnClickListener() {
	    	        
	            @Override
	            public void onClick(View v) {	        	
	            	
	            	switch (v.getId() /*to get clicked view id**/) {
					case R.id.schedule_note_aidlist_ivLeft:															
						goBack();
						break;									
	
					case R.id.schedule_note_aidlist_ivRight:
						if(alertdig == null || !alertdig.isShowing())
						{			
							
							alertdig = new Dialog(context, R.style.mydialog);								
							
					    	 LayoutInflater inflater = LayoutInflater.from(context);
							 // Inflating against a throwaway FrameLayout with attachToRoot false
							 // lets the root's layout params resolve without attaching it
							 // anywhere.
							 View root = inflater.inflate(R.layout.schedule_note_aid_edit,new FrameLayout(context),false);
							 
							 final EditText edtInputMsg = (EditText) root.findViewById(R.id.schedule_note_aid_edit_edtInputMsg);
							 final Button btnSave = (Button) root.findViewById(R.id.schedule_note_aid_edit_btnSave);
							 final Button btnCancel = (Button) root.findViewById(R.id.schedule_note_aid_edit_btnCancel);
							 
							 btnCancel.setOnClickListener(new View.OnClickListener()
							 {
								public void onClick(View v) {
									// Cancel only posts a message; the dismiss happens in
									// handler_Dialog.
									hideSoftInputWindow(context,v);//Close Keyboard
									Message msg = new Message();
									msg.what  = DIALOG_ACTION_CANCEL;		
									handler_Dialog.sendMessage(msg);
								} 
							 }
							 );
							 
							 btnSave.setOnClickListener(new View.OnClickListener() {
								 
								public void onClick(View vDialog) {
									
									hideSoftInputWindow(context,vDialog);//Close Keyboard									
									String data = "";
									
									data = edtInputMsg.getText().toString();
									
									// Empty input shows a toast and leaves the dialog open; input
									// made only of spaces passes because the text is not trimmed.
									if(data.length() == 0)
									{
										showToast(context.getResources().getString(R.string.schedule_note_content_aid_msg_empty),Gravity.BOTTOM);
										return;
									}
									
									Message msg = new Message();
							        Bundle bu = new Bundle();
							        bu.putString(BUNDLE_DATA, data);
							        msg.setData(bu);        
									msg.what  = DIALOG_ACTION_SAVE;		
									handler_Dialog.sendMessage(msg);
									
									
								}
							 }
							 );
							 
							 alertdig.setContentView(root);
							 alertdig.setCanceledOnTouchOutside(false);
							 // The dialog can only be closed by its Save or Cancel button.
							 alertdig.setCancelable(false);
							 alertdig.show();
						
						}		 
			            break;	
					}
	            }

			};	
			
			//	Handler for Dialog 
		    private Handler handler_Dialog = new Handler() {
		  	  	@Override
		  	  	public void handleMessage(Message msg) {
		  	  		Bundle bu;
		
		  	  		// The keyboard is hidden for both actions before the dialog is dismissed.
		  	  		hideSoftInputWindow();	
			  		switch (msg.what) {
			        	case DIALOG_ACTION_SAVE:
			        		if(alertdig != null) alertdig.dismiss();
			        		bu = msg.getData();        		
			        		String data = bu.getString(BUNDLE_DATA);
			        		
							final ItemAid itemAid = new ItemAid();
	        				// Marking the entry as user-made makes getView show its select icon,
	        				// so it can later be deleted; it takes the current type so the
	        				// reload's type query returns it.
	        				itemAid.setAidFrom(ItemAid.eAidFrom.user.name());
		        			itemAid.setAidType(eNowAidType.name());
		        			itemAid.setAidDesc(data);
		        			itemAid.setAidSort(999999);
		        			
	        				AppUtility.baseDBHelper.insertAidText(itemAid);
	        				
	        				// Reloading rebuilds the adapter so the new row appears at once.
	        				reflashData("N");
	        				
	        				showToast(context.getResources().getString(R.string.schedule_note_content_aid_msg_save),Gravity.BOTTOM);
	        				
			        		
			        		break;
			        	case DIALOG_ACTION_CANCEL:
			        		if(alertdig != null) alertdig.dismiss();
				   		break;

			  		}
			  	    	
		  	  	}
			};
			
			public void goBack(){
				hideSoftInputWindow();//Close Keyboard
				
				Bundle bundle = new Bundle();
        		Intent intent = new Intent();        		        		        		
				bundle.putBoolean(BUNDLE_AID_FAVORITE_CHANGE, isFavoriteChange);
        		intent.putExtras(bundle);
				setResult(109, intent);        		
				
				finish();
			}
			
			@Override
			public void onPause() {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onPause", "onPause");				
		    	// getCurrentFocus is checked first because its window token is needed to hide the
		    	// keyboard.
		    	if(this.getCurrentFocus()!=null){
		    		InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		    		if(imm.isActive())imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
		    	}
		
		    	super.onPause();	
		    }
		      
		    @Override    
		    public void onResume(){
		    	TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onResume", "onResume");
		    	// Keeps the soft keyboard hidden when the screen comes back to the front.
		    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		    	super.onResume();
		    } 
			
				
				
				
				/**
				 * "Y" only clears the list; any other value also reloads lstAid for eNowAidType.
				 * The argument is compared with equals, so it must not be null.
				 */
				public void reflashData(String setEmtpy) {
				TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".reflashData-setEmtpy", setEmtpy);	
			     	 ListView mListViewList = (ListView) findViewById(R.id.schedule_note_aidlist_lvDataList);
			     	 	// The adapter is cleared first, so if the query returns null the list
			     	 	// stays empty and the empty view shows.
			     	 	mListViewList.setAdapter(null);
						if(setEmtpy.equals("Y"))
						{
							TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".reflashData-222", "222");
							return;
						}
						TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".reflashData-333", "333");
						
						
						lstAid = AppUtility.baseDBHelper.getAidList(eNowAidType);
		    	 	
				if (lstAid != null)
				{
					TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".reflashData-444", "444");	
				 	// A new adapter is built on every reload, which resets prePosition to -1.
				 	mListViewList.setAdapter(new MyAdapter(schedule_note_aidlist.this));   		
				}
				
		     	 
		    }		    
			
			
			public class MyAdapter extends BaseAdapter {
		        
		    	private LayoutInflater lifInflater;
		    	/**
		    	 * Index of the single row whose AppSelect is true, or -1 when none is. Example:
		    	 * with row 2 selected (prePosition 2), tapping row 5 clears row 2, selects row 5
		    	 * and sets prePosition to 5.
		    	 */
		    	private int prePosition = -1;
		  
		        public MyAdapter(Context context) {
		            lifInflater = LayoutInflater.from(context);
		        }
		 
		        @Override
		        public int getCount() {
		            // lstAid is not null here because reflashData only sets this adapter after a
		            // non-null query result.
		            return lstAid.size();
		        }
		 
		        @Override
		        public Object getItem(int position) {
		            return null;
		        }
		 
		        @Override
		        public long getItemId(int position) {
		            return 0;
		        }
		 
		        @Override
		        public View getView(final int intNowPos, View convertView, ViewGroup parent) {

		        	// Index 0 is the favorite icon and index 1 the normal one.
		        	final int[] favoriteId = {R.drawable.vocabulary_1, R.drawable.vocabulary};
		            final ViewHolder holder;
		            
		            // A new row view is inflated only when none can be recycled; its children are
		            // cached in a ViewHolder stored as the view's tag.
		            if (convertView == null) {
		                holder = new ViewHolder();
		                convertView = lifInflater.inflate(R.layout.schedule_note_aidlist_item, null);
		                holder.llMessage = (LinearLayout) convertView.findViewById(R.id.schedule_note_aidlist_item_llMessage);		                
		                holder.llListItem = (LinearLayout) convertView.findViewById(R.id.schedule_note_aidlist_item_llListItem);
		                holder.tvAidData = (TextView) convertView.findViewById(R.id.schedule_note_aidlist_item_tvAidData);		                		                
		                
		                holder.ivSelect = (ImageView) convertView.findViewById(R.id.schedule_note_aidlist_item_ivSelect);
		                holder.ivDelete = (ImageView) convertView.findViewById(R.id.schedule_note_aidlist_item_ivDelete);
		                holder.llFavorite = (LinearLayout) convertView.findViewById(R.id.schedule_note_aidlist_item_llFavorite);
		                holder.ivFavorite = (ImageView) convertView.findViewById(R.id.schedule_note_aidlist_item_ivFavorite);
		                
		                convertView.setTag(holder);
		            } else {
		                holder = (ViewHolder) convertView.getTag();
		            }
		        	                    
		        	holder.llMessage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1));
		        	                    
		        	holder.tvAidData.setText(lstAid.get(intNowPos).getAidDesc());
					// The row's aid ID is kept in the tag.
					holder.tvAidData.setTag(String.valueOf(lstAid.get(intNowPos).getAidID()));
					
					// Server entries get an invisible select icon that still takes up space and no
					// delete icon, so only user entries can be deleted here.
					if(lstAid.get(intNowPos).getAidFrom().equalsIgnoreCase(ItemAid.eAidFrom.server.name()))
					{
						holder.ivSelect.setSelected(false);
						holder.ivSelect.setVisibility(View.INVISIBLE);
						holder.ivDelete.setVisibility(View.GONE);
					}
					else
					{
						// Every state is reset on each call because a recycled convertView may
						// still show another row's selection.
						holder.ivSelect.setSelected(false);
						holder.ivSelect.setVisibility(View.VISIBLE);
						holder.ivDelete.setVisibility(View.GONE);
						
						if(lstAid.get(intNowPos).getAppSelect())
						{
							holder.ivSelect.setImageResource(R.drawable.deltle2pig);
							holder.ivSelect.setSelected(true);
							holder.ivDelete.setVisibility(View.VISIBLE);
						}
						else
						{
							holder.ivSelect.setImageResource(R.drawable.deltlepig);
							holder.ivSelect.setSelected(false);
							holder.ivDelete.setVisibility(View.GONE);
						}
						
						// The delete icon carries the aid ID in its tag so the click handler can
						// delete by ID without the position.
						holder.ivDelete.setTag(String.valueOf(lstAid.get(intNowPos).getAidID()));
					}
					
					// Only "Y", in any case, counts as favorite; null or any other value shows the
					// normal icon.
					if(lstAid.get(intNowPos).getAid_favorite() != null  && lstAid.get(intNowPos).getAid_favorite().equalsIgnoreCase("Y"))
					{
						holder.ivFavorite.setImageResource(favoriteId[0]);
					}
					else
					{
						holder.ivFavorite.setImageResource(favoriteId[1]);
					}

					
					holder.ivSelect.setOnClickListener(new View.OnClickListener() {										
						public void onClick(View vDialog) { 
							// The selected state set in getView tells whether this tap deselects
							// or selects the row.
							if(vDialog.isSelected())
							{								
								lstAid.get(intNowPos).setAppSelect(false);
								prePosition = -1;
							}
							else
							{	
								if(prePosition != -1)
								{
									lstAid.get(prePosition).setAppSelect(false);
								}
								
								lstAid.get(intNowPos).setAppSelect(true);
								prePosition = intNowPos;
							}									
							
							// Redrawing makes getView show the delete icon on the newly selected
							// row and hide it on the old one.
							notifyDataSetChanged();
					    }
					});

					
					holder.ivDelete.setOnClickListener(new View.OnClickListener() {										
						public void onClick(View vDialog) { 
							try
							{
								// A tag that does not parse as an integer, or a failing delete,
								// lands in the catch and shows the failure toast; the flag is set
								// only after a successful delete.
								AppUtility.baseDBHelper.deleteAidText(Integer.valueOf(vDialog.getTag().toString()));
								reflashData("N");
								isFavoriteChange = true;
								showToast(context.getResources().getString(R.string.schedule_note_content_aid_msg_del) ,Gravity.BOTTOM);
							}
							catch(Exception e)
							{
								showToast(context.getResources().getString(R.string.schedule_note_content_aid_msg_del_fail) ,Gravity.BOTTOM);
							}							
					    }
					});
					
					holder.llFavorite.setOnClickListener(new View.OnClickListener() 
					{										
						public void onClick(View vDialog) { 
							boolean isFavorite;
							isFavoriteChange = true;
								// Toggle rule: null or any value other than "Y" becomes "Y", and
								// "Y" becomes "N". Example: null to "Y", "Y" to "N", "N" to "Y".
								if(lstAid.get(intNowPos).getAid_favorite() == null)
								{
									isFavorite = true;
									lstAid.get(intNowPos).setAid_favorite("Y");
								}
								else if(lstAid.get(intNowPos).getAid_favorite().equalsIgnoreCase("Y"))
								{
									isFavorite = false;
									lstAid.get(intNowPos).setAid_favorite("N");
								}
								else
								{
									isFavorite = true;
									lstAid.get(intNowPos).setAid_favorite("Y");
								}								
								
								// The new state is saved by aid ID, then the rows are redrawn from
								// the updated in-memory item.
								AppUtility.baseDBHelper.setAidFavorite(String.valueOf(lstAid.get(intNowPos).getAidID()),isFavorite);
								notifyDataSetChanged();
								
					    }
					});		
								
				    return convertView;
		        }
		 
		    }

/**
 * Holds one row's child views so getView can skip findViewById on recycled rows.
 */
@SuppressWarnings("unused")
public final class ViewHolder {
   	
	public LinearLayout llMessage;
	public LinearLayout llListItem;
    public TextView tvAidData;
	public ImageView ivSelect;
    public ImageView ivDelete;

    public LinearLayout llFavorite;
    public ImageView ivFavorite;
    
}

			
			
}
