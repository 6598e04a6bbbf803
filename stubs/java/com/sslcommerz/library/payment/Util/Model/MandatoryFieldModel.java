// Stand-in for the SSLCommerz payment SDK's payment request (see PayUsingSSLCommerz): the constructor Checkout calls.
package com.sslcommerz.library.payment.Util.Model;

public class MandatoryFieldModel {
    private final String storeId;
    private final String storePassword;
    private final String totalAmount;
    private final String tranId;
    private final String currency;
    private final String sdkType;
    private final String sdkCategory;

    /**
     * Values are only stored here; unlike the SDK, nothing reads or sends them.
     */
    public MandatoryFieldModel(String storeId, String storePassword, String totalAmount, String tranId,
                               String currency, String sdkType, String sdkCategory) {
        this.storeId = storeId;
        this.storePassword = storePassword;
        this.totalAmount = totalAmount;
        this.tranId = tranId;
        this.currency = currency;
        this.sdkType = sdkType;
        this.sdkCategory = sdkCategory;
    }
}
