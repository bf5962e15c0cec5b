/*
 * Holds a start date/time string, an end date/time string and a numeric priority, and converts the
 * whole object to and from JSON with Gson. The @SerializedName values are the JSON keys. Both
 * converters build their own Gson with StringAdapterFactory registered, so text written by
 * convItemToString is read back under the same rules by convStringToItem.
 */
package com.zallalio.servicejdc.app.info.item;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zallalio.servicejdc.app.utilities.StringAdapterFactory;

import java.io.Serializable;

public class ItemSlaInfo  implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String TAG = "ItemSlaInfo";

    @SerializedName("job_dttm_start")
    @Expose
    private String                  jobDttmStart;

    @SerializedName("job_dttm_end")
    @Expose
    private String                  jobDttmEnd;

    /**
     * Boxed as Integer so that a priority missing from the JSON stays null instead of becoming 0.
     */
    @SerializedName("priority")
    @Expose
    private Integer                 priority;

    /**
     * A new Gson instance is built on every call, and no instance is shared between the two
     * converters.
     */
    public static String convItemToString(ItemSlaInfo data){
        Gson             gson = new GsonBuilder()
                .registerTypeAdapterFactory(new StringAdapterFactory()).create();
        return gson.toJson( data );
    }
    public static ItemSlaInfo convStringToItem(String strData){
        Gson             gson = new GsonBuilder()
                .registerTypeAdapterFactory(new StringAdapterFactory()).create();
        return gson.fromJson(strData, ItemSlaInfo.class);
    }

    public String getJobDttmEnd() {
        return jobDttmEnd;
    }

    public String getJobDttmStart() {
        return jobDttmStart;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setJobDttmEnd(String jobDttmEnd) {
        this.jobDttmEnd = jobDttmEnd;
    }

    public void setJobDttmStart(String jobDttmStart) {
        this.jobDttmStart = jobDttmStart;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }
}
