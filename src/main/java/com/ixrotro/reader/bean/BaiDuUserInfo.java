/*
 * Wraps a nested UserInfo record (user id, int isVip, int endTimestamp) together with an int flag,
 * xiaoduVipOpen. Both are plain properties with no validation.
 */
package com.ixrotro.reader.bean;

public class BaiDuUserInfo {
    private UserInfo userInfo;
    private int xiaoduVipOpen;

    public void setUserInfo(UserInfo userInfo)
    {
        this.userInfo = userInfo;
    }
    public UserInfo getUserInfo()
    {
        return this.userInfo;
    }
    public void setXiaoduVipOpen(int xiaoduVipOpen)
    {
        this.xiaoduVipOpen = xiaoduVipOpen;
    }
    public int getXiaoduVipOpen()
    {
        return this.xiaoduVipOpen;
    }

    /**
     * UserInfo is a non-static inner class, so creating one in code needs an enclosing instance,
     * as in outer.new UserInfo(), and each instance keeps a hidden reference to that outer object.
     */
    public class UserInfo
    {
        /**
         * Held as a 32-bit signed int, so the stored value cannot exceed 2147483647.
         */
        private int endTimestamp;
        private int isVip;
        private String userId;
        public void setEndTimestamp(int endTimestamp)
        {
            this.endTimestamp = endTimestamp;
        }
        public int getEndTimestamp()
        {
            return this.endTimestamp;
        }
        public void setIsVip(int isVip)
        {
            this.isVip = isVip;
        }
        public int getIsVip()
        {
            return this.isVip;
        }
        public void setUserId(String userId)
        {
            this.userId = userId;
        }
        public String getUserId()
        {
            return this.userId;
        }
    }
}
