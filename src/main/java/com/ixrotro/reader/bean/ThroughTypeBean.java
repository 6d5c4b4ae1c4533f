/*
 * Stores six text values with plain getters and setters and no checks, so every field reads null
 * until set.
 */
package com.ixrotro.reader.bean;

public class ThroughTypeBean {

    private String userReadId;
    private String exampleId;
    private String backModel;
    /**
     * The value is text, so numeric use needs parsing: Integer.parseInt("2") gives 2.
     */
    private String backDefaultIndex;
    /**
     * Held as a String rather than a ThroughType constant; nothing here checks it against
     * getTypeCode values.
     */
    private String mThroughType;
    private String eventPosition;

    public String getUserReadId() {
        return userReadId;
    }

    public void setUserReadId(String userReadId) {
        this.userReadId = userReadId;
    }

    public String getExampleId() {
        return exampleId;
    }

    public void setExampleId(String exampleId) {
        this.exampleId = exampleId;
    }

    public String getBackModel() {
        return backModel;
    }

    public void setBackModel(String backModel) {
        this.backModel = backModel;
    }

    public String getBackDefaultIndex() {
        return backDefaultIndex;
    }

    public void setBackDefaultIndex(String backDefaultIndex) {
        this.backDefaultIndex = backDefaultIndex;
    }

    /**
     * Accessor names keep the lower-case m of the field name: getmThroughType, not
     * getMThroughType.
     */
    public String getmThroughType() {
        return mThroughType;
    }

    public void setmThroughType(String mThroughType) {
        this.mThroughType = mThroughType;
    }

    public String getEventPosition() {
        return eventPosition;
    }

    public void setEventPosition(String eventPosition) {
        this.eventPosition = eventPosition;
    }
}
