/*
 * Static helpers for the schedule screens, with no shared state between them. Enums map stored
 * codes to PI types, extra-info fields with title resources, and flow-form send states. Predicates
 * classify a PI location from its reply time and reply user. getExpendInformation turns a list of
 * field codes into multi-line job text, and sortMsgListData stamps group headers and counts onto a
 * job list in place. isFlowFormAllSend reports whether every distinct form of a job has a sent
 * entry.
 */
package com.zallalio.servicejdc.app.schedule.util;

import android.content.Context;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.item.ItemFlowforms;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemJobsListShowData;
import com.zallalio.servicejdc.app.info.item_schedule.ItemJobPiLoc;
import com.zallalio.servicejdc.app.schedule.ScheduleAdvancedQuery;
import com.zallalio.servicejdc.app.utilities.AppUtility;

import java.util.HashMap;
import java.util.List;

public class ScheduleUtility {
    private static final String TAG = ScheduleUtility.class.getSimpleName();

    public enum emPiType {
        none("0", ""), NFC("1", "NFC"), QRCode("2", "QRCode");

        private final String code;
        private final String name;

        emPiType(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }


        /**
         * Matches ignoring case and falls back to none for unknown codes; a null code also yields
         * none, because equalsIgnoreCase(null) is false for every constant. Example: "2" gives
         * QRCode and "9" gives none.
         */
        public static emPiType getPiTypebyCode(String code) {
            emPiType eType = null;
            emPiType[] emTypes = emPiType.values();
            for (emPiType emType : emTypes) {
                if (emType.getCode().equalsIgnoreCase(code)) {
                    eType = emType;
                    break;
                }
            }
            if (eType == null) {
                eType = emPiType.none;
            }
            return eType;
        }
    }

    public enum ExtendInfo {
        none("none", 0, R.string.report_Title_Empty),
        cust_name("cust_name", 1, R.string.title_cust_name),
        job_location("job_location", 2, R.string.schedule_jobadd_location_title),
        job_content("job_content", 3, R.string.schedule_jobadd_content_title),
        job_id("job_id", 4, R.string.schedule_jobadd_id_title),
        equ_id("equ_id", 5, R.string.title_equ_code),
        equ_name("equ_name", 6, R.string.title_equ_name),
        contract_id("contract_id",7 , R.string.title_contract_code),
        contract_name("contract_name",8 , R.string.title_contract_name),
        job_tags("job_tags", 9, R.string.schedule_jobadd_category_title),
        has_renew_relation("has_renew_relation", 10, R.string.title_has_renew_relation),
        rm_start_date("rm_start_date", 11, R.string.title_rm_start_date),
        rm_end_date("rm_end_date", 12, R.string.title_rm_end_date),
        rm_period("rm_period", 13, R.string.title_rm_period),
        assigned_user_str("assigned_user_str", 14, R.string.title_assigned_user_str);

        private final String code;
        private final int index;
        private final int titleRes;

        ExtendInfo(String code, int index, int titleRes) {
            this.code = code;
            this.index = index;
            this.titleRes = titleRes;
        }

        public String getCode() {
            return code;
        }

        public int getIndex() {
            return index;
        }

        public int getTitleRes() {
            return titleRes;
        }


        /**
         * valueOf matches the constant name, which here equals each code string, and the match is
         * case-sensitive, so "Equ_Id" gives none. A null code skips the lookup and also gives
         * none.
         */
        public static ExtendInfo getExtendInfobyCode(String code) {
            ExtendInfo emExtend = null;
            if (code != null) {
                try {
                    emExtend = ExtendInfo.valueOf(code);
                } catch (IllegalArgumentException e) {
                    // Unknown code falls back to none
                    emExtend = null;
                }
            }
            if (emExtend == null) {
                emExtend = ExtendInfo.none;
            }
            return emExtend;
        }
    }

    public enum emFlowFormProcStatus {
        NoForm, NoSendAll, FormSendAll
    }

    /**
     * True only when the reply form id is non-empty; a null argument gives false.
     */
    public static boolean canShowPiForm(ItemJobPiLoc itemJobPiLoc) {
        boolean canShow = false;
        if (itemJobPiLoc != null) {
            if (!AppUtility.isEmptyString(itemJobPiLoc.getPi_loc_form_reply_id())) {
                canShow = true;
            }
        }
        return canShow;
    }

    /**
     * Reported means a reply user is set but no reply time yet. With time empty and user "12" this
     * is true; once both are set, isPiLocReplyFinished becomes true and this becomes false.
     */
    public static boolean isPiLocStatusReported(ItemJobPiLoc itemJobPiLoc) {
        boolean isReported = false;
        if (itemJobPiLoc != null) {
            if (AppUtility.isEmptyString(itemJobPiLoc.getPi_loc_reply_dttm())) {
                if (!AppUtility.isEmptyString(itemJobPiLoc.getPi_loc_reply_user_sn())) {
                    isReported = true;
                }
            }
        }
        return isReported;
    }

    /**
     * Requires both the reply time and the reply user; either one empty gives false.
     */
    public static boolean isPiLocReplyFinished(ItemJobPiLoc itemJobPiLoc) {
        boolean isFinished = false;
        if (itemJobPiLoc != null) {
            if (!AppUtility.isEmptyString(itemJobPiLoc.getPi_loc_reply_dttm())) {
                if (!AppUtility.isEmptyString(itemJobPiLoc.getPi_loc_reply_user_sn())) {
                    isFinished = true;
                }
            }
        }
        return isFinished;
    }

    /**
     * True if either the reply time or the reply user is non-empty, so it covers both the reported
     * and the finished states above.
     */
    public static boolean isPiLocHandled(ItemJobPiLoc itemJobPiLoc) {
        boolean isHandle = false;
        if (itemJobPiLoc != null) {
            if (!AppUtility.isEmptyString(itemJobPiLoc.getPi_loc_reply_dttm())) {
                isHandle = true;
            }
            if (!AppUtility.isEmptyString(itemJobPiLoc.getPi_loc_reply_user_sn())) {
                isHandle = true;
            }
        }
        return isHandle;
    }

    /**
     * Builds one line per displayable field code, in the order of getData(), joined with newlines.
     * Returns an empty string for a null config. context must be non-null, and currentItemJobsInfo
     * must be non-null whenever a code reaches a field case.
     */
    public static String getExpendInformation(Context context, ItemJobsListShowData itemJobsListShowData, ItemJobsInfo currentItemJobsInfo) {
        if (itemJobsListShowData != null) {
            // Titles are shown unless is_show_title is "N", compared ignoring case.
            Boolean isHiddenTitle = itemJobsListShowData.getIs_show_title().equalsIgnoreCase("N");
            // The caller's class name decides whether job_id and job_tags are left out below.
            String currClassName = context.getClass().getSimpleName();
            StringBuilder subJectInfo = new StringBuilder();
            String enter = "";
            for (String info : itemJobsListShowData.getData()) {
                // Unknown or null codes map to none and add nothing.
                ExtendInfo emInfo = ExtendInfo.getExtendInfobyCode(info);
                String showInfo = null;
                switch (emInfo) {
                    // These four codes, like none, leave showInfo null, so no line is written for
                    // them.
                    case none:
                        break;
                    case cust_name:
                        break;
                    case job_location:
                        break;
                    case job_content:
                        break;
                    case job_id:
                        // Left out when called from the ScheduleAdvancedQuery screen.
                        if (!currClassName.equals(ScheduleAdvancedQuery.class.getSimpleName()))
                            showInfo = "" + currentItemJobsInfo.getJob_id();
                        break;
                    case equ_id:
                        // Concatenating with "" turns the field into its string form, whatever its
                        // type.
                        showInfo = "" + currentItemJobsInfo.getEqu_id();
                        break;
                    case equ_name:
                        showInfo = "" + currentItemJobsInfo.getEqu_name();
                        break;
                    case contract_id:
                        showInfo = "" + currentItemJobsInfo.getContract_id();
                        break;
                    case contract_name:
                        showInfo = "" + currentItemJobsInfo.getContract_name();
                        break;
                    case job_tags:
                        if (!currClassName.equals(ScheduleAdvancedQuery.class.getSimpleName()))
                            showInfo = "" + currentItemJobsInfo.getJob_tags();
                        break;
                    case has_renew_relation:
                        showInfo = "" + currentItemJobsInfo.getHas_renew_relation();
                        break;
                    case rm_start_date:
                        showInfo = "" + currentItemJobsInfo.getRm_start_date();
                        break;
                    case rm_end_date:
                        showInfo = "" + currentItemJobsInfo.getRm_end_date();
                        break;
                    case rm_period:
                        showInfo = "" + currentItemJobsInfo.getRm_period();
                        break;
                    case assigned_user_str:
                        showInfo = "" + currentItemJobsInfo.getAssigned_user_str();
                        break;
                    default:
                        break;
                }
                // enter is empty for the first written line and a newline afterwards, so the
                // result has no leading or trailing newline. Example: codes [equ_id, none,
                // equ_name] with titles shown give "<equ code title><colon> E01\n<equ name
                // title><colon> Pump".
                if (showInfo != null) {
                    subJectInfo.append(enter);
                    if (!isHiddenTitle) {
                        String colon = context.getString(R.string.punct_colon);
                        subJectInfo.append(context.getString(emInfo.getTitleRes()) + colon + " ");
                    }
                    subJectInfo.append(showInfo);
                    enter = "\n";
                }
            }
            return subJectInfo.toString();
        } else {
            return "";
        }
    }

    /**
     * Does not reorder the list; it annotates each item in place and returns the same list, or
     * null for null. The first pass counts the items per group and the undone items per group. The
     * second pass writes each group's label, count and undone message onto every item.
     */
    public static List<ItemJobsInfo> sortMsgListData(Context context, List<ItemJobsInfo> lstItemJobsInfo) {
        if (lstItemJobsInfo != null) {
            // Index 0 is all-day with schedule "Y", index 1 is all-day with schedule "N", and
            // index 2 is everything else. The same three-way test is repeated in both passes and
            // must stay identical.
            int[] intNoJobCount = new int[]{0, 0, 0};
            int[] intUndoJobCount = new int[]{0, 0, 0};

            String strGroupName;
            String strGroupUndoneMsg;

            // Count Of Group
            for (int i = 0; i < lstItemJobsInfo.size(); i++) {
                if (AppUtility.isStringEqualsIgnoreCase(lstItemJobsInfo.get(i).getIs_all_day_job(), "Y") &&
                        AppUtility.isStringEqualsIgnoreCase(lstItemJobsInfo.get(i).getHas_schedule(), "Y")) {
                    intNoJobCount[0] = intNoJobCount[0] + 1;
                    // Status codes A and P count as undone.
                    if (AppUtility.isStringEqualsIgnoreCase(lstItemJobsInfo.get(i).getJob_status_code(), ItemJobsInfo.JobStatusCode.A.getCode()) ||
                            AppUtility.isStringEqualsIgnoreCase(lstItemJobsInfo.get(i).getJob_status_code(), ItemJobsInfo.JobStatusCode.P.getCode()))
                        intUndoJobCount[0] = intUndoJobCount[0] + 1;
                } else if (AppUtility.isStringEqualsIgnoreCase(lstItemJobsInfo.get(i).getIs_all_day_job(), "Y") &&
                        AppUtility.isStringEqualsIgnoreCase(lstItemJobsInfo.get(i).getHas_schedule(), "N")) {
                    intNoJobCount[1] = intNoJobCount[1] + 1;
                    if (AppUtility.isStringEqualsIgnoreCase(lstItemJobsInfo.get(i).getJob_status_code(), ItemJobsInfo.JobStatusCode.A.getCode()) ||
                            AppUtility.isStringEqualsIgnoreCase(lstItemJobsInfo.get(i).getJob_status_code(), ItemJobsInfo.JobStatusCode.P.getCode()))
                        intUndoJobCount[1] = intUndoJobCount[1] + 1;
                } else {
                    intNoJobCount[2] = intNoJobCount[2] + 1;
                    if (AppUtility.isStringEqualsIgnoreCase(lstItemJobsInfo.get(i).getJob_status_code(), ItemJobsInfo.JobStatusCode.A.getCode()) ||
                            AppUtility.isStringEqualsIgnoreCase(lstItemJobsInfo.get(i).getJob_status_code(), ItemJobsInfo.JobStatusCode.P.getCode()))
                        intUndoJobCount[2] = intUndoJobCount[2] + 1;
                }
            }

            // Set Group Name
            String strLastGroupName = "";
            for (int i = 0; i < lstItemJobsInfo.size(); i++) {
                // Every item is reset to unselected and shown before its group is set.
                lstItemJobsInfo.get(i).setIsSelected(false);
                lstItemJobsInfo.get(i).setIsShowData(true);
                if (AppUtility.isStringEqualsIgnoreCase(lstItemJobsInfo.get(i).getIs_all_day_job(), "Y") &&
                        AppUtility.isStringEqualsIgnoreCase(lstItemJobsInfo.get(i).getHas_schedule(), "Y")) {
                    strGroupName = context.getResources().getString(R.string.schedule_List_Group_Alldate) + " (" + intNoJobCount[0] + ")";
                    // The undone message is left empty when a group has no A/P items.
                    if (intUndoJobCount[0] > 0)
                        strGroupUndoneMsg = context.getResources().getString(R.string.schedule_List_Group_UndoneMsg) + " (" + intUndoJobCount[0] + ")";
                    else
                        strGroupUndoneMsg = "";
                } else if (AppUtility.isStringEqualsIgnoreCase(lstItemJobsInfo.get(i).getIs_all_day_job(), "Y") &&
                        AppUtility.isStringEqualsIgnoreCase(lstItemJobsInfo.get(i).getHas_schedule(), "N")) {
                    strGroupName = context.getResources().getString(R.string.schedule_List_Group_Deadline) + " (" + intNoJobCount[1] + ")";
                    if (intUndoJobCount[1] > 0)
                        strGroupUndoneMsg = context.getResources().getString(R.string.schedule_List_Group_UndoneMsg) + " (" + intUndoJobCount[1] + ")";
                    else
                        strGroupUndoneMsg = "";
                } else {
                    strGroupName = context.getResources().getString(R.string.schedule_List_Group_Schedule) + " (" + intNoJobCount[2] + ")";
                    if (intUndoJobCount[2] > 0)
                        strGroupUndoneMsg = context.getResources().getString(R.string.schedule_List_Group_UndoneMsg) + " (" + intUndoJobCount[2] + ")";
                    else
                        strGroupUndoneMsg = "";
                }

                // Only the first item of each group shows the group header
                if (AppUtility.isStringEqualsIgnoreCase(strLastGroupName, strGroupName)) {
                    lstItemJobsInfo.get(i).setIsShowGroup(false);
                } else {
                    lstItemJobsInfo.get(i).setIsShowGroup(true);
                    strLastGroupName = strGroupName;
                }
                lstItemJobsInfo.get(i).setGroupName(strLastGroupName);    // 顯示到分組
                lstItemJobsInfo.get(i).setGroupUndoneMsg(strGroupUndoneMsg);    // 顯示到分組
            }
        }

        return lstItemJobsInfo;
    }

    /**
     * Returns NoForm for a null job or an empty or null form list. Otherwise it returns
     * FormSendAll only if every distinct form_id has at least one entry whose BPM status is not
     * "", "4" or "5". Entries sharing a form_id are merged.
     */
    public static emFlowFormProcStatus isFlowFormAllSend(ItemJobsInfo itemJobsInfo) {
        emFlowFormProcStatus emFlowFormProcStatus = ScheduleUtility.emFlowFormProcStatus.NoForm;

        if (itemJobsInfo != null) {
            if (itemJobsInfo.getLstItemFlowforms() != null && itemJobsInfo.getLstItemFlowforms().size() != 0) {
                HashMap<String, Integer> hashFormSendAll = new HashMap<>();
                int sendCount = 0;
                for (ItemFlowforms flowform : itemJobsInfo.getLstItemFlowforms()) {
                    // Each form id is registered with 0 before its status is checked, so forms
                    // with no sent entry still count toward the map size.
                    if (!hashFormSendAll.containsKey(flowform.getForm_id())) {
                        hashFormSendAll.put(flowform.getForm_id(), 0);
                    }

                    String strBpmStatus = flowform.getStrForm_bpm_status();
                    // A null status matches none of the three excluded values, so it counts as
                    // sent.
                    if (!"".equals(strBpmStatus) && !"4".equals(strBpmStatus) && !"5".equals(strBpmStatus)) {
                        hashFormSendAll.put(flowform.getForm_id(), hashFormSendAll.get(flowform.getForm_id()) + 1);
                        // sendCount rises only when a form's counter first reaches 1, so it counts
                        // distinct sent forms, not entries.
                        if (hashFormSendAll.get(flowform.getForm_id()) == 1) {
                            sendCount++;
                        }
                    }
                }

                // 全寄出
                if (hashFormSendAll.size() == sendCount) {
                    emFlowFormProcStatus = ScheduleUtility.emFlowFormProcStatus.FormSendAll;
                } else {
                    emFlowFormProcStatus = ScheduleUtility.emFlowFormProcStatus.NoSendAll;
                }
            }
        }
        return emFlowFormProcStatus;
    }

}
