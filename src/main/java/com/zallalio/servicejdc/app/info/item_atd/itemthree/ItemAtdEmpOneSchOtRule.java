/*
 * Holds one id and value pair that Gson reads from the rule_attr_id and rule_attr_value keys. Both
 * are kept as Strings with pass-through accessors.
 */
package com.zallalio.servicejdc.app.info.item_atd.itemthree;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ItemAtdEmpOneSchOtRule implements Serializable {

    @SerializedName("rule_attr_id")
    @Expose
    private String ruleAttrId;
    /**
     * Any reading of the value is left to the caller; this class does not relate it to the id.
     */
    @SerializedName("rule_attr_value")
    @Expose
    private String ruleAttrValue;

    public String getRuleAttrId() {
        return ruleAttrId;
    }

    public String getRuleAttrValue() {
        return ruleAttrValue;
    }

    public void setRuleAttrId(String ruleAttrId) {
        this.ruleAttrId = ruleAttrId;
    }

    public void setRuleAttrValue(String ruleAttrValue) {
        this.ruleAttrValue = ruleAttrValue;
    }
}
