/*
 * Holds one snapshot of MMI state: a started flag and a list of item infos, with one item per type
 * when filled through addInfo. MmiClient keeps three of these and uses getCopy, toEventJson and
 * getDiedType to compare a wanted snapshot against the last one sent. Every method swallows
 * exceptions, so a failure leaves a partly filled result instead of throwing.
 */
package com.alibaba.ailabs.agui.mmi;

import com.alibaba.ailabs.agui.bean.AbstractItemInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MmiInfo {
    private boolean isStarted = false;

    private final List<AbstractItemInfo> info = new ArrayList<>();

    public boolean isStarted() {
        return isStarted;
    }

    public void setStarted(boolean started) {
        this.isStarted = started;
    }

    /**
     * Returns the first item of the type, cast unchecked to whatever the caller expects, or null
     * if none matches.
     */
    public <T> T getInfo(int type) {
        try{
            for (AbstractItemInfo infoItem : info) {
                if (infoItem.getType() == type) {
                    return (T) infoItem;
                }
            }
        } catch (Throwable ignore) {

        }
        return null;
    }

    /**
     * An item of the same type is replaced in place, which keeps the list order; a new type is
     * appended.
     */
    public void addInfo(AbstractItemInfo newInfo) {
        if (newInfo == null) return;

        try {
            final int size = info.size();
            for (int i = 0; i < size; ++i) {
                final AbstractItemInfo infoItem = info.get(i);
                if (infoItem.getType() == newInfo.getType()) {
                    info.set(i, newInfo);
                    return;
                }
            }
            info.add(newInfo);
        } catch (Exception ignore) {}
    }

    /**
     * Removes the first item of the type and returns it, or returns null if the type is absent.
     */
    public AbstractItemInfo removeInfo(int type) {
        try {
            final int size = info.size();
            for (int i = 0; i < size; ++i) {
                final AbstractItemInfo infoItem = info.get(i);
                if (infoItem.getType() == type) {
                    info.remove(i);
                    return infoItem;
                }
            }
        } catch (Exception ignore) {}
        return null;
    }

    public void reset() {
        isStarted = false;
        info.clear();
    }

    /**
     * Appends copies without clearing the list, so callers reset first. Null items and null copies
     * are dropped.
     */
    public void getCopy(MmiInfo mmiInfo) {
        try {
            isStarted = mmiInfo.isStarted;
            for (AbstractItemInfo original : mmiInfo.info) {
                if (original == null) continue;
                AbstractItemInfo item = original.getCopy();
                if (item != null) this.info.add(item);
            }
        } catch (Exception ignore) {}
    }

    public void toEventJson(Map<Integer, JSONObject> map) {
        try {
            for (AbstractItemInfo infoItem: info) {
                JSONObject json = infoItem.toEventJson();
                if (json != null) map.put(infoItem.getType(), json);
            }
        } catch (Exception ignore) {}
    }

    /**
     * Items that support increments and also exist in curInfo get a diff JSON; all other items get
     * their full JSON. A null result leaves that type out of the map.
     */
    public void toEventJson(MmiInfo curInfo, Map<Integer, JSONObject> map) {
        try {
            for (AbstractItemInfo infoItem: info) {
                AbstractItemInfo curInfoItem;
                if (infoItem.isSupportIncrement()) {
                    curInfoItem = curInfo.getInfo(infoItem.getType());
                } else {
                    curInfoItem = null;
                }
                JSONObject json;
                if (curInfoItem != null) {
                    json = infoItem.toEventJson(curInfoItem);
                } else {
                    json = infoItem.toEventJson();
                }
                if (json != null) map.put(infoItem.getType(), json);
            }
        } catch (Exception ignore) {}
    }

    /**
     * Example: curInfo types 1, 2, 3 and this snapshot's type 2 leave types 1 and 3.
     * Integer.valueOf makes remove match by value rather than by index.
     */
    public void getDiedType(MmiInfo curInfo, List<Integer> types) {
        try {
            for (AbstractItemInfo infoItem: curInfo.info) {
                if (infoItem != null) types.add(infoItem.getType());
            }

            for (AbstractItemInfo infoItem: info) {
                if (infoItem != null) types.remove(Integer.valueOf(infoItem.getType()));
            }
        } catch (Exception ignore) {}
    }
}
