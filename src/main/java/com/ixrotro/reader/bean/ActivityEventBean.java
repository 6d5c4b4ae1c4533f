/*
 * Carries one activity event's values as plain strings: amount, voucherAmount, redFlower,
 * redFlowerTotal, startTime and endTime. Each field has a getter and setter that store or return
 * it with no checks or conversion.
 */
package com.ixrotro.reader.bean;

public class ActivityEventBean {
    /**
     * Every field, the amounts and times included, is a String that stays null until set. Callers
     * must parse amounts and times themselves, and a non-numeric value fails only when they parse
     * it.
     */
    private String amount;
    private String endTime;
    private String redFlower;
    private String redFlowerTotal;
    private String startTime;
    private String voucherAmount;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getRedFlower() {
        return redFlower;
    }

    public void setRedFlower(String redFlower) {
        this.redFlower = redFlower;
    }

    public String getRedFlowerTotal() {
        return redFlowerTotal;
    }

    public void setRedFlowerTotal(String redFlowerTotal) {
        this.redFlowerTotal = redFlowerTotal;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getVoucherAmount() {
        return voucherAmount;
    }

    public void setVoucherAmount(String voucherAmount) {
        this.voucherAmount = voucherAmount;
    }
}
