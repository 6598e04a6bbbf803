// Stand-in for the SSLCommerz payment SDK's result listener (see PayUsingSSLCommerz): the members Checkout implements.
package com.sslcommerz.library.payment.Listener;

import com.sslcommerz.library.payment.Util.JsonModel.TransactionInfo;

public interface OnPaymentResultListener {
    void transactionSuccess(TransactionInfo transactionInfo);

    void transactionFail(TransactionInfo transactionInfo);

    void error(int errorCode);
}
