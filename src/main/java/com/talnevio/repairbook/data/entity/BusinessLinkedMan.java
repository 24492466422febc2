/*
 * Holds one contact person of the shop as four strings, read and written through plain accessors.
 */
package com.talnevio.repairbook.data.entity;

/**
 * 商户联系人.
 */
public class BusinessLinkedMan {

    /**
     * An object built with the no-arg constructor keeps every field null until its setter is
     * called.
     */
    private String id;
    private String realName;
    private String phone;
    private String remark;

    public BusinessLinkedMan() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
