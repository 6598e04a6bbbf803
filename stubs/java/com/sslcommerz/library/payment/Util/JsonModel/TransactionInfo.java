// Stand-in for the SSLCommerz payment SDK's transaction result (see PayUsingSSLCommerz): the getters Checkout calls.
package com.sslcommerz.library.payment.Util.JsonModel;

public class TransactionInfo {
    private final String status;

    public TransactionInfo(String status) {
        this.status = status;
    }

    public String getRiskLevel() {
        return "0";
    }

    public String getRiskTitle() {
        return "";
    }

    public String getTranId() {
        return "";
    }

    /** No bank took part. */
    public String getBankTranId() {
        return "";
    }

    /** Nothing was paid. */
    public String getAmount() {
        return "0";
    }

    /** Nothing was paid, so nothing reaches the store. */
    public String getStoreAmount() {
        return "0";
    }

    public String getTranDate() {
        return "";
    }

    public String getStatus() {
        return status;
    }
}
