package com.zenvoto.mobile_terminal.activities.passwordreset;

import java.io.Serializable;

public interface PasswordResetView extends Serializable {

    /**
     * After calling the request method, the presenter will call this method with the response message.
     */
    void showSuccess(String message);

    /**
     * After calling the request method, if an error occurs, the presenter will call this method with the error code.
     */
    void showError(String errorCode);

    boolean isActive();
}
