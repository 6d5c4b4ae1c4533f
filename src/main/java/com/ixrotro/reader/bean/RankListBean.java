/*
 * Carries a ranked list of UserRecordBean entries plus one separate entry.
 */
package com.ixrotro.reader.bean;

import java.util.List;

public class RankListBean {

    /**
     * 用户排行列表
     */
    private List<UserRecordBean> activityUserReadList;
    /**
     * 我的排名
     */
    private UserRecordBean.UserRead myRank;

    public List<UserRecordBean> getActivityUserReadList() {
        return activityUserReadList;
    }

    public void setActivityUserReadList(List<UserRecordBean> activityUserReadList) {
        this.activityUserReadList = activityUserReadList;
    }

    /**
     * myRank is typed UserRecordBean.UserRead, not UserRecordBean, so it cannot be added to or
     * matched against the list elements without conversion.
     */
    public UserRecordBean.UserRead getMyRank() {
        return myRank;
    }

    public void setMyRank(UserRecordBean.UserRead myRank) {
        this.myRank = myRank;
    }

}
