package com.zallalio.servicejdc.app.utilities;

import android.graphics.Color;

/**
 * 顏色解析共用工具，將字串轉換為安全的 {@link Color} 值。
 *
 * <p>主要提供 {@link #parseColorWithDefault(String)} 與 {@link #parseColorOrFallback(String, String)}，
 * 以避免直接呼叫 {@link Color#parseColor(String)} 時因格式錯誤拋出例外。
 * 當傳入的字串無法被解析，會改用後備色碼（例如 #FFFFF8E1）。</p>
 */
public abstract class ColorUtility {
    /**
     * 使用預設後備色碼 {@code #FFFFF8E1} 解析字串。
     *
     * <p>呼叫此方法等同於 {@link #parseColorOrFallback(String, String)} 搭配預設色碼。</p>
     *
     * @param colorString 欲解析的顏色字串，允許為 null 或格式錯誤的值。
     * @return 成功解析時回傳對應顏色；否則回傳預設後備色。
     */
    public static int parseColorWithDefault(String colorString) {
        // This is used only when colorString fails to parse.
        final String DEFAULT_BG_COLOR = "#FFFFF8E1";
        return parseColorOrFallback(colorString, DEFAULT_BG_COLOR);
    }

    /**
     * 嘗試以 {@link Color#parseColor(String)} 解析傳入的色碼，若失敗則改用後備色。
     *
     * <p>實作方式：</p>
     * <ul>
     *   <li>先以 try/catch 包圍 {@link Color#parseColor(String)}，避免格式錯誤拋出例外。</li>
     *   <li>當例外發生時，再次呼叫 {@link Color#parseColor(String)}，此次使用 {@code fallback}
     *       參數。</li>
     * </ul>
     *
     * @param colorString 欲解析的顏色字串，允許為 null 或格式錯誤的值。
     * @param fallback    後備色碼，於解析失敗時使用，必須為可被 {@link Color#parseColor(String)} 接受的格式。
     * @return 成功解析時回傳對應顏色；否則回傳後備色。
     */
    public static int parseColorOrFallback(String colorString, String fallback) {
        try {
            return Color.parseColor(colorString);
        } catch (Exception ex) {
            // The fallback is parsed outside the try block, so an invalid fallback makes this
            // method throw.
            return Color.parseColor(fallback);
        }
    }
}
