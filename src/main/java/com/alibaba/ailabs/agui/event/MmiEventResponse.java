/*
 * Carries a handler's reply to an event: whether it was handled, an optional string and optional
 * bytes. It converts that reply to and from a Bundle under the keys rh, rd and red, and both
 * static methods must agree on those keys.
 */
package com.alibaba.ailabs.agui.event;

import android.os.Bundle;

public class MmiEventResponse {
    private boolean isHandled;
    private String data;
    byte[] extraData;

    public MmiEventResponse() {
    }

    public boolean isHandled() {
        return this.isHandled;
    }

    public void setHandled(boolean isHandled) {
        this.isHandled = isHandled;
    }

    public String getData() {
        return this.data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public byte[] getExtraData() {
        return this.extraData;
    }

    public void setExtraData(byte[] extraData) {
        this.extraData = extraData;
    }

    /**
     * A null bundle gives a fresh response with isHandled false and no data. Null is returned only
     * when reading throws, so callers must check for it.
     */
    public static MmiEventResponse toMmiEventResponse(Bundle bundle) {
        try {
            MmiEventResponse response = new MmiEventResponse();
            if(bundle != null) {
                response.isHandled = bundle.getBoolean("rh", false);
                response.data = bundle.getString("rd", null);
                response.extraData = bundle.getByteArray("red");
            }

            return response;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null response gives an empty bundle, which reads back as not handled. Data is skipped when
     * null and extraData when null or empty, so an empty array reads back as null.
     */
    public static Bundle toBundle(MmiEventResponse response) {
        try {
            Bundle bundle = new Bundle();
            if(response != null) {
                bundle.putBoolean("rh", response.isHandled);
                if(response.data != null) {
                    bundle.putString("rd", response.data);
                }

                if(response.extraData != null && response.extraData.length > 0) {
                    bundle.putByteArray("red", response.extraData);
                }
            }

            return bundle;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        return "MmiEventResponse{" +
                "isHandled=" + isHandled +
                ", data='" + data + '\'' +
                '}';
    }
}
