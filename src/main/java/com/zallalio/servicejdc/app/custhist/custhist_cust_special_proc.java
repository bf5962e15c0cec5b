/*
 * Edits one special field of a customer record (an e-account, an address, contact data or a phone)
 * as a dynamic form, chosen by BUNDLE_ITEM_ID. DynaObj holds the form and DynaObjAdapter shows it
 * in a ListView. onCreate reads the extras and any cache left after a system release, builds the
 * views and calls initData. The onInitEnd callback then replays a held activity result, starts
 * image downloads and attaches the adapter. On confirm, offline data goes back to the caller with
 * result 650. Contact data of an online customer first uploads new images one at a time, then
 * calls the contact update API. Jobs refused by an expired session are marked in jobStatusMap and
 * repeated after relogin.
 */
package com.zallalio.servicejdc.app.custhist;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.dialog.AddressCallback;
import app.dialog.LocationCallback2;
import app.filecopy.ScopedMediaProvider;

import com.zallalio.servicejdc.app.widget.pick.MediaPickCallback;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.info.InfoGetCompanyCustContactData;
import com.zallalio.servicejdc.app.info.InfoGetLocation;
import com.zallalio.servicejdc.app.info.InfoItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.InfoLoginApp;
import com.zallalio.servicejdc.app.info.InfoSentFormDataAtt;
import com.zallalio.servicejdc.app.info.InfoUpdCompanyCustContactData;
import com.zallalio.servicejdc.app.info.item.ItemAppStatus;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemAppWaterMark;
import com.zallalio.servicejdc.app.info.item.ItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.info.item.ItemMap;
import com.zallalio.servicejdc.app.info.item.ItemPlace;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistAddress;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistContact;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistEAccount;
import com.zallalio.servicejdc.app.info.item_custhist.ItemCusthistPhone;
import com.zallalio.servicejdc.app.info.item_dynaobj.ItemDynaObjItem;
import com.zallalio.servicejdc.app.info.item_dynaobj.ItemDynaObjValue;
import com.zallalio.servicejdc.app.network.AppApiUtility;
import com.zallalio.servicejdc.app.network.AppAsyncCall;
import com.zallalio.servicejdc.app.network.AppAsyncTask;
import com.zallalio.servicejdc.app.network.McpUtility;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsDependence;
import com.zallalio.servicejdc.app.scopestore.impl.MediaUtilsProvider;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AppUtilityEnum;
import com.zallalio.servicejdc.app.utilities.FileUtility;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;
import com.zallalio.servicejdc.app.widget.FusedLocationService;
import com.zallalio.servicejdc.app.widget.MDSLocationService;
import com.zallalio.servicejdc.app.widget.OsmLocationService;
import com.zallalio.servicejdc.app.widget.dynaobj.DynaObj;
import com.zallalio.servicejdc.app.widget.dynaobj.DynaObjAdapter;
import com.zallalio.servicejdc.app.widget.dynaobj.DynaObjUtility;
import com.zallalio.servicejdc.app.widget.pick.PickMediaPickerCore;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LocationCallback2 so the location services created in doTakePhoto report coordinates,
 * addresses and failures to the callback methods below.
 */
public class custhist_cust_special_proc extends AppBaseActivity implements LocationCallback2 {

    /**
     * TAG doubles as the cache type key in removeCacheDataByType, setCacheDataByType and
     * getCacheDataByType, so the saved form data is tied to this class's simple name.
     */
    private static final String TAG = custhist_cust_special_proc.class.getSimpleName();

    // Tools Declare
    private AppMain appMain;
    /**
     * Set to this activity in onCreate; the location services cast it to Activity, and
     * showImageViewDialog casts it to AppBaseActivity.
     */
    private Context mContext;
    private Intent mIntent;
    private Bundle mExtras;
    /**
     * Shared helper for validation, error and permission messages; procApiReturn builds its own
     * helper instead when it needs a close callback.
     */
    private AlertDialogHelper alertDialogHelper;
    /**
     * Created at the end of initItem and filled by initData; it holds the shown values and an
     * image map keyed by file id, which goBack, saveCacheWhenSystemRelease and sendContactFlow all
     * read.
     */
    private DynaObj dynaObj;
    // API
    private AppAsyncCall appAsyncCall;
    /**
     * Built with apiHandler, so the location lookups and attachment uploads it starts report back
     * through that handler; onDestroy releases it.
     */
    private AppAsyncTask appAsyncTask;
    private AppAsyncTask.GetLocationTask getLocationTask;
    private Thread apiThread;
    private AppAsyncTask.GetImageTask getImageTask;
    private AppAsyncTask imageAsyncTask;
    private AppAsyncTask.ProcSentAttFileTask sentAttFileTask;
    // 參數

    private ImageFileUtility imageFileUtility;

    /**
     * Stays nonedef unless BUNDLE_ITEM_ID names a known field. It decides which item object
     * initItem creates, the header title, how initData fills the form and how the confirm button
     * serialises it; with nonedef each of those switches falls to its default and does nothing.
     */
    private DynaObjUtility.emDynaObj_SPFieldID spFieldId = DynaObjUtility.emDynaObj_SPFieldID.nonedef;

    /**
     * Only the item matching spFieldId is created in initItem; the other three item fields stay
     * null.
     */
    private ItemCusthistPhone itemPhone;

    private ItemCusthistAddress itemAddress;

    private ItemCusthistEAccount itemEAccount;

    /**
     * Index of the edited entry in the caller's list, or -1 for a new entry. It goes back in
     * BUNDLE_ROW_SN, and checkContactNameDuplicate also uses it as the lstContact index to skip.
     */
    private int rowSn = -1;
    private ItemCusthistContact itemContact;
    /**
     * Serialised form content built when the user confirms; goBack returns it in BUNDLE_DATA for
     * offline customers only.
     */
    private String sReturnData;

    /**
     * Location of the form's map field. onCheckChanged rebuilds it from the form, the location
     * reply in apiHandler fills its coordinates, and an ACT_SETMAP result sets it to null after
     * applying the chosen place.
     */
    private ItemMap itemMap;
    /**
     * Comes from BUNDLE_CUST_CODE; an empty value or "0" means the customer exists only on the
     * device, and runApiCallOnline sends "0" for an empty code.
     */
    private String custCode = "";
    /**
     * True when custCode is neither empty nor "0". It picks the Send or Sure label and, for
     * contact data, decides whether confirming uploads to the server or returns the data to the
     * caller.
     */
    private boolean isOnlineCust = false;
    /**
     * Parsed with Enum.valueOf from BUNDLE_NOW_EDIT_TYPE, so a name that is not a constant of
     * emEditType throws IllegalArgumentException in initItem. The company custom types use the
     * server field layout and set the custom flag when the contact is serialised.
     */
    private custhist_cust_proc.emEditType editType = custhist_cust_proc.emEditType.none;

    /**
     * Field layout for a custom contact form, as ItemDynaObjItem entries. It comes from the
     * extras, the saved instance state or the GetCompanyCustContactData reply, and is set to null
     * when that reply fails or an update answers code 901.
     */
    private List lstContactItemInfo;
    /**
     * Directory hint handed to ImageFileUtility, which places the big and small image copies.
     */
    private String cacheImagePath = "";
    // Initial Data
    private ListView lvListData;

    /**
     * Null until onInitEnd calls showData, so callbacks that can run earlier check it before
     * notifying.
     */
    private DynaObjAdapter dynaObjAdapter;

    /**
     * True only from a restore after a system release until the end of initData. While it is set,
     * activity results are held in the cache fields below instead of being processed, and
     * onInitEnd replays them.
     */
    private boolean isSysRecovery = false;

    /**
     * Result held for replay by onInitEnd; mGetResult sets requestCodeCache to 99999, and
     * setResultData returns early for that code.
     */
    private int requestCodeCache, resultCodeCache;
    private Intent resultDataCache;

    /**
     * Values saved by saveCacheWhenSystemRelease and handed to the DynaObj init methods;
     * getCacheData turns an empty list into null so init sees no cache.
     */
    private List lstCacheValue = null;

    private boolean isSending = false;
    /**
     * Photo source dialog; both show methods return early while it is showing, so a double tap
     * cannot stack two dialogs.
     */
    private Dialog photoDialog;
    /**
     * True when no row sn was passed or it was -1. checkContactNameDuplicate is called with
     * !isNewItem, so only edits skip the entry's own code and row.
     */
    private boolean isNewItem = false;
    /**
     * Set from the dialog key: "2" and "3" are the original-size choices, "0" and "1" are not.
     * addImage passes it to compressImageWithWaterMark.
     */
    private boolean isOriginal = false;
    /**
     * Guards showImageViewDialog so that a second tap while the viewer is open does nothing; the
     * exit button resets it, and so does an image without an attachment.
     */
    private boolean isImageShow = false;

    private Dialog imageViewDialog;

    /**
     * Stays SINGLE in this code, so runGetPhotoItem adds only the first returned URI; the multi
     * branch fills photoPaths.
     */
    private PickMediaPickerCore.PickMode pickMode = PickMediaPickerCore.PickMode.SINGLE;
    /**
     * Watermark text items for the next photo, built in onFlagChanged from the item's watermark
     * attribute. doTakePhoto or doPickPhotoFromGallery sets it to null when that source's flag is
     * not "Y", and bundleLocationLaunchCamera writes the location into its "[location]" entries.
     */
    private InfoItemAppWaterMarkData waterMarkData;

    /**
     * Holds the watermark_camera and watermark_album flag values of the image field tapped last; a
     * "Y" keeps waterMarkData for that source.
     */
    private HashMap waterMarkSettingMap = new HashMap();

    /**
     * Set together with isFromAlbum by doTakePhoto (camera) or doPickPhotoFromGallery (album).
     * After the location step bundleLocationLaunchCamera uses it to choose camera or gallery, and
     * addImage passes both flags to the watermark step.
     */
    private boolean isFromCamera = true;

    private boolean isFromAlbum = false;

    /**
     * Created on first need: the OSM service when the map setting is 1, otherwise the fused
     * service when Google Play services are available. With neither, a message is shown and the
     * photo flow stops.
     */
    private MDSLocationService locationService;
    /**
     * Set when a location permission is refused in onRequestPermissionsResult. It stops
     * doTakePhoto from asking again and makes bundleLocationLaunchCamera write the no-permission
     * text, after which it is cleared.
     */
    private boolean isLocationPermissionDenied = false;
    /**
     * True when the item's watermark definition contains "|sys|[location]"; only then does a
     * camera shot wait for a location before the camera opens.
     */
    private boolean hasLocationWaterMark = false;
    private MDSLocationService.GPSInfoType gpsInfoType = MDSLocationService.GPSInfoType.Coordinate;
    private boolean useOsmLocation = false;

    private boolean useFusedLocation = false;
    /**
     * False while waiting for the first coordinate; callbackgetCoordinate opens the camera once on
     * the first fix, and later fixes only refresh myItemPlace.
     */
    private boolean isCoordinateReceived = false;
    /**
     * Last place reported by the location service; bundleLocationLaunchCamera reads its
     * coordinates and doGetAddress stores the resolved address in it.
     */
    private ItemPlace myItemPlace;
    private MDSLocationService.GPSInfoType osmGpsInfoType = gpsInfoType;

    private Thread photoThread;
    private int photoRequestCode;

    /**
     * Camera target: a content URI string on Android 10 and above, a file path in CAMERA_PATH
     * below that. runGetPhotoItem may replace it with a resolved file path.
     */
    private String photoPath = null;
    /**
     * Public DCIM/Camera folder, used only below Android 10, where the photo is written by path.
     */
    private static String CAMERA_PATH = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM + "/Camera/";
    private String[] photoPaths = null;
    /**
     * Images registered by onImageValueLoaded; runGetImageProcess downloads the ones not yet
     * loaded, and its posted tasks address them by index.
     */
    private List lstItemLoadImage = new ArrayList();
    /**
     * Upload queue of attachments not yet sent; the head is the one being uploaded, and case 10064
     * drops it after a success.
     */
    private List lstWaitSendImage = new ArrayList();
    /**
     * Queue length when the upload starts, used for the "n/total" progress text.
     */
    private int waitSendTotal = 0;
    /**
     * Position of the shown value whose image slot is being filled; set when the slot is tapped
     * and reset to -1 once addImage stores the image.
     */
    private int iNowProcValueIdx = -1;
    /**
     * Local path of the image in the viewer, used by its download button and by the storage
     * permission result.
     */
    private String showImagePath = "";
    /**
     * Map from file id to ItemFormAttach JSON, restored from the system-release cache or the
     * parent screen's cache. onImageValueLoaded uses it to recover attachment state, including
     * images not yet uploaded.
     */
    private JSONObject imageCacheJson = null;
    /**
     * Other contacts of the customer, read from the parent screen's cache; a new or edited name is
     * checked against them.
     */
    private List lstContact = new ArrayList();
    /**
     * Set while the 901 reload dialog is open; goBack then treats leaving a custom contact form as
     * a save.
     */
    private boolean isContactDataReload = false;

    /**
     * Created in onCreate with the no-argument Handler, so posted work runs on the main thread;
     * download tasks post their view updates through it. onDestroy sets it to null.
     */
    private Handler uiHandler;
    /**
     * Fixed pool of three threads, so at most three image downloads run at once; onDestroy calls
     * shutdownNow on it.
     */
    private ExecutorService executorService;
    /**
     * Counts the downloads that failed in the current runGetImageProcess pass; reset at the start
     * of each pass.
     */
    private int loadFailCount = 0;
    /**
     * Used by getIsLoadImage as a test-and-set flag, so only one runGetImageProcess pass queues
     * work at a time.
     */
    private boolean isLoadImage = false;

    /**
     * Jobs that an expired session can refuse; their names are the keys of jobStatusMap.
     */
    private enum NowApiJobStatus {
        get_Location,
        updCompanyCustContactData,
        getCompanyCustContactData,
        send_image,
        none
    }


    /**
     * A job is pending while its name is a key; the value is the same name and is never read.
     */
    private HashMap jobStatusMap = new HashMap();

    /**
     * Receives the replies posted by AppAsyncTask and the relogin started by reLoginBack, keyed by
     * msg.what: 10053 for the address-to-location lookup, 10002 for the login reply and 10064 for
     * an attachment upload. Each bundle carries AsyncStatus, AsyncErrMsg and AsyncData.
     */
    private Handler apiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle mBundle = msg.getData();

            switch (msg.what) {
                case 10053:
                    boolean bAsyncStatus10053 = mBundle.getBoolean("AsyncStatus");
                    mBundle.getBoolean("AsyncNoNetwork");
                    String sAsyncErrMsg10053 = mBundle.getString("AsyncErrMsg");
                    String sAsynData10053 = mBundle.getString("AsyncData");

                    // Cleared first so that only a -2 status below can leave the lookup pending,
                    // which is what keeps the map from opening before relogin.
                    clearJobStatus(NowApiJobStatus.get_Location);
                    if (bAsyncStatus10053) {

                        InfoGetLocation locationInfo = InfoGetLocation.convStringToItem(sAsynData10053);
                        if (locationInfo == null) {
                            getResources().getString(R.string.err_GetLocation_msg);
                        } else {

                            // Status "0" copies the returned coordinates into itemMap; when no map
                            // exists yet, one is created with the job location as its title so the
                            // map screen has a label.
                            if (locationInfo.getStatus().equalsIgnoreCase("0")) {
                                if (itemMap == null) {
                                    itemMap = new ItemMap();
                                    itemMap.setTitle(locationInfo.getJob_location());
                                }
                                itemMap.setLat(locationInfo.getJob_location_lat());
                                itemMap.setLng(locationInfo.getJob_location_long());

                            } else if (locationInfo.getStatus().equalsIgnoreCase("-2")) {
                                // -2 means the session expired: the lookup is marked pending for
                                // case 10002 to repeat, and break leaves the switch before the map
                                // opens with old data.
                                markJobPending(NowApiJobStatus.get_Location);
                                reLoginBack(mContext, apiHandler);
                                break;
                            } else {
                                if (locationInfo.getMsg().equalsIgnoreCase("")) {
                                    getResources().getString(R.string.err_GetLocation_msg);
                                } else {
                                    locationInfo.getMsg();
                                }
                            }

                        }

                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ErrMsg=" + sAsyncErrMsg10053);
                        if (isEmptyString(sAsyncErrMsg10053)) {
                            getResources().getString(R.string.err_GetLocation_msg);
                        }
                    }
                    // Reached after a success or a non-session error, so the map opens with
                    // whatever coordinates itemMap holds.
                    if (!isJobPending(NowApiJobStatus.get_Location)) {
                        getMapLocation(itemMap.getTitle(), itemMap);
                    }

                    break;
                case 10002:
                    boolean bAsyncStatus10002 = mBundle.getBoolean("AsyncStatus");
                    mBundle.getBoolean("AsyncNoNetwork");
                    String sAsyncErrMsg10002 = mBundle.getString("AsyncErrMsg");
                    String sAsyncData10002 = mBundle.getString("AsyncData");

                    boolean bIsOtherLogin10002 = false;

                    // A parsed login with status "0" stores the login parameters and the
                    // can-attach flag; any other status sets the message, and -2 marks that the
                    // account logged in elsewhere.
                    if (bAsyncStatus10002) {
                        InfoLoginApp infoLogin = InfoLoginApp.convStringToItem(sAsyncData10002);
                        if (infoLogin == null) {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strMsg=" + sAsyncErrMsg10002);

                            if (sAsyncErrMsg10002.equalsIgnoreCase("")) {
                                sAsyncErrMsg10002 = getResources().getString(R.string.err_LOGIN_default);
                            }
                        } else {
                            if (infoLogin.getStatus().equalsIgnoreCase("0")) {
                                setLogin_SuccParam(infoLogin);
                                setCanAttachFileFlag(infoLogin.getCan_attach_file());
                                setIsLoginSucc(true);
                            } else {
                                if (infoLogin.getStatus().equalsIgnoreCase("-2")) {
                                    bIsOtherLogin10002 = true;
                                }
                                sAsyncErrMsg10002 = isEmptyString(infoLogin.getMsg()) ? getResources().getString(R.string.err_LOGIN_default) : infoLogin.getMsg();
                            }
                        }
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "blnIsOtherLogin=" + bIsOtherLogin10002);
                        // A non-empty message means the relogin failed, and the full login screen
                        // opens with it; an empty message means the session is back.
                        if (!isEmptyString(sAsyncErrMsg10002)) {
                            startLogin(custhist_cust_special_proc.this, sAsyncErrMsg10002, bIsOtherLogin10002, sAsyncData10002);
                        } else {
                            setIsRunReLogin(false);
                            // After a successful relogin each job the expired session refused
                            // is repeated here: the contact layout request, the contact update,
                            // the location lookup and an image upload.
                            if (isJobPending(NowApiJobStatus.getCompanyCustContactData)) {
                                // Cleared before the call; procApiReturn marks it again if this
                                // request meets another expired session.
                                clearJobStatus(NowApiJobStatus.getCompanyCustContactData);
                                callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_GetCompanyCustContactData, true);
                            }
                            if (isJobPending(NowApiJobStatus.updCompanyCustContactData)) {
                                // Left pending here because runApiCallOnline marks it again before
                                // calling, and procApiReturn clears it on any other outcome.
                                callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_UpdCompanyCustContactData, true);
                            }
                            if (isJobPending(NowApiJobStatus.get_Location)) {
                                getLocationData(itemMap.getTitle());
                            }
                            // isVerifyFail true keeps the head, so the image the expired session
                            // refused is sent again and the queue goes on from there.
                            if (isJobPending(NowApiJobStatus.send_image)) {
                                sendContactFlow(false, true);
                            }
                        }

                    } else {
                        // The login request itself failed, so the pending jobs stay marked and
                        // only the error is shown.
                        setIsRunReLogin(false);
                        closeLoading();
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), isEmptyString(sAsyncErrMsg10002) ? getResources().getString(R.string.err_LOGIN_default) : sAsyncErrMsg10002, false, AlertDialogHelper.MessageType.alert);
                    }

                    break;
                case 10064:
                    boolean bAsyncStatus10064 = mBundle.getBoolean("AsyncStatus");
                    mBundle.getBoolean("AsyncNoNetwork");
                    String sAsyncErrMsg10064 = mBundle.getString("AsyncErrMsg");
                    String sAsyncFileID10064 = mBundle.getString("AsyncFileID");
                    String sAsynData10064 = mBundle.getString("AsyncData");
                    mBundle.getString("AsyncFormKey ");
                    String sErrMsg10064 = "";
                    sErrMsg10064 = sAsyncErrMsg10064;
                    // Cleared before the reply is read so only a session-expired status can leave
                    // the upload pending again.
                    clearJobStatus(NowApiJobStatus.send_image);
                    if (bAsyncStatus10064) {
                        InfoSentFormDataAtt att = InfoSentFormDataAtt.convStringToItem(sAsynData10064);
                        if (att == null) {
                            sErrMsg10064 = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_SentFormDataAtt.getErrMsg());
                        } else {
                            if (att.getStatus().equalsIgnoreCase("0")) {
                                // Example: a new photo sent as file id "a1" comes back as "b7";
                                // the image entry is re-keyed to "b7", so the contact update that
                                // follows refers to the server's file.
                                if (!sAsyncFileID10064.equalsIgnoreCase(att.getFileID())) { //如果當初的FildID與回傳的FildID不同，才指定回值
                                    dynaObj.updateImageItemId(sAsyncFileID10064, att.getFileID());
                                }
                            } else if (att.getStatus().equalsIgnoreCase("-2")) {
                                // The session expired; send_image stays pending so the check
                                // below keeps the queue and the relogin handler (case 10002)
                                // sends the same image again.
                                markJobPending(NowApiJobStatus.send_image);
                                reLoginBack(mContext, apiHandler);
                            } else {
                                sErrMsg10064 = isEmptyString(att.getMsg()) ? getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_SentFormDataAtt.getErrMsg()) : att.getMsg();
                            }
                        }
                    } else {
                        if (isEmptyString(sAsyncErrMsg10064)) {
                            sErrMsg10064 = getResources().getString(AppApiUtility.AppAsyncTaskCode.tc_SentFormDataAtt.getErrMsg());
                        }
                    }
                    // Skipped while a relogin is pending; otherwise an error stops the queue and
                    // shows the message, a success drops the first image and sends the next one.
                    if (!isJobPending(NowApiJobStatus.send_image)) {
                        if (!isEmptyString(sErrMsg10064)) {
                            closeLoading();
                            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), sErrMsg10064, false, AlertDialogHelper.MessageType.alert);
                        } else {
                            sendContactFlow(false, false);
                        }
                    }
                    break;
            }

        }


    };

    /**
     * Handles the photo source list built by showPhotoPickDialog and
     * showPhotoPickDialogWithOriginal: what 2001 carries the chosen entry, 2004 only closes the
     * dialog.
     */
    private Handler dialogHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            hideSoftInputWindow();

            Bundle mBundle = msg.getData();
            switch (msg.what) {
                case 2001:
                    if (photoDialog != null) {
                        photoDialog.dismiss();
                    }

                    // The chosen entry arrives as a JSON string under the bundle's "data" key.
                    ItemListData oitemRes = ItemListData
                            .convStringToItem(mBundle.getString("data"));

                    // Keys from the dialog lists: "0" camera, "1" album, "2" camera at original
                    // size, "3" album at original size. The original flag is set before
                    // doTakePhoto or the picker runs, so addImage can read it later.
                    if (oitemRes.getKey().equalsIgnoreCase("2") || oitemRes.getKey().equalsIgnoreCase("3")) {
                        isOriginal = true;
                    } else {
                        isOriginal = false;
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "handler_Dialog.isOriginal_g=" + isOriginal);
                    if (oitemRes.getKey().equalsIgnoreCase("0") || oitemRes.getKey().equalsIgnoreCase("2")) {
                        // 拍照

                        if (Environment.getExternalStorageState().equals
                                (Environment.MEDIA_MOUNTED)) {

                            // The camera path needs mounted external storage; otherwise a message
                            // is shown and nothing is launched.
                            doTakePhoto();

                        } else {
                            showOther(
                                    mContext.getResources().getString(R.string.schedule_note_photo_msgtitle),
                                    mContext.getResources().getString(R.string.schedule_note_photo_err_without_sd));
                        }
                    } else if (oitemRes.getKey().equalsIgnoreCase("1") || oitemRes.getKey().equalsIgnoreCase("3")) {
                        // 相簿
                        doPickPhotoFromGallery();

                    }
                    break;
                case 2004:
                    if (photoDialog != null) {
                        photoDialog.dismiss();
                    }
                    break;

            }
        }
    };

    /**
     * Callbacks from DynaObj and its adapter; the FUN_NAME strings in them are only trace labels
     * and differ from the method names.
     */
    private DynaObj.DynaObjListener dynaObjListener = new DynaObj.DynaObjListener() {
        @Override
        public void onValueUpdated(ItemDynaObjValue value) {
            final String FUN_NAME = "loadFileItem";

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME);


        }

        @Override
        public void onAddItem(int position) {
            final String FUN_NAME = "setFileItemOnClick";
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME);


        }

        @Override
        public void onItemSelected(int position) {
            final String FUN_NAME = "setSPDataAddOnClick";
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME);

            // Opens a nested editor for a new value of the chosen item; the child answers with
            // result 650, which setResultData applies.
            if(dynaObj != null){

                if (position < 0) {
                    showToast(getResources().getString(R.string.err_msg_param_error));
                    return;
                }

                // The position indexes dynaObj.getItems(), the item definitions, not the shown
                // values.
                ItemDynaObjItem mItemDynaObjItem = (ItemDynaObjItem) dynaObj.getItems().get(position);

                startSpDataEdit(mItemDynaObjItem.getItem_id(), "", -1);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME + ".mItemDynaObjItem" + mItemDynaObjItem.getItem_name());

            }

        }

        @Override
        public void setLocateOnClick(EditText edtObj) {
        }


        @Override
        public void setViewText(View vwObj, String sValue) {
        }

        @Override
        public void setRadioDataNotFind(String field_id) {
            showToast(getResources().getString(R.string.qrcode_scan_data_noMatch), Gravity.BOTTOM);

        }

        @Override
        public void onInitStart() {
        }

        // Runs after DynaObj finishes building. A result held during recovery is applied first,
        // then downloads start for the images registered while building, and the adapter is
        // attached last so the list shows the final state.
        @Override
        public void onInitEnd() {
            final String FUN_NAME = "initEnd";
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME);

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showData.setResultData");
            setResultData(requestCodeCache, resultCodeCache, resultDataCache);
            runGetImageProcess();
            showData();
        }

        // Called when a row binds an image. It sets the big drawable only once the image is
        // finished loading, and reads the original-size badge from the view's tag.
        @Override
        public void onImageLoaded(final int valueIndex, final ImageView imageView) {
            final String FUN_NAME = "showImageItem";
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME);

            ItemDynaObjValue itemValue = dynaObj.getShownValue(valueIndex);
            ItemLoadImage itemLoadImage = dynaObj.getImage(itemValue.getItem_value());

            if (itemLoadImage != null) {

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME + ".itemValue.getItem_value()=" + itemValue.getItem_value());
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME + ".itemValue.getItem_value()=" + itemValue.getItem_value());
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME + ".itemLoadImage.getLoadingStatus()=" + itemLoadImage.getLoadingStatus());

                if (itemLoadImage.getLoadingStatus() == ItemLoadImage.emLoadingStatus.isLoadfinish) {

                    imageView.setImageDrawable(imageFileUtility.getBigDrawable(itemValue.getItem_value()));
                    imageView.setVisibility(View.VISIBLE);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME + ".itemLoadImage.getLoadingStatus()=" + itemLoadImage.getLoadingStatus());

                    boolean blnIsOriginal = imageFileUtility.isOriginalBigPhoto(itemValue.getItem_value());

                    TextView tvOriginal = (TextView) imageView.getTag(R.id.tag_image_view_original);
                    if (tvOriginal != null) {
                        if (blnIsOriginal) {
                            tvOriginal.setVisibility(View.VISIBLE);
                        } else {
                            tvOriginal.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }

        @Override
        public void hideItem(int position) {
            final String FUN_NAME = "setFileItemOnClick";
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME);

        }

        @Override
        public void focusItem(int position) {
            final String FUN_NAME = "setSPDataDelOnClick";
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME);


            if(dynaObj != null){

                // removeValueAt returns an empty string on success, and the list is refreshed;
                // otherwise it returns a message, which is shown as a toast.
                String sCheckData = dynaObj.removeValueAt(position);
                if (isEmptyString(sCheckData)) {
                    dynaObjAdapter.notifyDataSetChanged();
                } else {
                    showToast(sCheckData);
                }

            }
        }

        @Override
        public void showLoading(LoadingMessage loadingMessage, boolean isCancelable, DialogInterface.OnCancelListener cancelListener) {
            // Forwards to the activity's own showLoading with mContext as the context.
            custhist_cust_special_proc.this.showLoading(mContext, loadingMessage, isCancelable, cancelListener);
        }

        @Override
        public void onDataChanged() {
            final String FUN_NAME = "onDataChang";
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME + "=");

            if(dynaObjAdapter != null){
                dynaObjAdapter.notifyDataSetChanged();
            }
        }

        // Tapping an image slot: an empty slot starts adding a picture when the login allows
        // attachments, and a filled slot opens the viewer for its attachment.
        @Override
        public void onFlagChanged(int position, boolean isSelected) {
            final String FUN_NAME = "setImageItemOnClick";
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME + "=");

            ItemDynaObjValue itemValue = dynaObj.getShownValue(position);

            ItemDynaObjItem item = dynaObj.getItem(itemValue.getItem_id());
            HashMap<String, String> mapItem = item.getItem_attrsMap();

            if (isEmptyString(itemValue.getItem_value())) {

                if (getCanAttachFileFlag()) {
                    // Remembered so that addImage, which runs later on the photo thread, stores
                    // the picture in the tapped slot.
                    iNowProcValueIdx = position;


                    // Missing camera and album flags get their defaults in the item's attribute
                    // map, then both flags are copied into waterMarkSettingMap for doTakePhoto and
                    // doPickPhotoFromGallery.
                    if (mapItem != null && !mapItem.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode())) {
                        mapItem.put(ItemAppWaterMarkData.WaterMarkSettings.watermark_camera.name(), ItemAppWaterMarkData.WaterMarkSettings.watermark_camera.getDef());
                    }

                    waterMarkSettingMap.put(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode(), mapItem.get(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode()));


                    if (!mapItem.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode())) {
                        mapItem.put(ItemAppWaterMarkData.WaterMarkSettings.watermark_album.name(), ItemAppWaterMarkData.WaterMarkSettings.watermark_album.getDef());
                    }

                    waterMarkSettingMap.put(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode(), mapItem.get(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode()));

                    if (waterMarkSettingMap.size() > 0) {
                        // With either source flagged "Y", the watermark text is rebuilt from the
                        // item's definition, a colour is saved as an app parameter, and a numeric
                        // size such as "1.5" becomes 1.5f; a size that is not numeric is ignored.
                        if (waterMarkSettingMap.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode()) && ((String) waterMarkSettingMap.get(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode())).equalsIgnoreCase("Y") || waterMarkSettingMap.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode()) &&
                                ((String) waterMarkSettingMap.get(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode())).equalsIgnoreCase("Y")) {
                            if (mapItem.containsKey(DynamicDataObject.DynamicObjectAttr.watermark.getCode())) {
                                String sWaterMarkOri = mapItem.get(DynamicDataObject.DynamicObjectAttr.watermark.getCode());
                                waterMarkData = new InfoItemAppWaterMarkData();
                                ItemAppWaterMark waterMark = new ItemAppWaterMark(sWaterMarkOri);
                                waterMarkData.data.addAll(waterMark.getItemAppWaterMarkData());
                                if (sWaterMarkOri != null) {
                                    hasLocationWaterMark = sWaterMarkOri.contains("|sys|[location]");
                                }
                            }
                            if (mapItem.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_color.getCode())
                                    && mapItem.get(DynamicDataObject.DynamicObjectAttr.watermark_color.getCode()).equalsIgnoreCase("") == false) {
                                String sWaterMarkColor = mapItem.get(DynamicDataObject.DynamicObjectAttr.watermark_color.getCode());
                                appMain.setParam(AppUtility.ParamKey.for_save_watermark_color_val_save, sWaterMarkColor, true, false);
                            }
                            if (mapItem.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_size.getCode())
                                    && mapItem.get(DynamicDataObject.DynamicObjectAttr.watermark_size.getCode()).equalsIgnoreCase("") == false) {
                                String sWaterMarkSize = mapItem.get(DynamicDataObject.DynamicObjectAttr.watermark_size.getCode());

                                if (waterMarkData != null && AppUtility.isNumericAndPoint(sWaterMarkSize)) {
                                    waterMarkData.watermark_size = Float.parseFloat(sWaterMarkSize);
                                }
                            }
                        }
                    }

                    // isSelected chooses the four-option dialog that has the original-size
                    // entries; otherwise only camera and album are offered and isOriginal is
                    // forced to false.
                    if (isSelected) {
                        showPhotoPickDialogWithOriginal(false);
                    } else {
                        isOriginal = isSelected;
                        showPhotoPickDialog(false);
                    }
                } else {
                    showToast(getResources().getString(R.string.schedule_note_msg_cannot_att_file), Gravity.BOTTOM);
                }
            } else {
                ItemLoadImage itemImage = dynaObj.getImage(itemValue.getItem_value());
                if (itemImage != null) {
                    showImageViewDialog(itemImage, false);
                }
            }
        }

        // Map field toggle. When checked, the stored location is shown if both coordinates exist.
        // When unchecked, a title without coordinates is geocoded; otherwise the map opens with
        // what is there.
        @Override
        public void onCheckChanged(int position, boolean isChecked) {
            itemMap = dynaObj.buildItemMap();

            // buildItemMap may return null; an empty ItemMap then stands in so the reads below do
            // not fail.
            if (itemMap == null) {
                itemMap = new ItemMap();
            }

            if (isChecked) {
                if (itemMap != null && !isEmptyString(itemMap.getLat()) && !isEmptyString(itemMap.getLng())) {
                    ItemMap mItemMap = new ItemMap();
                    mItemMap.setTitle(itemMap.getTitle());
                    mItemMap.setSubtitle("");
                    mItemMap.setLat(itemMap.getLat());
                    mItemMap.setLng(itemMap.getLng());
                    try {
                        showMap(mItemMap);
                    } catch (Exception ex) {

                    }
                } else {
                    showToast(getResources().getString(R.string.schedule_jobadd_msg_nolocation));

                }
            } else {
                if (!isEmptyString(itemMap.getTitle()) && (isEmptyString(itemMap.getLat()) || isEmptyString(itemMap.getLng()))) {
                    getLocationData(itemMap.getTitle());
                } else {
                    getMapLocation(itemMap.getTitle(), itemMap);
                }
            }
        }

        @Override
        public void hideLoading() {
            closeLoading();
        }

        @Override
        public void onItemBound(int position, ItemDynaObjItem item) {
        }

        // Opens the nested editor with the existing text and row sn, so the child returns an
        // update instead of a new entry.
        @Override
        public void onItemRemoved(int position) {
            final String FUN_NAME = "setSPDataUpdateOnClick";
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME);
            if(dynaObj != null){

                ItemDynaObjValue itemValue = dynaObj.getShownValue(position);
                String text = itemValue.getItem_value();

                startSpDataEdit(itemValue.getItem_id(), text, itemValue.getRow_sn());
            }

        }

        @Override
        public void onItemRemoved2(final int position) {
            final String FUN_NAME = "showImageItem";
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME);

        }


        // Registers an image value in DynaObj once per file id and restores its attachment from
        // imageCacheJson when present. Each call with a non-empty value appends the item to
        // lstItemLoadImage for runGetImageProcess.
        @Override
        public void onImageValueLoaded(ItemDynaObjValue value) {
            final String FUN_NAME = "loadImageItem";
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME);

            if (value == null || isEmptyString(value.getItem_value())) {
                return;
            }

            ItemLoadImage item = null;
            if (!dynaObj.hasImage(value.getItem_value())) {
                item = DynaObjUtility.createEmptyLoadItem(value.getItem_value(), true);

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME + ".itemValue.getItem_value()=" + value.getItem_value());

                if (imageCacheJson != null) {
                    if (imageCacheJson.has(value.getItem_value())) {

                        try {

                            ItemFormAttach mItemFormAttach = ItemFormAttach.convStringToItem(imageCacheJson.getString(value.getItem_value()));
                            item.setItemAtt(mItemFormAttach);
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME + ".mItemFormAttach.getApp_is_download()=" + mItemFormAttach.getApp_is_download());

                            if (isStringEqualsIgnoreCase(mItemFormAttach.getApp_is_download(), "Y")) {
                                item.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
                            }

                        } catch (JSONException ex) {
                            // A cached attachment that is not valid JSON is rethrown unchecked and
                            // ends the callback with an error.
                            throw new RuntimeException(ex);
                        }
                    }
                }


                dynaObj.addImageAttach(item);

            } else {
                item = dynaObj.getImage(value.getItem_value());
            }

            // The status comes from the attachment: a local att_path means the file is on the
            // device. Without it, a downloaded-thumbnail flag of "Y" still counts as finished, and
            // anything else stays none so that runGetImageProcess fetches it.
            ItemFormAttach mItemFormAttach = (ItemFormAttach) item.getItemAtt();
            try
            {
                if (isEmptyString(mItemFormAttach.getAtt_path()))
                {
                    if (!isStringEqualsIgnoreCase(mItemFormAttach.getApp_is_download_tb(), "Y"))
                    {
                        item.setLoadingStatus(ItemLoadImage.emLoadingStatus.none);
                    }
                    else
                    {
                        item.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
                    }
                }
                else {
                    item.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
                }
            }
            catch (OutOfMemoryError error)
            {
                item.setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
            }
            lstItemLoadImage.add(item);

        }

        @Override
        public void onTextChanged2(final int position, String text) {
        }

        // Clears an image slot: the image entry is dropped from DynaObj and the shown value and
        // text are emptied.
        @Override
        public void onFieldFocused(int position) {
            final String FUN_NAME = "loadImageItem";
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME);
            ItemDynaObjValue itemValue = dynaObj.getShownValue(position);

            dynaObj.removeImageItem(itemValue.getItem_value());
            dynaObj.updateShownValue(position, "", "");

            dynaObjAdapter.notifyDataSetChanged();

        }

        @Override
        public void onInputFail(int position, String message) {
        }

        @Override
        public void onFileAdded(int position) {
        }

        @Override
        public void onOptionListClick(int position, ItemDynaObjItem item) {
            final String FUN_NAME = "onOptionListClick";
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME);
        }

        @Override
        public void showMessage(View view, String message) {
            final String FUN_NAME = "showMessage";
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME + "=" + message);
        }

    };

    /**
     * Header buttons. A click is handled only when isClickOverCheckTime accepts the current time.
     */
    private View.OnClickListener objectClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final String FUN_NAME = "objectClickListener";
            // 輸入閘道
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME);

            Intent intent = new Intent();
            Bundle mBundle = new Bundle();
            List lstErrData = null;

            // Current time in milliseconds, passed to the click time check.
            long lNowTime = (new Date()).getTime();
            boolean clickValid = isClickOverCheckTime(lNowTime);
            if (clickValid) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME + "2");
                int id = v.getId();

                switch (id) {
                    case R.id.include_head_bar_rlLeft:
                        goBack(false);
                        break;
                    case R.id.include_head_bar_rlRight:
                        // getUnfilledRequired gives the required items that are still empty. An
                        // empty list lets the data be saved, null shows a general message, and a
                        // non-empty list names the fields.
                        lstErrData = dynaObj.getUnfilledRequired();
                        if (lstErrData != null && lstErrData.size() <= 0) {
                            switch (spFieldId) {
                                case account:
                                    if(dynaObj != null){
                                        sReturnData = dynaObj.objectToString(itemEAccount);
                                    }
                                    break;
                                case address_road:
                                    if(dynaObj != null){
                                        sReturnData = dynaObj.objectToString(itemAddress);
                                    }
                                    break;
                                case contact_data:
                                    // Online contact: the form is serialised, read back into
                                    // itemContact and checked for duplicate names, then
                                    // sendContactFlow uploads new images followed by the update;
                                    // every edit type takes the same call. The return skips
                                    // goBack, which procApiReturn calls once the update succeeds.
                                    if (isOnlineCust) {
                                        sReturnData = dynaObj.objectToString(itemContact);
                                        itemContact = ItemCusthistContact.convStringToItem(sReturnData);
                                        if(!checkContactNameDuplicate(!isNewItem)){
                                            return;
                                        }

                                        switch (editType) {
                                            case company_add_custom:
                                            case company_edit_custom:

                                                sendContactFlow(true, false);

                                                break;
                                            case company_add:
                                            case company_edit:
                                                sendContactFlow(true, false);

                                                break;
                                            default:
                                                sendContactFlow(true, false);
                                                break;
                                        }
                                        isSending = false;
                                        return;
                                    } else {
                                        // Offline contact data is serialised and checked the same
                                        // way, then reaches goBack(true), which returns it to the
                                        // caller.
                                        if(dynaObj != null){
                                            sReturnData = dynaObj.objectToString(itemContact);
                                            itemContact = ItemCusthistContact.convStringToItem(sReturnData);
                                            if(!checkContactNameDuplicate(!isNewItem)){
                                                return;
                                            }
                                        }
                                    }

                                    break;
                                case tel:
                                    if(dynaObj != null){
                                        sReturnData = dynaObj.objectToString(itemPhone);
                                    }
                                    break;
                                default:
                                    break;

                            }
                            // Returns the serialised field to the caller through goBack.
                            goBack(true);
                        } else {
                            if (lstErrData == null) {
                                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), getResources().getString(R.string.cust_msg_data_not_finish), false, AlertDialogHelper.MessageType.alert);
                            } else {
                                String sShowCol = "";

                                for (ItemDynaObjItem mDynaObjItem : (List<ItemDynaObjItem>) lstErrData) {
                                    // Example: missing "Name" and "Email" give "Name" +
                                    // AppConfig.strDOT + "Email" in the warning.
                                    sShowCol += ((isEmptyString(sShowCol)) ? "" : AppConfig.strDOT) + mDynaObjItem.getItem_name();
                                }
                                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), getResources().getString(R.string.cust_msg_data_not_finish_showField, sShowCol), false, AlertDialogHelper.MessageType.alert);

                            }
                        }

                        break;
                }

                isSending = false;

            }
        }
    };

    /**
     * Result launcher that sets the request code to 99999, so setResultData stops early for these
     * results, whether they are handled at once or held during recovery.
     */
    ActivityResultLauncher mGetResult = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback() {
                @Override
                public void onActivityResult(Object result) {
                    final String FUN_NAME = "mGetResult";

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME + ".onActivityResult");

                    ActivityResult activityResult = (ActivityResult) result;

                    int resultCode = activityResult.getResultCode();
                    Intent data = activityResult.getData();
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME + ".resultCode=" + resultCode);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME + ".isSysRecovery=" + isSysRecovery);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME + ".dynaObjAdapter=" + (dynaObjAdapter == null));
                    requestCodeCache = 99999;

                    if (isSysRecovery) {
                        resultCodeCache = resultCode;
                        resultDataCache = data;
                    } else {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME + ".setResultData");
                        setResultData(requestCodeCache, resultCode, data);
                    }
                }
            });

    /**
     * Cancelling the locating dialog puts the place found so far, or a cancel text, into the
     * watermark and goes on to the camera.
     */
    DialogInterface.OnCancelListener locationCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            cancleGetLocation();
        }
    };

    @Override
    public void callbackgetAddress(String address) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "callbackgetAddress()");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "address:"+address);

    }

    /**
     * Each fix updates myItemPlace. Only the first fix after showLocationLoadingDialog opens the
     * camera, and the update interval is then set to 20000 ms, that is 20 seconds.
     */
    @Override
    public void callbackgetCoordinate(ItemPlace itemPlace) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "callbackgetCoordinate()");
        myItemPlace = itemPlace;
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "myItemPlace=(4)");

        if (isCoordinateReceived == false) {
            isCoordinateReceived = true;
            locationService.setUpdateInterval(20000L);
            bundleLocationLaunchCamera();
        }
    }

    @Override
    public void callbackgetLocationInfo(ItemPlace itemPlace) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "callbackgetLocationInfo()");
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "locatInfo lat:"+itemPlace.getLat());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "locatInfo lng:"+itemPlace.getLng());
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "locatInfo address:"+itemPlace.getAddress());
    }

    /**
     * On failure the service stops. If location is switched on, the photo still proceeds with the
     * location-failed text in the watermark; otherwise only the loading dialog closes.
     */
    @Override
    public void callbackgetLocationFail(String errorMessage) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "callbackgetLocationFail() errorMessage:"+errorMessage);
        closeLoading();

        locationService.stopLocation();
        if (locationService.isLocationEnabled()) {
            bundleLocationLaunchCamera(AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationReturnFail.name()).getLocationReplaceStr(mContext));
        }
    }

    /**
     * Builds a fresh adapter over dynaObj on each call; called from onInitEnd.
     */
    public void showData() {
        dynaObjAdapter = new DynaObjAdapter(mContext, dynaObj);
        lvListData.setAdapter(dynaObjAdapter);
    }

    /**
     * Returns false and shows a warning when another contact has the same name, compared after
     * trimming and ignoring case. In update mode, the entry with the same non-empty contact_code
     * and the entry at index rowSn are skipped. Example: with list [Sales(c1), Admin(c2)], editing
     * "admin " with code c2 passes, but adding "admin " as new fails on Admin.
     */
    private boolean checkContactNameDuplicate(boolean isUpdate) {
        // 沒有聯絡人的清單資料，不執行重複性檢查
        if(lstContact == null || lstContact.isEmpty() ) {
            TraceUtility.traceData(TraceUtility.TraceType.warn, TAG, "清單為空，沒檢查");
            return true;
        }

        // itemContact must be set; the confirm handler reads it back from the form just before
        // this call.
        String currentName = itemContact.getName();
        String contact_code = itemContact.getContact_code();
        TraceUtility.traceData(TraceUtility.TraceType.warn, TAG, "開始檢查重複姓名，共 " + lstContact.size() + " 筆");

        for (int i = 0; i < lstContact.size(); i++) {
            ItemCusthistContact contact = (ItemCusthistContact) lstContact.get(i);

            String name = contact.getName();
            String otherContact_code = contact.getContact_code();
            if(isUpdate) {
                // 略過自身的 contact_code
                if(!AppUtility.isEmptyString(contact_code) && contact_code.equals(otherContact_code)) {
                    TraceUtility.traceData(TraceUtility.TraceType.warn, TAG, "編輯模式(online)，跳過自己的 contact_code = " + contact_code);
                    continue;
                }
                // 略過自身的 rowSn
                if(rowSn >= 0 && rowSn == i) {
                    TraceUtility.traceData(TraceUtility.TraceType.warn, TAG, "編輯模式(offline)，跳過自己的 rowSn = " + rowSn);
                    continue;
                }
            }
            if(name.trim().equalsIgnoreCase(currentName.trim())) {
                alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_WarnTitle), getResources().getString(R.string.cust_msg_contact_name_duplicate), false, AlertDialogHelper.MessageType.alert);

                return false;
            }

        }

        return true;
    }

    /**
     * Fills dynaObj for the current field with any values cached at system release, then clears
     * that cache and the recovery flag. Contact data returns from inside the inner switch, but
     * every path still calls clearSystemReleaseCache. initItem must have run first, since it
     * creates dynaObj and the item.
     */
    private void initData() {
        switch (spFieldId) {
            case account:
                if(dynaObj != null){
                    dynaObj.initDynaObjByFixedEAccount(itemEAccount, lstCacheValue);
                }

                break;
            case address_road:
                if(dynaObj != null){
                    dynaObj.initByFixedAddress(itemAddress, lstCacheValue);
                }

                break;
            case contact_data:
                switch (editType) {
                    // The custom types build the form from the server layout in
                    // lstContactItemInfo; company_add and company_edit use the fixed contact
                    // layout.
                    case company_add_custom:
                        dynaObj.initByContact(lstContactItemInfo, itemContact, isNewItem, lstCacheValue);
                        clearSystemReleaseCache();
                        return;
                    case company_edit_custom:
                        dynaObj.initByContact(lstContactItemInfo, itemContact, isNewItem, lstCacheValue);
                        clearSystemReleaseCache();
                        return;
                    case company_edit:
                        if(dynaObj != null){
                            dynaObj.initDynaObjByFixedCustContact(itemContact, lstCacheValue);
                        }
                        clearSystemReleaseCache();
                        return;
                    case company_add:
                        if(dynaObj != null){
                            dynaObj.initDynaObjByFixedCustContact(itemContact, lstCacheValue);
                        }
                        clearSystemReleaseCache();
                        return;
                    default:
                        clearSystemReleaseCache();
                        return;
                }
            case tel:
                if(dynaObj != null){
                    dynaObj.initPhoneItems(itemPhone, lstCacheValue);
                }
                break;
            default:
                break;
        }

        clearSystemReleaseCache();
    }

    /**
     * Reads the launch extras (field id, serialised data, row sn, customer code, edit type,
     * contact layout and cache path), then the parent screen's cache. It ends by creating
     * ImageFileUtility and dynaObj, which initData needs.
     */
    private void initItem() {
        if (mExtras != null) {
            if (mExtras.containsKey("BUNDLE_ITEM_ID")) {
                spFieldId = DynaObjUtility.emDynaObj_SPFieldID.getSPFieldID(mExtras
                        .getString("BUNDLE_ITEM_ID"));
            }

            String sData = "";
            if (mExtras.containsKey("BUNDLE_DATA")) {
                sData = mExtras.getString("BUNDLE_DATA");
            }

            // An empty BUNDLE_DATA gives a blank item, otherwise the data is parsed; only the case
            // for spFieldId runs.
            switch (spFieldId) {
                case account:
                    if (isEmptyString(sData)) {
                        itemEAccount = new ItemCusthistEAccount();
                    } else {
                        itemEAccount = ItemCusthistEAccount.convStringToItem(sData);
                    }

                    break;
                case address_road:
                    if (isEmptyString(sData)) {
                        itemAddress = new ItemCusthistAddress();
                    } else {
                        itemAddress = ItemCusthistAddress.convStringToItem(sData);
                    }

                    break;
                case contact_data:
                    if (isEmptyString(sData)) {
                        itemContact = new ItemCusthistContact();
                    } else {
                        itemContact = ItemCusthistContact.convStringToItem(sData);
                    }
                    break;
                case tel:
                    if (isEmptyString(sData)) {
                        itemPhone = new ItemCusthistPhone();
                    } else {
                        itemPhone = ItemCusthistPhone.convStringToItem(sData);
                    }
                    break;
                default:
                    break;
            }

            if (mExtras.containsKey("BUNDLE_ROW_SN")) {
                rowSn = mExtras.getInt("BUNDLE_ROW_SN", -1);
                // Example: BUNDLE_ROW_SN 3 edits row 3, while -1 or a missing key means a new
                // entry.
                isNewItem = (rowSn != -1) ? false : true;
            } else {
                isNewItem = true;
            }

            if (mExtras.containsKey("BUNDLE_CUST_CODE")) {
                custCode = mExtras.getString("BUNDLE_CUST_CODE");
            }

            // Example: "C001" is online; an empty code or "0" is offline.
            if (!isEmptyString(custCode) && !isStringEqualsIgnoreCase(custCode, "0")) {
                isOnlineCust = true;
            } else {
                isOnlineCust = false;
            }

            if (mExtras.containsKey("BUNDLE_NOW_EDIT_TYPE")) {
                editType = custhist_cust_proc.emEditType.valueOf(mExtras.getString("BUNDLE_NOW_EDIT_TYPE"));
            }



            if (mExtras.containsKey("BUNDLE_DETAIL_LST_CONTACT_ITEM_INFO")) {
                lstContactItemInfo = ItemDynaObjItem.convStringToList(mExtras.getString("BUNDLE_DETAIL_LST_CONTACT_ITEM_INFO"));
            }

            if (mExtras.containsKey("BUNDLE_SP_ADD_CONTACT_DETAIL_CACHE_image_PATH")) {
                cacheImagePath = mExtras.getString("BUNDLE_SP_ADD_CONTACT_DETAIL_CACHE_image_PATH");
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "QQQQ sCACHE_image_PATH = " + cacheImagePath);
            }

            // Reads the cache stored under custhist_cust_proc's simple name, not this TAG, for the
            // image attachments and the contact list.
            List lst = appMain.getCacheDataByType(custhist_cust_proc.class.getSimpleName(), false, 0);

            for (ItemAppTransation item : (List<ItemAppTransation>) lst) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "item.getTid() = " + item.getTid());

                if (item.getTid().equalsIgnoreCase("BUNDLE_ADD_CONTACT_DETAIL")) {
                    String sImageValue = item.getTdata();
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getCacheData.sImageValue=" + sImageValue);
                    // Data restored by getCacheData after a system release already holds these
                    // images and the new pictures, so it is kept unless it is empty.
                    if (!isEmptyString(sImageValue) && (imageCacheJson == null || imageCacheJson.length() == 0)) {

                        try {
                            imageCacheJson = new JSONObject(sImageValue);
                        } catch (JSONException ex) {
                            throw new RuntimeException(ex);
                        }

                    }
                }

                if (item.getTid().equalsIgnoreCase("BUNDLE_M_ItemCusthistContact_List")) {
                    String sContactList = item.getTdata();
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "getCacheData.ContactList = " + sContactList);

                    if (!isEmptyString(sContactList)) {
                        // The list replaces the empty default only when the cached text is
                        // non-empty.
                        lstContact = ItemCusthistContact.convStringToList(sContactList);
                    }

                }


            }
        }
        imageFileUtility = new ImageFileUtility(this, AppConfig.ImgActionType.img_cust.name(), cacheImagePath);

        dynaObj = new DynaObj(mContext, dynaObjListener);
    }

    private void setListener() {
    }

    /**
     * Order matters. getCacheData runs before initItem, so restored image data wins. setView needs
     * spFieldId and isOnlineCust from initItem, and initData needs the dynaObj that initItem
     * creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custhist_cust_special_proc);
        appMain = (AppMain) getApplicationContext();
        mContext = this;

        mIntent = getIntent();
        mExtras = getIntent().getExtras();

        appAsyncTask = new AppAsyncTask(this, apiHandler);
        alertDialogHelper = new AlertDialogHelper(this);
        appAsyncCall = new AppAsyncCall(this,apiHandler);

        // 初始處理抬頭
        initHeadBar(objectClickListener, R.string.dlg_EmptyTitle, true, true);

        if (savedInstanceState != null) {
            getCacheData(savedInstanceState);
        }

        //有無電子地圖功能
        if (Integer.valueOf(appMain.getParam(AppUtility.ParamKey.setting_map_location_save, false)) == 1) {
            // A map setting of 1 picks the OSM location service; otherwise the fused service is
            // used when Google Play services are available, and with neither doTakePhoto shows a
            // missing-service message.
            useOsmLocation = true;
        } else if (appMain.systemSettings.isGooglePlayServiceAvailable(mContext)) {
            useFusedLocation = true;
        }

        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                super.handleMessage(msg);

            }

        };

        // Three workers for the downloads queued by runGetImageProcess.
        executorService = Executors.newFixedThreadPool(3);
        initItem();
        setView();
        setListener();
        initData();
    }

    /**
     * Results of startActivityForResult calls, such as request 332 from the nested editor; during
     * recovery they are held and replayed by onInitEnd.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        final String FUN_NAME = "onActivityResult";
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME + ".requestCode=" + String.valueOf(requestCode));
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME + ".resultCode=" + String.valueOf(resultCode));

        if (isSysRecovery) {
            requestCodeCache = requestCode;
            resultCodeCache = resultCode;
            resultDataCache = data;
        } else {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME + ".setResultData");
            setResultData(requestCode, resultCode, data);
        }


        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Interrupts the running API thread and stops all queued downloads before releasing the async
     * helpers.
     */
    @Override
    public void onDestroy() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onDestroy", "onDestroy");
        if (apiThread != null && apiThread.isAlive()) {
            apiThread.interrupt();
            apiThread = null;
        }
        if (executorService != null) {
            executorService.shutdownNow();
            executorService = null;
            uiHandler = null;
        }
        // Releases the task helper that was built with apiHandler in onCreate.
        appAsyncTask.setRelease();
        appAsyncCall.release();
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

    /**
     * Sets the title for the field. The left button reads Cancel, and the right reads Send for
     * online customers or Sure otherwise; objectClickListener handles both.
     */
    private void setView() {
        lvListData = (ListView) findViewById(R.id.custhist_cust_special_proc_lvListData);

        switch (spFieldId) {
            case account:
                tvHeadTitle.setText(R.string.cust_personal_field_e_accounts);
                break;
            case address_road:
                tvHeadTitle.setText(R.string.cust_personal_field_addresses);

                break;
            case contact_data:
                tvHeadTitle.setText(R.string.cust_switch_contact);
                break;
            case tel:
                tvHeadTitle.setText(R.string.cust_personal_field_phones);

                break;
            default:
                break;
        }

        ivHeadLeft.setVisibility(View.INVISIBLE);
        tvLeft.setVisibility(View.VISIBLE);
        tvLeft.setText(R.string.btnCancel);

        ivHeadRight.setVisibility(View.INVISIBLE);
        if (isOnlineCust) {
            tvRight.setVisibility(View.VISIBLE);
            tvRight.setText(R.string.btnSend);
        } else {
            tvRight.setVisibility(View.VISIBLE);
            tvRight.setText(R.string.btnSure);
        }

    }

    /**
     * Returns to the caller. Online: ACT_COMPANY_CONACT_SYNC with no data. Offline: the field id,
     * data and row sn with result 650, and every image's attachment is written to the app cache as
     * BUNDLE_ADD_CONTACT_DETAIL. Without a save it only finishes.
     */
    public void goBack(boolean isSave) {
        // While the 901 reload dialog is open, leaving a custom contact form counts as a save, so
        // the caller gets a result code even after a cancel.
        if (isContactDataReload) {
            if (editType == custhist_cust_proc.emEditType.company_add_custom || editType == custhist_cust_proc.emEditType.company_edit_custom) {
                if (spFieldId == DynaObjUtility.emDynaObj_SPFieldID.contact_data) {
                    isSave = true;
                }
            }
        }
        final String FUN_NAME = "goBack";
        hideSoftInputWindow();
        if (isSave) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME + ".sReturnData=" + sReturnData);

            Bundle mBundle = new Bundle();
            Intent intent = new Intent();

            if (isOnlineCust) {
                setResult(AppConfig.ACT_COMPANY_CONACT_SYNC, intent);
            } else {
                mBundle.putString("BUNDLE_ITEM_ID", spFieldId.getCode());
                mBundle.putString("BUNDLE_DATA", sReturnData);
                mBundle.putInt("BUNDLE_ROW_SN", rowSn);

                // Old entries under this TAG at level 0 are removed first, so the cache holds only
                // the latest image set.
                appMain.removeCacheDataByType(TAG, false, 0);
                List lst = new ArrayList();
                JSONObject mJSONObject = new JSONObject();

                if (dynaObj != null && dynaObj.getImageMap() != null) {
                    // Each image id is mapped to its attachment serialised as a string; a JSON
                    // error skips that id and is only traced.
                    for (String sID : (Set<String>) dynaObj.getImageMap().keySet()) {
                        try {
                            if(dynaObj.getImageMap().containsKey(sID)){

                                ItemLoadImage itemImage = (ItemLoadImage) dynaObj.getImageMap().get(sID);

                                ItemFormAttach mItemFormAttach = (ItemFormAttach) (itemImage.getItemAtt());


                                mJSONObject.put(sID, ItemFormAttach.convItemToString(mItemFormAttach));
                            }

                        } catch (JSONException ex) {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, ex.getMessage());
                        }
                    }
                }

                // Stored as one transaction whose data is the whole id-to-attachment JSON object.
                lst.add(appMain.createTransaction("BUNDLE_ADD_CONTACT_DETAIL", mJSONObject.toString()));
                appMain.setCacheDataByType(TAG, lst, false, 0);

                intent.putExtras(mBundle);
                setResult(650, intent);
            }

        }
        finish();
    }

    @Override
    protected boolean handleBackPressed() {
        goBack(false);
        return true;
    }

    /**
     * Saves the form values and every image's attachment under this TAG at the current activity
     * level, for getCacheData after the system recreates the activity. Empty values are skipped,
     * but the image entry is always written, possibly as "{}".
     */
    private void saveCacheWhenSystemRelease() {
        final String FUN_NAME = "saveCacheWhenSystemRelease";
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME + ".iActivityLevel=" + iActivityLevel);

        // Every value of the form, shown or not, serialised as a list.
        String sValue = ItemDynaObjValue.convListToString(dynaObj.getValues());

        List<ItemAppTransation> lst = new ArrayList<ItemAppTransation>();

        if (!isEmptyString(sValue)) {
            lst.add(appMain.createTransaction("BUNDLE_CACHE_VALUE", sValue));
        }

        JSONObject mJSONObject = new JSONObject();

        if (dynaObj != null && dynaObj.getImageMap() != null) {
            for (String sID : (Set<String>) dynaObj.getImageMap().keySet()) {
                try {


                    ItemLoadImage itemImage = (ItemLoadImage) dynaObj.getImageMap().get(sID);

                    ItemFormAttach mItemFormAttach = (ItemFormAttach) (itemImage.getItemAtt());

                    mJSONObject.put(sID, ItemFormAttach.convItemToString(mItemFormAttach));

                } catch (JSONException ex) {
                }
            }
        }


        lst.add(appMain.createTransaction("BUNDLE_CACHE_image", mJSONObject.toString()));


        appMain.setCacheDataByType(TAG, lst, true, iActivityLevel);
    }

    /**
     * Besides the cache, the bundle marks the restore and carries the contact layout, which
     * getCacheData reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        final String FUN_NAME = "onSaveInstanceState";
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + "." + FUN_NAME, FUN_NAME);
        saveCacheWhenSystemRelease();
        outState.putBoolean("BUNDLE_IsSysDestroy", true);
        outState.putString("BUNDLE_DETAIL_LST_CONTACT_ITEM_INFO", ItemDynaObjItem.convListToString(lstContactItemInfo));
        super.onSaveInstanceState(outState);
    }

    /**
     * Ends recovery: later results are processed directly, and the cache saved at this level is
     * removed.
     */
    private void clearSystemReleaseCache() {
        final String FUN_NAME = "clearSystemReleaseCache";
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME + ".iActivityLevel=" + iActivityLevel);
        isSysRecovery = false;
        appMain.removeCacheDataByType(TAG, true, iActivityLevel);

    }

    /**
     * Restores the recovery flag and the layout from the bundle, then the values and the image
     * data from the app cache; an empty value list becomes null.
     */
    private void getCacheData(Bundle savedInstanceState) {
        final String FUN_NAME = "getCacheData";
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME);

        if (savedInstanceState.containsKey("BUNDLE_IsSysDestroy")) {
            isSysRecovery = savedInstanceState.getBoolean("BUNDLE_IsSysDestroy");
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "BUNDLE_IsSysDestroy = " + isSysRecovery);
        }
        if (savedInstanceState.containsKey("BUNDLE_DETAIL_LST_CONTACT_ITEM_INFO")) {
            lstContactItemInfo = ItemDynaObjItem.convStringToList(savedInstanceState.getString("BUNDLE_DETAIL_LST_CONTACT_ITEM_INFO"));
        }
        // Reads the entries written by saveCacheWhenSystemRelease under the same tag and level:
        // the value list and the image attachment data.
        List mCaCheList = appMain.getCacheDataByType(TAG, true, iActivityLevel);
        for (ItemAppTransation item : (List<ItemAppTransation>) mCaCheList) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "item.getTid() = " + item.getTid());

            if (item.getTid().equalsIgnoreCase("BUNDLE_CACHE_VALUE")) {
                lstCacheValue = ItemDynaObjValue.convStringToList(item.getTdata());
                if (lstCacheValue != null && lstCacheValue.size() == 0) {
                    lstCacheValue = null;
                }
            }
            if (item.getTid().equalsIgnoreCase("BUNDLE_CACHE_image")) {
                String sImageValue = item.getTdata();
                if (!isEmptyString(sImageValue)) {
                    try {
                        // Every image's attachment data, new pictures with their local path, for
                        // onImageValueLoaded.
                        imageCacheJson = new JSONObject(sImageValue);
                    } catch (JSONException ex) {
                        throw new RuntimeException(ex);
                    }
                }
            }


        }
    }

    /**
     * Opens another instance of this activity for one sub-item under request 332, one level
     * deeper. Value and row sn are sent only with a non-empty value, so an empty value makes the
     * child treat the entry as new; the child answers with result 650.
     */
    private void startSpDataEdit(String sItem_id, String sValue, int row_sn) {
        final String FUN_NAME = "callSPDataEdit";
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME + ".sItem_id=" + sItem_id);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME + ".sValue=" + sValue);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME + ".iRowSn=" + row_sn);

        Intent itFGActivity = new Intent();
        Bundle bundleData = new Bundle();
        bundleData.putString("BUNDLE_ITEM_ID", sItem_id);
        if (!isEmptyString(sValue)) {
            bundleData.putString("BUNDLE_DATA", sValue);
            bundleData.putInt("BUNDLE_ROW_SN", row_sn);
        }
        // The deeper level keeps the child's system-release cache apart from this activity's.
        bundleData.putInt("BUNDLE_LEVEL_INDEX", iActivityLevelNext);

        itFGActivity.putExtras(bundleData);
        itFGActivity.setClass(mContext,
                custhist_cust_special_proc.class);
        startActivityForResult(itFGActivity,
                332);
    }

    /**
     * Shows camera and album choices, or goes straight to the camera when isTakePhotoFirst; the
     * choice reaches dialogHandler as message 2001 with the entry's key.
     */
    private void showPhotoPickDialog(boolean isTakePhotoFirst) {
        final String FUN_NAME = "doPickPhotoAction";
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + "." + FUN_NAME, "Start");

        if (isTakePhotoFirst) {
            doTakePhoto();
            return;
        }
        String title = getResources().getString(R.string.image_new_Title);
        List<ItemListData> lst = ItemListData
                .convStringToList("[{'key':'0','subject':'"
                        + getResources().getString(
                        R.string.schedule_note_photo_action_camera)
                        + "','is_select':false},{'key':'1','subject':'"
                        + getResources().getString(
                        R.string.schedule_note_photo_action_photo)
                        + "','is_select':false}]");

        if (photoDialog != null && photoDialog.isShowing()) {
            return;
        }
        photoDialog = new DialogFactory().createListDialogGravity(mContext, title, lst,
                dialogHandler, false, true, Gravity.CENTER);
        photoDialog.show();
    }

    /**
     * With isTakePhotoFirst only the two camera entries, keys 0 and 2, are offered; otherwise all
     * four keys 0 to 3.
     */
    private void showPhotoPickDialogWithOriginal(boolean isTakePhotoFirst) {
        final String FUN_NAME = "doPickPhotoAction";
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + "." + FUN_NAME, "Start");

        String title = getResources().getString(R.string.image_new_Title);

        String sDialogText = "";

        if (isTakePhotoFirst) {
            sDialogText = "[{'key':'0','subject':'" + getResources().getString(R.string.schedule_note_photo_action_camera) + "','is_select':false},{'key':'2','subject':'" + getResources().getString(R.string.schedule_note_photo_action_camera_original) + "','is_select':false}]";
        } else {
            sDialogText = "[{'key':'0','subject':'" + getResources().getString(R.string.schedule_note_photo_action_camera) + "','is_select':false},{'key':'1','subject':'" + getResources().getString(R.string.schedule_note_photo_action_photo) + "','is_select':false},{'key':'2','subject':'" + getResources().getString(R.string.schedule_note_photo_action_camera_original) + "','is_select':false},{'key':'3','subject':'" + getResources().getString(R.string.schedule_note_photo_action_photo_original) + "','is_select':false}]";
        }

        List<ItemListData> lst = ItemListData.convStringToList(sDialogText);

        if (photoDialog != null && photoDialog.isShowing()) {
            return;
        }
        photoDialog = new DialogFactory().createListDialogGravity(mContext, title, lst, dialogHandler, false, true, Gravity.CENTER);
        photoDialog.show();
    }

    /**
     * Stores one picture. It checks the format, writes a compressed big copy with the watermark
     * and a small copy under a new UUID name, rejects an empty or oversized result and attaches
     * the picture to slot iNowProcValueIdx. Returns an empty string on success or the message to
     * show. It runs on the photo thread, so the adapter refresh is posted to the UI thread.
     */
    private String addImage(String strImagePath) {
        final String FUN_NAME = "addImage";
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME);

        String strErrMsg;
        if (imageFileUtility == null) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME + ".imageFileUtility==null");
            strErrMsg = mContext.getResources().getString(R.string.err_System_default) + "(im)";
        } else if (isEmptyString(strImagePath)) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME + ".isEmptyString(strImagePath)");
            strErrMsg = mContext.getResources().getString(R.string.err_System_default) + "(path)";
        } else {
            boolean isContentUri = MediaUtilsDependence.isContentUri(strImagePath);
            Uri uri;
            File file;
            // A content URI is used as it is; a path becomes a file and its file URI for the media
            // scan.
            if (isContentUri) {
                uri = Uri.parse(strImagePath);
                file = null;
            } else {
                file = new File(strImagePath);
                uri = Uri.fromFile(file);
            }
            // 通知系統掃描新檔案
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

            if (isEmptyString("")) {
                if (isContentUri) {
                    String mimeType;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        mimeType = new ScopedMediaProvider(this).getMimeType(uri);
                    } else {
                        mimeType = "";
                    }
                    strErrMsg = MediaUtilsDependence.isSupportedMimeType(mimeType) ? ""
                            : mContext.getResources().getString(R.string.schedule_note_photo_err_format_not_match,
                            MediaUtilsDependence.getSupportedFormats());
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.mimeType", mimeType);
                } else {
                    // Paths are checked by extension: "/d/IMG_1.JPG" has a dot after index 0 and
                    // passes if that extension is supported, and the substring "JPG" is only
                    // traced. A path with no dot after the first character is rejected.
                    String strFileExt = strImagePath.toUpperCase();
                    int lastIndexOf = strFileExt.lastIndexOf(".");
                    if (lastIndexOf > 0) {
                        if (MediaUtilsDependence.isSupportedFileExt(strFileExt)) {
                            strFileExt = strFileExt.substring(lastIndexOf + 1);
                            strErrMsg = "";
                        } else {
                            strErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_format_not_match,
                                    MediaUtilsDependence.getSupportedFormats());
                        }
                    } else {
                        strErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_format_not_match,
                                MediaUtilsDependence.getSupportedFormats());
                    }
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".onActivityResult.strFileExt", strFileExt);
                }
            } else {
                strErrMsg = "";
            }

            // The UUID becomes the file id, att_path and shown value of the new image.
            String strAttFileName = UUID.randomUUID().toString();
            String strDestinationBIGPath = imageFileUtility.getRootDir() + "/" + strAttFileName;
            String strDestinationSMLPath = imageFileUtility.getSmallDir() + "/" + strAttFileName;
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME + ".strAttFileName=" + strAttFileName);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME + ".strDestinationBIGPath=" + strDestinationBIGPath);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME + ".strDestinationSMLPath=" + strDestinationSMLPath);

            if (isEmptyString(strErrMsg)) {
                try {
                    // The big copy gets bounds of 1080 by 1080 at quality 70, with isOriginal, the
                    // watermark data and the source flags passed along; the small list copy gets
                    // 180 by 320 at quality 70.
                    AppUtility.dataprocess.compressImageWithWaterMark(mContext, strImagePath, strDestinationBIGPath, 1080, 1080, 70, isOriginal, waterMarkData, isFromAlbum, isFromCamera);
                    file = new File(strDestinationBIGPath);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME + ".縮檔處理=" + String.valueOf(file.length()));
                    AppUtility.dataprocess.compressImage(mContext, file.getAbsolutePath(), strDestinationSMLPath, 180, 320, 70, false);
                } catch (OutOfMemoryError error) {
                    strErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
                }
            }

            if (isEmptyString(strErrMsg)) {
                float fileSize;
                if (file != null) {
                    fileSize = file.length();
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME + ".fileSize=" + String.valueOf(fileSize));
                } else {
                    fileSize = 0.0F;
                }
                // 檔案大小上限 20MB
                if (fileSize == 0.0F || fileSize > 20971520F) {
                    // 20971520 bytes is 20 × 1024 × 1024; a size of zero means no big copy was
                    // written. Both copies are deleted when the file is rejected.
                    strErrMsg = getResources().getString(R.string.schedule_note_attach_file_size_outlimit,
                            FileUtility.formatFileSize(20971520L));
                    ImageFileUtility.deleteFile(strDestinationBIGPath);
                    ImageFileUtility.deleteFile(strDestinationSMLPath);
                }
            }

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "onActivityResult.strErrMsg=" + strErrMsg);
            if (isEmptyString(strErrMsg)) {
                // The attachment is marked as downloaded with a local path and not uploaded, so
                // sendContactFlow queues it and the viewer shows the local file.
                ItemLoadImage itemImage = DynaObjUtility.createEmptyLoadItem(strAttFileName, false);
                ItemFormAttach mItemFormAttach = (ItemFormAttach) itemImage.getItemAtt();
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME + ".mItemFormAttach Add");
                mItemFormAttach.setFile_id(strAttFileName);
                mItemFormAttach.setForm_sn("");
                mItemFormAttach.setForm_id("");
                mItemFormAttach.setReply_user_id("");
                mItemFormAttach.setAtt_path(strAttFileName);
                mItemFormAttach.setAtt_url("");
                mItemFormAttach.setAtt_thumbnail("");
                mItemFormAttach.setAtt_desc("");
                mItemFormAttach.setApp_is_download_tb("Y");
                mItemFormAttach.setApp_is_download("Y");
                mItemFormAttach.setApp_is_upload("N");
                // file points to the big copy here, since an empty message means the compression
                // step ran.
                mItemFormAttach.setApp_imagesize(file.length());
                mItemFormAttach.setApp_sourcepath(strImagePath);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME + ".mItemFormAttach to lstNewFile");
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME + ".mItemFormAttach to iNowProcValueIdx=" + iNowProcValueIdx);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME + ".mItemFormAttach to strAttID=" + strAttFileName);
                dynaObj.addImageAttach(itemImage);
                dynaObj.updateShownValue(iNowProcValueIdx, strAttFileName, strAttFileName);
                iNowProcValueIdx = -1;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dynaObjAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME + ".strErrMsg=" + strErrMsg);
        return strErrMsg;
    }

    /**
     * Handles a camera or picker result on a new thread. It shows loading, resolves the photo and
     * adds it through addImage, then closes loading and shows any error on the UI thread.
     */
    private void runGetPhotoItem(final int requestCode, final Intent data) {
        photoThread = new Thread(new Runnable() {
            @Override
            public void run() {
                photoRequestCode = requestCode;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoading(mContext, LoadingMessage.msgLoadWaiting, false, null);
                    }
                });

                String strErrMsg;
                if (imageFileUtility == null) {
                    if (requestCode == REQUEST_CAMERA) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "take picture fail -1");
                        strErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                    } else {
                        strErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_select_fail);
                    }
                } else {
                    try {
                        if (requestCode == REQUEST_CAMERA) {
                            // 確認拍照檔案路徑，找不到時改由回傳資料取得
                            checkPhotoFile:
                            {
                                if (photoPath != null) {
                                    // On Android 10 and above a content URI is resolved to a file;
                                    // leaving the block keeps photoPath as that file, otherwise
                                    // the returned intent is tried.
                                    if (MediaUtilsDependence.isContentUri(photoPath)) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                            Uri uri = Uri.parse(photoPath);
                                            File file = FileUtility.getFileFromUri(mContext, uri);
                                            if (file != null && file.isFile()) {
                                                photoPath = file.getAbsolutePath();
                                                break checkPhotoFile;
                                            }
                                        }
                                    } else if (new File(photoPath).isFile()) {
                                        break checkPhotoFile;
                                    }
                                }
                                if (data == null) {
                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "take picture fail -2");
                                    mContext.getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                                } else if (data.getData() != null) {
                                    Uri uri = data.getData();
                                    File file = FileUtility.getFileFromUri(mContext, uri);
                                    if (file != null && file.isFile()) {
                                        photoPath = file.getAbsolutePath();
                                    }
                                } else {
                                    Bitmap bitmap = (Bitmap) (data.getExtras() == null ? null : data.getExtras().get("data"));
                                    if (!imageFileUtility.saveBitmap(photoPath, bitmap)) {
                                        mContext.getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                                    }
                                    if (bitmap != null) {
                                        bitmap.recycle();
                                    }
                                }
                            }
                            // addImage reports its own error when photoPath is still empty or is
                            // not a supported image.
                            strErrMsg = addImage(photoPath);
                        } else {
                            List lstUri = PickMediaPickerCore.getResultUris(mContext, data);
                            if (lstUri != null && lstUri.size() > 0) {
                                String sLastErrMsg = "";
                                // In multi mode each URI is added in turn and only the last error
                                // is kept. With three URIs where the second fails, the other two
                                // are still stored and the second's message is shown.
                                if (pickMode == PickMediaPickerCore.PickMode.SINGLE) {
                                    photoPath = ((Uri) lstUri.get(0)).toString();
                                    String sAddErrMsg = addImage(photoPath);
                                    if (!isEmptyString(sAddErrMsg)) {
                                        sLastErrMsg = sAddErrMsg;
                                    }
                                } else {
                                    photoPaths = new String[lstUri.size()];
                                    for (int i = 0; i < lstUri.size(); i++) {
                                        photoPaths[i] = ((Uri) lstUri.get(i)).toString();
                                        String sAddErrMsg = addImage(photoPaths[i]);
                                        if (!isEmptyString(sAddErrMsg)) {
                                            sLastErrMsg = sAddErrMsg;
                                        }
                                    }
                                }
                                strErrMsg = sLastErrMsg;
                            } else {
                                strErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_select_fail) + "_s";
                            }
                        }
                    } catch (OutOfMemoryError error) {
                        strErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_OutOfMemory);
                    } catch (Exception ex) {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".doTakePhoto.ActivityNotFoundException", ex.toString());
                        if (requestCode == REQUEST_CAMERA) {
                            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "take picture fail -3");
                            strErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_camera_fail);
                        } else {
                            strErrMsg = mContext.getResources().getString(R.string.schedule_note_photo_err_select_fail);
                        }
                    }
                }

                final String sShowErrMsg = strErrMsg;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                        if (!isEmptyString(sShowErrMsg)) {
                            showOther(mContext.getResources().getString(R.string.schedule_note_attnew), sShowErrMsg);
                        }
                    }
                });
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "runGetPhotoItem.isSysRecovery=" + isSysRecovery);
            }
        });
        photoThread.start();
    }

    /**
     * Opens a full-screen viewer for one attachment; synchronized together with isImageShow limits
     * it to one viewer. A downloaded image loads as local HTML, isDownload fetches it, and
     * otherwise the view stays blank.
     */
    private synchronized void showImageViewDialog(ItemLoadImage itemImage, boolean isDownload) {
        if (!isExistWebViewCore()) {
            alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle),
                    getResources().getString(R.string.dlg_msgWebview_Core_not_exist), false,
                    AlertDialogHelper.MessageType.alert);
        } else {
            if (isImageShow) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showImageView.isImageShow = " + isImageShow);
                return;
            }
            isImageShow = true;
            View view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.schedule_note_imageview,
                            (ViewGroup) findViewById(R.id.schedule_note_imageview_llImageViewAll));
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            ItemFormAttach mItemFormAttach;
            if (itemImage != null) {
                mItemFormAttach = (ItemFormAttach) itemImage.getItemAtt();
            } else {
                mItemFormAttach = null;
            }
            if (mItemFormAttach == null) {
                isImageShow = false;
                return;
            }

            WebView wvImage = (WebView) view.findViewById(R.id.schedule_note_imageview_wvImage);
            // Zoom, wide viewport and file access let the local image in the HTML wrapper load and
            // be zoomed.
            wvImage.clearCache(true);
            wvImage.getSettings().setSupportZoom(true);
            wvImage.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            wvImage.getSettings().setJavaScriptEnabled(true);
            wvImage.getSettings().setUseWideViewPort(true);
            wvImage.getSettings().setBuiltInZoomControls(true);
            wvImage.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            wvImage.getSettings().setLoadWithOverviewMode(true);
            wvImage.getSettings().setAllowFileAccess(true);
            wvImage.setTag(R.id.tag_img_load_id, mItemFormAttach.getFile_id());

            if (mItemFormAttach.getApp_is_download().equalsIgnoreCase("Y")) {
                // showImagePath is also what the download button saves, so it is cleared when no
                // local file is shown.
                showImagePath = imageFileUtility.getRootDir() + "/" + mItemFormAttach.getAtt_path();
                wvImage.loadDataWithBaseURL("http://noneed.url", AppUtility.getHtml(showImagePath), "text/html", "UTF-8",
                        "about:blank");
            } else if (isDownload) {
                wvImage.loadUrl("about:blank");
                String strFilePath = imageFileUtility.getRootDir() + "/" + mItemFormAttach.getFile_id();
                getImage(mItemFormAttach.getAtt_url(), strFilePath);
            } else {
                showImagePath = "";
                wvImage.loadUrl("about:blank");
            }

            ((LinearLayout) view.findViewById(R.id.schedule_note_imageview_llRemark)).setVisibility(View.GONE);
            ((RelativeLayout) view.findViewById(R.id.schedule_note_imageview_rlPre)).setVisibility(View.GONE);
            ((RelativeLayout) view.findViewById(R.id.schedule_note_imageview_rlNext)).setVisibility(View.GONE);

            TextView tvOriginal = (TextView) view.findViewById(R.id.schedule_note_imageview_tvOriginal);
            if (tvOriginal != null) {
                if (imageFileUtility.isOriginalBigPhoto(mItemFormAttach.getAtt_path())) {
                    tvOriginal.setVisibility(View.VISIBLE);
                } else {
                    tvOriginal.setVisibility(View.GONE);
                }
            }

            ImageButton ibExit = (ImageButton) view.findViewById(R.id.schedule_note_imageview_ibExit);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ibExit.isEnabled = " + ibExit.isEnabled());
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ibExit.isActivated = " + ibExit.isActivated());
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ibExit.isClickable = " + ibExit.isClickable());
            ibExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "ibExit.onClick");
                    hideSoftInputWindow(mContext, v);
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "dialog.dismiss");
                    isImageShow = false;
                    imageViewDialog.dismiss();
                }
            });

            ((ImageButton) view.findViewById(R.id.schedule_note_imageview_ibDownLoad))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideSoftInputWindow(mContext, v);
                            saveImageToSDCard(mContext, showImagePath);
                        }
                    });

            // Not cancelable, so only the exit button closes it, and that button also resets
            // isImageShow.
            imageViewDialog = new AlertDialog.Builder(mContext, android.R.style.Theme_DeviceDefault).create();
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            getWindowManager().getDefaultDisplay();
            params.copyFrom(imageViewDialog.getWindow().getAttributes());
            imageViewDialog.setCancelable(false);
            imageViewDialog.setCanceledOnTouchOutside(false);
            imageViewDialog.show();
            imageViewDialog.getWindow().setAttributes(params);
            ((AppBaseActivity) mContext).addDialogContentViewWithInsets(imageViewDialog, view, params);
        }
    }

    /**
     * Starts the download on the UI thread with a rate progress dialog, handing the task the URL
     * and the target path.
     */
    private void getImage(final String strUrl, final String strFilePath) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getImageTask = imageAsyncTask.createGetImageTask(AppAsyncTask.emProcessDialogType.rate);
                getImageTask.execute(new String[]{strUrl, strFilePath, ""});
            }
        });
    }

    /**
     * Marked pending before the task runs, so case 10053 can clear it or leave it set for relogin.
     */
    private void getLocationData(final String sAddress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                markJobPending(NowApiJobStatus.get_Location);
                getLocationTask = appAsyncTask.createGetLocationTask(AppAsyncTask.emProcessDialogType.global);
                getLocationTask.execute(new String[]{sAddress});
            }
        });
    }

    /**
     * The user cancelled locating. With coordinates but no address the watermark gets "lat,lng",
     * for example "12.5,45.25"; otherwise it gets the cancel text. Either way the camera or
     * gallery then opens.
     */
    private void cancleGetLocation() {
        if (locationService != null) {
            closeLoading();
            locationService.stopLocation();
            if (myItemPlace != null) {
                if (myItemPlace.getLat() != null && !isEmptyString(myItemPlace.getLat())
                        && (myItemPlace.getAddress() == null || isEmptyString(myItemPlace.getAddress()))) {
                    bundleLocationLaunchCamera(myItemPlace.getLat() + "," + myItemPlace.getLng());
                    return;
                }
                bundleLocationLaunchCamera(AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationUserCancel.name()).getLocationReplaceStr(mContext));
                return;
            }
            bundleLocationLaunchCamera(AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationUserCancel.name()).getLocationReplaceStr(mContext));
        }
    }

    /**
     * Prepares a camera shot. It applies the camera watermark flag, asks for missing permissions
     * under request 3023 (whose result calls back here) and creates photoPath. It opens the camera
     * at once unless a location watermark is wanted; in that case the location steps decide when
     * it opens.
     */
    protected void doTakePhoto() {

        final String FUN_NAME = "doTakePhoto";
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + "." + FUN_NAME, "Start");
        isFromAlbum = false;
        isFromCamera = true;

        if (waterMarkSettingMap.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode())) {
            if (((String) waterMarkSettingMap.get(DynamicDataObject.DynamicObjectAttr.watermark_camera.getCode())).equalsIgnoreCase("Y")) {

            } else {
                waterMarkData = null;
            }
        }

        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            try {

                // 權限判斷
                List<String> arrayPermission = new ArrayList<String>();
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    arrayPermission.add(Manifest.permission.CAMERA);
                }
                // WRITE_EXTERNAL_STORAGE is asked only up to Android 9, where the photo is written
                // by path.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        arrayPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                }

                if (isFromAlbum == false) {
                    boolean blnAccessFine = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                    boolean blnAccessCoarse = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                    // Location permissions are asked only for a location watermark, and only until
                    // they have once been refused, so a refusal never blocks the camera.
                    if (hasLocationWaterMark && !blnAccessFine && isLocationPermissionDenied == false) {
                        arrayPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
                    }
                    if (hasLocationWaterMark && !blnAccessCoarse && isLocationPermissionDenied == false) {
                        arrayPermission.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                    }
                }

                if (!arrayPermission.isEmpty()) {
                    // The method stops here; onRequestPermissionsResult calls doTakePhoto again
                    // after the answer.
                    ActivityCompat.requestPermissions(
                            this,
                            arrayPermission.toArray(new String[arrayPermission.size()]),
                            3023
                    );
                    return;
                }

                // 存儲相片路徑的生成
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Android 10 and above get a MediaStore URI in the camera folder; older
                    // versions get a file in CAMERA_PATH, with an IOException when that folder
                    // cannot be made.
                    Uri uri = new ScopedMediaProvider(this).getOrCreateMediaUri(MediaUtilsProvider.CAMERA_DIR_PATH, getPhotoFileName(), true);
                    photoPath = uri.toString();
                } else {
                    File fileAlbum = FileUtility.getAlbumDir(CAMERA_PATH);
                    if (fileAlbum == null) {
                        throw new IOException(CAMERA_PATH + " Path fail!");
                    }
                    File newFile = new File(fileAlbum, getPhotoFileName());
                    photoPath = newFile.getAbsolutePath();
                }

                if (!hasLocationWaterMark || isFromAlbum) {
                    // Without a location watermark the camera opens right away.
                    launchCamera(photoPath, hasLocationWaterMark);
                }

            } catch (ActivityNotFoundException | IOException ex) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + "." + FUN_NAME + ".ActivityNotFoundException", ex.toString());
                showToast(
                        getResources().getString(
                                R.string.schedule_note_photo_err_camera_fail), Gravity.BOTTOM);
            }
            // Location watermark: the first call creates and starts the service. When location is
            // on, the camera opens once a place is known; when it is off, a dialog lets the user
            // stop or go on with the GPS-disabled text.
            if (hasLocationWaterMark == true && !isFromAlbum) {
                if (locationService == null) {
                    if (useOsmLocation) {
                        locationService = new OsmLocationService((Activity) mContext, osmGpsInfoType, this, true);
                    } else if (useFusedLocation) {
                        locationService = new FusedLocationService((Activity) mContext, gpsInfoType, this, true);
                    } else {
                        showGooglePlayMissingMessage(mContext, true);
                        return;
                    }
                    locationService.startLocation2();
                }
                if (locationService.isLocationEnabled()) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "myItemPlace= " + myItemPlace);
                    // With no place yet, the locating dialog waits for callbackgetCoordinate; with
                    // a known place, or after a refusal, the camera opens directly.
                    if (myItemPlace == null && isLocationPermissionDenied == false) {
                        isCoordinateReceived = false;
                        showLocationLoadingDialog();
                    } else {
                        bundleLocationLaunchCamera();
                    }
                    if (!locationService.isTracking()) {
                        // Starts continuous updates when not already tracking, so later photos can
                        // use a newer place.
                        locationService.startLocationUpdates();
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(mContext)
                                    .setTitle(R.string.dlg_ConfirmTitle)
                                    .setMessage(R.string.watermark_please_turn_on_gps)
                                    .setNegativeButton(R.string.btnInterrupt_watermark,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog, int id) {
                                                    locationService.stopLocation();
                                                }
                                            })
                                    .setPositiveButton(R.string.btnContinue_watermark,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog, int id) {
                                                    String WaterMarkText = AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.GPSDisabled.name()).getLocationReplaceStr(mContext);
                                                    bundleLocationLaunchCamera(WaterMarkText);
                                                }
                                            }).setCancelable(false)
                                    .show();
                        }
                    });
                }
            }

        } else {
            showOther(
                    mContext.getResources().getString(R.string.schedule_note_photo_msgtitle),
                    mContext.getResources().getString(R.string.schedule_note_photo_err_without_sd));
        }

    }

    /**
     * Prepares an album pick. It sets the source flags and drops waterMarkData when the album flag
     * is not "Y", then reaches the picker through the same permission and location checks as the
     * camera.
     */
    protected void doPickPhotoFromGallery() {
        final String FUN_NAME = "doPickPhotoFromGallery";
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + "." + FUN_NAME, "Start");

        //WaterMark 設定
        isFromAlbum = true;
        isFromCamera = false;

        if (waterMarkSettingMap.containsKey(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode())) {
            if (((String) waterMarkSettingMap.get(DynamicDataObject.DynamicObjectAttr.watermark_album.getCode())).equalsIgnoreCase("Y")) {

            } else {
                waterMarkData = null;
            }
        }

        //權限問題判斷
        List<String> arrayPermission = new ArrayList<String>();
        if (!isFromAlbum) {
            boolean blnAccessFine = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            boolean blnAccessCoarse = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if (hasLocationWaterMark && !blnAccessFine && isLocationPermissionDenied == false) {
                arrayPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (hasLocationWaterMark && !blnAccessCoarse && isLocationPermissionDenied == false) {
                arrayPermission.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        }

        if (!arrayPermission.isEmpty()) {
            ActivityCompat.requestPermissions(
                    this,
                    arrayPermission.toArray(new String[arrayPermission.size()]),
                    3021
            );
        } else {

            if (hasLocationWaterMark == true && !isFromAlbum) {
                if (locationService == null) {
                    if (useOsmLocation) {
                        locationService = new OsmLocationService((Activity) mContext, osmGpsInfoType, this, true);
                    } else if (useFusedLocation) {
                        locationService = new FusedLocationService((Activity) mContext, gpsInfoType, this, true);
                    } else {
                        showGooglePlayMissingMessage(mContext, true);
                        return;
                    }
                    locationService.startLocation2();
                }
                if (locationService.isLocationEnabled()) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "myItemPlace= " + myItemPlace);
                    if (myItemPlace == null && isLocationPermissionDenied == false) {
                        isCoordinateReceived = false;
                        showLocationLoadingDialog();
                    } else {
                        bundleLocationLaunchCamera();
                    }
                    if (!locationService.isTracking()) {
                        locationService.startLocationUpdates();
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(mContext)
                                    .setTitle(R.string.dlg_ConfirmTitle)
                                    .setMessage(R.string.watermark_please_turn_on_gps)
                                    .setNegativeButton(R.string.btnInterrupt_watermark,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog, int id) {
                                                    locationService.stopLocation();
                                                }
                                            })
                                    .setPositiveButton(R.string.btnContinue_watermark,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog, int id) {
                                                    String WaterMarkText = AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.GPSDisabled.name()).getLocationReplaceStr(mContext);
                                                    bundleLocationLaunchCamera(WaterMarkText);
                                                }
                                            }).setCancelable(false)
                                    .show();
                        }
                    });
                }
            } else {
                launchGallery();
            }
        }


    }

    /**
     * Opens the media picker for a single item; when no picker app exists, a toast is shown.
     */
    private void launchGallery() {

        final String FUN_NAME = ".launchGallery";
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME + ".Start");


        try {
            // show picker
            new PickMediaPickerCore(new MediaPickCallback(this),
                    PickMediaPickerCore.PickMode.SINGLE, 1).launchPicker();

        } catch (ActivityNotFoundException ex) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME + ".ActivityNotFoundException=" + ex.toString());
            showToast(mContext.getResources().getString(
                    R.string.schedule_note_photo_err_select_fail), Gravity.BOTTOM);
        }
    }

    private void bundleLocationLaunchCamera() {
        bundleLocationLaunchCamera("");
    }

    /**
     * Puts a location text into the watermark, then opens the camera or gallery. An empty text
     * means one must be found first: without a latitude the failure text is used, and with
     * coordinates an address is fetched. Example: with no network, lat "12.5", lng "45.25" and a
     * stored address, the text becomes "12.5,45.25".
     */
    private void bundleLocationLaunchCamera(String locationStr) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "locationStr:" + locationStr);
        // After a refusal the no-permission text replaces the location, the flag is cleared and
        // the service stops before launching.
        if (isLocationPermissionDenied) {
            String WaterMarkText = AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.NoPermission.name()).getLocationReplaceStr(mContext);
            // 設定浮水印中的位置資訊
            for (int i = 0; null != waterMarkData && null != waterMarkData.data && 0 != waterMarkData.data.size() && i < waterMarkData.data.size(); i++) {
                //地址
                if (waterMarkData.data.get(i).getContent().equals("[location]")) {
                    waterMarkData.data.get(i).setContent(WaterMarkText);
                }
            }

            isLocationPermissionDenied = false;
            locationService.stopLocation();

            // 依拍照或相簿開始讀取檔案
            if (isFromCamera) {
                launchCamera(photoPath, hasLocationWaterMark);
            } else {
                launchGallery();
            }

            return;
        }
        if (locationStr.equalsIgnoreCase("")) {

            ItemPlace location = new ItemPlace();

            // With a service present the place must already be in myItemPlace; the new blank
            // ItemPlace is used only when there is no service.
            if (locationService != null) {

                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "myItemPlace=(1)");
                location = myItemPlace;
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "myItemPlace=(1)"+myItemPlace.getAddress());


            }


            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "Latitude(緯度)=" + location.getLat());
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "longitude(經度)=" + location.getLng());
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "Address=" + location.getAddress());

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "isEmptyString(location.getAddress())=" + isEmptyString(location.getAddress()));

            if (location.getLat().equalsIgnoreCase("")) {
                String WaterMarkText = AppUtilityEnum.WaterMarkLocationErr.valueOf(AppUtilityEnum.WaterMarkLocationErr.LocationReturnFail.name()).getLocationReplaceStr(mContext);
                bundleLocationLaunchCamera(WaterMarkText);
            } else {
                if (useOsmLocation == true) {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "GPSInfoTypeType=" + osmGpsInfoType);
                } else {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "GPSInfoTypeType=" + gpsInfoType);
                }


                if (location.getAddress() != null && !isEmptyString(location.getAddress())) {

                    if (McpUtility.chk3G_WifiIsConnect(mContext)) {
                        doGetAddress(location);
                    } else {
                        bundleLocationLaunchCamera(location.getLat() + "," + location.getLng());
                    }

                } else {
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "(1)location.getAddress" + location.getAddress());
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "Get new address!!!");
                    doGetAddress(location);
                }
            }
        } else {
            // 設定浮水印中的位置資訊
            for (int i = 0; null != waterMarkData && null != waterMarkData.data && 0 != waterMarkData.data.size() && i < waterMarkData.data.size(); i++) {
                //地址
                if (waterMarkData.data.get(i).getContent().equals("[location]")) {
                    waterMarkData.data.get(i).setContent(locationStr);
                }
            }

            // 依拍照或相簿開始讀取檔案
            if (isFromCamera) {
                launchCamera(photoPath, hasLocationWaterMark);
            } else {
                launchGallery();
            }

        }
    }

    /**
     * Asks the service to resolve the place's address. The callback stores it in myItemPlace and
     * calls bundleLocationLaunchCamera again with the address, or with "lat,lng" when none came
     * back.
     */
    private void doGetAddress(final ItemPlace Place) {
        locationService.setAddressCallback(new AddressCallback() {
            @Override
            public void sentAddressCallback(String address) {
                closeLoadingdialog();
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG+" Test", "callback address: "+address);
                Place.setAddress(address);
                myItemPlace = Place;
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + " Test", "myItemPlace=(2)");
                if (myItemPlace.getAddress() != null && !isEmptyString(myItemPlace.getAddress())) {
                    bundleLocationLaunchCamera(myItemPlace.getAddress());
                } else {
                    String WaterMarkText = myItemPlace.getLat() + "," + myItemPlace.getLng();
                    bundleLocationLaunchCamera(WaterMarkText);
                }
            }
        });

        locationService.fetchAddress(Place);

    }

    /**
     * Posts closeLoading to the UI thread, so it can be called from any thread.
     */
    private void closeLoadingdialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeLoading();
            }
        });
    }

    /**
     * Shows a cancelable loading dialog whose cancel goes to locationCancelListener, with the
     * location mode text above the waiting message.
     */
    private void showLocationLoadingDialog() {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG +" Test ", "showLocationLoadingDialog()");
        if(locationService==null){
            return;
        }

        showLoading(this, LoadingMessage.msgLocationWaiting, true, locationCancelListener);
        String sMsg = McpUtility.getLocationMode(this)+"\n"+getResources().getString(R.string.attend_msg_Locating_Waiting_Cancel);
        changeLoadingMsg(LoadingMessage.msgLocationWaiting, sMsg);
    }

    /**
     * Builds a name such as "yyyy-MM-dd_HH-mm-ss.jpg" from the current time, with one-second
     * resolution.
     */
    private String getPhotoFileName()
    {

        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG + ".getPhotoFileName", "Start");
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        return dateFormat.format(date) + ".jpg";
    }

    /**
     * Applies a result, only when there is intent data or a photoPath. RESULT_OK for
     * REQUEST_CAMERA or 3021 adds the photos on a thread. ACT_SETMAP applies the chosen place, and
     * an empty title clears it. 650 stores a nested editor's value. ACT_LOGIN_SUCC leaves with 996
     * on a user change, or rebuilds the form otherwise.
     */
    private void setResultData(int requestCode, int resultCode, Intent data) {
        final String FUN_NAME = "setResultData";
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME);
        resultDataCache = null;
        if (data != null || (!isEmptyString(photoPath))) {

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME + "2");
            // Results tagged 99999 by mGetResult stop here.
            if (requestCode == 99999) {
                return;
            }

            switch (resultCode) {
                case RESULT_OK:
                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME + ".requestCode=" + Integer.toString(requestCode));
                    if (requestCode == REQUEST_CAMERA || requestCode == 3021) {
                        runGetPhotoItem(requestCode, data);
                    }
                    break;
                case AppConfig.ACT_SETMAP:
                    if (data != null && data.hasExtra("BUNDLE_LOCATION")) {
                        String sLocation = data.getStringExtra("BUNDLE_LOCATION");
                        ItemMap item = ItemMap.convStringToItem(sLocation);

                        if (dynaObj != null) {
                            if (isEmptyString(item.getTitle())) {
                                item = null;
                            }
                            dynaObj.applyMapLocation(item);
                        }

                        itemMap = null;
                    }

                    break;
                case 650:

                    if (data != null) {

                        String sItemID = "";
                        if (data.hasExtra("BUNDLE_ITEM_ID")) {
                            sItemID = data.getStringExtra("BUNDLE_ITEM_ID");
                        }

                        String data_string = "";

                        if (data.hasExtra("BUNDLE_DATA")) {
                            data_string = data.getStringExtra("BUNDLE_DATA");
                        }


                        int iRowSn = -1;
                        if (data.hasExtra("BUNDLE_ROW_SN")) {
                            iRowSn = data.getIntExtra("BUNDLE_ROW_SN", -1);
                        }

                        // updateItemValue returns true when the value was applied; only then is
                        // the list refreshed.
                        if (dynaObj.updateItemValue(sItemID, data_string, data_string, iRowSn)) {
                            if (dynaObjAdapter != null) {
                                dynaObjAdapter.notifyDataSetChanged();
                            }
                        }

                    }
                    break;
                case AppConfig.ACT_LOGIN_SUCC:
                    boolean isUserChange = false;
                    if (data != null && data.hasExtra("BUNDLE_IS_USER_CHANGE")) {
                        isUserChange = data.getBooleanExtra("BUNDLE_IS_USER_CHANGE", false);
                    }
                    if (isUserChange) {
                        Intent itFGActivity = new Intent();
                        Bundle mBundle = new Bundle();
                        mBundle.putBoolean("BUNDLE_IS_USER_CHANGE", isUserChange);
                        itFGActivity.putExtras(mBundle);

                        goBack(getNowContext(), itFGActivity, sNowNodeCode, 996);
                    } else {
                        // Same login: the form is rebuilt from the current items.
                        initData();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Queues a download for each registered image that is neither finished nor loading;
     * getIsLoadImage keeps a second call from queuing while this loop runs. Each task shows a
     * placeholder, downloads with the saved login token into the root folder under its file id,
     * makes a small copy, and updates the row on the UI thread.
     */
    public void runGetImageProcess() {
        final String FUN_NAME = "runGetImageProcess";

        TraceUtility.traceData(TraceUtility.TraceType.info, TAG, FUN_NAME);

        // 只能有一個進程
        // 確保連點也只會有一次被執行
        if (getIsLoadImage()) {
            TraceUtility.traceData(TraceUtility.TraceType.info, TAG, FUN_NAME + ".isLoadImage");

            return;
        }

        loadFailCount = 0;

        TraceUtility.traceData(TraceUtility.TraceType.info, TAG + "." + FUN_NAME, "start");
        TraceUtility.traceData(TraceUtility.TraceType.info, TAG + "." + FUN_NAME, "lstItemLoadImage.size() = " + lstItemLoadImage.size());
        for (int i = 0; i < lstItemLoadImage.size(); i++) {
            // Marked as loading before it is submitted, so a later pass does not queue the same
            // image twice.
            if (((ItemLoadImage) lstItemLoadImage.get(i)).getLoadingStatus() != ItemLoadImage.emLoadingStatus.isLoadfinish && ((ItemLoadImage) lstItemLoadImage.get(i)).getLoadingStatus() != ItemLoadImage.emLoadingStatus.isLoading) {

                ((ItemLoadImage) lstItemLoadImage.get(i)).setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoading);
                final int index = i;

                executorService.submit(new Runnable() {
                    int failCount = 0;

                    @Override
                    public void run() {
                        TraceUtility.traceData(TraceUtility.TraceType.info, TAG + "當前線程：", Thread.currentThread().getName() + "");
                        uiHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (((ItemLoadImage) lstItemLoadImage.get(index)).getView() != null) {
                                    Drawable mDrawable = mContext.getResources()
                                            .getDrawable(R.drawable.loadingimg);
                                    ((ItemLoadImage) lstItemLoadImage.get(index)).getView()
                                            .setImageDrawable(mDrawable);
                                }
                            }
                        });

                        ItemFormAttach mItemFormAttach = (ItemFormAttach) ((ItemLoadImage) lstItemLoadImage.get(index)).getItemAtt();

                        String strUrl = mItemFormAttach.getAtt_url();

                        final String file_id = mItemFormAttach.getFile_id();

                        final String filePath = imageFileUtility.getRootDir() + "/" + file_id;

                        final ItemFormAttach attach = mItemFormAttach;
                        TraceUtility.traceData(TraceUtility.TraceType.info, TAG + "." + "getImage", "url=" + strUrl);


                        try {

                            // Downloads to the root folder under the file id, using the saved
                            // login token; the result map carries ERRMSG and IMAGE.
                            Map mapRes = AppUtility.dataprocess.downloadImage(strUrl, null, appMain.getParam(AppUtility.ParamKey.setting_login_token_savep, true), AppApiUtility.AppAsyncTaskCode.tc_GetImage, null, filePath);

                            if (mapRes.get("ERRMSG").equals("")) {
                                Drawable mDrawable = (Drawable) mapRes.get("IMAGE");

                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "runGetImageProcess.strFileName=" + file_id);

                                // Makes the small list copy from the downloaded big file.
                                imageFileUtility.copyBigPhotoToSmall(file_id);


                                uiHandler.post(new Runnable() {


                                    @Override
                                    public void run() {
                                        // Runs on the main thread and marks the attachment
                                        // downloaded with its local path, so the viewer and goBack
                                        // see it as a local file.
                                        attach.setApp_is_download_tb("Y");
                                        attach.setApp_is_download("Y");
                                        attach.setAtt_path(file_id);


                                        ImageView mView = ((ItemLoadImage) lstItemLoadImage.get(index)).getView();
                                        if (mView != null) {
                                            // A row view can be reused for another value, so the
                                            // image is set only when the value at the view's
                                            // tagged index still equals this file id. Example: a
                                            // view tagged "4" whose value 4 is now "f9" keeps its
                                            // image when "f2" finishes.
                                            String sValueShowIDX = (String) mView.getTag(R.id.tag_value_show_idx);

                                            int nValueShowIDX = AppUtility.convStringToInteger(sValueShowIDX, -1);
                                            if (nValueShowIDX >= 0) {
                                                ItemDynaObjValue mItemDynaObjValue = dynaObj.getShownValue(nValueShowIDX);

                                                if (mItemDynaObjValue != null) {
                                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "runGetImageProcess.strFile_id=" + file_id);
                                                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "runGetImageProcess.mValue=" + mItemDynaObjValue.getItem_value());

                                                    if (isStringEqualsIgnoreCase(mItemDynaObjValue.getItem_value(), file_id)) {
                                                        mView.setImageDrawable(imageFileUtility.getSmallDrawable(file_id));

                                                        boolean blnIsOriginal = imageFileUtility.isOriginalBigPhoto(file_id);

                                                        TextView tvOriginal = (TextView) mView.getTag(R.id.tag_image_view_original);
                                                        if (tvOriginal != null) {
                                                            if (blnIsOriginal) {
                                                                tvOriginal.setVisibility(View.VISIBLE);
                                                            } else {
                                                                tvOriginal.setVisibility(View.GONE);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }


                                        ((ItemLoadImage) lstItemLoadImage.get(index)).setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadfinish);
                                    }
                                });

                            } else {
                                // A non-empty ERRMSG counts as a failure, as does an exception,
                                // and the row then gets the load-fail image.
                                failCount++;
                            }
                        } catch (Exception ex) {
                            failCount++;
                            TraceUtility.traceData(TraceUtility.TraceType.info, TAG + "." + FUN_NAME + "：", "未知錯誤!");
                        }

                        if (failCount > 0) {
                            loadFailCount++;

                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ImageView mView = ((ItemLoadImage) lstItemLoadImage.get(index)).getView();
                                    if (mView != null) {
                                        String sValueShowIDX = (String) mView.getTag(R.id.tag_value_show_idx);

                                        int nValueShowIDX = AppUtility.convStringToInteger(sValueShowIDX, -1);

                                        if (nValueShowIDX >= 0) {
                                            ItemDynaObjValue mItemDynaObjValue = dynaObj.getShownValue(nValueShowIDX);

                                            if (mItemDynaObjValue != null) {
                                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "runGetImageProcess.strFile_id=" + file_id);
                                                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "runGetImageProcess.mValue=" + mItemDynaObjValue.getItem_value());

                                                if (isStringEqualsIgnoreCase(mItemDynaObjValue.getItem_value(), file_id)) {
                                                    Drawable mDrawable = mContext.getResources()
                                                            .getDrawable(R.drawable.loadfail);

                                                    mView.setImageDrawable(mDrawable);
                                                }
                                            }
                                        }
                                    }


                                    ((ItemLoadImage) lstItemLoadImage.get(index)).setLoadingStatus(ItemLoadImage.emLoadingStatus.isLoadFail);
                                }
                            });
                        }

                        if (loadFailCount > 10) {
                            uiHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                }
                            });

                        }
                    }

                });
            }
        }

        isLoadImage = false;
    }

    /**
     * Test-and-set under the activity's lock: the first caller gets false and sets the flag.
     */
    private synchronized boolean getIsLoadImage() {
        if (isLoadImage) {
            return true;
        }
        isLoadImage = true;
        return false;
    }

    /**
     * Handles the permission answers for the camera (3023), the album (3021) and saving an image
     * (7000); each repeats its action when the needed permissions are granted. Empty arrays, which
     * Android delivers for an interrupted request, list the base permissions; otherwise the
     * dialog's last argument is true only when shouldShowRequestPermissionRationale was false for
     * some permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean blnCanShow = true;
        boolean blnNeverAsk = false;

        int i = 0;
        //相片功能
        switch (requestCode) {
            case 3023:

                String sNoPerssion = "";

                if (permissions != null && grantResults != null) {


                    for (i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int grantResult = grantResults[i];

                        if (permission.equals(Manifest.permission.CAMERA)) {
                            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                                sNoPerssion += (sNoPerssion.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + permissions[i];
                            }
                        } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                                sNoPerssion += (sNoPerssion.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + permissions[i];
                            }
                        } else if (hasLocationWaterMark && permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                                // A refused location permission only sets the flag; doTakePhoto
                                // then skips asking again, and the watermark gets the
                                // no-permission text.
                                isLocationPermissionDenied = true;
                            }
                        } else if (hasLocationWaterMark && permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                                isLocationPermissionDenied = true;
                            }
                        }

                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            blnNeverAsk = true;
                        }
                    }
                }

                if (permissions != null && permissions.length == 0) {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                        sNoPerssion = Manifest.permission.CAMERA + AppConfig.strDOT + Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    } else {
                        sNoPerssion = Manifest.permission.CAMERA;
                    }
                } else {
                    blnCanShow = blnNeverAsk;
                }

                // Camera and storage were granted, so doTakePhoto runs again and this time passes
                // the permission step.
                if (sNoPerssion.equalsIgnoreCase("")) {
                    doTakePhoto();
                } else {
                    alertDialogHelper.showPermissionMessageDialog(this.getResources().getString(R.string.permission_msg_action_Camera), sNoPerssion, false, blnCanShow);
                }
                break;
            //相簿功能
            case 3021:
                // Album: location refusals are recorded the same way, then the album flow is
                // started again.
                String sNoPerssion4Photo = "";

                if (permissions != null && grantResults != null) {
                    for (i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int grantResult = grantResults[i];

                        if (hasLocationWaterMark && permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                                isLocationPermissionDenied = true;
                            }
                        } else if (hasLocationWaterMark && permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                                isLocationPermissionDenied = true;
                            }
                        }

                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            blnNeverAsk = true;
                        }
                    }
                }

                if (permissions == null || permissions.length != 0) {
                    blnCanShow = blnNeverAsk;
                }

                if (isEmptyString(sNoPerssion4Photo)) {
                    doPickPhotoFromGallery();
                } else {
                    isLocationPermissionDenied = false;
                    alertDialogHelper.showPermissionMessageDialog(this.getResources().getString(R.string.permission_msg_action_Gallery), "", false, blnCanShow);
                }
                break;
            //儲存檔案
            case 7000:
                // Storage for saving the viewer's image; once granted, the file at showImagePath
                // is saved.
                String sNoPerssion4Download = "";

                if (permissions != null && grantResults != null) {
                    for (i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int grantResult = grantResults[i];

                        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                                sNoPerssion4Download += (sNoPerssion4Download.equalsIgnoreCase("") ? "" : AppConfig.strDOT) + permissions[i];
                            }
                        }

                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                            blnNeverAsk = true;
                        }
                    }
                }

                if (permissions != null && permissions.length == 0) {
                    sNoPerssion4Download = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                } else {
                    blnCanShow = blnNeverAsk;
                }

                if (sNoPerssion4Download.equalsIgnoreCase("")) {
                    saveImageToSDCard(mContext, showImagePath);
                } else {
                    alertDialogHelper.showPermissionMessageDialog(this.getResources().getString(R.string.permission_msg_action_SavePhoto), sNoPerssion4Download, false, blnCanShow);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Pending means the job's name is a key in jobStatusMap.
     */
    private boolean isJobPending(NowApiJobStatus emNowApiJobStatus) {
        return jobStatusMap.containsKey(emNowApiJobStatus.name());
    }

    /**
     * Removing an absent key does nothing, so clearing twice is harmless.
     */
    private void clearJobStatus(NowApiJobStatus emNowApiJobStatus) {
        jobStatusMap.remove(emNowApiJobStatus.name());
    }

    /**
     * Marking twice leaves one entry.
     */
    private void markJobPending(NowApiJobStatus emNowApiJobStatus) {
        jobStatusMap.put(emNowApiJobStatus.name(), emNowApiJobStatus.name());
    }

    /**
     * Runs the call on a new thread that also handles the reply; apiThread keeps only the latest
     * thread, which onDestroy interrupts.
     */
    private void callServerAPI(AppApiUtility.AppAsyncTaskCode id, boolean isShowLoading) {

        final AppApiUtility.AppAsyncTaskCode API_CODE = id;
        final boolean IS_SHOW_LOADING = isShowLoading;
        apiThread = new Thread() {
            public void run() {
                ItemAppStatus status = runApiCallOnline(API_CODE, IS_SHOW_LOADING);

                procApiReturn(API_CODE, status);
            }
        };
        apiThread.start();
    }

    /**
     * Runs on the API thread and ignores a null status. Status "0", on the UI thread: the layout
     * reply rebuilds the form, and an update shows the message, clears pending and returns. "-2"
     * marks pending and starts relogin, which case 10002 completes. Any other status shows an
     * error dialog.
     */
    private void procApiReturn(final AppApiUtility.AppAsyncTaskCode id, final ItemAppStatus status) {
        if (status != null) {
            if (isStringEqualsIgnoreCase(status.getStatus(), "0")) {


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (id) {
                            case tc_GetCompanyCustContactData:
                                dynaObj.initByContact(lstContactItemInfo, itemContact, isNewItem, lstCacheValue);

                                break;
                            case tc_UpdCompanyCustContactData:
                                showToast(status.getMsg());
                                // Cleared before goBack so the finished job is not repeated after
                                // a later relogin.
                                clearJobStatus(NowApiJobStatus.updCompanyCustContactData);

                                goBack(true);
                                break;
                            default:
                                break;
                        }
                        closeLoading();
                    }
                });

            } else {
                if (isStringEqualsIgnoreCase(status.getStatus(), "-2")) {
                    switch (id) {
                        case tc_GetCompanyCustContactData:
                            markJobPending(NowApiJobStatus.getCompanyCustContactData);
                            break;
                        case tc_UpdCompanyCustContactData:
                            markJobPending(NowApiJobStatus.updCompanyCustContactData);
                            break;
                        default:
                            break;
                    }

                    reLoginBack(mContext, apiHandler);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String sErrorMsg = status.getMsg();



                            if (isEmptyString(sErrorMsg)) {
                                sErrorMsg = "";
                            }

                            AlertDialogHelper mErrorDialog = new AlertDialogHelper(mContext);

                            switch (id) {
                                case tc_GetCompanyCustContactData:
                                    break;
                                case tc_UpdCompanyCustContactData:
                                    clearJobStatus(NowApiJobStatus.updCompanyCustContactData);
                                    if (isStringEqualsIgnoreCase(status.getCode(), "901")) {
                                        // Code 901: the layout is dropped and fetched again when
                                        // the error dialog closes, and meanwhile goBack treats
                                        // leaving as a save.
                                        isContactDataReload = true;
                                        lstContactItemInfo = null;
                                        mErrorDialog.setDialogListener(new AlertDialogHelper.DialogCallback() {
                                            @Override
                                            public void DialogConfrom() {
                                            }

                                            @Override
                                            public void DialogClose(boolean isCancel) {
                                                isContactDataReload = false;
                                                callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_GetCompanyCustContactData, true);
                                            }
                                        });
                                    }
                                    break;
                                default:
                                    break;
                            }
                            mErrorDialog.showMessageDialog(
                                    mContext.getResources().getString(
                                            R.string.dlg_ErrorTitle), sErrorMsg,
                                    false, AlertDialogHelper.MessageType.alert);
                            closeLoading();
                        }
                    });
                }
            }
        }
    }

    /**
     * Drives the upload queue. (true, false) starts it: loading is shown and every image whose
     * app_is_upload is not "Y" is queued. (false, false) follows a successful upload and drops the
     * head. (false, true) resends the head after relogin. When the queue is empty, the contact
     * update is sent.
     */
    private void sendContactFlow(boolean isNextFlow, final boolean isVerifyFail) {
        final String FUN_NAME = "sendCustContactData";

        if (isNextFlow) {

            this.runOnUiThread(new Runnable() {
                public void run() {
                    showLoading(mContext, LoadingMessage.msgUploadWaiting, false,
                            null);
                }
            });

            // Rebuilt from the image map on every start, so images already uploaded are left out.
            lstWaitSendImage.clear();
            if (dynaObj.getImageMap() != null) {
                ItemLoadImage itemImage;
                for (String sID : (Set<String>) dynaObj.getImageMap().keySet()) {
                    itemImage = (ItemLoadImage) dynaObj.getImageMap().get(sID);
                    if (itemImage != null && itemImage.getItemAtt() != null) {
                        ItemFormAttach mItemFormAttach = (ItemFormAttach) itemImage.getItemAtt();
                        if (!isStringEqualsIgnoreCase(mItemFormAttach.getApp_is_upload(), "Y")) {
                            lstWaitSendImage.add(mItemFormAttach);
                        }
                    }

                }
            }
            waitSendTotal = lstWaitSendImage.size();

        } else {
            if (!isVerifyFail) {
                //刪除圖檔
                if (lstWaitSendImage != null && lstWaitSendImage.size() > 0) {
                    lstWaitSendImage.remove(0);
                }
            }
        }
        if (lstWaitSendImage != null && lstWaitSendImage.size() > 0) {
            // Example: with 3 queued, the first upload leaves 2, so the text reads "2/3".
            String sMessage = getResources().getString(R.string.src_uti_msgUploadWaiting) + " " + (waitSendTotal - lstWaitSendImage.size() + 1) + "/" + waitSendTotal;

            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, FUN_NAME + ".lstWaitSendImage.sMessage = " + sMessage);

            changeLoadingMsg(LoadingMessage.msgLocationWaiting, sMessage);

            // The head stays in the queue until case 10064 confirms it.
            uploadAttachment((ItemFormAttach) lstWaitSendImage.get(0));

        } else {
            // Every edit type issues the same update call.
            switch (editType) {
                case company_add:
                case company_edit:
                    callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_UpdCompanyCustContactData, true);
                    break;
                case company_add_custom:
                case company_edit_custom:
                    callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_UpdCompanyCustContactData, true);
                    break;
                case personal_add_custom:
                case personal_edit_custom:

                    callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_UpdCompanyCustContactData, true);
                    break;
                default:
                    callServerAPI(AppApiUtility.AppAsyncTaskCode.tc_UpdCompanyCustContactData, true);
                    break;
            }
        }
    }

    /**
     * Blocking calls on the API thread that return status, message and code. A get stores or
     * clears the layout; an update sends the contact with all fields and the custom flag for the
     * company custom types.
     */
    private ItemAppStatus runApiCallOnline(AppApiUtility.AppAsyncTaskCode emAppAsyncTaskCode, boolean isShowLoading) {
        ItemAppStatus status = new ItemAppStatus();
        String sCust_code = "0";

        switch (emAppAsyncTaskCode) {
            case tc_GetCompanyCustContactData:
                sCust_code = (!isEmptyString(custCode)) ? custCode : "0";
                InfoGetCompanyCustContactData infoGetCompanyCustContactData = appAsyncCall.runGetCompanyCustContactData(emAppAsyncTaskCode, sCust_code, isShowLoading);
                status.setStatus(infoGetCompanyCustContactData.getStatus());
                status.setMsg(infoGetCompanyCustContactData.getMsg());
                status.setCode(infoGetCompanyCustContactData.getCode());
                if (isStringEqualsIgnoreCase(infoGetCompanyCustContactData.getStatus(), "0")) {
                    // Kept for procApiReturn, which rebuilds the form from it on the UI thread.
                    lstContactItemInfo = infoGetCompanyCustContactData.getItem_info();
                } else {
                    lstContactItemInfo = null;
                }

                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        dynaObjAdapter.notifyDataSetChanged();
                    }
                });

                break;
            case tc_UpdCompanyCustContactData:
                // Pending is set before the call so a session-expired reply can be retried after
                // relogin; it is cleared when the update succeeds or fails for another reason.
                markJobPending(NowApiJobStatus.updCompanyCustContactData);

                sCust_code = (!isEmptyString(custCode)) ? custCode : "0";

                boolean isAddCustom = (editType == custhist_cust_proc.emEditType.company_add_custom) || (editType == custhist_cust_proc.emEditType.company_edit_custom);
                // Serialises the whole contact, with the custom flag set only for
                // company_add_custom and company_edit_custom.
                String sData = dynaObj.objectToStringWithFlags(itemContact, true, isAddCustom);
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "runApiCallOnline.tc_UpdCompanyCustContactData B50_2.14-sData = " + sData);
                InfoUpdCompanyCustContactData infoUpdCompanyCustContactData = appAsyncCall.runUpdCompanyCustContactData(emAppAsyncTaskCode, sCust_code, sData, isShowLoading);
                status.setStatus(infoUpdCompanyCustContactData.getStatus());
                status.setMsg(infoUpdCompanyCustContactData.getMsg());
                status.setCode(infoUpdCompanyCustContactData.getCode());
                break;
            default:
                break;
        }


        return status;
    }

    /**
     * Uploads on the UI thread. The file named att_path in the root folder must exist; send_image
     * is marked before the task runs so case 10064 can clear it. A missing file ends the flow with
     * an error and no contact update.
     */
    private void uploadAttachment(final ItemFormAttach itemFormAttach) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ItemFormAttach mItemFormAttach = itemFormAttach;
                if (mItemFormAttach != null) {
                    String strFilePath = imageFileUtility.getRootDir() + "/" + mItemFormAttach.getAtt_path();

                    TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "strFilePath = " + strFilePath);

                    if (ImageFileUtility.fileExists(strFilePath)) {
                        // Pending is set before execute, so a reply can never arrive before the
                        // mark.
                        markJobPending(NowApiJobStatus.send_image);

                        // 創建執行緒
                        sentAttFileTask = appAsyncTask.createProcSentAttFileTask(
                                AppAsyncTask.emProcessDialogType.none,
                                AppApiUtility.AppAsyncTaskCode.tc_SentFormDataAtt);

                        // Token,UserID,Path,File_Name,App_is_upload,app_source
                        sentAttFileTask.execute(new String[]{
                                String.valueOf(0),
                                strFilePath,
                                "",
                                mItemFormAttach.getFile_id(),
                                "",
                                AppUtility.emUploadSrc.Customer.getCode()
                        });
                    } else {
                        // Loading closes and the queue keeps this image, so the update is not
                        // sent.
                        closeLoading();
                        String sErrMsg = getResources().getString(R.string.schedule_note_msg_save_att_err) + " (IMG)";
                        alertDialogHelper.showMessageDialog(getResources().getString(R.string.dlg_ErrorTitle), sErrMsg, false, AlertDialogHelper.MessageType.alert);
                    }
                }
            }
        });


    }

}
