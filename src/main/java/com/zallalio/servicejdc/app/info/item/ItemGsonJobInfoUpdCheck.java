/*
 * Collects proposed job-info changes together with an error message and a validity flag.
 */
package com.zallalio.servicejdc.app.info.item;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ItemGsonJobInfoUpdCheck implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String TAG = "ItemGsonJobInfoUpdCheck";


    //======================================
    //===       Formatter
    //======================================
    public List<ItemGsonSubJobInfoUpd> jobInfoUpd;
    public String sErrorMsg;
    public boolean isVaild;

    //======================================
    //===       Method
    //======================================
    public ItemGsonJobInfoUpdCheck(){
        // Starts the list empty so callers can add changes right away; sErrorMsg starts null and
        // isVaild false.
        jobInfoUpd = new ArrayList<ItemGsonSubJobInfoUpd>();
    }
}
