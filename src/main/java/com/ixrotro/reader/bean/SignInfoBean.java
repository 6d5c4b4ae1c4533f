package com.ixrotro.reader.bean;

import java.util.List;

/**
 * Sign-in calendar of the red-flower screen (/loginLog/signIn). Not the same shape as SignBean.
 */
public class SignInfoBean {

    /**
     * Text, shown as "已连续签到%s天".
     */
    private String continuousDay;
    private List<SignInfoItemBean> signInfo;

    public String getContinuousDay() {
        return continuousDay;
    }

    public List<SignInfoItemBean> getSignInfo() {
        return signInfo;
    }

    /**
     * One day of the calendar.
     */
    public static class SignInfoItemBean {

        private String date;
        /**
         * Gson fills this by field name, so the JSON key must be isSign; the getter's name does
         * not matter to it.
         */
        private boolean isSign;
        /**
         * Red flowers for that day, shown as "+count".
         */
        private String count;

        public String getDate() {
            return date;
        }

        public boolean isSign() {
            return isSign;
        }

        public String getCount() {
            return count;
        }
    }
}
