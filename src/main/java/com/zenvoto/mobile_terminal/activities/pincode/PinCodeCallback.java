/*
 * Callback contract for delivering a transaction GUID or an error, and for checking that the
 * receiver is still active.
 */
package com.zenvoto.mobile_terminal.activities.pincode;

public interface PinCodeCallback {
    void onTransactionGuid(String guid, boolean newGuid);
    void showTransactionError(String message, Boolean isMessage);
    boolean isActive();
}
