package com.zenvoto.mobile_terminal.activities.passwordreset;

/**
 * Callback to continue with changing the password
 */
public interface PasswordResetListener {
    void openChangePassword(String username);
}
