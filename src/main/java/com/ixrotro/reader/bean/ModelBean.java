package com.ixrotro.reader.bean;

import java.util.List;

/**
 * One module of the event tab (/activity/list). templateCode picks the view that shows it;
 * every other field may be null when the template does not use it.
 */
public class ModelBean {

    private String id;
    /**
     * IMAGE_TEMPLATE_1/2, RED_FLOWER_TEMPLATE_1, EXCELLENT_TEMPLATE_1 or RACE_TEMPLATE_1..4.
     */
    private String templateCode;
    private String img; //背景图
    /**
     * Web page of the event for the image templates, rule image for the race templates.
     */
    private String url;
    /**
     * Null for templates without entries; check before iterating.
     */
    private List<ReadUserList> readUserList;

    public String getId() {
        return id;
    }

    public String getTemplateCode() {
        return templateCode;
    }

    public String getImg() {
        return img;
    }

    public String getUrl() {
        return url;
    }

    public List<ReadUserList> getReadUserList() {
        return readUserList;
    }

    /**
     * One entry of a module: an example to read, how many took part and its ranking.
     */
    public static class ReadUserList {

        /**
         * Sent as activityRaceReadId when the ranking of this entry is opened.
         */
        private String id;
        private ExampleBean example;
        /**
         * Number of entrants; shown with setText, so it must stay text.
         */
        private String count;
        /**
         * May be null when the entry has no ranking.
         */
        private List<UserRecordBean> topList;

        public String getId() {
            return id;
        }

        public ExampleBean getExample() {
            return example;
        }

        public String getCount() {
            return count;
        }

        public List<UserRecordBean> getTopList() {
            return topList;
        }
    }
}
