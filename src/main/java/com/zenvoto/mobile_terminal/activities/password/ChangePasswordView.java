/*
 * Callbacks through which a password request reports success or a failure code, and asks whether
 * its receiver is still active.
 */
package com.zenvoto.mobile_terminal.activities.password;

public interface ChangePasswordView {

	void onPasswordChanged(String message);
	void onPasswordChangeFailed(String errorCode);
	boolean isActive();

}
