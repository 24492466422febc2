/*
 * Carries one row of per-vehicle income as four strings.
 */
package com.talnevio.repairbook.data.entity;

/**
 * 按车辆的收入统计.
 */
public class VehicleIncomeInfo {

    /**
     * rownumber is text, so ordering rows by it as strings puts "10" before "2".
     */
    private String rownumber;
    private String type;
    private String vehicleNumber;
    private String money;

    public VehicleIncomeInfo() {
    }

    public String getRownumber() {
        return rownumber;
    }

    public void setRownumber(String rownumber) {
        this.rownumber = rownumber;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
