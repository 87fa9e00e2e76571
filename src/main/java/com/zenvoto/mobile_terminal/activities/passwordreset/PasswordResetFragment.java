/*
 * Asks for a username and sends it through AccountRequests.sendForgotPasswordEmail. When the
 * request succeeds, a ConfirmationCodeDialog opens for that username. When the code is accepted,
 * openChangePassword dismisses the dialog and shows ChangePasswordFragment without requiring the
 * old password. The paused flag is false between onStart/onResume and onPause/onStop, and replies
 * that arrive while it is true do not open the dialog or navigate. A string resource sets the
 * helper icon: "none" hides it, and otherwise it switches between an info icon and a clear button
 * as the field empties and fills.
 */
package com.zenvoto.mobile_terminal.activities.passwordreset;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.genol.genolgcard.R;
import com.zenvoto.mobile_terminal.activities.FragmentNavigator;
import com.zenvoto.mobile_terminal.activities.ScreenView;
import com.zenvoto.mobile_terminal.activities.VisibilityListener;
import com.zenvoto.mobile_terminal.activities.password.ChangePasswordFragment;

import app.api.request.AccountRequests;
import app.util.AlertDialogs;

/**
 * The fragment to ask the user for a username from theirs account to initiate password reset.
 */
public class PasswordResetFragment extends Fragment implements PasswordResetView, PasswordResetListener {

    /**
     * Created in onCreate, cleared in onDestroyView, and recreated by requestReset when it is
     * null.
     */
    private AccountRequests presenter;
    /**
     * Kept so that openChangePassword can dismiss the code dialog it opened.
     */
    private ConfirmationCodeDialog confirmationDialog;
    private AppCompatImageView infoIcon;
    private AlertDialog errorDialog, infoDialog;
    private Activity activity;
    private EditText usernameField;
    /**
     * True between onPause/onStop and the next onStart/onResume. Result callbacks check it before
     * changing the screen.
     */
    private boolean paused = false;
    /**
     * True while the username field is empty and the icon shows info. False while the icon acts as
     * a clear button.
     */
    private boolean infoEnabled;

    /**
     * Request initiating password reset
     *
     * @param username Username from an account
     */
    private void requestReset(String username) {
        // An empty username is ignored silently and no loading is shown. A value of spaces still
        // passes.
        if (username.length() > 0) {
            if (activity != null) {
                ((VisibilityListener) activity).showLoading();
            }
            if (presenter == null) {
                presenter = new AccountRequests(this, getContext());
            }
            presenter.sendForgotPasswordEmail(username);
        }
    }

    /**
     * TextWatcher for username field that switches the helper icon between info and clear, depending on whether the
     * field was emptied
     */
    private void addUsernameWatcher() {
        usernameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // For example, typing "a" switches the icon to close and turns infoEnabled off.
                // Deleting it switches back to info.
                if (charSequence.length() == 0) {
                    infoIcon.setImageResource(R.mipmap.ic_info);
                    infoEnabled = true;
                } else {
                    infoIcon.setImageResource(R.drawable.ic_close);
                    infoEnabled = false;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_forgot_password, container, false);

        // Disables both of the host screen's buttons on this screen.
        if (activity != null) {
            ((ScreenView) activity).setButtonsEnabled(false, false);
        }

        usernameField = view.findViewById(R.id.username_field_et);
        Button sendButton = view.findViewById(R.id.send_password_reset_id);

        if (sendButton != null) {
            // The field is read when the button is clicked, so the current text is sent.
            sendButton.setOnClickListener((v) -> requestReset(usernameField.getText().toString()));
        }

        infoIcon = view.findViewById(R.id.card_no_helper_icon);

        if (infoIcon != null) {
            // With "none", the icon is hidden and the watcher is never added.
            if (getString(R.string.forgot_password_info_type).equals("none")) {
                infoIcon.setVisibility(View.GONE);
            } else {
                infoEnabled = true;
                infoIcon.setImageResource(R.mipmap.ic_info);
                infoIcon.setOnClickListener((view1) -> {
                    if (infoEnabled) {
                        if (activity != null) {
                            // Only the "dialog" type shows anything. Any other value besides
                            // "none" shows the icon, but tapping it in info mode does nothing.
                            if (getString(R.string.forgot_password_info_type).equals("dialog")) {
                                infoDialog = AlertDialogs.createTextImageDialog(
                                        activity,
                                        getResources().getString(R.string.card_number_user_guidance_title),
                                        getResources().getString(R.string.card_number_user_guidance_body),
                                        R.drawable.username_info,
                                        getResources().getString(R.string.ok_text),
                                        okView -> infoDialog.dismiss(),
                                        null,
                                        null);
                                infoDialog.show();
                            }
                        }
                    } else {
                        // Clearing the text fires the watcher with a length of 0, which turns the
                        // icon back to info.
                        usernameField.setText("");
                    }
                });
                addUsernameWatcher();
            }
        }

        return view;
    }

    @Override
    public boolean isActive() {
        return isAdded();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created while attached, with this fragment as the PasswordResetView, so replies come
        // back to showSuccess and showError.
        this.presenter = new AccountRequests(this, getContext());
        activity = getActivity();
    }

    @Override
    public void showError(String errorCode) {
        if (activity != null) {
            ((VisibilityListener) activity).hideLoading();
        }

        // getResources needs an attached fragment, so the error dialog is built only while isAdded
        // is true.
        if ((activity != null) && (isAdded())) {
            String title;
            String message;

            // errorCode must not be null, because a switch on a null String throws
            // NullPointerException.
            switch (errorCode) {
                // NO_USERNAME and EMAIL_NOT_SENT get their own messages. Any other code falls
                // through to the generic failure text.
                case "NO_USERNAME":
                    title = getResources().getString(R.string.user_not_found_title);
                    message = getResources().getString((R.string.user_not_found_body));
                    break;
                case "EMAIL_NOT_SENT":
                    title = getResources().getString(R.string.email_not_sent_title);
                    message = getResources().getString((R.string.email_not_sent_body));
                    break;
                default:
                    title = getResources().getString(R.string.password_reset_failed_title);
                    message = getResources().getString((R.string.password_reset_failed));
            }

            if (activity != null) {
                errorDialog = AlertDialogs.createTwoButtonDialog(
                        activity,
                        title,
                        message,
                        activity.getResources().getString(R.string.ok_text),
                        view -> errorDialog.dismiss(),
                        null,
                        null);
                errorDialog.show();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released with the view. requestReset rebuilds it when it is needed.
        this.presenter = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;

        // Runs on every resume, so focus and the keyboard return to the username field, for
        // example after the code dialog closes. onCreateView must already have set usernameField.
        usernameField.postDelayed(() -> {
            usernameField.requestFocus();
            if (activity != null) {
                InputMethodManager inputManager =
                        (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.showSoftInput(usernameField, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, 100);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (activity != null) {
            ((ScreenView) activity).setBackButtonVisibility(View.VISIBLE);
            ((ScreenView) activity).showMessage(getString(R.string.forgotten_password_label_text));
        }
        // Cleared here as well as in onResume, so the flag is false as soon as the fragment is
        // visible again.
        paused = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        paused = true;
    }

    @Override
    public void showSuccess(String message) {
        if (activity != null) {
            ((VisibilityListener) activity).hideLoading();
        }

        // While paused, the reply is dropped and the code dialog is not shown later on resume.
        if (!paused) {
            if (isAdded()) {
                // The dialog uses the field's text at reply time, which may differ from the
                // username that was sent.
                if (usernameField != null && usernameField.getText().length() > 0) {
                    confirmationDialog = ConfirmationCodeDialog.newInstance(usernameField.getText().toString());
                    if (getFragmentManager() != null) {
                        // The tag lets the dialog be found again in the fragment manager.
                        confirmationDialog.show(getFragmentManager(), "CONFIRMATION_CODE_DIALOG");
                    }
                }
            }
        }
    }

    @Override
    public void openChangePassword(String username) {
        if (activity != null) {
            ((VisibilityListener) activity).hideLoading();
        }

        // Dismissed only while attached, because the dialog may already be closed or not yet
        // shown.
        if (confirmationDialog != null && confirmationDialog.isAdded()) {
            confirmationDialog.dismiss();
        }

        // While paused, no navigation happens, though loading has already been hidden and the
        // dialog dismissed.
        if (!paused) {
            Fragment changePassword = new ChangePasswordFragment();

            Bundle arguments = new Bundle();
            // Tells ChangePasswordFragment that the old password is not needed, and passes the
            // field's current text as USERNAME.
            arguments.putBoolean("OLD_PASSWORD_NEEDED", false);
            arguments.putString("USERNAME", usernameField.getText().toString());
            changePassword.setArguments(arguments);
            ((FragmentNavigator) activity).showFragment(changePassword, "CHANGE_PASSWORD_FRAGMENT");
        }
    }
}
