/*
 * Carries three income totals as strings with plain accessors.
 */
package com.talnevio.repairbook.data.entity;

/**
 * 月收入统计 (maintenance, car-wash and total income).
 */
public class IncomeInfo {

    private String maintainMoneyCount;
    private String carsWashMoneyCount;
    /**
     * moneyCount is set on its own; nothing here adds the two parts, so 300 and 200 leave
     * moneyCount as whatever value it was given.
     */
    private String moneyCount;

    public IncomeInfo() {
    }

    public String getMaintainMoneyCount() {
        return maintainMoneyCount;
    }

    public void setMaintainMoneyCount(String maintainMoneyCount) {
        this.maintainMoneyCount = maintainMoneyCount;
    }

    public String getCarsWashMoneyCount() {
        return carsWashMoneyCount;
    }

    public void setCarsWashMoneyCount(String carsWashMoneyCount) {
        this.carsWashMoneyCount = carsWashMoneyCount;
    }

    public String getMoneyCount() {
        return moneyCount;
    }

    public void setMoneyCount(String moneyCount) {
        this.moneyCount = moneyCount;
    }
}
