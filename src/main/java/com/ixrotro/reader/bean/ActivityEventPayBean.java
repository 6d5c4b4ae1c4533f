/*
 * Groups three amount strings with a PayResultBean, so one object carries both the split of a
 * payment and the result to report. It has only getters and setters, with no checks.
 */
package com.ixrotro.reader.bean;

public class ActivityEventPayBean {
    private String finalAmount; //红包支付后剩余待支付的金额
    /**
     * setProduct stores the caller's object itself, not a copy, so later changes to that object
     * show through getProduct.
     */
    private PayResultBean product; // 上报支付结果的对象
    private String redFlower; //使用的红包总额
    private String voucherAmount; //使用的代金券总额

    public String getFinalAmount() {
        return finalAmount;
    }

    public void setFinalAmount(String finalAmount) {
        this.finalAmount = finalAmount;
    }

    public PayResultBean getProduct() {
        return product;
    }

    public void setProduct(PayResultBean product) {
        this.product = product;
    }

    public String getRedFlower() {
        return redFlower;
    }

    public void setRedFlower(String redFlower) {
        this.redFlower = redFlower;
    }

    public String getVoucherAmount() {
        return voucherAmount;
    }

    public void setVoucherAmount(String voucherAmount) {
        this.voucherAmount = voucherAmount;
    }
}
