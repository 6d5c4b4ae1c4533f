package com.alibaba.ailabs.genie.assistant.sdk.asr;

import org.json.JSONArray;

import java.util.List;

/**
 * The selectable items on screen, in display order, so "select item N" can be resolved; written
 * as the "selectList" array of the app context.
 */
public class SelectListData {
    private final List<String> items;

    /**
     * The list is kept as given, not copied, so later changes show up in the next toJson.
     */
    public SelectListData(List<String> items) {
        this.items = items;
    }

    /**
     * A JSONArray of the item texts, or null for null data or no items.
     */
    public static Object toJson(SelectListData data) {
        if (data == null || data.items == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (String item : data.items) {
            array.put(item);
        }
        return array;
    }
}
