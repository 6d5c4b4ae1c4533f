/*
 * Base for typed item records that can copy themselves and serialize to JSON events.
 */
package com.alibaba.ailabs.agui.bean;

import org.json.JSONObject;

public abstract class AbstractItemInfo {
    private int type = 0;
    private AbstractItemInfo() {
    }
    public AbstractItemInfo(int type) {
        setType(type);
    }
    /**
     * By default this ignores the previous state and returns the full JSON, and subclasses
     * override it to send only the changed fields.
     */
    public JSONObject toEventJson(Object oldInfo) {
        return toEventJson();
    }
    public void setType(int type) {
        this.type = type;
    }
    public int getType() {
        return type;
    }
    public abstract AbstractItemInfo getCopy();
    public boolean isSupportIncrement() {
        return true;
    }
    public abstract JSONObject toEventJson();
}
