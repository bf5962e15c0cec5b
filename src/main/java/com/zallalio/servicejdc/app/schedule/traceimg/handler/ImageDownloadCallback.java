/*
 * Callback contract for an image download run: no-work notice, per-item progress with counts, and
 * final total, failure and saved summary.
 */
package com.zallalio.servicejdc.app.schedule.traceimg.handler;

public interface ImageDownloadCallback {
    /** 沒有需要下載的圖片時呼叫 */
    void onNoImageToDownload();

    /** 單筆下載進度更新：completed/total = 已完成/總數，percent = 百分比 */
    void onProgressUpdate(int percent, int completed, int total, int failCount);

    /** 全部完成時呼叫：total=總筆數，failCount=失敗數，saved=已儲存數 */
    void onDownloadFinish(int total, int failCount, int saved);
}
