package com.ixrotro.reader.bean;

/**
 * A product on sale and, for an order lookup, its payment state. All values are Strings;
 * prices are cents as numeric text.
 */
public class PayResultBean {

    /**
     * Product id, sent back when an order is created.
     */
    private String id;
    private String title;
    /**
     * Cents as text, e.g. "1990"; parse it before dividing by 100 for display.
     */
    private String price;
    private String originPrice;
    /**
     * "YEAR" or "MONTH".
     */
    private String payType;
    /**
     * "SUCCESS" once the order is paid.
     */
    private String payStatus;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getOriginPrice() {
        return originPrice;
    }

    public String getPayType() {
        return payType;
    }

    public String getPayStatus() {
        return payStatus;
    }
}
