/*
 * Holds one task entry as three pieces: a Task with the task's own descriptive strings, a UserTask
 * with one user's record for it, and a finished flag set apart from either object. Both nested
 * types are plain string holders with paired getters and setters and no checks, so every value,
 * amounts and dates included, stays text and any parsing falls to the caller. The outer bean only
 * stores references; it never copies or links the two nested objects.
 */
package com.ixrotro.reader.bean;

public class TaskBean {

    /**
     * task and userTask stay null until their setters run; the getters return the stored
     * reference, so changes made through it show up in this bean.
     */
    private Task task;
    private UserTask userTask;
    /**
     * Defaults to false and is never derived from userTask or task status; only setFinished
     * changes it.
     */
    private boolean finished;

    public void setFinished(boolean finished){
        this.finished = finished;
    }

    /**
     * The boolean is read through getFinished; there is no isFinished method.
     */
    public boolean getFinished(){
        return finished;
    }

    public UserTask getUserTask() {
        return userTask;
    }

    public void setUserTask(UserTask userTask) {
        this.userTask = userTask;
    }

    /**
     * Non-static inner class, so an instance made outside TaskBean needs an existing bean, as in
     * bean.new UserTask().
     */
    public class UserTask {

        private String channel;
        /**
         * Kept as a String, so numeric use needs parsing: Integer.parseInt("3") gives 3, and a
         * null or non-numeric value throws NumberFormatException.
         */
        private String completeAmount;
        private String completeDate;
        private String gmtCreated;
        private String gmtModified;
        private String id;
        private String joinType;
        private String status;
        /**
         * A separate field from Task's id; nothing here checks that the two match.
         */
        private String taskId;
        private String taskType;
        private String uid;

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public void setCompleteAmount(String completeAmount) {
            this.completeAmount = completeAmount;
        }

        public void setCompleteDate(String completeDate) {
            this.completeDate = completeDate;
        }

        public void setGmtCreated(String gmtCreated) {
            this.gmtCreated = gmtCreated;
        }

        public void setGmtModified(String gmtModified) {
            this.gmtModified = gmtModified;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setJoinType(String joinType) {
            this.joinType = joinType;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setTaskId(String taskId) {
            this.taskId = taskId;
        }

        public void setTaskType(String taskType) {
            this.taskType = taskType;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getChannel() {
            return channel;
        }

        public String getCompleteAmount() {
            return completeAmount;
        }

        public String getCompleteDate() {
            return completeDate;
        }

        public String getGmtCreated() {
            return gmtCreated;
        }

        public String getGmtModified() {
            return gmtModified;
        }

        public String getId() {
            return id;
        }

        public String getJoinType() {
            return joinType;
        }

        public String getStatus() {
            return status;
        }

        public String getTaskId() {
            return taskId;
        }

        public String getTaskType() {
            return taskType;
        }

        public String getUid() {
            return uid;
        }
    }

    /**
     * Also a non-static inner class; its fields hold text only and are never validated.
     */
    public class Task {

        private String award;
        private String description;
        private String gmtCreated;
        private String gmtModified;
        private String id;
        private String joinType;
        /**
         * joinAmount and award are Strings like every other Task field, so arithmetic on them
         * needs parsing first.
         */
        private String joinAmount;
        private String os;
        private String shortTitle;
        /**
         * Stored as text, so ordering by it with String comparison is lexical: "10" sorts before
         * "2" unless the caller parses it first.
         */
        private String sort;
        private String status;
        private String targetType;
        private String title;
        private String type;

        public String getShortTitle() {
            return shortTitle;
        }

        public void setShortTitle(String shortTitle) {
            this.shortTitle = shortTitle;
        }

        public void setAward(String award) {
            this.award = award;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setGmtCreated(String gmtCreated) {
            this.gmtCreated = gmtCreated;
        }

        public void setGmtModified(String gmtModified) {
            this.gmtModified = gmtModified;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setJoinAmount(String joinAmount) {
            this.joinAmount = joinAmount;
        }

        public void setJoinType(String joinType) {
            this.joinType = joinType;
        }

        public void setOs(String os) {
            this.os = os;
        }

        public void setSort(String sort) {
            this.sort = sort;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setTargetType(String targetType) {
            this.targetType = targetType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getAward() {
            return award;
        }

        public String getDescription() {
            return description;
        }

        public String getGmtCreated() {
            return gmtCreated;
        }

        public String getGmtModified() {
            return gmtModified;
        }

        public String getId() {
            return id;
        }

        public String getJoinAmount() {
            return joinAmount;
        }

        public String getJoinType() {
            return joinType;
        }

        public String getOs() {
            return os;
        }

        public String getSort() {
            return sort;
        }

        public String getStatus() {
            return status;
        }

        public String getTargetType() {
            return targetType;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * Returns the stored Task reference, or null if setTask was never called.
     */
    public Task getTask() {
        return task;
    }

    public void setTask(Task task) {
        this.task = task;
    }
}
