/*
 * Pairs one ScheduleJobChange.ChangeJobInfo value with its new value as text;
 * ItemGsonJobInfoUpdCheck collects these pairs in its jobInfoUpd list.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.schedule.ScheduleJobChange;

import java.io.Serializable;

public class ItemGsonSubJobInfoUpd implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String TAG = "ItemGsonSubJobInfoUpd";

    public ScheduleJobChange.ChangeJobInfo changeJobInfo;
    public String changeVal;
}
