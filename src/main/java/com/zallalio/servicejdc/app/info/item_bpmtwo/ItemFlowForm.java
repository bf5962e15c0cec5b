/*
 * Holds one form's form_id, form_name, isenable, form_type, is_flowform2 and form_category_name as
 * strings, each defaulting to "". It has no setters and no conversion helpers, so values reach it
 * through a reflective mapper such as Gson matching the @SerializedName keys, and any key the JSON
 * omits keeps "".
 */
package com.zallalio.servicejdc.app.info.item_bpmtwo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ItemFlowForm implements Serializable
{

    @Expose
    @SerializedName("form_id")
    private String form_id = "";
    @Expose
    @SerializedName("form_name")
    private String form_name = "";
    @Expose
    @SerializedName("isenable")
    private String isenable = "";
    @Expose
    @SerializedName("form_type")
    private String form_type = "";
    @Expose
    @SerializedName("is_flowform2")
    private String is_flowform2 = "";
    @Expose
    @SerializedName("form_category_name")
    private String form_category_name = "";

    public String getForm_category_name()
    {
        return form_category_name;
    }

    public String getForm_id()
    {
        return form_id;
    }

    public String getForm_name()
    {
        return form_name;
    }

    public String getForm_type()
    {
        return form_type;
    }

    public String getIs_flowform2()
    {
        return is_flowform2;
    }

    public String getIsenable()
    {
        return isenable;
    }
}
