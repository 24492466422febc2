/*
 * Carries one row of wash-card figures: the plate, the owner and the remaining count, plus the
 * totals of recharges and uses, all as strings.
 */
package com.talnevio.repairbook.data.entity;

/**
 * 洗车卡统计 (one vehicle's wash card; an empty vehicleNumber marks the total row).
 */
public class WashCard {

    private String vehicleNumber;
    private String clientName;
    private String clientPhone;
    /**
     * The remaining count and the two totals are each set on their own; 10 recharged and 4 used
     * does not set the remaining count to 6 here.
     */
    private String carWashNumber;
    private String rechargeCount;
    private String consumeCount;

    public WashCard() {
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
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

    public String getCarWashNumber() {
        return carWashNumber;
    }

    public void setCarWashNumber(String carWashNumber) {
        this.carWashNumber = carWashNumber;
    }

    public String getRechargeCount() {
        return rechargeCount;
    }

    public void setRechargeCount(String rechargeCount) {
        this.rechargeCount = rechargeCount;
    }

    public String getConsumeCount() {
        return consumeCount;
    }

    public void setConsumeCount(String consumeCount) {
        this.consumeCount = consumeCount;
    }
}
