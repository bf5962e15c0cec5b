/*
 * Maps a checked count out of a total onto a three-state select-all CheckBox (none, partial, all),
 * drawing the icon that matches the enabled or disabled case. Callers push a state with setState.
 * A click works out the next state, reports it to the listener first, then applies it.
 * refreshCheckBox redraws the icon and the checked flag from the current state.
 */
package com.zallalio.servicejdc.app.widget.selection;

import android.widget.CheckBox;

import androidx.annotation.DrawableRes;

import com.zallalio.servicejdc.app.R;

/**
 * 將 binary / statebox CheckBox 套用三態可勾選 icon
 */
public class TriStateSelectAllBinder {
    /**
     * Each state holds an icon for enabled boxes, an icon for disabled boxes and the checked flag
     * applied to the CheckBox; PARTIAL reuses NONE's disabled icon and is shown unchecked.
     */
    public enum State {
        NONE(R.drawable.icon_uncheck,
             R.drawable.icon_uncheck_disabled,
             false),
        PARTIAL(R.drawable.icon_select_same,
                R.drawable.icon_uncheck_disabled,
                false),
        ALL(R.drawable.icon_checked,
            R.drawable.icon_checked_lock,
            true);

        @DrawableRes final int iconEnabled;
        @DrawableRes final int iconDisabled;
        final boolean checked;

        State(@DrawableRes int iconEnabled,
              @DrawableRes int iconDisabled,
              boolean checked
        ) {
            this.iconEnabled = iconEnabled;
            this.iconDisabled = iconDisabled;
            this.checked = checked;
        }

        /**
         * For example, 0 of 5, or any count with a total of 0, gives NONE; 3 of 5 gives PARTIAL; 5
         * of 5, or a checked count above the total, gives ALL.
         */
        static State fromCounts(int checkedCount, int totalCount) {
            if (totalCount <= 0 || checkedCount <= 0) {
                return NONE;
            }
            return (checkedCount < totalCount)
                    ? PARTIAL
                    : ALL;
        }

        @DrawableRes
        int resolveIcon(boolean enabled) {
            return enabled ? iconEnabled : iconDisabled;
        }

        /**
         * NONE and PARTIAL both advance to ALL on a click; only ALL goes back to NONE.
         */
        boolean toggleToAll() {
            return this != ALL;
        }
    }

    public interface OnToggleListener {
        /**
         * @param selectAll 使用者點擊後，下一狀態是否應該是「全選」
         */
        void onToggle(boolean selectAll);
    }

    private final CheckBox checkBox;
    private OnToggleListener listener;
    private State state = State.NONE;
    private boolean updating = false;

    public TriStateSelectAllBinder(CheckBox checkBox) {
        this.checkBox = checkBox;
        setupListener();
    }

    private void setupListener() {
        checkBox.setOnClickListener(
                view -> {
                    if (updating) return;
                    boolean toggleToAll = state.toggleToAll();
                    if (listener != null) {
                        listener.onToggle(toggleToAll);
                    }
                    // Re-applies the chosen state's checked flag, overriding whatever the CheckBox
                    // toggled itself to on the click.
                    setState(toggleToAll ? State.ALL : State.NONE);
                }
        );

        // Draws the initial NONE state as soon as the binder is built.
        refreshCheckBox();
    }

    private void refreshCheckBox() {
        // The enabled flag is read only here, so after a later setEnabled call the icon changes
        // only on the next setState.
        @DrawableRes int icon = state.resolveIcon(checkBox.isEnabled());

        checkBox.setButtonDrawable(icon);
        // updating 期間點擊事件不處理
        updating = true;
        checkBox.setChecked(state.checked);
        updating = false;
    }

    public TriStateSelectAllBinder setListener(OnToggleListener listener) {
        this.listener = listener;
        return this;
    }

    public TriStateSelectAllBinder setState(State state) {
        this.state = state;
        refreshCheckBox();
        return this;
    }
}
