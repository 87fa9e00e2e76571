/*
 * Callbacks for authorization errors, accepted mileage and activity checks.
 */
package com.zenvoto.mobile_terminal.activities.fragments.mileage;

public interface MileageView {

    void showTransactionError(String message, boolean isText);
    void onMileageEntered(int mileage);
    boolean isActive();
}
