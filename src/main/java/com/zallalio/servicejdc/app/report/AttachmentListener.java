package com.zallalio.servicejdc.app.report;

import app.attach.AttachImageHost;

/**
 * What a form or signing screen hands to the image loader so it can show, count and save the
 * form's attachments. It is AttachImageHost under the name the report screens use.
 */
public interface AttachmentListener extends AttachImageHost {
}
