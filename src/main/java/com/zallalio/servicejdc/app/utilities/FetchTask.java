/*
 * Background half of a detail load: it carries the context, table entry, request and progress
 * dialog to a pool thread, runs the blocking fetch there, and posts the outcome back to the main
 * thread through ResultPoster.
 */
package com.zallalio.servicejdc.app.utilities;

import android.app.Dialog;
import android.content.Context;

import com.zallalio.servicejdc.app.info.item.ItemFormDataListInfos;

class FetchTask implements Runnable {
    final Context context;
    final ItemFormDataListInfos infos;
    final FormListHelper.FormRequest request;
    final Dialog dialog;

    FetchTask(Context context, ItemFormDataListInfos infos, FormListHelper.FormRequest request, Dialog dialog) {
        this.context = context;
        this.infos = infos;
        this.request = request;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        final FormListHelper.FetchResult result = FormListHelper.fetchDetail(context, infos, request);
        FormListHelper.mainHandler.post(new ResultPoster(this, result));
    }
}
