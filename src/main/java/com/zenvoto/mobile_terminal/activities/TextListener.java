/*
 * Callback that hands a received username to whoever registered it.
 */
package com.zenvoto.mobile_terminal.activities;

public interface TextListener
{
    void onUsernameReceived(String username);
}
