/*
 * Captures a photo from the camera or picks one from the gallery, runs ML Kit text recognition on
 * it, sends the recognized text to the server through AppAsyncCall.runAskChatgpt, and shows the
 * returned fields as a selectable list. On confirm, if the selected road address has not yet been
 * turned into a location, it first runs a location lookup, then saves the source text, list and
 * map item to the app cache and returns them to the caller. Photo decoding and the server call run
 * on worker threads and hand results back through runOnUiThread or apiHandler. A "-2" status marks
 * the job in pendingJobs and starts a re-login, and the 10002 message, which carries an
 * InfoLoginApp result, reruns any marked jobs. State survives a system release through the
 * app-level cache that onSaveInstanceState writes and onCreate reads back.
 */
package com.zallalio.servicejdc.app.custhist;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoAskChatgpt;
import com.zallalio.servicejdc.app.info.InfoGetLocation;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.item.ItemAppCacheData;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemMap;
import com.zallalio.servicejdc.app.info.item_custhist.ItemChatgpt;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncCall;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsDependence;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsProvider;
import com.zallalio.servicejdc.app.utilities.FileUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import com.zallalio.servicejdc.app.widget.pick.PickMediaPickerCore;

import app.filecopy.ScopedMediaProvider;
import app.textrecognition.RecognizedText;
import app.textrecognition.TextRecognizerFactory;
import com.zallalio.servicejdc.app.widget.pick.MediaPickCallback;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class custhist_cust_chatgpt extends AppBaseActivity {

    /**
     * Used both as the log tag and as the owner key for every app cache read, write and removal in
     * this activity.
     */
    public static final String TAG = "custhist_cust_chatgpt";

    /**
     * Target folder for camera photos on devices below Android Q; from Q on, doTakePhoto asks
     * ScopedMediaProvider for a content Uri instead.
     */
    private static String cameraDir = Environment.getExternalStorageDirectory() + "/"
            + Environment.DIRECTORY_DCIM + "/Camera/";

    private Context activityContext;
    private AppMain app;
    private AppAsyncTask asyncTask;
    private AlertDialogHelper dialogHelper;
    /**
     * Keys are NowApiJobStatus names, and each value equals its key. A key being present means
     * that job must be rerun once a re-login succeeds.
     */
    private HashMap pendingJobs;
    /**
     * Starts as an empty ItemChatgpt. runApiCallOnline replaces it on the API thread after a "0"
     * reply, and fillListData then reads it on the UI thread.
     */
    private ItemChatgpt chatgptItem;
    private ImageView scanImageView;
    private ListView listView;
    private Button sureButton;
    private Button cancelButton;
    private TextView sourceTextView;
    /**
     * Rows shown by the adapter, one per ItemChatgpt.JsonKey. Cache restores in loadGptDataCache
     * and getCacheData may replace the whole list object.
     */
    private List listData;
    /**
     * Defaults to "P" in onCreate, may be overridden by the BUNDLE_CUST_TYPE extra, and is only
     * passed on to the adapter.
     */
    private String custType;
    /**
     * Text recognized from the last photo; runApiCallOnline sends it as the query.
     */
    private String sourceData;
    /**
     * Two slots: [0] holds the road address already resolved or loaded from the result, and [1]
     * holds the address waiting for a location lookup. An empty string means none, and onCreate
     * starts both as "".
     */
    private String[] addresses;
    /**
     * True only while restoring after a system release; it stops initData from refilling the list
     * and stops runGetPhotoItem from clearing photoPath.
     */
    private boolean isSysRecovery;
    private boolean isClicking;
    private Thread apiThread;
    private AppAsyncCall apiCall;
    private Bundle intentExtras;
    /**
     * Location result for the chosen address; it stays null until a lookup succeeds or a cache
     * restore parses one.
     */
    private ItemMap mapItem;
    private Intent intent;
    private AppAsyncTask.GetLocationTask locationTask;
    private CustHistChatgptAdapter listAdapter;
    /**
     * put overwrites an existing key, so marking the same job twice still leaves one entry.
     */
    private void markJobPending(NowApiJobStatus nowJobStatus) {
        this.pendingJobs.put(nowJobStatus.name(), nowJobStatus.name());
    }
    private void clearJobPending(NowApiJobStatus nowJobStatus) {
        this.pendingJobs.remove(nowJobStatus.name());
    }
    /**
     * Names of these constants are the keys stored in pendingJobs.
     */
    public enum NowApiJobStatus {
        get_Location,
        askChatgpt,
        none
    }
    /**
     * Created with the no-argument Handler constructor while the activity is being built, so it
     * handles messages on the main thread. msg.what picks the case: 10002 is a re-login result and
     * 10053 a location lookup result.
     */
    private Handler apiHandler = new Handler() {
        public void handleMessage(Message msg) {
            String strMsg;
            boolean isError;
            int nRequestCode = msg.what;
            Bundle argBundle = msg.getData();
            String strAction;
            InfoLoginApp resultInfo;
            strAction = "";
            switch (nRequestCode) {
                case 10002:
                    isError = argBundle.getBoolean("AsyncStatus");
                    boolean isNoNetWork = argBundle.getBoolean("AsyncNoNetwork");
                    strAction = argBundle.getString("AsyncErrMsg");
                    // strMsg starts as the transport error text; on a "0" login it is left
                    // unchanged, so an empty error text means the login fully succeeded.
                    strMsg = strAction;
                    String strAsyncData = argBundle.getString("AsyncData");
                    boolean blnIsOtherLogin = false;
                    // "AsyncStatus" true means the call completed and returned data to parse.
                    // False shows the error, so no pending job is rerun.
                    if (isError) {
                        resultInfo = InfoLoginApp.convStringToItem(strAsyncData);
                        if (resultInfo != null) {
                            // Status "0": store the login parameters and the attach-file flag and
                            // mark the user as logged in.
                            if (resultInfo.getStatus().equalsIgnoreCase("0")) {
                                setLogin_SuccParam(resultInfo);
                                setCanAttachFileFlag(resultInfo.getCan_attach_file());
                                setIsLoginSucc(true);
                            } else if (resultInfo.getStatus().equalsIgnoreCase("-2")) {
                                blnIsOtherLogin = true;
                                strMsg = isEmptyString(resultInfo.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : resultInfo.getMsg();
                            } else {
                                strMsg = isEmptyString(resultInfo.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : resultInfo.getMsg();
                            }
                        } else {
                            // The reply could not be parsed, so the transport error text is used,
                            // falling back to the default login error when it is empty.
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + strAction);
                            if (strAction.equalsIgnoreCase("")) {
                                strAction = getResources().getString(R.string.err_LOGIN_default);
                            }
                            strMsg = strAction;
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "blnIsOtherLogin=" + blnIsOtherLogin);
                        // A non-empty message sends the user to the login screen. An empty one
                        // means success and reruns the marked jobs, for example status "0" with
                        // empty AsyncErrMsg reruns askChatgpt with force true and a lookup of
                        // addresses[1].
                        if (!isEmptyString(strMsg)) {
                            startLogin(custhist_cust_chatgpt.this, strMsg, blnIsOtherLogin, strAsyncData);
                        } else {
                            setIsRunReLogin(false);
                            // Both jobs can be pending at once and each is checked on its own;
                            // callServerAPI marks askChatgpt again through runApiCallOnline.
                            if (isJobPending(NowApiJobStatus.askChatgpt)) {
                                callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_AskChatgpt, true);
                            }
                            if (isJobPending(NowApiJobStatus.get_Location)) {
                                getLocationData(addresses[1]);
                            }
                        }
                    } else {
                        // AsyncStatus false means the call itself failed: stop re-login, close the
                        // loading view and show the error, or the default login error if it is
                        // empty.
                        setIsRunReLogin(false);
                        closeLoading();
                        dialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), isEmptyString(strMsg) ? getResources().getString(R.string.err_LOGIN_default) : strMsg, false, AlertDialogHelper.MessageType.alert);
                    }
                    break;
                case 10053:
                    isError = argBundle.getBoolean("AsyncStatus");
                    strMsg = "";
                    boolean isNetWork = argBundle.getBoolean("AsyncNoNetwork");
                    strAction = argBundle.getString("AsyncErrMsg");
                    strAsyncData = argBundle.getString("AsyncData");
                    // Cleared first so that only a "-2" reply below can mark it again, which is
                    // what stops the finish step at the end of this case.
                    clearJobPending(NowApiJobStatus.get_Location);
                    if (isError) {
                        InfoGetLocation getLocationBase = InfoGetLocation.convStringToItem(strAsyncData);
                        if (getLocationBase != null) {
                            // Status "0": the looked-up address becomes the map title, with the
                            // returned latitude and longitude.
                            if (getLocationBase.getStatus().equalsIgnoreCase("0")) {
                                mapItem = new ItemMap();
                                mapItem.setTitle(addresses[1]);
                                mapItem.setLat(getLocationBase.getJob_location_lat());
                                mapItem.setLng(getLocationBase.getJob_location_long());
                            } else if (getLocationBase.getStatus().equalsIgnoreCase("-2")) {
                                // Mark the lookup again and re-login; after a successful login,
                                // the 10002 case calls getLocationData(addresses[1]) again.
                                markJobPending(NowApiJobStatus.get_Location);
                                reLoginBack(activityContext, apiHandler);
                            }
                            else {
                                // Any other status takes the server message, or the default
                                // location error when the message is empty.
                                if (getLocationBase.getMsg().equalsIgnoreCase("")) {
                                    strMsg = getResources().getString(R.string.err_GetLocation_msg);
                                } else {
                                    strMsg = getLocationBase.getMsg();
                                }
                            }
                        } else {
                            strMsg = getResources().getString(R.string.err_GetLocation_msg);
                        }
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + strAction);
                        if (isEmptyString(strAction))
                            strMsg = getResources().getString(R.string.err_GetLocation_msg);
                    }
                    // Unless a re-login is pending, [1] moves to [0] and [1] is cleared, for
                    // example ["", "12 Main St"] becomes ["12 Main St", ""]. Then the cache is
                    // saved and the screen returns its result. This also runs after a failed
                    // lookup, with mapItem keeping its earlier value.
                    if (!isJobPending(NowApiJobStatus.get_Location)) {
                        addresses[0] = addresses[1];
                        addresses[1] = "";
                        saveGptDataCache();
                        goBack(true);
                    }
                    break;
            }
        }
    };
    /**
     * Receives the chooser built in showPhotoPicker: 2001 carries the chosen row as a string in
     * "data", and 2004 only dismisses the dialog.
     */
    private Handler pickHandler = new Handler() {
        public void handleMessage(Message msg) {
            hideSoftInputWindow();
            int nRequestCode = msg.what;
            Bundle argBundle = msg.getData();
            switch (nRequestCode) {
                case 2001:
                    if (pickDialog != null) {
                        pickDialog.dismiss();
                    }
                    ItemListData lvItem = ItemListData.convStringToItem(argBundle.getString("data"));
                    // Key "0" is the camera row and key "1" the gallery row, matching the JSON
                    // built in showPhotoPicker.
                    if (isStringEqualsIgnoreCase(lvItem.getKey(), "0")) {
                        // The camera path needs mounted external storage; otherwise a message is
                        // shown and no photo is taken.
                        if (Environment.getExternalStorageState().equals(
                                android.os.Environment.MEDIA_MOUNTED)) {
                            doTakePhoto();
                        } else {
                            showOther(activityContext.getResources().getString(
                                    R.string.schedule_note_photo_msgtitle),
                                    activityContext.getResources().getString(
                                            R.string.schedule_note_photo_err_without_sd));
                        }
                    }
                    else if (lvItem.getKey().equalsIgnoreCase("1")) {
                        doPickPhotoFromGallery();
                    }
                    break;
                case 2004:
                    if (pickDialog != null) {
                        pickDialog.dismiss();
                    }
                    break;
            }
        }
    };
    private Thread photoThread;
    private int photoRequestCode;
    private String photoError;
    /**
     * Stays SINGLE; runGetPhotoItem only handles picked Uris when it is SINGLE.
     */
    private PickMediaPickerCore.PickMode pickMode = PickMediaPickerCore.PickMode.SINGLE;
    private Dialog pickDialog;
    /**
     * Camera output location, an absolute file path below Q or a content Uri string from Q on, or
     * the first picked gallery Uri. runGetPhotoItem resets it to null after use unless the
     * activity is recovering.
     */
    private String photoPath = null;
    /**
     * Rebuilds listData from tItem, one row per JsonKey in enum order, with every row selected. A
     * null tItem leaves the list cleared and the adapter is not notified.
     */
    private void fillListData(ItemChatgpt tItem) {

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "convertListData.mGptList="+ItemChatgpt.convItemToString(tItem));
        listData.clear();
        if (tItem != null) {
            for (ItemChatgpt.JsonKey mJsonKey : ItemChatgpt.JsonKey.values()) {
                ItemListData data = new ItemListData();
                data.setKey(mJsonKey.name());
                switch (mJsonKey) {
                    case company_name:
                        data.setSubject(getResources().getString(R.string.cust_company_field_name));
                        data.setShowData(tItem.getCompany_name());
                        break;
                    case name:
                        data.setSubject(getResources().getString(R.string.title_cust_name));
                        data.setShowData(tItem.getName());
                        break;
                    case mobile_phone:
                        data.setSubject(getResources().getString(R.string.cust_personal_field_mobile_phone));
                        data.setShowData(tItem.getMobile_phone());
                        break;
                    case tel:
                        data.setSubject(getResources().getString(R.string.cust_personal_field_phones));
                        data.setShowData(tItem.getTel());
                        break;
                    case fax:
                        data.setSubject(getResources().getString(R.string.cust_company_field_fax));
                        data.setShowData(tItem.getFax());
                        break;
                    case taxid:
                        data.setSubject(getResources().getString(R.string.cust_company_field_taxid));
                        data.setShowData(tItem.getTaxid());
                        break;
                    case address_road:
                        // Records the returned road address as the resolved baseline, so
                        // showEixtConfirmMessage skips the lookup when the user keeps it
                        // unchanged.
                        addresses[0] = tItem.getAddress_road();
                        data.setSubject(getResources().getString(R.string.cust_field_address_road));
                        data.setShowData(tItem.getAddress_road());
                        break;
                    case Email:
                        data.setSubject(getResources().getString(R.string.cust_gpt_field_email));
                        data.setShowData(tItem.getEmail());
                        break;
                    // A key with no case here still gets a row, with the must-star subject and
                    // empty data.
                    default:
                        data.setSubject(getResources().getString(R.string.flag_must_star));
                        data.setShowData("");
                        break;
                }
                data.setIsSelect(true);
                listData.add(data);
            }
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "convertListData.lst_data.size="+listData.size());
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
    protected void doPickPhotoFromGallery() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doPickPhotoFromGallery", "Start");
        launchGallery();
    }
    /**
     * Clicks that fail isClickOverCheckTime with the current time are dropped before any view is
     * handled.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent activityIntent = new Intent();
            Bundle activityBundle = new Bundle();
            if (!isClickOverCheckTime(new Date().getTime())) {
                return;
            }
            switch (v.getId()) {
                case R.id.include_head_bar_rlLeft:
                    goBack(false);
                    break;
                case R.id.custhist_cust_chatgpt_ivScan:
                    // Passing false always shows the camera or gallery chooser rather than opening
                    // the camera directly.
                    showPhotoPicker(false);
                    break;
                case R.id.custhist_cust_chatgpt_btnSure:
                    showEixtConfirmMessage();
                    break;
                case R.id.custhist_cust_chatgpt_btnCancel:
                    goBack(false);
                    break;
                default:
                    break;
            }
            isClicking = false;
        }
    };
    /**
     * blnIsForce true opens the camera straight away; false shows a two-row chooser whose rows are
     * built as a JSON string, key "0" for camera and key "1" for gallery.
     */
    private void showPhotoPicker(boolean blnIsForce) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doPickPhotoAction", "Start");
        if (blnIsForce) {
            doTakePhoto();
        } else {
            String strTitle = getResources().getString(R.string.cust_chatgpt_scan);
            String strItem = "[{'key':'0','subject':'"+getResources().getString(R.string.schedule_note_photo_action_camera)+"','is_select':false}," +
                    "{'key':'1','subject':'"+getResources().getString(R.string.schedule_note_photo_action_photo)+"','is_select':false}]";
            List lst_data = ItemListData.convStringToList(strItem);
            // Only one chooser is built while one is already on screen.
            if (pickDialog == null || !pickDialog.isShowing()) {
                pickDialog = new DialogFactory().createListDialogGravity(activityContext, strTitle, lst_data, pickHandler, false, true, Gravity.CENTER);
                pickDialog.show();
            }
        }
    }
    /**
     * Collects missing permissions first; if any are missing it requests them with code 3023, and
     * onRequestPermissionsResult calls back into this method once nothing is denied. With all
     * permissions granted it picks an output location and launches the camera.
     */
    protected void doTakePhoto() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doTakePhoto", "Start");
        if (Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            try {
                List<String> missing = new ArrayList<>();
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    missing.add(Manifest.permission.CAMERA);
                }
                // Storage write permission is only requested up to Android P, since from Q on the
                // photo goes to a content Uri from ScopedMediaProvider.
                if (Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.P
                        && ContextCompat.checkSelfPermission(
                        this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    missing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                if (!missing.isEmpty()) {
                    ActivityCompat.requestPermissions(this,
                            missing.toArray(new String[missing.size()]),
                            3023);
                } else {
                    // From Q on photoPath holds a content Uri string; below Q it holds a file
                    // path. runGetPhotoItem tells them apart with isNonNullContentUri.
                    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                        photoPath = new ScopedMediaProvider(this).getOrCreateMediaUri(
                                MediaUtilsProvider.CAMERA_DIR_PATH, getPhotoFileName(), true).toString();
                    } else {
                        File pDir = FileUtility.getAlbumDir(cameraDir);

                        if (pDir == null) {
                            // A missing album folder becomes an IOException, which the catch below
                            // turns into the camera-fail toast.
                            throw new IOException(cameraDir + " Path fail!");
                        }
                        File imgFile = new File(pDir, getPhotoFileName());
                        photoPath = imgFile.getAbsolutePath();
                    }
                    launchCamera(photoPath);
                }

            } catch (ActivityNotFoundException anfe) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doTakePhoto.ActivityNotFoundException", anfe.toString());
                showToast(getResources().getString(R.string.schedule_note_photo_err_camera_fail), 80);
            } catch (IOException ex) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doTakePhoto.ActivityNotFoundException", ex.toString());
                showToast(getResources().getString(R.string.schedule_note_photo_err_camera_fail), 80);
            }
        } else {
            showOther(activityContext.getResources().getString(
                    R.string.schedule_note_photo_msgtitle),
                    activityContext.getResources().getString(
                            R.string.schedule_note_photo_err_without_sd));
        }
    }
    /**
     * Names the file from the current local time at second resolution, as
     * year-month-day_hour-minute-second.jpg, so two photos in the same second get the same name.
     */
    private String getPhotoFileName() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".getPhotoFileName", "Start");
        String filename = "";
        Date dt = new Date(System.currentTimeMillis());
        SimpleDateFormat fd = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        filename += fd.format(dt) + ".jpg";
        return filename;
    }
    /**
     * Writes the source text, list and map item under the same three keys that getCacheData reads
     * back. It uses the release cache, unlike saveGptDataCache, which writes the ChatGPT cache
     * type.
     */
    private void saveCacheWhenSystemRelease() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "saveCacheWhenSystemRelease");
        List<ItemAppTransation> lstTransations = new ArrayList<ItemAppTransation>();
        lstTransations.add(app.createTransaction("BUNDLE_CACHE_SOURCE", sourceData));
        lstTransations.add(app.createTransaction("BUNDLE_CACHE_GPT", ItemListData.convListToString(listData)));
        lstTransations.add(app.createTransaction("BUNDLE_MAP", ItemMap.convItemToString(mapItem)));
        app.setCacheDataOnRelease(TAG, lstTransations, true, iActivityLevel);
    }
    private boolean isJobPending(NowApiJobStatus nowJobStatus) {
        return this.pendingJobs.containsKey(nowJobStatus.name()) ? true : false;
    }
    /**
     * Only reads the customer type; a missing extra keeps the "P" set in onCreate.
     */
    private void initItem() {

        if (intentExtras != null) {
            if (intentExtras.containsKey("BUNDLE_CUST_TYPE")) {
                custType = intentExtras.getString("BUNDLE_CUST_TYPE");
            }
        }
    }
    /**
     * On a normal start it fills rows from chatgptItem and then overlays the confirmed cache, so
     * cached rows and source replace the fresh ones. On recovery it keeps what getCacheData
     * restored. It always shows the source, rebuilds the adapter and clears the release cache,
     * which also resets isSysRecovery.
     */
    private void initData() {
        if(!isSysRecovery) {
            fillListData(chatgptItem);
            loadGptDataCache();
        }
        if (isEmptyString(sourceData)){
            sourceTextView.setText("");
        } else {
            sourceTextView.setText(sourceData);
        }
        showData();
        // Runs on every start and after a login reload, so a release cache is only ever used once.
        clearSystemReleaseCache();
    }
    /**
     * Reads the ChatGPT cache type that saveGptDataCache writes when the user confirms, so the
     * last accepted result reappears when this screen opens again.
     */
    private void loadGptDataCache() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getGptDataCache");
        List<ItemAppTransation> tempData = new ArrayList<ItemAppTransation>();
        tempData = app.getCacheData(TAG, ItemAppCacheData.TypeForCDData.ChatGPT, iActivityLevel);
        for (ItemAppTransation item : tempData) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "item.getTid() = " + item.getTid());
            if (item.getTid().equalsIgnoreCase("BUNDLE_CACHE_GPT")) {
                listData = ItemListData.convStringToList(item.getTdata());
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lst_data is null= " + (listData == null));
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_CACHE_SOURCE")) {
                sourceData = item.getTdata();
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_MAP")) {
                mapItem = ItemMap.convStringToItem(item.getTdata());
                if(mapItem != null) {
                    // The road address is restored from the map title, so confirming the same
                    // address again needs no new lookup.
                    addresses[0] = mapItem.getTitle();
                }
            }
        }
    }
    /**
     * Called just before a confirmed return, from the dialog when no lookup is needed or from the
     * 10053 case once the lookup is done.
     */
    private void saveGptDataCache() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "saveGptDataCache");
        List<ItemAppTransation> lstTransations = new ArrayList<ItemAppTransation>();
        lstTransations.add(app.createTransaction("BUNDLE_CACHE_SOURCE", sourceData));
        lstTransations.add(app.createTransaction("BUNDLE_CACHE_GPT", ItemListData.convListToString(listData)));
        lstTransations.add(app.createTransaction("BUNDLE_MAP", ItemMap.convItemToString(mapItem)));
        app.setCacheData(TAG, lstTransations, ItemAppCacheData.TypeForCDData.ChatGPT, iActivityLevel, false);
    }
    private void clearSystemReleaseCache() {
        isSysRecovery = false;
        app.removeCacheDataByType(TAG, true, iActivityLevel);
    }
    /**
     * With isConfirm true, it returns the selected rows and the map item as strings under
     * BUNDLE_DATA and BUNDLE_MAP with result code ACT_GPT_DATA_SYNC. With false it finishes
     * without setting a result. It relies on listAdapter, which showData creates.
     */
    public void goBack(boolean isConfirm) {
        hideSoftInputWindow();
        if(isConfirm) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "goBack.sReturnData = " + ItemMap.convItemToString(mapItem));
            Bundle result = new Bundle();
            Intent mIntent = new Intent();
            result.putString("BUNDLE_DATA", ItemListData.convListToString(listAdapter.getSelectedItems()));
            result.putString("BUNDLE_MAP", ItemMap.convItemToString(mapItem));
            mIntent.putExtras(result);
            setResult(AppConfig.ACT_GPT_DATA_SYNC, mIntent);
        }
        finish();
    }
    @Override
    protected boolean handleBackPressed() {
        // Back acts like the cancel button, finishing without a result.
        goBack(false);
        return(true);
    }

    /**
     * Switches on resultCode first. RESULT_OK with REQUEST_CAMERA or 3021 starts runGetPhotoItem,
     * which treats every code other than REQUEST_CAMERA as a picker result. ACT_LOGIN_SUCC either
     * leaves for a user change or reloads the screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, this.TAG+".onActivityResult.requestCode", String.valueOf(requestCode));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, this.TAG+".onActivityResult.resultCode", String.valueOf(resultCode));
        switch (resultCode) {
            case RESULT_OK:
                TraceUtility.traceData(TraceUtility.TraceType.verbose, this.TAG, "onActivityResult.requestCode=" + Integer.toString(requestCode));
                switch (requestCode) {
                    case 3021:
                    case REQUEST_CAMERA:
                        runGetPhotoItem(requestCode, data);
                        break;
                    default:
                        break;
                }
                break;
            case AppConfig.ACT_LOGIN_SUCC:
                boolean isUserChange = false;
                if(data != null) {
                    if (data.hasExtra("BUNDLE_IS_USER_CHANGE")) {
                        isUserChange = data.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
                    }
                }
                // After a user change the screen leaves through the base goBack with code 996 and
                // the flag; otherwise initData refills from chatgptItem and rebuilds the adapter.
                if(isUserChange) {
                    Intent mIntent = new Intent();
                    Bundle result = new Bundle();
                    result.putBoolean("BUNDLE_IS_USER_CHANGE", isUserChange);
                    mIntent.putExtras(result);
                    goBack(getNowContext(), mIntent, sNowNodeCode, 996);
                } else {
                    initData();
                }
                break;
            default:
                break;
        }
        // super runs after local handling for every result, including ones ignored here.
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * The order matters: fields and handlers first, then the saved-state cache so isSysRecovery is
     * known, then the extras, then views before listeners and initData, since initData writes to
     * sourceTextView and listView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custhist_cust_chatgpt);

        app = ((AppMain)getApplicationContext());
        activityContext = this;
        pendingJobs = new HashMap();
        chatgptItem = new ItemChatgpt();
        custType = "P";
        isSysRecovery = false;
        isClicking = false;
        listData = new ArrayList();
        // Both address slots start as "" so that the comparisons and isEmptyString checks never
        // see null.
        addresses = new String[2]; addresses[0] = ""; addresses[1] = "";
        intent = getIntent();
        intentExtras = getIntent().getExtras();
        asyncTask = new AppAsyncTask(this, apiHandler);
        dialogHelper = new AlertDialogHelper(this);
        apiCall = new AppAsyncCall(this, apiHandler);
        initHeadBar(clickListener, R.string.cust_chatgpt_title, true, false);

        // A non-null bundle means the activity is being recreated, and getCacheData restores state
        // from the release cache.
        if (savedInstanceState!=null) {
            getCacheData(savedInstanceState);
        }

        initItem();
        setView();
        setListener();
        initData();

    }
    @Override
    public void onDestroy() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onDestroy", "onDestroy");
        // The API thread is interrupted and its reference dropped; the photo thread is only
        // interrupted.
        if (apiThread != null && apiThread.isAlive()) {
            apiThread.interrupt();
            apiThread = null;
        }
        if (photoThread != null && photoThread.isAlive()) {
            photoThread.interrupt();
        }
        asyncTask.setRelease();
        super.onDestroy();
    }
    @Override
    public void onPause() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onPause", "onPause");
        super.onPause();
    }
    @Override
    public void onResume() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onResume", "onResume");
        super.onResume();
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onSaveInstanceState", "onSaveInstanceState");
        // The cache is written before the flag so that onCreate finds both BUNDLE_IsSysDestroy and
        // the three cached entries.
        saveCacheWhenSystemRelease();
        outState.putBoolean("BUNDLE_IsSysDestroy", true);
        super.onSaveInstanceState(outState);
    }
    /**
     * Code 3023 is the camera request from doTakePhoto, 7000 is a storage-only request, and other
     * codes go to super. strDenied and blnNoRationale are defaults that each branch replaces or
     * keeps.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        String strDenied = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        boolean blnNoRationale = true;
        if (requestCode != 3023) {
            if (requestCode != 7000) {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
            }
            String strDeniedStorage = "";
            boolean blnStorageNoRationale = false;
            if (permissions != null && grantResults != null) {
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    int grantResult = grantResults[i];
                    if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            && grantResult != PackageManager.PERMISSION_GRANTED) {
                        // Denied names are joined with AppConfig.strDOT, for example two denials
                        // give "first" + strDOT + "second".
                        strDeniedStorage = strDeniedStorage + (strDeniedStorage.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + permissions[i];
                    }
                    // The flag becomes true if any permission in the result, granted or not, no
                    // longer shows a rationale.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        blnStorageNoRationale = true;
                    }
                }
            }
            // an empty result is handled as a denied storage permission
            if (permissions == null || permissions.length != 0) {
                // With a non-empty result the loop's values are used; for example, a granted
                // storage permission leaves strDenied "" and the method returns without a dialog.
                strDenied = strDeniedStorage;
                blnNoRationale = blnStorageNoRationale;
            }
            if (strDenied.equalsIgnoreCase("")) {
                return;
            }
            dialogHelper.showPermissionDialog(getResources().getString(R.string.permission_msg_action_SavePhoto), strDenied, false, blnNoRationale);
            return;
        }
        // The camera branch collects denied CAMERA and WRITE_EXTERNAL_STORAGE entries the same
        // way.
        String strDeniedCamera = "";
        boolean blnCameraNoRationale = false;
        if (permissions != null && grantResults != null) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];
                if (permission.equals(Manifest.permission.CAMERA)) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        strDeniedCamera = strDeniedCamera + (strDeniedCamera.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + permissions[i];
                    }
                } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        && grantResult != PackageManager.PERMISSION_GRANTED) {
                    strDeniedCamera = strDeniedCamera + (strDeniedCamera.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + permissions[i];
                }
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    blnCameraNoRationale = true;
                }
            }
        }
        if (permissions != null && permissions.length == 0) {
            // an empty result is handled as all requested permissions denied
            strDeniedCamera = Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.P
                    ? Manifest.permission.CAMERA + AppConfig.strDOT + Manifest.permission.WRITE_EXTERNAL_STORAGE
                    : Manifest.permission.CAMERA;
        } else {
            // An empty result keeps the default blnNoRationale of true; otherwise the loop's value
            // is used.
            blnNoRationale = blnCameraNoRationale;
        }
        // Nothing denied means the request succeeded, so doTakePhoto runs again and now reaches
        // the camera launch; for example, CAMERA granted on Q gives "" here.
        if (strDeniedCamera.equalsIgnoreCase("")) {
            doTakePhoto();
            return;
        }
        dialogHelper.showPermissionDialog(getResources().getString(R.string.permission_msg_action_Camera), strDeniedCamera, false, blnNoRationale);
    }
    /**
     * Reads the release cache that saveCacheWhenSystemRelease wrote, under the same keys as
     * loadGptDataCache, but it does not restore addresses[0] from the map title.
     */
    private void getCacheData(Bundle savedInstanceState) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getCacheData");
        if (savedInstanceState.containsKey("BUNDLE_IsSysDestroy")) {
            isSysRecovery = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_IsSysDestroy = " + isSysRecovery);
        }
        List<ItemAppTransation> tempData = new ArrayList<ItemAppTransation>();
        tempData = app.getCacheDataByType(TAG, true, iActivityLevel);
        for (ItemAppTransation item : tempData) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "item.getTid() = " + item.getTid());
            if (item.getTid().equalsIgnoreCase("BUNDLE_CACHE_GPT")) {
                listData = ItemListData.convStringToList(item.getTdata());
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "lst_data is null= " + (listData == null));
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_CACHE_SOURCE")) {
                sourceData = item.getTdata();
            } else if (item.getTid().equalsIgnoreCase("BUNDLE_MAP")) {
                mapItem = ItemMap.convStringToItem(item.getTdata());
            }
        }
    }
    /**
     * Hides the header's left icon and shows "Cancel" text in its place; ivHeadLeft and tvLeft
     * come from the base activity.
     */
    private void setView() {

        sourceTextView = (TextView) findViewById(R.id.custhist_cust_chatgpt_tvSourceData);
        scanImageView = (ImageView) findViewById(R.id.custhist_cust_chatgpt_ivScan);
        listView = (ListView) findViewById(R.id.custhist_cust_chatgpt_lvListData);
        sureButton = (Button) findViewById(R.id.custhist_cust_chatgpt_btnSure);
        cancelButton = (Button) findViewById(R.id.custhist_cust_chatgpt_btnCancel);

        ivHeadLeft.setVisibility(View.INVISIBLE);
        tvLeft.setVisibility(View.VISIBLE);
        tvLeft.setText(R.string.btnCancel);
    }
    private void setListener() {

        scanImageView.setOnClickListener(clickListener);
        sureButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
    }
    /**
     * Builds a new adapter over the current listData each call, so a list object replaced by a
     * cache restore is picked up here.
     */
    public void showData() {

        listAdapter = new CustHistChatgptAdapter(activityContext, listData, custType);
        listView.setAdapter(listAdapter);
    }

    /**
     * Recognition is asynchronous. Task listeners added without an executor run on the main
     * thread, which is why the success listener can update sourceTextView and then start the
     * server call with force true.
     */
    private void recognizeImage(InputImage inputImage) {

        try {
            TextRecognizerFactory.createRecognizer(new TextRecognizerOptions.Builder().build()).process(inputImage)
                    .addOnSuccessListener(
                            new OnSuccessListener<RecognizedText>() {
                                @Override
                                public void onSuccess(RecognizedText recognizedText) {
                                    sourceData = recognizedText.getText();
                                    sourceTextView.setText(sourceData);
                                    callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_AskChatgpt, true);
                                }
                            }
                    )
                    .addOnFailureListener(
                            new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                }
                            }
                    );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Builds a Uri from a content Uri string or a file path and recognizes the image there
    private void recognizeImagePath(String path) {
        Uri uri;
        // Content Uri strings are parsed as they are; anything else is treated as a file path.
        if (MediaUtilsDependence.isNonNullContentUri(path)) {
            uri = Uri.parse(path);
        } else {
            uri = Uri.fromFile(new File(path));
        }
        if (uri != null) {
            try {
                InputImage image = InputImage.fromFilePath(activityContext, uri);
                if (image != null) {
                    recognizeImage(image);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // Process API
    private void callServerAPI(final AppApiUtility.AppAsyncTaskCode mAsyncTastCode, final boolean force) {

        // Each call starts a new thread and apiThread keeps only the latest one, which onDestroy
        // interrupts. The blocking network call and the reply handling both run on this thread.
        apiThread = new Thread() {
            public void run() {
                ItemAppStatus itemAppStatus = runApiCallOnline(mAsyncTastCode, force);
                procApiReturn(mAsyncTastCode, itemAppStatus);
            }
        };
        apiThread.start();
    }
    /**
     * Runs on the API thread. Status "0" refills the list on the UI thread, "-2" marks the job and
     * starts a re-login, and any other status shows an error dialog with the server message. A
     * null status does nothing.
     */
    private void procApiReturn(final AppApiUtility.AppAsyncTaskCode mAsyncTaskCode, final ItemAppStatus itemAppStatus) {

        if (itemAppStatus != null) {
            if (isStringEqualsIgnoreCase(itemAppStatus.getStatus(), "0")) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        switch (mAsyncTaskCode) {
                            case tc_AskChatgpt:
                                fillListData(chatgptItem);
                                break;
                            default:
                                break;
                        }
                        closeLoading();
                    }
                });
            } else {
                if (isStringEqualsIgnoreCase(itemAppStatus.getStatus(), "-2")) {
                    switch (mAsyncTaskCode) {
                        case tc_AskChatgpt:
                            markJobPending(NowApiJobStatus.askChatgpt);
                            break;
                        default:
                            break;
                    }
                    // reLoginBack is given apiHandler, and its result arrives there as the 10002
                    // case, which reruns askChatgpt.
                    reLoginBack(activityContext, apiHandler);
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            String strErrMsg = itemAppStatus.getMsg();
                            if (isEmptyString(strErrMsg))
                                strErrMsg = "";
                            AlertDialogHelper mHelper = new AlertDialogHelper(activityContext);
                            mHelper.showMessageDialog(activityContext.getResources().getString(R.string.dlg_ErrorTitle), strErrMsg, false, AlertDialogHelper.MessageType.alert);
                            closeLoading();
                        }
                    });
                }
            }
        }
    }
    /**
     * Marks askChatgpt pending before the blocking call so that a "-2" reply can be rerun after
     * re-login. It copies status, message and code into a new ItemAppStatus and never returns
     * null.
     */
    private ItemAppStatus runApiCallOnline(final AppApiUtility.AppAsyncTaskCode mAsyncTaskCode, final boolean isRefresh) {
        ItemAppStatus itemAppStatus = new ItemAppStatus();

        switch (mAsyncTaskCode) {
            case tc_AskChatgpt:
                markJobPending(NowApiJobStatus.askChatgpt);
                String q = sourceData;
                InfoAskChatgpt askChatgptInfo = apiCall.runAskChatgpt(mAsyncTaskCode, q, isRefresh);
                itemAppStatus.setStatus(askChatgptInfo.getStatus());
                itemAppStatus.setMsg(askChatgptInfo.getMsg());
                itemAppStatus.setCode(askChatgptInfo.getCode());
                if (isStringEqualsIgnoreCase(askChatgptInfo.getStatus(), "0")) {
                    // chatgptItem changes only on status "0"; procApiReturn then reads it on the
                    // UI thread.
                    chatgptItem = askChatgptInfo.getData();
                }
                break;
            default:
                break;
        }
        return itemAppStatus;
    }
    /**
     * Posts to the UI thread so it can be called from the dialog or from apiHandler. The mark is
     * set before the task runs, and the 10053 case of apiHandler, which parses an InfoGetLocation
     * result, clears it.
     */
    private void getLocationData(String address) {
        runOnUiThread(new Runnable() {
            public void run() {
                markJobPending(NowApiJobStatus.get_Location);
                locationTask = asyncTask.createGetLocationTask(AppAsyncTask.emProcessDialogType.self);
                locationTask.execute(new String[]{address});
            }
        });
    }
    /**
     * Runs on a worker thread: shows loading, finds the image source for the request code, starts
     * recognition, then closes loading and shows any error on the UI thread.
     */
    private void runGetPhotoItem(final int requestCode, final Intent data) {
        photoThread=new Thread(new Runnable() {
            public void run() {
                photoRequestCode = requestCode;
                runOnUiThread(new Runnable() {
                    public void run() {
                        showLoading(activityContext, LoadingMessage.msgLoadWaiting, false, null);
                    }
                });
                photoError = "";
                try {
                    if (requestCode == REQUEST_CAMERA) {
                        // A camera result is read from photoPath when it is a content Uri on Q or
                        // later, or an existing file. Otherwise the intent decides: no intent is
                        // an error, a data Uri is read directly, and a bitmap in the "data" extra
                        // is used last.
                        if (photoPath!=null
                                && (MediaUtilsDependence.isNonNullContentUri(photoPath)
                                ? Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q
                                : new File(photoPath).isFile())) {

                            recognizeImagePath(photoPath);

                        } else if (data == null) {
                            photoError = activityContext.getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                        } else {
                            if (data.getData() != null) {
                                Uri uri = data.getData();
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.uri", uri.toString());
                                try {
                                    InputImage image = InputImage.fromFilePath(activityContext, uri);
                                    if (image != null) {
                                        recognizeImage(image);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.getExtras", "getExtras");
                                // The "data" extra is read as a Bitmap only when the intent has
                                // extras.
                                Bitmap mbitmap = data.getExtras()==null?null:(Bitmap)data.getExtras().get("data");
                                if (mbitmap != null) {
                                    InputImage image = null;
                                    try {
                                        image = InputImage.fromBitmap(mbitmap, 0);
                                        if (image != null) {
                                            recognizeImage(image);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    mbitmap.recycle();
                                }
                            }
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.path=", photoPath);
                        }
                    } else {
                        // Any other request code is a gallery pick; no Uris gives the select-fail
                        // message with "_s" appended.
                        List pickedUris = PickMediaPickerCore.getPickedUris(activityContext, data);
                        if (pickedUris == null || pickedUris.size() <= 0) {
                            photoError = activityContext.getResources().getString(R.string.schedule_note_photo_err_select_fail)+"_s";
                        } else {
                            // In SINGLE mode only the first picked Uri is used and stored in
                            // photoPath.
                            if (pickMode == PickMediaPickerCore.PickMode.SINGLE) {
                                photoPath = ((Uri) pickedUris.get(0)).toString();
                                recognizeImagePath(photoPath);
                            }
                        }
                    }
                } catch (OutOfMemoryError e) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doTakePhoto.OutOfMemoryError", e.toString());
                    photoError = activityContext.getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
                } catch (Exception anfe) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doTakePhoto.ActivityNotFoundException", anfe.toString());
                    if (requestCode == REQUEST_CAMERA) {
                        photoError = activityContext.getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                    } else {
                        photoError = activityContext.getResources().getString(R.string.schedule_note_photo_err_select_fail);
                    }
                }
                // Recognition and the server call are asynchronous, so this runs right after
                // recognition starts; procApiReturn closes loading again once the server replies.
                runOnUiThread(new Runnable() {
                    public void run() {
                        closeLoading();
                        if (!isEmptyString(photoError))
                            showOther(activityContext.getResources().getString(R.string.cust_msg_chatgpt_err_select_fail), photoError);
                    }
                });
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "runGetPhotoItem.isSysRecovery=" + isSysRecovery);
                // During recovery the request code and photoPath are kept; otherwise both are
                // reset for the next photo.
                if (!isSysRecovery) {
                    photoRequestCode = 0;
                    photoPath = null;
                }
            }
        });
        photoThread.start();
    }
    /**
     * On confirm it looks for the selected road-address row. A value different from addresses[0]
     * needs a lookup. The same non-empty value with mapItem still null needs one too. For example,
     * addresses[0] "A" and selected "B" give getLocationData("B"); an unselected address returns
     * straight away.
     */
    private void showEixtConfirmMessage() {
        new AlertDialog.Builder(this).setTitle(R.string.dlg_ConfirmTitle)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.cust_msg_chatgpt_data_replace)
                .setPositiveButton(R.string.btnSure,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                List<ItemListData> lst = (List<ItemListData>) listAdapter.getSelectedItems();
                                if (lst != null && lst.size() > 0) {
                                    for (ItemListData data : lst) {
                                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showEixtConfirmMessage." + data.getKey() + "=" + data.getShowData());
                                        if (isStringEqualsIgnoreCase(data.getKey(), ItemChatgpt.JsonKey.address_road.name())) {
                                            if (!isStringEqualsIgnoreCase(addresses[0], data.getShowData())) addresses[1] = data.getShowData();
                                            else {
                                                if(!isEmptyString(addresses[0]) && mapItem == null) addresses[1] = data.getShowData();
                                            }
                                            // Only the first road-address row is considered.
                                            break;
                                        }
                                    }
                                }
                                // No address is waiting, so the result is cached and returned now;
                                // otherwise the 10053 case finishes after the lookup.
                                if(isEmptyString(addresses[1])) {
                                    saveGptDataCache();
                                    goBack(true);
                                } else {
                                    getLocationData(addresses[1]);
                                }
                            }
                        })
                .setNegativeButton(R.string.btnCancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show().setCanceledOnTouchOutside(false);
    }

    /**
     * Starts the system media picker in single mode through MediaPickCallback; a missing picker
     * activity gives the select-fail toast.
     */
    private void launchGallery() {
        try {
            PickMediaPickerCore picker = new PickMediaPickerCore(new MediaPickCallback(this), PickMediaPickerCore.PickMode.SINGLE, 50);
            picker.launchPicker();
        } catch (ActivityNotFoundException anfe) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ".launchGallery.ActivityNotFoundException=" + anfe.toString());
            showToast(activityContext.getResources().getString(R.string.schedule_note_photo_err_select_fail), 80);
        }
    }

}
