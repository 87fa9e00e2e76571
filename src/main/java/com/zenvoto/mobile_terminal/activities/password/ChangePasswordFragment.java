/*
 * Changes a password in one of two modes chosen by the fragment arguments: with the old password,
 * or without it for a given username after a forgotten password. The confirm button reads the
 * fields and checks the new password with InputValidator and against the confirmation. On failure
 * it shows a dialog and refocuses the field; otherwise it calls a lazily created PasswordApi and
 * shows the loading indicator. Results come back through the ChangePasswordView methods. On
 * success, OK either opens the login screen (reset mode) or clears the fields and stored login
 * preferences and logs out; a failure maps the returned error code to a message. The host activity
 * must implement ScreenView, VisibilityListener and FragmentNavigator.
 */
package com.zenvoto.mobile_terminal.activities.password;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.api.request.PasswordApi;
import app.util.AlertDialogs;
import app.mobile.core.util.InputValidator;
import app.util.PrefsUtils;

import com.genol.genolgcard.R;
import com.zenvoto.mobile_terminal.activities.FragmentNavigator;
import com.zenvoto.mobile_terminal.activities.ScreenView;
import com.zenvoto.mobile_terminal.activities.VisibilityListener;
import com.zenvoto.mobile_terminal.activities.flow.LoginFragment;

public class ChangePasswordFragment extends Fragment implements ChangePasswordView {

	/**
	 * Created on the first submit and dropped in onDestroyView, so a submit after the view is
	 * recreated builds a new one.
	 */
	private PasswordApi presenter = null;

	/**
	 * True means the user changes a known password; false means reset mode, which sends username
	 * instead of an old password.
	 */
	private boolean oldPasswordNeeded = true;
	private String username;

	private EditText oldPasswordField, newPasswordField, confirmPasswordField;

	/**
	 * True between onStop and onStart; it blocks navigation from the success dialog while the
	 * fragment is stopped.
	 */
	private boolean paused;

	/**
	 * Held in fields so each dialog's button lambda can dismiss its own dialog.
	 */
	private AlertDialog successDialog, mismatchDialog, invalidPasswordDialog, errorDialog;

	private Activity activity;

	private void submitOldPassword(String oldPassword, String newPassword, String confirmPassword) {
		// Only the new password is checked locally. The && short-circuits, so an invalid password
		// shows one dialog and skips the mismatch check.
		if (isValidPassword(newPassword, false) && passwordsMatch(newPassword, confirmPassword)) {
			if (presenter == null)
				presenter = new PasswordApi(this, getContext());
			presenter.editPasswordWithoutEmail(oldPassword, newPassword, confirmPassword);
			// Loading is shown after the request starts and is hidden in onPasswordChanged or
			// onPasswordChangeFailed.
			if (activity != null)
				((VisibilityListener) activity).showLoading();
		}
	}

	private void submitNewPassword(String newPassword, String confirmPassword) {
		if (isValidPassword(newPassword, false) && passwordsMatch(newPassword, confirmPassword)) {
			if (presenter == null)
				presenter = new PasswordApi(this, getContext());
			// username comes from the arguments and is "" when that key is missing.
			presenter.changeForgotPassword(username, newPassword, confirmPassword);
			if (activity != null)
				((VisibilityListener) activity).showLoading();
		}
	}

	private boolean passwordsMatch(String newPassword, String confirmPassword) {
		// TextUtils.equals treats two nulls as equal. The comparison is repeated in the return, so
		// the dialog and the result always agree.
		if (!TextUtils.equals(newPassword, confirmPassword)) {
			if (activity != null) {
				mismatchDialog = AlertDialogs.createTwoButtonDialog(activity,
						getResources().getString(R.string.passwords_do_not_match_title),
						getResources().getString(R.string.passwords_do_not_match_body),
						getResources().getString(R.string.ok_text),
						(v) -> {
							mismatchDialog.dismiss();
							// The 100 ms delay requests focus and the keyboard after the mismatch
							// dialog has been dismissed.
							confirmPasswordField.postDelayed(() -> {
								confirmPasswordField.requestFocus();
								InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
								if (inputMethodManager != null)
									inputMethodManager.showSoftInput(confirmPasswordField, InputMethodManager.SHOW_IMPLICIT);
							}, 100);
						},
						null, null
				);
				mismatchDialog.show();
			}
		}
		return TextUtils.equals(newPassword, confirmPassword);
	}

	/**
	 * old picks which field is refocused after the dialog. Both callers pass false, so the
	 * new-password field is used.
	 */
	private boolean isValidPassword(String password, boolean old) {
		if (!InputValidator.isValidPassword(password)) {
			if (activity != null) {
				invalidPasswordDialog = AlertDialogs.createTwoButtonDialog(activity,
						getResources().getString(R.string.invalid_password_title),
						getResources().getString(R.string.invalid_password_body),
						getResources().getString(R.string.ok_text),
						(v) -> {
							invalidPasswordDialog.dismiss();
							EditText editText = (old) ? oldPasswordField : newPasswordField;
							editText.postDelayed(() -> {
								editText.requestFocus();
								InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
								if (inputMethodManager != null)
									inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
							}, 100);
						}, null, null
				);
				invalidPasswordDialog.show();
			}
		}
		return InputValidator.isValidPassword(password);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_change_password, container, false);
		oldPasswordField = (EditText) v.findViewById(R.id.old_password_et);
		newPasswordField = (EditText) v.findViewById(R.id.password_et);
		confirmPasswordField = (EditText) v.findViewById(R.id.confirm_password_et);

		TextView infoText = (TextView) v.findViewById(R.id.change_password_info_tv);
		// Reset mode hides the old field with INVISIBLE and sets the new field's top margin to 40
		// pixels. The info text stays visible only in this mode.
		if (!oldPasswordNeeded && oldPasswordField != null && newPasswordField != null) {
			oldPasswordField.setVisibility(View.INVISIBLE);
			((ViewGroup.MarginLayoutParams) newPasswordField.getLayoutParams()).topMargin = 40;
		} else if (infoText != null)
			infoText.setVisibility(View.INVISIBLE);

		Button confirmButton = (Button) v.findViewById(R.id.change_password_button);

		if (confirmButton != null) {
			confirmButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The mode is read at click time, so it follows the value set in onCreate.
					if (!oldPasswordNeeded) {
						String newPassword = newPasswordField.getText().toString();
						String confirmPassword = confirmPasswordField.getText().toString();
						submitNewPassword(newPassword, confirmPassword);
					} else {
						String oldPassword = oldPasswordField.getText().toString();
						String newPassword = newPasswordField.getText().toString();
						String confirmPassword = confirmPasswordField.getText().toString();

						submitOldPassword(oldPassword, newPassword, confirmPassword);
					}
				}
			});
		}

		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = getActivity();

		Bundle arguments = getArguments();
		if (arguments != null) {
			// Missing keys default to the mode with an old password and an empty username.
			oldPasswordNeeded = arguments.getBoolean("OLD_PASSWORD_NEEDED", true);
			username = arguments.getString("USERNAME", "");
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		if (activity != null) {
			((ScreenView) activity).setBackButtonVisibility(View.GONE);
			((ScreenView) activity).showMessage(getString(R.string.change_password_screen_title_text));
		}

		paused = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		paused = true;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		presenter = null;
	}

	@Override
	public void onPasswordChanged(String email) {
		if (activity != null)
			((VisibilityListener) activity).hideLoading();
		// Loading is hidden whenever there is an activity, but the dialog is shown only if the
		// fragment is still added.
		if (activity != null && isAdded()) {
			successDialog = AlertDialogs.createTwoButtonDialog(activity,
					getResources().getString(R.string.password_change_success_title),
					getResources().getString(R.string.password_change_success_body),
					getResources().getString(R.string.ok_text),
					(v) -> {
						successDialog.dismiss();
						// Skips navigation if the fragment was stopped when OK was pressed; the
						// dialog is still dismissed.
						if (!paused) {
							if (!oldPasswordNeeded) {
								LoginFragment fragment = new LoginFragment();
								// Resets LoginFragment's static navigatedToRegister flag before
								// showing it under the tag "LOGIN_FRAGMENT".
								LoginFragment.navigatedToRegister = false;
								((FragmentNavigator) activity).showFragment(fragment, "LOGIN_FRAGMENT");
							} else {
								if (oldPasswordField != null)
									oldPasswordField.setText("", TextView.BufferType.EDITABLE);
								if (newPasswordField != null)
									newPasswordField.setText("", TextView.BufferType.EDITABLE);
								if (confirmPasswordField != null)
									confirmPasswordField.setText("", TextView.BufferType.EDITABLE);
								// Clears the biometric login flags and the saved username (also
								// BarcodeFragment's fallback number), then logs out.
								PrefsUtils.removePref(getContext(), "login_biometrics_authorization_checked");
								PrefsUtils.removePref(getContext(), "login_biometrics_auth_enabled");
								PrefsUtils.removePref(getContext(), "username_current_user");
								((ScreenView) activity).logout(false);
							}
						}
					},
					null, null
			);
			successDialog.show();
		}
	}

	@Override
	public void onPasswordChangeFailed(String errorCode) {
		if (activity != null)
			((VisibilityListener) activity).hideLoading();
		if (activity != null && isAdded()) {
			String title;
			String message;
		    // Maps in two steps, code to index and then index to strings. For example
		    // "WRONG_PASSWORD" gives 3 and the invalid-old-password texts, and an unknown code
		    // leaves -1 and the generic failure texts. errorCode must be non-null, because a
		    // switch on a null String throws NullPointerException.
		    int index = -1;
			switch (errorCode) {
				case "INVALID_CODE":
					index = 1;
					break;
				case "INVALID_MODEL":
					index = 0;
					break;
				case "NO_USERNAME":
					index = 2;
					break;
				case "WRONG_CONFIRM_PASSWORD":
					index = 4;
					break;
				case "WRONG_PASSWORD":
					index = 3;
					break;
			}

			switch (index) {
				case 0:
					title = getResources().getString(R.string.invalid_password_title);
					message = getResources().getString(R.string.invalid_password_body);
					break;
				case 1:
					title = getResources().getString(R.string.invalid_code_title);
					message = getResources().getString(R.string.confirmation_code_not_valid_error);
					break;
				case 2:
					title = getResources().getString(R.string.user_not_found_title);
					message = getResources().getString(R.string.user_not_found_body);
					break;
				case 3:
					title = getResources().getString(R.string.invalid_old_password_title);
					message = getResources().getString(R.string.invalid_old_password_body);
					break;
				case 4:
					title = getResources().getString(R.string.passwords_do_not_match_title);
					message = getResources().getString(R.string.passwords_do_not_match_body);
					break;
				default:
					title = getResources().getString(R.string.password_change_fail_title);
					message = getResources().getString(R.string.password_change_fail_body);
					break;
			}

			errorDialog = AlertDialogs.createTwoButtonDialog(activity,
					title,
					message,
					getResources().getString(R.string.ok_text),
					(v) -> {
						errorDialog.dismiss();
					},
					null, null
			);
			errorDialog.show();
		}
	}

	@Override
	public boolean isActive() {
		return isAdded();
	}
}
