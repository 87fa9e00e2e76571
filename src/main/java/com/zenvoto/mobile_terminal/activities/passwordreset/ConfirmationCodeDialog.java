/*
 * Shows a dialog that cannot be cancelled, in which the user types a six-character password-reset
 * code for the username passed to newInstance. Proceed sends the code to
 * AccountRequests.checkCode. The call passes this dialog as the ConfirmationCodeListener and the
 * fragment registered as FORGOT_PASSWORD_FRAGMENT. Resend asks for another email for the same
 * username, and this dialog, as a PasswordResetView, receives the result in showSuccess or
 * showError. Each request shows a progress overlay, and every callback hides it before writing a
 * status message into errorText.
 */
package com.zenvoto.mobile_terminal.activities.passwordreset;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.genol.genolgcard.R;

import app.api.request.AccountRequests;

/**
 * The confirmation code dialog that a user need to put the code on to be able to reset theirs password
 */
public class ConfirmationCodeDialog extends DialogFragment implements PasswordResetView, ConfirmationCodeListener {

    /**
     * Tag used for log messages from this dialog.
     */
    private final String tag = ConfirmationCodeDialog.class.getSimpleName();
    /**
     * Created lazily by the proceed and resend handlers and set to null in onDestroyView.
     */
    private AccountRequests presenter;
    /**
     * Read from the USERNAME argument in onCreateDialog. It stays null when no arguments were set.
     */
    private String username;
    private EditText codeField;
    private TextView errorText;
    private ProgressBar progressBar;
    private RelativeLayout progressContainer;

    /**
     * The username travels in the arguments bundle, which the fragment manager keeps when it
     * recreates the dialog. The "USERNAME" key must match the one read in onCreateDialog.
     */
    public static ConfirmationCodeDialog newInstance(String username) {
        ConfirmationCodeDialog confirmationDialog = new ConfirmationCodeDialog();
        Bundle args = new Bundle();
        args.putString("USERNAME", username);
        confirmationDialog.setArguments(args);
        return confirmationDialog;
    }

    /**
     * Hide progress bar and its container.
     */
    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        if (progressContainer != null) {
            progressContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Show progress bar and its container.
     */
    private void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        if (progressContainer != null) {
            progressContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set code text field text.
     *
     * @param code Confirmation code.
     */
    public void setCode(String code) {
        if (codeField != null) {
            codeField.setText(code);
            // Moves the cursor to the end of the new code. The method has no effect before
            // onCreateDialog has assigned codeField.
            codeField.setSelection(codeField.getText().length());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Back presses and touches outside do not close the dialog. Only the cancel text or a
        // caller's dismiss does.
        setCancelable(false);

        // The dialog's content comes from the view set in onCreateDialog, not from this method.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public boolean isActive() {
        return isAdded();
    }

    @Override
    public void showError(String errorCode) {
        // Reports a failed resend. The text is always the resend error string, whatever errorCode
        // holds.
        hideProgress();

        if (errorText != null) {

            errorText.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
            errorText.setVisibility(View.VISIBLE);

            errorText.setText(getResources().getText(R.string.resend_confirmation_code_error));
        }
    }

    @Override
    public void showInvalidCode(String errorCode) {
        hideProgress();

        if (codeField != null) {
            // The rejected code is cleared so the user types a new one.
            codeField.setText("");
        }

        if (errorText != null) {
            // The fade-in runs each time, so repeated messages are still noticed even when
            // errorText is already visible.
            errorText.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
            errorText.setVisibility(View.VISIBLE);

            errorText.setText(getResources().getText(R.string.confirmation_code_not_valid_error));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.presenter = null;
    }

    @Override
    public void showSuccess(String message) {
        // Reports a successful resend. The message argument is ignored in favor of a fixed string.
        hideProgress();

        if (errorText != null) {
            errorText.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
            errorText.setVisibility(View.VISIBLE);

            errorText.setText(getResources().getText(R.string.resend_confirmation_code_success));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getArguments() != null) {
            username = getArguments().getString("USERNAME");
        }

        AlertDialog dialog;
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with a null root because the AlertDialog, not a parent view group, hosts the
        // layout.
        View view = inflater.inflate(R.layout.custom_alert_reset_pass_code, null);

        Button proceedButton = view.findViewById(R.id.proceed_with_pass_reset_btn);
        TextView resendCodeBtn = view.findViewById(R.id.resend_code_tv);
        TextView cancelText = view.findViewById(R.id.cancel_reset_pass_tv);
        errorText = view.findViewById(R.id.confirmation_code_message_tv);
        progressBar = view.findViewById(R.id.confirmation_code_pb);
        progressContainer = view.findViewById(R.id.confirmation_code_pb_container);
        codeField = view.findViewById(R.id.confirmation_code_et);

        if (progressContainer != null) {
            // Because the overlay is clickable, the buttons beneath it cannot start another
            // request while one is pending.
            progressContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Consumes clicks while the progress overlay is shown
                }
            });
        }

        if (proceedButton != null) {
            proceedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exactly six characters are needed. For example, "12345" or "1234567" returns
                    // silently with no message.
                    if (codeField == null || codeField.getText().toString().length() != 6) {
                        return;
                    }

                    // The overlay is hidden by showError, showInvalidCode or showSuccess. On an
                    // accepted code, the dialog is dismissed by
                    // PasswordResetFragment.openChangePassword.
                    showProgress();

                    if (presenter == null) {
                        presenter = new AccountRequests(ConfirmationCodeDialog.this, getContext());
                    }

                    if (getFragmentManager() != null) {
                        // The tag lookup may return null when no fragment is registered under it,
                        // and that null is passed on to checkCode.
                        final PasswordResetFragment passwordResetFragment =
                                (PasswordResetFragment) getFragmentManager().findFragmentByTag("FORGOT_PASSWORD_FRAGMENT");

                        presenter.checkCode(ConfirmationCodeDialog.this,
                                passwordResetFragment, codeField.getText().toString(), username);
                    } else {
                        // In this branch nothing is sent and the overlay stays shown.
                        Log.e(tag, "getFragmentManager is null");
                    }
                }
            });
        }

        if (codeField != null) {
            // The focus request is posted with a delay so it runs after the current work on the
            // view's queue, and the keyboard then opens on the code field.
            codeField.postDelayed(new Runnable() {
                @Override
                public void run() {
                    codeField.requestFocus();
                    if (getActivity() != null) {
                        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService
                                (Context.INPUT_METHOD_SERVICE);
                        if (inputManager != null) {
                            inputManager.showSoftInput(codeField, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                }
            }, 100);
        }

        if (resendCodeBtn != null) {
            resendCodeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Resending uses the username from the arguments. Its reply arrives in
                    // showSuccess or showError on this dialog.
                    showProgress();

                    if (presenter == null) {
                        presenter = new AccountRequests(ConfirmationCodeDialog.this, getContext());
                    }

                    presenter.sendForgotPasswordEmail(username);
                }
            });
        }

        if (cancelText != null) {
            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        // The builder adds no title or buttons, because the inflated layout supplies every
        // control.
        dialog = new AlertDialog.Builder(getContext()).create();
        dialog.setView(view);
        return dialog;
    }
}
