/*
 * Holds the start and end date-time strings of a query range. The class has only getters and
 * setters and no JSON conversion methods of its own.
 */
package com.zallalio.servicejdc.app.info.item;

import java.io.Serializable;

public class ItemQryDuringDate implements Serializable
{
    public enum JsonKey
    {
        qry_dttm_start,
        qry_dttm_end
    }



    private final static String TAG = ItemQryDuringDate.class.getSimpleName();
    private static final long serialVersionUID = 1L;

    /**
     * Both bounds start as "", so reading an unset bound returns an empty string rather than null.
     */
    private String strQry_dttm_start = "";
    private String strQry_dttm_end = "";



    public String getQry_dttm_end() {
        return strQry_dttm_end;
    }

    public String getQry_dttm_start() {
        return strQry_dttm_start;
    }



    public void setQry_dttm_end ( String strQry_dttm_end ) {
        this.strQry_dttm_end = strQry_dttm_end;
    }

    public void setQry_dttm_start ( String strQry_dttm_start ) {
        this.strQry_dttm_start = strQry_dttm_start;
    }

}
