/*
 * Formats numeric strings with thousands separators for display, and links an eye icon to a
 * password field so the text shows only while the icon is pressed. Both helpers are static and
 * keep no state beyond the listener they install.
 */
package com.zallalio.servicejdc.app.utilities;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.math.BigDecimal;

/**
 * 文件用途：提供與輸入元件（ImageView、EditText 等）相關的共用工具。
 */
public abstract class InputUtility {
    private static final String TAG = "InputUtility";

    /**
     * 將字串轉換為以千分位逗號分隔的格式。
     *
     * @param value 需要格式化的 {@link String} 數值字串，允許含小數點或負號。
     * @return 已完成千分位分隔的字串，並依原字串與整數部分的長度差補上全形空白。
     */
    public static String formatThousands(String value) {
        String result = String.copyValueOf(value.toCharArray());
        String origVal = String.copyValueOf(value.toCharArray());

        if (!(AppUtility.isEmptyString(origVal))) {
            if (!("-".equals(origVal))) {
                // BigDecimal normalizes the text, so "1E3" becomes "1000", and a non-numeric value
                // throws NumberFormatException. A lone "-" skips parsing and is kept as typed.
                BigDecimal bgDecm = new BigDecimal(origVal);
                result = bgDecm.toPlainString();
            }
        }

        boolean isNegative = result.startsWith("-");
        if (isNegative) {
            result = result.substring(1);
        }

        String leftStr = null;
        // The fraction and its point are set aside, so only the integer digits get commas.
        if (result.indexOf('.') != -1) {
            leftStr = result.substring(result.indexOf('.'));
            result = result.substring(0, result.indexOf('.'));
        }

        StringBuilder builder = new StringBuilder(result);
        builder.reverse(); //反轉字串，從後面添加逗號進行分割
        // On the reversed digits a comma goes at index 3, 7, 11 and so on, because each insert
        // shifts the next slot by four. For "1234567": "7654321" becomes "765,4321", then
        // "765,432,1", which reverses to "1,234,567".
        for (int i = 4 - 1; i < builder.length(); i += 4) { //每三個數字就需要添加一次逗號
            builder.insert(i, ',');
        }
        builder.reverse(); //反轉回來

        if (isNegative) {
            builder.insert(0, '-');
        }

        if (leftStr != null) {
            builder.append(leftStr);
        }

        // Adds one full-width space for each input character beyond the integer digits. For
        // "1234567.5" that is 9 − 7 = 2 spaces, and a leading minus adds one more.
        for (int index = 0; index < origVal.length() - result.length(); index++) {
            builder.append("　");
        }

        return builder.toString();
    }

    /**
     * 將 ImageView 與密碼輸入框綁定，按下時顯示正常文字、放開後切換回隱碼狀態。
     *
     * @param view      顯示眼睛圖示的 {@link ImageView}。
     * @param passwordEdit 目標密碼輸入框。
     */
    public static void bindPasswordToggle(ImageView view, EditText passwordEdit) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "event.getAction(): " + event.getAction());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MotionEvent.ACTION_DOWN");
                        HideReturnsTransformationMethod method = HideReturnsTransformationMethod.getInstance();
                        passwordEdit.setTransformationMethod(method);
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    // Cancel is handled like release, so an interrupted press still masks the
                    // password again.
                    case MotionEvent.ACTION_CANCEL: {
                        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "MotionEvent.ACTION_UP");
                        PasswordTransformationMethod method = PasswordTransformationMethod.getInstance();
                        passwordEdit.setTransformationMethod(method);
                        break;
                    }
                }
                // Returning true consumes every touch, so the icon's own click handling never
                // runs.
                return true;
            }
        });
    }
}
