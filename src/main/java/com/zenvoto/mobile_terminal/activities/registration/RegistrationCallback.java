/*
 * Callbacks a registration request uses to report its outcome and check readiness.
 */
package com.zenvoto.mobile_terminal.activities.registration;

public interface RegistrationCallback {
    void onRegistrationSucceeded(String message);
    void onRegistrationFailed(String errorMessage);
    boolean isReady();
}
