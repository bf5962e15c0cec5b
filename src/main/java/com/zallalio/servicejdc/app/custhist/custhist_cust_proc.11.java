package com.zallalio.servicejdc.app.custhist;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.InfoGetCompanyCustDetail2;
import com.zallalio.servicejdc.app.info.InfoGetPersonalCustDetail2;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemAppFile;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemListDataSubject;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item.ItemProj;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistCompanyCustData;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistContact;
import com.zallalio.servicejdc.app.info.item_custhist.ItemPersonalCustData;
import com.zallalio.servicejdc.app.info.item_dynaobj.ItemDynaObjItem;
import com.zallalio.servicejdc.app.info.item_dynaobj.ItemDynaObjValue;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.dynaobj.DynaObj;
import com.zallalio.servicejdc.app.widget.dynaobj.DynaObjAdapter;
import com.zallalio.servicejdc.swipemenulistview.SwipeMenuListView;
import app.dialog.LocationCallback2;
import swipemenu.SwipeMenu;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class custhist_cust_proc extends AppBaseActivity implements LocationCallback2 {

    private static final String logTag;
    private Intent intent;
    private AppMain appMain;
    private int selectedIndex = -1;

    private List pendingItems = new ArrayList();
    private List projectItems = new ArrayList();

    private enum emCustPage {
        company,
        contact,
        none
    }

    private emCustPage currentPage = emCustPage.none;
    private emEditType editType = emEditType.none;
    private JSONObject cacheJson = null;
    private String cachedValue = "";

    private ItemPersonalCustData mItemPersonalCustData;
    private InfoGetPersonalCustDetail2 mInfoGetPersonalCustDetail2;
    private ItemCusthistCompanyCustData mItemCusthistCompanyCustData;
    private InfoGetCompanyCustDetail2 mInfoGetCompanyCustDetail2;
    private List mlst_ItemCusthistContact;
    private List lstContactItemInfo;

    /**
     * Saves the screen state to the app cache so it can be rebuilt after the system releases the
     * activity. Each part is written under its own BUNDLE_CACHE_ key, and a part that is null or
     * fails to convert is left out.
     */
    private void saveCacheWhenSystemRelease ()
    {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "saveCacheWhenSystemRelease");
        String original = null;

        // When a page is open, its live values are saved into pageValues under that page's
        // ordinal, so they go out with the other pages. With no page open, they are kept apart as
        // the single BUNDLE_CACHE_VALUE entry.
        if (currentPage != emCustPage.none)
        {
            pageValues.put(currentPage.ordinal(), ItemDynaObjValue.convListToString(dynaObj.getValues()));
        }
        else
        {
            original = ItemDynaObjValue.convListToString(dynaObj.getValues());
        }

        //将列表值写入cache
        JSONObject oPageValue = new JSONObject();
        
        // Page keys are written as strings because JSON object keys are strings. For example,
        // ordinal 1 (contact) is stored as "1".
        if (pageValues != null)
        {
            Iterator it = pageValues.keySet().iterator();
            while(it.hasNext()) {
                Integer key = (Integer) it.next();
                try {
                    oPageValue.put(String.valueOf(key), pageValues.get(key));
                }
                catch (JSONException e)
                {
                    // A key that fails to convert drops the whole page-value object, so
                    // BUNDLE_CACHE_PAGE_VALUE is then left out of the cache entirely instead of
                    // being saved partially.
                    oPageValue = null;
                }
            }
        }

        //Image
        JSONObject oItemLoadImage = new JSONObject();
        if (dynaObj != null && dynaObj.getImageMap() != null)
        {
            Iterator it = dynaObj.getImageMap().keySet().iterator();
            while(it.hasNext()) {
                String strKey = (String) it.next();
                try {
                    oItemLoadImage.put(strKey, ItemFormAttach.convItemToString((ItemFormAttach)((ItemLoadImage) dynaObj.getImageMap().get(strKey)).getItemAtt()));
                }
                catch (JSONException e)
                {
                    // One failing image entry discards every image, and BUNDLE_CACHE_image is then
                    // skipped below.
                    oItemLoadImage = null;
                }
            }
        }

        //App File
        JSONObject oItemAppFile = new JSONObject();
        if (dynaObj != null && dynaObj.getFileMap() != null)
        {
            HashMap fileMap = dynaObj.getFileMap();
            Iterator it = fileMap.keySet().iterator();
            while(it.hasNext()) {
                String strKey = (String) it.next();
                try {
                    oItemAppFile.put(strKey, ItemAppFile.convItemToString((ItemAppFile) fileMap.get(strKey)));
                }
                catch (JSONException e)
                {
                    // One failing file entry discards every file, and BUNDLE_CACHE_file is then
                    // skipped below.
                    oItemAppFile = null;
                }
            }
        }

        List itemList = new ArrayList();

        if (mItemPersonalCustData != null)
        {
            itemList.add (appMain.createTransaction("BUNDLE_CACHE_mItemPersonalCustData", ItemPersonalCustData.convItemToString(mItemPersonalCustData)));
        }

        if (mInfoGetPersonalCustDetail2 != null)
        {
            itemList.add (appMain.createTransaction("BUNDLE_CACHE_mInfoGetPersonalCustDetail2", InfoGetPersonalCustDetail2.convItemToString(mInfoGetPersonalCustDetail2)));
        }

        if (mItemCusthistCompanyCustData != null)
        {
            itemList.add (appMain.createTransaction("BUNDLE_CACHE_mItemCusthistCompanyCustData", ItemCusthistCompanyCustData.convItemToString(mItemCusthistCompanyCustData)));
        }

        if (mInfoGetCompanyCustDetail2 != null)
        {
            itemList.add (appMain.createTransaction("BUNDLE_CACHE_mInfoGetCompanyCustDetail2", InfoGetCompanyCustDetail2.convItemToString(mInfoGetCompanyCustDetail2)));
        }

        if (mlst_ItemCusthistContact != null)
        {
            itemList.add(appMain.createTransaction("BUNDLE_CACHE_mlst_ItemCusthistContact", ItemCusthistContact.convListToString(mlst_ItemCusthistContact)));
        }

        if (lstContactItemInfo != null)
        {
            itemList.add(appMain.createTransaction("BUNDLE_CACHE_lstContactItemInfo", ItemDynaObjItem.convListToString(lstContactItemInfo)));
        }

        // Only the no-page case sets original, so this entry and the per-page entries are never
        // both filled from the live values in one save.
        if (!isEmptyString(original))
        {
            itemList.add(appMain.createTransaction("BUNDLE_CACHE_VALUE", original));
        }

        if (oPageValue != null)
        {
            itemList.add(appMain.createTransaction("BUNDLE_CACHE_PAGE_VALUE", oPageValue.toString()));
        }

        if (oItemLoadImage != null)
        {
            itemList.add(appMain.createTransaction("BUNDLE_CACHE_image", oItemLoadImage.toString()));
        }

        if (oItemAppFile != null)
        {
            itemList.add(appMain.createTransaction("BUNDLE_CACHE_file", oItemAppFile.toString()));
        }

        // All collected entries are stored together under this activity's tag and level.
        appMain.setCacheData (logTag, itemList, true, this.iActivityLevel);
    }

    private void setListener()
    {
        addImageView.setOnClickListener(clickListener);
        actionButton.setOnClickListener (clickListener);
        btnSave.setOnClickListener(clickListener);
        btnCancel.setOnClickListener (clickListener);

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                //goes here once clicked on the swipe menu item
                menu.getMenuItem(index).getTitle();

                ItemDynaObjValue value = dynaObj.getShownValue(position);
                // Only the first swipe action, and only on the contact page, changes data. Other
                // swipe actions are only traced.
                if (index == 0 && currentPage == emCustPage.contact)
                {
                    switch (editType.ordinal())
                    {
                        // These edit types delete the contact on the server. Deleting the last
                        // remaining contact asks for confirmation first. selectedIndex records
                        // which row the server call applies to.
                        case 6:
                        case 7:
                            //删除当前值
                            selectedIndex = position;
                            List mValues = dynaObj.getValues();
                            if (mValues != null && mValues.size() == 1)
                            {
                                showWarningDialog (AppApiUtility.AppAsyncTaskCode.tc_DeleteCompanyCustContactData, R.string.cust_msg_del_confirm_no_contact);
                            }
                            else
                            {
                                callServerAPI (AppApiUtility.AppAsyncTaskCode.tc_DeleteCompanyCustContactData, true);
                            }
                            break;
                        default:
                            // An empty result means the row was removed. The contact list is then
                            // trimmed at the same position so it stays index-aligned with the
                            // shown values.
                            String error = dynaObj.removeValueAt(position);
                            if (!isEmptyString(error)) {
                                showToast(error);
                            } else {
                                mlst_ItemCusthistContact.remove(position);
                                adapter.notifyDataSetChanged();
                            }
                    }
                }

                TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "Swipe item: " + value.getApp_show_value());

                // Returning false lets the swipe menu close after the click.
                return false;
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener(){

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Inputs are checked only once scrolling stops, not while the list is moving.
                if(scrollState == SCROLL_STATE_IDLE)
                {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, logTag, "SCROLL_STATE_IDLE");

                    //失去焦点后检查所有输入条件
                    dynaObj.checkInputFail(null);
                }
            }

            @Override
            public void onScroll(AbsListView view,
                                 int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private HashMap pageValues = new HashMap();
    private boolean dirty = false;

    /**
     * Rebuilds projectItems from scratch. A null list leaves it empty.
     */
    private void setProjectList(List list)
    {
        projectItems.clear();

        if (list != null)
        {
            for (int i = 0; i < list.size(); i++)
            {
                ItemListData mData = new ItemListData ();
                mData.setKey(((ItemProj) list.get(i)).getProj_sn());
                // The formatted subject is split on newlines, and each line becomes one subject
                // row. The -1 limit keeps trailing empty lines, so "A\nB\n" gives three rows.
                String strSubject = String.format(getResources().getString(R.string.schedule_jobadd_user_data_byProject), ((ItemProj) list.get(i)).getProj_id(), ((ItemProj) list.get(i)).getProj_name());

                if (!isEmptyString(strSubject)) {
                    String strItems[] = strSubject.split("\n", -1);

                    List<ItemListDataSubject> lstItems = new ArrayList<ItemListDataSubject> ();

                    for (int j = 0; j < strItems.length; j++) {

                        ItemListDataSubject mItemListDataSubject = new ItemListDataSubject();
                        mItemListDataSubject.setSubject(strItems[j]);
                        // -1 leaves the image, text colour and text size at the row defaults.
                        mItemListDataSubject.setImageID(-1);
                        mItemListDataSubject.setIsBold(false);
                        mItemListDataSubject.setTextColor(-1);
                        mItemListDataSubject.setTextSize(-1);
                        lstItems.add(mItemListDataSubject);
                    }

                    mData.setSubjectList(lstItems);
                }

                mData.setSubject(strSubject);
                mData.setShowData(((ItemProj) list.get(i)).getProj_name());
                mData.setIsSelect(false);

                projectItems.add(mData);
            }
        }
    }

	private boolean applyWaterMark = false;
	private InfoItemAppWaterMarkData waterMarkData;

	private DynaObj dynaObj;
	private DynaObjAdapter adapter;
	private SwipeMenuListView listView;
	private ImageView addImageView;
    private Button actionButton, btnSave, btnCancel;

}
