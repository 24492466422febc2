/*
 * Carries one shop record entirely as strings, including its price and its message counts, and
 * does no parsing or checking of its own; every field stays null until its setter is called.
 */
package com.talnevio.repairbook.data.entity;

/**
 * 商户信息 (the shop using the app).
 */
public class Business {

    private String id;
    private String name;
    private String phone;
    private String address;
    /**
     * stopTime is kept as text in whatever format the reply used, and nothing here turns it into a
     * date.
     */
    private String stopTime;
    private String remark;
    /**
     * price and the counts below are strings, so a caller must parse them before doing arithmetic,
     * and an unset value is null rather than zero.
     */
    private String price;
    /**
     * The total, sent and remaining message counts are each set on their own; none is derived
     * here, so a total of 100 with 30 sent does not set the remainder to 70.
     */
    private String messageCount;
    private String messageSendCount;
    private String messageResidueCount;

    public Business() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getStopTime() {
        return stopTime;
    }

    public void setStopTime(String stopTime) {
        this.stopTime = stopTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(String messageCount) {
        this.messageCount = messageCount;
    }

    public String getMessageSendCount() {
        return messageSendCount;
    }

    public void setMessageSendCount(String messageSendCount) {
        this.messageSendCount = messageSendCount;
    }

    public String getMessageResidueCount() {
        return messageResidueCount;
    }

    public void setMessageResidueCount(String messageResidueCount) {
        this.messageResidueCount = messageResidueCount;
    }
}
