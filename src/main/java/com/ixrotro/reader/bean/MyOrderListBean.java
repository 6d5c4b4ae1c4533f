package com.ixrotro.reader.bean;

/**
 * One order of "我的订单". Amounts are in cents.
 */
public class MyOrderListBean {

    private String title;
    /**
     * "SUCCESS" means paid; other states are shown as they are.
     */
    private String payStatus;
    /**
     * Cents as numeric text, or empty when no voucher was used.
     */
    private String voucherAmount;
    /**
     * Epoch milliseconds as text.
     */
    private String gmtCreated;
    /**
     * A number, unlike PayResultBean.price: the list divides it by 100f directly.
     */
    private int price;

    public String getTitle() {
        return title;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public String getVoucherAmount() {
        return voucherAmount;
    }

    public String getGmtCreated() {
        return gmtCreated;
    }

    /**
     * Cents: 1990 shows as 19.9 after dividing by 100f.
     */
    public int getPrice() {
        return price;
    }
}
