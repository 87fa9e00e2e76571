package com.zenvoto.mobile_terminal.activities.passwordreset;

/**
 * Callback for a confirmation code that was not accepted
 */
public interface ConfirmationCodeListener {
    void showInvalidCode(String errorMessage);
}
