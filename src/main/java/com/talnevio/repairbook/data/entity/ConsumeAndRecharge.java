/*
 * Carries one wash-card entry as text: the vehicle it belongs to, given by plate, colour and brand
 * names, together with the entry's count, amount, note and time.
 */
package com.talnevio.repairbook.data.entity;

/**
 * 洗车卡充值/消费记录.
 */
public class ConsumeAndRecharge {

    private String id;
    /**
     * The vehicle is described only by display strings, with no vehicle id, so this object alone
     * can't be linked back to a Vehicle.
     */
    private String vehicleNumber;
    private String vehicleColorName;
    private String vehicleBrandName;
    /**
     * number and money are strings, so a caller doing sums or checking signs must parse them first
     * and handle null.
     */
    private String number;
    private String money;
    private String remark;
    /**
     * createTime is kept as the reply's text; sorting it as strings matches time order only if the
     * format is fixed-width.
     */
    private String createTime;

    public ConsumeAndRecharge() {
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

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
