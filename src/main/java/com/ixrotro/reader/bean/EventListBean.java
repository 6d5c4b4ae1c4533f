package com.ixrotro.reader.bean;

/**
 * The event list as EfunboxUtil.checkEvents reads it. It parses the same /activity/list reply
 * as ModelBean and only counts the entries, so it adds nothing to it.
 */
public class EventListBean extends ModelBean {
}
