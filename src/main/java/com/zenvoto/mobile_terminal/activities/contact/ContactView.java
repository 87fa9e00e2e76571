package com.zenvoto.mobile_terminal.activities.contact;

/**
 * The view to communicate with the presenter and give messages to the participant.
 */
public interface ContactView {

    /**
     * After calling the request method, the presenter will call this method with the response message.
     */
    void showSendSuccess(String message);

    /**
     * After calling the request method, if an error occurs, the presenter will call this method with the response
     * message.
     */
    void showSendError(String errorCode);

    boolean isFormActive();
}
