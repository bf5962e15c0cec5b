/*
 * Exposes three string getters: form_id, form_sn and reply_user_id for an attached form.
 */
package com.zallalio.servicejdc.app.info.common;

public interface IAttachFormInfo {
    String getForm_id();

    String getForm_sn();

    String getReply_user_id();
}
