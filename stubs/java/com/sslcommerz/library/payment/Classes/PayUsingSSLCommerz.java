// Stand-in for the SSLCommerz payment SDK (com.sslcommerz.library.payment), which no registry serves: the members
// that Checkout calls. There is no payment gateway here, so every payment answers unpaid (transactionFail).
package com.sslcommerz.library.payment.Classes;

import android.app.Activity;

import com.sslcommerz.library.payment.Listener.OnPaymentResultListener;
import com.sslcommerz.library.payment.Util.JsonModel.TransactionInfo;
import com.sslcommerz.library.payment.Util.Model.MandatoryFieldModel;

public class PayUsingSSLCommerz {
    private static final PayUsingSSLCommerz INSTANCE = new PayUsingSSLCommerz();

    private PayUsingSSLCommerz() {
    }

    public static PayUsingSSLCommerz getInstance() {
        return INSTANCE;
    }

    /** Starts a payment; here it is never paid: the listener hears a failed transaction. */
    public void setData(Activity activity, MandatoryFieldModel model, OnPaymentResultListener listener) {
        listener.transactionFail(new TransactionInfo("FAILED"));
    }
}
