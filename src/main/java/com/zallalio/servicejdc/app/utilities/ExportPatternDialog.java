/*
 * Reads the export_pattern attribute from a form's attribute list, parses it into export patterns,
 * and hands the chosen pattern id to a SelectionListener. showExportPatternDialog gets the
 * patterns from getExportPatterns and then either calls back at once or shows a list dialog. With
 * no patterns it passes an empty string, and with one pattern it passes that pattern's id. With
 * several, the dialog's Handler receives the pick, dismisses the dialog and forwards the row key.
 * loadItemFormAttrs fills a form's empty attribute list from the database, and the last two
 * members forward to the dialog method under other names.
 */
package com.zallalio.servicejdc.app.utilities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.item.ItemDynamicForm;
import com.zallalio.servicejdc.app.info.item.ItemExportPattern;
import com.zallalio.servicejdc.app.info.item.ItemFormAttrs;
import com.zallalio.servicejdc.app.info.item.ItemListData;
import com.zallalio.servicejdc.app.widget.DialogFactory;
import com.zallalio.servicejdc.app.widget.DynamicDataObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 匯出樣板選擇對話框工具。
 * <p>
 * 依據表單屬性中的 export_pattern 清單，顯示可供使用者選擇的匯出樣板。
 * 若未設定樣板則直接以空 ptn_id 繼續；僅有一個時自動套用，多個時彈出清單。
 * </p>
 */
public abstract class ExportPatternDialog {

    /**
     * 取得匯出樣板清單。
     *
     * @param arrItemFormAttrs 表單屬性清單
     * @return 匯出樣板清單，若沒有則回傳空清單
     */
    public static List<ItemExportPattern> getExportPatterns(List<ItemFormAttrs> arrItemFormAttrs) {
        // Starts as an empty list, so a null input or a list with no export_pattern attribute
        // gives an empty result rather than null.
        List<ItemExportPattern> patterns = new ArrayList<>();
        if (arrItemFormAttrs == null) return patterns;

        for (ItemFormAttrs attr : arrItemFormAttrs) {
            // Only the first attribute whose id matches export_pattern, ignoring case, is parsed;
            // later matching attributes are ignored.
            if (AppUtility.isStringEqualsIgnoreCase(attr.getAttr_id(), DynamicDataObject.FormAttrs.export_pattern.getCode())) {
                return ItemExportPattern.convStringToList(attr.getAttr_value());
            }
        }
        return patterns;
    }

    /**
     * 匯出樣板選擇結果回呼。
     */
    public interface SelectionListener {
        /**
         * 使用者完成（或略過）匯出樣板選擇。
         *
         * @param ptnId 選定的匯出樣板 ID，未設定時為空字串
         */
        void onSelected(String ptnId);
    }

    /**
     * 顯示匯出樣板選擇對話框。
     * <ul>
     *   <li>未設定樣板 → 以空 ptn_id 直接回呼</li>
     *   <li>僅 1 個樣板 → 自動選用並回呼</li>
     *   <li>多個樣板   → 彈出清單供使用者選擇</li>
     * </ul>
     *
     * @param context          父視窗 Context
     * @param arrItemFormAttrs 表單屬性清單
     * @param listener         選擇結果回呼
     */
    public static void showExportPatternDialog(Context context, List<ItemFormAttrs> arrItemFormAttrs, SelectionListener listener) {
        List<ItemExportPattern> patterns = getExportPatterns(arrItemFormAttrs);

        // No patterns means the caller gets an empty ptn_id straight away, and no dialog is built.
        if (patterns.size() <= 0) {
            listener.onSelected("");
            return;
        }

        if (patterns.size() == 1) {
            // A single pattern is used without asking the user, whatever its is_default flag says.
            listener.onSelected(patterns.get(0).getPtn_id());
            return;
        }

        // Each row's key is the pattern id, so the key read back from the selected row at 2001 is
        // exactly the ptn_id handed to the listener.
        List<ItemListData> arrayItemListData = new ArrayList<>();
        for (ItemExportPattern pattern : patterns) {
            ItemListData itemListData = new ItemListData();
            itemListData.setKey(pattern.getPtn_id());
            itemListData.setSubject(ptnLabel(context, pattern));
            arrayItemListData.add(itemListData);
        }

        // A one-slot array lets the anonymous Handler, created first, reach the dialog assigned at
        // 123; a captured local variable must be effectively final and could not be assigned
        // afterwards.
        final Dialog[] customDialog = new Dialog[1];        // 匯出樣板選單

        @SuppressLint("HandlerLeak")
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();

                switch (msg.what) {
                    // The chosen row arrives serialized under the "data" key; the dialog is
                    // dismissed first, and the listener is called only if the row parses back to a
                    // non-null ItemListData, so a failed parse closes the dialog with no callback.
                    case 2001: // 選定項目
                        if (customDialog[0] != null) {
                            customDialog[0].dismiss();
                        }
                        String dataResult = bundle.getString("data");
                        ItemListData mItemListData = ItemListData.convStringToItem(dataResult);
                        if (mItemListData != null) {
                            listener.onSelected(mItemListData.getKey());
                        }
                        break;
                    // Closing calls no listener method, so a caller waiting on onSelected gets no
                    // result when the user cancels; any other message code is ignored.
                    case 2004: // 關閉
                        if (customDialog[0] != null) {
                            customDialog[0].dismiss();
                        }
                        break;
                }
            }
        };

        // The list dialog is titled with the pdf_export string, centred on screen, and reports
        // back through mHandler.
        customDialog[0] = new DialogFactory().createListDialogGravity(
                context,
                context.getString(R.string.pdf_export),
                arrayItemListData,
                mHandler,
                false,
                true,
                Gravity.CENTER
        );
        customDialog[0].show();
    }

    /**
     * 組出清單顯示文字；預設樣板加上預設後綴方便辨識。
     */
    private static String ptnLabel(Context context, ItemExportPattern pattern) {
        String label = pattern.getPtn_name();
        // The is_default check ignores case, so both "Y" and "y" append the default suffix to the
        // pattern name.
        if (AppUtility.isStringEqualsIgnoreCase(pattern.getIs_default(), "Y")) {
            label = label + context.getString(R.string.pdf_export_default_suffix);
        }
        return label;
    }

    /**
     * 確保 itemFormAttrs 已載入表單屬性。
     *
     * @param itemDynamicForm 表單物件
     */
    public static void loadItemFormAttrs(ItemDynamicForm itemDynamicForm) {
        // Loads only when the form exists and its attribute list is null or empty; a form that
        // already has attributes is left untouched.
        if (itemDynamicForm != null && (itemDynamicForm.getItemFormAttrs() == null || itemDynamicForm.getItemFormAttrs().size() <= 0)) {
            if (AppUtility.baseDBHelper != null) {
                if (!AppUtility.isEmptyString(itemDynamicForm.getForm_id())) {
                    ItemDynamicForm mItemDynamicForm = AppUtility.baseDBHelper.loadDynamicForm(itemDynamicForm.getForm_id(), true);
                    // The form's attributes are replaced only when the database copy has a
                    // non-empty list, so a failed or empty load keeps what the form had.
                    if (mItemDynamicForm != null && mItemDynamicForm.getItemFormAttrs() != null && mItemDynamicForm.getItemFormAttrs().size() > 0) {
                        itemDynamicForm.setItemFormAttrs(mItemDynamicForm.getItemFormAttrs());
                    }
                }
            }
        }
    }

    /**
     * Adds no methods, so any implementation is simply a SelectionListener.
     */
    public interface OnPatternSelectListener extends SelectionListener {
    }

    /**
     * Delegates unchanged, with identical null handling and callback behaviour.
     */
    public static void showPatternSelect(Context context, List<ItemFormAttrs> arrItemFormAttrs, SelectionListener listener) {
        showExportPatternDialog(context, arrItemFormAttrs, listener);
    }
}
