/*
 * Holds one sent message as its vehicle plate, text and send time, all strings with plain
 * accessors.
 */
package com.talnevio.repairbook.data.entity;

/**
 * 已发送的短信.
 */
public class HadSendedMessage {

    /**
     * There is no id field, so two messages with the same plate, text and time can't be told apart
     * by this object.
     */
    private String vehicleNumber;
    private String content;
    private String createTime;

    public HadSendedMessage() {
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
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
}
