/*
 * Declares what a screen showing attachment images must supply: setters for its image, web and
 * text views, the current image file path and picked attachment, an image error counter with a
 * maximum, a dialog slot, helpers, and the attachment lists and map. ImageHostDelegate wraps an
 * implementation and exposes each of these methods.
 */
package app.attach;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.info.common.IAttachFormInfo;
import com.zallalio.servicejdc.app.info.item.ItemFormAttach;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;

import java.util.List;
import java.util.Map;

public interface AttachImageHost {
    void getImageRunner(String callId, String saveFullPath, String logName);

    void setWebViewImage(WebView webViewImage);

    void setTvOriginalG(TextView tvOriginalG);

    void setImageShow(boolean onShow);

    void setGsImageFilePath(String image_file);

    void setImageViewPhoto(ImageView imageViewPhoto);

    void setDataUpdate(boolean isDataUpdate);

    AppMain getAppMain();

    /**
     * Read with getImageErrorCountMax, and raised only through increaseImageErrorCount.
     */
    int getImageErrorCount();

    int getImageErrorCountMax();

    ImageFileUtility getImageFileUtility();

    ImageFileUtility getImageFileUtilityFormFix();

    Handler getMainHandler();

    Dialog getDialog();

    String getGsImageFilePath();

    TextView getTvOriginalG();

    void hideSoftInputWindowRunner(Context context, View view);

    void increaseImageErrorCount();

    void setDialog(Dialog dialog);

    /**
     * The list and map getters return raw types, but ImageHostDelegate hands them on as
     * List<String> here, List<ItemFormAttach> for getAttachList, List<ItemLoadImage> for
     * getLstItemLoadImage, and Map<String, List<ItemFormAttach>> for getMapTableAttach. An
     * implementation must fill them with those element types.
     */
    List getLstDelFile();

    void setGItemFormAttach(ItemFormAttach iItemFormAttach);

    /**
     * Keys are strings and values are lists of ItemFormAttach, as ImageHostDelegate reads them.
     */
    Map getMapTableAttach();

    boolean isImageShow();

    AlertDialogHelper getAlertDialogHelper();

    IAttachFormInfo getAttachFormInfo();

    List getAttachList();

    Context getAppContext();

    List getLstItemLoadImage();

    WebView getWebViewImage();
}
