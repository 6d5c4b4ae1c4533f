/*
 * Holds one page of results: a generic list plus paging fields kept as strings and two booleans.
 */
package com.ixrotro.reader.bean;

import java.util.List;

/**
 * Only getters exist, so the fields can be filled only through reflection, such as by a JSON
 * deserializer. T is erased at run time, so that code must be given the element type separately.
 */
public class HttpResultDataListBean<T> {

    private boolean hasNext;
    private boolean hasPrevious;
    private List<T> list;
    private String pageNo;
    private String pageSize;
    private String start;
    private String totalNo;
    private String totalSize;

    public boolean getHasNext() {
        return hasNext;
    }

    public boolean getHasPrevious() {
        return hasPrevious;
    }

    public List<T> getList() {
        return list;
    }

    public String getPageNo() {
        return pageNo;
    }

    public String getPageSize() {
        return pageSize;
    }

    public String getStart() {
        return start;
    }

    public String getTotalNo() {
        return totalNo;
    }

    public String getTotalSize() {
        return totalSize;
    }
}
