/*
 * Forwards each call to the wrapped AttachImageHost unchanged and keeps no state of its own
 * besides that reference. The host's raw lists and map are returned with element types attached.
 * Only getActivityContext adds a decision of its own, and setSelectedImage is a second name for
 * setGItemFormAttach.
 */
package app.attach;

import android.app.Activity;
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
import com.zallalio.servicejdc.app.info.item.ItemLoadImage;
import com.zallalio.servicejdc.app.utilities.ImageFileUtility;
import com.zallalio.servicejdc.app.widget.AlertDialogHelper;

import java.util.List;
import java.util.Map;

public class ImageHostDelegate {
    /**
     * The constructor does not check this for null, so a null host only fails with
     * NullPointerException at the first forwarded call.
     */
    private final AttachImageHost delegate;

    public ImageHostDelegate(AttachImageHost delegate) {
        this.delegate = delegate;
    }

    public void setImageShow(boolean onShow) {
        delegate.setImageShow(onShow);
    }

    public void setImageViewPhoto(ImageView imageViewPhoto) {
        delegate.setImageViewPhoto(imageViewPhoto);
    }

    public void setTvOriginalG(TextView tvOriginalG) {
        delegate.setTvOriginalG(tvOriginalG);
    }

    public void setWebViewImage(WebView webViewImage) {
        delegate.setWebViewImage(webViewImage);
    }

    public AlertDialogHelper getAlertDialogHelper() {
        return delegate.getAlertDialogHelper();
    }

    public Context getAppContext() {
        return delegate.getAppContext();
    }

    public AppMain getAppMain() {
        return delegate.getAppMain();
    }

    public IAttachFormInfo getAttachFormInfo() {
        return delegate.getAttachFormInfo();
    }

    /**
     * An unchecked conversion from the host's raw List. A wrong element type is not caught here;
     * it surfaces as ClassCastException where a caller reads the element.
     */
    public List<ItemFormAttach> getAttachList() {
        return delegate.getAttachList();
    }

    public Dialog getDialog() {
        return delegate.getDialog();
    }

    public String getGsImageFilePath() {
        return delegate.getGsImageFilePath();
    }

    /**
     * The count lives in the host, so reads here see increments made through
     * increaseImageErrorCount or directly on the host.
     */
    public int getImageErrorCount() {
        return delegate.getImageErrorCount();
    }

    public int getImageErrorCountMax() {
        return delegate.getImageErrorCountMax();
    }

    public ImageFileUtility getImageFileUtility() {
        return delegate.getImageFileUtility();
    }

    public ImageFileUtility getImageFileUtilityFormFix() {
        return delegate.getImageFileUtilityFormFix();
    }

    public void getImageRunner(String callId, String saveFullPath, String logName) {
        delegate.getImageRunner(callId, saveFullPath, logName);
    }

    /**
     * Typed as String elements over the host's raw list, with the same unchecked conversion as
     * getAttachList.
     */
    public List<String> getLstDelFile() {
        return delegate.getLstDelFile();
    }

    public List<ItemLoadImage> getLstItemLoadImage() {
        return delegate.getLstItemLoadImage();
    }

    public Handler getMainHandler() {
        return delegate.getMainHandler();
    }

    /**
     * Keyed by String, with each value a list of ItemFormAttach. Nothing here checks either type.
     */
    public Map<String, List<ItemFormAttach>> getMapTableAttach() {
        return delegate.getMapTableAttach();
    }

    public TextView getTvOriginalG() {
        return delegate.getTvOriginalG();
    }

    /**
     * Returns the host itself when it is an Activity, otherwise the host's application context.
     * For example, an Activity implementing AttachImageHost yields that Activity, while any other
     * implementation yields getAppContext().
     */
    public Context getActivityContext() {
        if (delegate instanceof Activity) {
            return (Context) delegate;
        } else {

            return getAppContext();
        }
    }

    public WebView getWebViewImage() {
        return delegate.getWebViewImage();
    }

    public void hideSoftInputWindowRunner(Context context, View view) {
        delegate.hideSoftInputWindowRunner(context, view);
    }

    /**
     * Mutates the host's counter; this class caches nothing, so there is no second copy to keep in
     * step.
     */
    public void increaseImageErrorCount() {
        delegate.increaseImageErrorCount();
    }

    public boolean isImageShow() {
        return delegate.isImageShow();
    }

    public void setDataUpdate(boolean isDataUpdate) {
        delegate.setDataUpdate(isDataUpdate);
    }

    public void setDialog(Dialog dialog) {
        delegate.setDialog(dialog);
    }

    public void setGItemFormAttach(ItemFormAttach iItemFormAttach) {
        delegate.setGItemFormAttach(iItemFormAttach);
    }

    // RelateImageLoader names the host's picked attachment the selected image; it is the same field.
    public void setSelectedImage(ItemFormAttach iItemFormAttach) {
        delegate.setGItemFormAttach(iItemFormAttach);
    }

    public void setGsImageFilePath(String image_file) {
        delegate.setGsImageFilePath(image_file);
    }
}
