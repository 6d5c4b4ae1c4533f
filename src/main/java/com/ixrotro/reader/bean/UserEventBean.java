/*
 * Builds a two-field JSON object string from an action and the channel read from
 * Consts.getUmengChannel at construction.
 */
package com.ixrotro.reader.bean;

import com.ixrotro.reader.util.Consts;

public class UserEventBean {

    public UserEventBean(String action){
        this.action = action;
        this.channel = Consts.getUmengChannel();
    }

    public String action;
    public String channel;

    public String toJson(){

        String format = "{\"action\":\"%s\",\"channel\":\"%s\"}";

        return String.format(format, action, channel);
    }
}
