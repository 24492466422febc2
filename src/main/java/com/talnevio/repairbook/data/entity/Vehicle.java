/*
 * Holds one vehicle with its owner, remaining wash-card count, next service date and mileage, and
 * insurance end date, all as strings. Each field stays null until it is set, and nothing is parsed
 * or checked here. The object is serializable, so one screen can hand a whole vehicle to the next.
 */
package com.talnevio.repairbook.data.entity;

import java.io.Serializable;

/**
 * 车辆信息.
 * Serializable: passed between screens as an intent extra.
 */
public class Vehicle implements Serializable {

    /**
     * Fixed at 1, so a serialized copy made with a different set of fields may fail to read or may
     * lose data.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String vehicleNumber;
    private String vehicleColorName;
    private String vehicleBrandName;
    /**
     * carWashNumber is the card count as text; nothing here changes it when a ConsumeAndRecharge
     * entry is made, so a caller must set or reload it.
     */
    private String carWashNumber;
    /**
     * The due date and the due kilometres are separate strings; neither is derived from the other
     * or validated here.
     */
    private String nextMaintainTime;
    private String nextMaintainKM;
    /**
     * insuranceStopTime is text in the reply's format, so a caller must parse it before comparing
     * it with today's date.
     */
    private String insuranceStopTime;
    private String clientName;
    private String clientPhone;
    /**
     * description and remark are two separate free-text fields; neither is copied into the other.
     */
    private String description;
    private String remark;

    public Vehicle() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getCarWashNumber() {
        return carWashNumber;
    }

    public void setCarWashNumber(String carWashNumber) {
        this.carWashNumber = carWashNumber;
    }

    public String getNextMaintainTime() {
        return nextMaintainTime;
    }

    public void setNextMaintainTime(String nextMaintainTime) {
        this.nextMaintainTime = nextMaintainTime;
    }

    public String getNextMaintainKM() {
        return nextMaintainKM;
    }

    public void setNextMaintainKM(String nextMaintainKM) {
        this.nextMaintainKM = nextMaintainKM;
    }

    public String getInsuranceStopTime() {
        return insuranceStopTime;
    }

    public void setInsuranceStopTime(String insuranceStopTime) {
        this.insuranceStopTime = insuranceStopTime;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
