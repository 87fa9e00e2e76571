/*
 * Callbacks for delivering transaction status replies, checking attachment, and stopping polling.
 */
package com.zenvoto.mobile_terminal.activities.qrpayment;

public interface QrPaymentView {
    void onStatusReceived(String status);
    boolean isActive();

    void stopPolling();
}
