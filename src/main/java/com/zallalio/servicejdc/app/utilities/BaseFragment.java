package com.zallalio.servicejdc.app.utilities;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;

/**
 * Fragment 基礎類別，負責共用初始化與 Head Bar UI 設定。
 *
 * <p>主要功能：</p>
 * <ul>
 *   <li>取得 {@link AppMain} 實例，供子 Fragment 使用。</li>
 *   <li>於綁定時紀錄 {@link AppBaseActivity} 的階層資訊（{@link #activityLevel}）。</li>
 *   <li>提供 {@link #setHeadBar(View, View.OnClickListener, int, boolean, boolean)} 與
 *       {@link #setupNetMsgBar(View, AppBaseActivity)} 這兩個共通的 Head Bar 設定工具。</li>
 * </ul>
 */
public class BaseFragment extends Fragment {
    /**
     * 全域 App 物件。
     * 由 {@link #onAttach(Context)} 依據傳入的 {@link Context} 取得並指派。
     */
    protected AppMain appMain;

    /**
     * 當前 Host Activity 的階層層級。
     * 僅在 {@link #onAttach(Context)} 偵測到 {@link AppBaseActivity} 實例後才會更新。
     */
    protected int activityLevel = 0;

    /**
     * 提供給子 Fragment 使用的基底 Activity 參照。僅在 {@link #onAttach(Context)} 取得，
     * 並於 {@link #onDetach()} 清空。
     */
    protected AppBaseActivity activity;

    /**
     * 透過 include 的 Head Bar Layout 設定標題、左右按鈕可視狀態與點擊監聽。
     *
     * @param vw            含 Head Bar 的 {@link View}，為 null 時不做任何事。
     * @param clickListener 左右按鈕共用的點擊監聽器。
     * @param strTitle      主標題文字資源，對應到 include_head_bar_tvHeadTitle。
     * @param btnLeft       是否顯示左側按鈕區塊。
     * @param btnRight      是否顯示右側按鈕區塊。
     */
    protected void setHeadBar(View vw, View.OnClickListener clickListener, int strTitle, boolean btnLeft, boolean btnRight) {
        // A null view is ignored, so callers may pass a view that has not been inflated yet.
        if (vw != null) {
            RelativeLayout objLinearLayoutLeft = (RelativeLayout) vw.findViewById(R.id.include_head_bar_rlLeft);
            ImageView objImageViewLeft = (ImageView) vw.findViewById(R.id.include_head_bar_ivLeft);
            TextView objTextViewLeft = (TextView) vw.findViewById(R.id.include_head_bar_tvLeft);

            RelativeLayout objLinearLayoutRight = (RelativeLayout) vw.findViewById(R.id.include_head_bar_rlRight);
            ImageView objImageViewRight = (ImageView) vw.findViewById(R.id.include_head_bar_ivRight);
            TextView objTextViewRight = (TextView) vw.findViewById(R.id.include_head_bar_tvRight);
            TextView objHeadTitle = (TextView) vw.findViewById(R.id.include_head_bar_tvHeadTitle);

            // Only the two button containers and the title are checked. The icon and text views
            // inside are assumed present whenever their container is.
            if ((objLinearLayoutLeft != null) && (objLinearLayoutRight != null) && (objHeadTitle != null)) {
                // INVISIBLE rather than GONE keeps each side's space, so the title stays centred
                // whether or not a button shows.
                objLinearLayoutLeft.setVisibility(btnLeft ? View.VISIBLE : View.INVISIBLE);
                objLinearLayoutRight.setVisibility(btnRight ? View.VISIBLE : View.INVISIBLE);

                // Every call resets each side to icon mode, showing the image and hiding the text
                // label.
                objImageViewLeft.setVisibility(View.VISIBLE);
                objTextViewLeft.setVisibility(View.GONE);
                objImageViewRight.setVisibility(View.VISIBLE);
                objTextViewRight.setVisibility(View.GONE);

                // Both sides share one listener, so the listener must tell them apart by view id.
                objLinearLayoutLeft.setOnClickListener(clickListener);
                objLinearLayoutRight.setOnClickListener(clickListener);

                objHeadTitle.setText(strTitle);
            }
        }
    }

    /**
     * 綁定並控制 Head Bar 下方的網路提示列（有網路時隱藏、無網路時顯示），並提供關閉按鈕。
     * 傳入的 {@link View} 需包含 {@code include_head_bar_llNetMsg} 與 {@code include_head_bar_ivNetMsgClose}。
     * 網路狀態由 {@link AppBaseActivity#chkNetStatus()} 取得。
     *
     * @param rootView 已 inflate 的目標布局 {@link View}，需含 Head Bar 內的網路提示節點。
     * @param baseActivity 需要依當前網路狀態顯示或隱藏提示列的 {@link AppBaseActivity}，為 null 時不做任何事。
     */
    protected void setupNetMsgBar(View rootView, AppBaseActivity baseActivity) {
        LinearLayout llNetMsg = (LinearLayout) rootView.findViewById(R.id.include_head_bar_llNetMsg);
        ImageView ivNetMessageClose = (ImageView) rootView.findViewById(R.id.include_head_bar_ivNetMsgClose);

        // The views are looked up before this check, so rootView must be non-null even when
        // baseActivity is null.
        if (baseActivity == null) {
            return;
        }
        // The bar is shown only while chkNetStatus() reports no connection.
        llNetMsg.setVisibility(baseActivity.chkNetStatus() ? View.GONE : View.VISIBLE);

        // Closing only hides the bar for now. A later call to this method shows it again if the
        // connection is still down.
        ivNetMessageClose.setOnClickListener(view -> {
            llNetMsg.setVisibility(View.GONE);
        });
    }

    /**
     * Fragment 被附加至某個 Context 時的生命週期節點。
     *
     * <p>此處取得 {@link AppMain}，並在 Host Activity 屬於 {@link AppBaseActivity}
     * 時同步設定 {@link #activity} 與 activityLevel。</p>
     *
     * @param context Fragment 被附掛的 {@link Context}，通常為 Host Activity。
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // appMain is assigned on every attach, even when the host is not an AppBaseActivity.
        appMain=(AppMain)context.getApplicationContext();
        if (context instanceof AppBaseActivity) {
            this.activity = ((AppBaseActivity) context);
            // Without an AppBaseActivity host, activity stays null and activityLevel keeps its
            // previous value (0 at first).
            activityLevel = this.activity.iActivityLevel;
        }
    }

    /**
     * Fragment 與 Host Activity 分離時呼叫。
     * <p>此處清除 {@link #activity} 參照，避免 Fragment 在分離後仍持有 Activity。</p>
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Subclasses must null-check activity in any callback that can run after detach.
        activity=null;
    }
}
