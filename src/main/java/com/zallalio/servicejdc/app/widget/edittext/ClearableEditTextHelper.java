package com.zallalio.servicejdc.app.widget.edittext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.widget.EditText;

import com.zallalio.servicejdc.app.R;

/**
 * Helper class để:
 * - Hiển thị icon clear (bi5_blue) cuối cùng của EditText
 * - Touch vào nút X → xóa sạch nội dung
 * - Ẩn icon nếu rỗng hoặc disabled
 * - Cho phép gõ tay hoặc khóa (chỉ nhận picker)
 */
public class ClearableEditTextHelper {

    /**
     * PICKER makes the field take no focus, cursor or selection, so its text only changes from
     * code such as a picker callback; INPUT turns all of these back on.
     */
    public enum Mode {
        PICKER,   // Không cho gõ tay
        INPUT     // Cho phép gõ, copy, paste, hiểu ngữ cảnh
    }

    public interface OnClearListener {
        /** Được gọi khi người dùng nhấn nút X */
        void onClear(EditText editText);
    }

    private final EditText editText;
    private final Drawable clearIcon;
    private final OnClearListener listener;
    private final Mode mode;

    /** Khởi tạo với mode mặc định là PICKER */
    public ClearableEditTextHelper(EditText editText, OnClearListener listener) {
        this(editText, null, Mode.PICKER, listener);
    }

    public ClearableEditTextHelper(EditText editText, Mode mode, OnClearListener listener) {
        this(editText, null, mode, listener);
    }

    /**
     * The steps run in this order: icon, mode, hint, listeners, then icon state. The icon is
     * loaded before updateClearIcon reads it, and the first update shows or hides it for any text
     * already in the field.
     */
    public ClearableEditTextHelper(EditText editText, CharSequence hint, Mode mode, OnClearListener listener) {
        this.editText = editText;
        this.listener = listener;
        this.mode = mode;

        // Load icon
        this.clearIcon = createClearIcon(editText.getContext());

        // Thiết lập chế độ
        applyMode(mode);

        // Placeholder (hint)
        if (hint != null) {
            editText.setHint(hint);
        }

        // Sự kiện
        addTextWatcher();
        setupTouchListener();

        // Trạng thái ban đầu
        updateClearIcon();
    }

    // Áp dụng thuộc tính theo mode
    private void applyMode(Mode mode) {
        // Every flag is set in both branches, so applying a mode fully overrides whatever the
        // layout declared.
        if (mode == Mode.PICKER) {
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
            editText.setCursorVisible(false);
            editText.setLongClickable(false);
            editText.setTextIsSelectable(false);
        } else { // INPUT
            editText.setTextIsSelectable(false);
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.setCursorVisible(true);
            editText.setLongClickable(true);
        }
    }

    // Load icon từ drawable
    private static Drawable createClearIcon(Context context) {
        Drawable icon = context.getResources().getDrawable(R.drawable.bi5_blue);
        // setCompoundDrawables (not the intrinsic-bounds variant) draws nothing without bounds, so
        // they are set here once to the drawable's own size.
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        return icon;
    }

    // Lắng nghe sự kiện chạm vào icon X
    private void setupTouchListener() {
        // This replaces any touch listener already set on the EditText. Only one OnTouchListener
        // can be attached.
        editText.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Index 2 is the right (end) drawable. Checking it means taps are not intercepted
                // while the icon is hidden.
                if (editText.getCompoundDrawables()[2] != null) {
                    // The hit area is the right padding strip, which includes the icon. For
                    // example, with width 400 and total right padding 60, a release at x > 340
                    // clears.
                    if (event.getX() > editText.getWidth() - editText.getTotalPaddingRight()) {
                        // Xóa nội dung
                        editText.setText("");
                        if (listener != null) {
                            listener.onClear(editText);
                        }
                        // Consuming the release stops a normal click from also firing on the same
                        // tap.
                        return true;
                    }
                }
            }
            return false;
        });
    }

    // Theo dõi nội dung thay đổi
    private void addTextWatcher() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
    }

    // Cập nhật hiện/ẩn icon X
    private void updateClearIcon() {
        // Slots 0, 1 and 3 are read back and passed through, so only the right drawable ever
        // changes.
        CharSequence text = editText.getText();

        // The enabled state is only checked when text changes. Calling setEnabled alone does not
        // refresh the icon.
        if (text != null && text.length() > 0 && editText.isEnabled()) {
            editText.setCompoundDrawables(
                    editText.getCompoundDrawables()[0],
                    editText.getCompoundDrawables()[1],
                    clearIcon,
                    editText.getCompoundDrawables()[3]
            );
        } else {
            editText.setCompoundDrawables(
                    editText.getCompoundDrawables()[0],
                    editText.getCompoundDrawables()[1],
                    null,
                    editText.getCompoundDrawables()[3]
            );
        }
    }
}
