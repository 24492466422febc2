/*
 * Holds one notice with its title, content, time and a numeric state, and is serializable so the
 * whole object can be handed from one screen to another.
 */
package com.talnevio.repairbook.data.entity;

import java.io.Serializable;

/**
 * 通知消息; state 1 = shown in the notice list.
 * Serializable: passed between screens as an intent extra.
 */
public class News implements Serializable {

    /**
     * Stays at 1 while fields change, so a serialized copy made with a different set of fields may
     * fail to read or may lose data.
     */
    private static final long serialVersionUID = 1L;

    private String title;
    private String content;
    private String createTime;
    /**
     * state is an int, so an unset value reads as 0, not null.
     */
    private int state;

    public News() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
