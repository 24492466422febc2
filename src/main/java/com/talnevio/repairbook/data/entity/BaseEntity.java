/*
 * Holds one server reply in three plain fields, with a no-arg constructor and setters, so it can
 * be created empty and filled one field at a time.
 */
package com.talnevio.repairbook.data.entity;

/**
 * 接口返回的统一外层 (response envelope): resultType 0 = success, appendData the payload, message the text to show.
 */
public class BaseEntity {

    private int resultType;
    /**
     * Typed as Object, so each caller must convert the payload to the entity it expects.
     */
    private Object appendData;
    private String message;

    public BaseEntity() {
    }

    public int getResultType() {
        return resultType;
    }

    public void setResultType(int resultType) {
        this.resultType = resultType;
    }

    public Object getAppendData() {
        return appendData;
    }

    public void setAppendData(Object appendData) {
        this.appendData = appendData;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
