/*
 * Groups an ExampleBean with a template code, an image string and a list of UserRecordBean reading
 * records, each exposed by a getter and setter.
 */
package com.ixrotro.reader.bean;

import java.util.List;

public class ExcellentBean {

    private ExampleBean example;
    private String templateCode;
    /**
     * Stores the caller's list, not a copy, and stays null until set.
     */
    private List<UserRecordBean> userReadList;

    private String img;

    public ExampleBean getExample() {
        return example;
    }

    public void setExample(ExampleBean example) {
        this.example = example;
    }

    public List<UserRecordBean> getUserReadList() {
        return userReadList;
    }

    public void setUserReadList(List<UserRecordBean> userReadList) {
        this.userReadList = userReadList;
    }

    public String getTemplateCode() {
        return templateCode;
    }

    public void setTemplateCode(String templateCode) {
        this.templateCode = templateCode;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

}
