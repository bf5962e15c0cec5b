/*
 * Serializable holder that pairs an arbitrary value with an ItemType and a set of string
 * attributes: id, field id, sequence, name, required, hidden, lock and default value. All members
 * are plain accessors except setObject_required, which turns null into "N". The class fills no
 * field itself, so every value comes from its callers.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.info.item.ItemDynamicItems.ItemType;

import java.io.Serializable;

public class ItemDynamicObject implements Serializable
{
    private static final String TAG = ItemDynamicObject.class.getSimpleName();
    private static final long serialVersionUID = 1L;
    
    /**
     * Typed only as Object, so callers must cast according to objectType. For Java serialization
     * of this holder to succeed, the stored value must itself be serializable.
     */
    private Object object;

    private ItemType objectType;

    private String strObject_id;
    
    private String strObject_field_id;
    
    private String strObject_sn;
    
    private String strObject_name;
    
    private String strObject_required;
    
    private String strObject_hidden;
    
    private String strObject_lock;
    
    private String strObject_defval;

    public Object getObject()
    {
        return object;
    }

    public ItemType getObjectType()
    {
        return objectType;
    }

    public String getObject_defval()
    {
        return strObject_defval;
    }

    public String getObject_field_id()
    {
        return strObject_field_id;
    }

    public String getObject_hidden()
    {
        return strObject_hidden;
    }

    public String getObject_id()
    {
        return strObject_id;
    }

    public String getObject_lock()
    {
        return strObject_lock;
    }

    public String getObject_name()
    {
        return strObject_name;
    }

    public String getObject_required()
    {
        return strObject_required;
    }

    public String getObject_sn()
    {
        return strObject_sn;
    }

    public void setObject(Object object)
    {
        this.object = object;
    }

    public void setObjectType(ItemType objectType)
    {
        this.objectType = objectType;
    }

    public void setObject_defval(String strObject_defval)
    {
        this.strObject_defval = strObject_defval;
    }

    public void setObject_field_id(String strObject_field_id)
    {
        this.strObject_field_id = strObject_field_id;
    }

    public void setObject_hidden(String strObject_hidden)
    {
        this.strObject_hidden = strObject_hidden;
    }

    public void setObject_id(String strObject_id)
    {
        this.strObject_id = strObject_id;
    }

    public void setObject_lock(String strObject_lock)
    {
        this.strObject_lock = strObject_lock;
    }

    public void setObject_name(String strObject_name)
    {
        this.strObject_name = strObject_name;
    }

    /**
     * A null argument stores "N", so once this setter has been called getObject_required never
     * returns null. Any other value, including "", is stored unchanged, and before the first call
     * the field is still null.
     */
    public void setObject_required(String strObject_required)
    {
        if( strObject_required == null){
            this.strObject_required = "N";
        }else {
            this.strObject_required = strObject_required;
        }
    }

    public void setObject_sn(String strObject_sn)
    {
        this.strObject_sn = strObject_sn;
    }
}
