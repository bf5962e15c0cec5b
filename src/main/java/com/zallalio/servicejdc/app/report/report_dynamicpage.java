package com.zallalio.servicejdc.app.report;

/**
 * The page that fills in a form: a new form from the form list, a job's form, or a copy of a sent
 * form. It is ReportFormModify, which shows the report_dynamicpage layout and reads the same
 * extras (BUNDLE_FORMID, BUNDLE_FORMSN, BUNDLE_JOBSN, BUNDLE_FORM_TYPE, BUNDLE_INT_FLOWID,
 * BUNDLE_IS_NEW), under the name the form list, the job detail and the signing screens open.
 * <P>
 * TAG is ReportFormModify.TAG, so the data other screens cache under report_dynamicpage.TAG is
 * the data ReportFormModify reads.
 */
public class report_dynamicpage extends ReportFormModify {
}
