/*
 * Carries one repair record: the vehicle it belongs to, given by id and by display names, the
 * customer, and the repair's type, amount, result, cause and notes. Every field is a string read
 * and written through plain accessors, with no parsing or checking. The object is serializable, so
 * one screen can hand a whole repair to the next.
 */
package com.talnevio.repairbook.data.entity;

import java.io.Serializable;

/**
 * 维修记录.
 * Serializable: passed between screens as an intent extra.
 */
public class Repair implements Serializable {

    /**
     * Fixed at 1, so a serialized copy made with a different set of fields may fail to read or may
     * lose data.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * vehicleId links the repair to its vehicle; the plate, colour and brand below are separate
     * copies, and nothing here refreshes them from the Vehicle.
     */
    private String vehicleId;
    private String vehicleNumber;
    private String vehicleColorName;
    private String vehicleBrandName;
    /**
     * type is a string here, while the repair-type picker item has an int id, so a caller moving
     * between the two must convert.
     */
    private String type;
    /**
     * money is text, so parse it before any arithmetic and handle null.
     */
    private String money;
    private String result;
    private String reason;
    private String remark;
    private String access;
    private String createTime;
    /**
     * The customer's name and phone are carried on the repair itself, so a screen can show them
     * without a Vehicle object.
     */
    private String clientName;
    private String clientPhone;

    public Repair() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }

    public String getVehicleColorName() {
        return vehicleColorName;
    }

    public void setVehicleColorName(String vehicleColorName) {
        this.vehicleColorName = vehicleColorName;
    }

    public String getVehicleBrandName() {
        return vehicleBrandName;
    }

    public void setVehicleBrandName(String vehicleBrandName) {
        this.vehicleBrandName = vehicleBrandName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getAccess() {
        return access;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getClientPhone() {
        return clientPhone;
    }

    public void setClientPhone(String clientPhone) {
        this.clientPhone = clientPhone;
    }
}
