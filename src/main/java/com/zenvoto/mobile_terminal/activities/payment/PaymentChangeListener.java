/*
 * Callback that receives a payment-method change outcome and reports whether backing out is
 * allowed.
 */
package com.zenvoto.mobile_terminal.activities.payment;

import app.model.JsonResponse;
import app.model.SessionPaymentResponse;

public interface PaymentChangeListener {
    void onPaymentChanged(
            SessionPaymentResponse result,
            JsonResponse error
    );

    boolean canNavigateBack();
}
