/*
 * Shows a contact form with first name, last name, email and message fields, and sends it through
 * ContactEmailRequests. When the logged-in flag is set in preferences, the name and email are
 * pre-filled. A send first checks that no field is empty and then that the email is valid, and
 * each failure shows its own dialog. After that the request goes out and the host activity shows
 * loading. The presenter answers through showSendSuccess or showSendError, which hide loading and
 * show a result dialog. The host activity is cast to ScreenView and VisibilityListener, so it must
 * implement both or the casts throw ClassCastException.
 */
package com.zenvoto.mobile_terminal.activities.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.genol.genolgcard.R;
import com.zenvoto.mobile_terminal.activities.ScreenView;
import com.zenvoto.mobile_terminal.activities.VisibilityListener;

import app.api.request.ContactEmailRequests;
import app.util.AlertDialogs;
import app.mobile.core.util.InputValidator;
import app.util.PrefsUtils;

/**
 * The fragment containing the contact form
 */
public class ContactFragment extends Fragment implements ContactView {

    /**
     * Created in onCreate with this fragment as the ContactView, cleared in onDestroyView, and
     * recreated by sendMessage when it is null, so a send from a recreated view still has a
     * presenter.
     */
    private ContactEmailRequests presenter;
    /**
     * Kept as fields because each dialog's own OK listener dismisses it, and that listener reads
     * the field at click time, after it has been assigned.
     */
    private AlertDialog successDialog, failureDialog, invalidContactFormDialog, invalidEmailDialog;
    /**
     * focusedField holds the field last chosen by focusFirstEmptyField and is read later by the
     * delayed focus runnable.
     */
    private EditText firstNameField, lastNameField, emailField, messageField, focusedField;
    /**
     * Captured once in onCreate and used for the interface casts, for dialog contexts and for
     * system services.
     */
    private Activity activity;

    /**
     * Clear all form fields
     */
    private void clearFields() {
        // Each field is checked on its own, so a callback that runs before onCreateView assigns
        // the fields does nothing instead of throwing.
        if (firstNameField != null) {
            firstNameField.setText("");
        }

        if (lastNameField != null) {
            lastNameField.setText("");
        }

        if (emailField != null) {
            emailField.setText("");
        }

        if (messageField != null) {
            messageField.setText("");
        }
    }

    /**
     * Focus the first empty field to make it easier to complete the form
     */
    private void focusFirstEmptyField() {
        // Fields are checked in form order and the first empty one wins. For example, with the
        // names pre-filled and the email empty, emailField is chosen. If no field is empty,
        // focusedField keeps its earlier value (null on the first call), so no field is focused,
        // or the one focused last time is focused again.
        if (firstNameField != null && firstNameField.getText().toString().equals("")) {
            focusedField = firstNameField;
        } else if (lastNameField != null && lastNameField.getText().toString().equals("")) {
            focusedField = lastNameField;
        } else if (emailField != null && emailField.getText().toString().equals("")) {
            focusedField = emailField;
        } else if (messageField != null && messageField.getText().toString().equals("")) {
            focusedField = messageField;
        }

        if (focusedField != null) {
            // The 100 ms post runs the focus request from the view's message queue after the
            // current work, such as inflation or closing a dialog, has finished. SHOW_IMPLICIT
            // asks for the soft keyboard without forcing it.
            focusedField.postDelayed(new Runnable() {
                @Override
                public void run() {
                    focusedField.requestFocus();
                    if (activity != null) {
                        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService
                                (Context.INPUT_METHOD_SERVICE);
                        if (inputManager != null) {
                            inputManager.showSoftInput(focusedField, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                }
            }, 100);
        }
    }

    /**
     * Check if user filled all contact form fields.
     *
     * @return True if user filled all contact form fields, false if not.
     */
    private boolean isFormFilled() {
        // Only emptiness is tested, so a field holding only spaces counts as filled. All four
        // fields must be non-null here, which onCreateView ensures before the button can be
        // clicked.
        return (!firstNameField.getText().toString().equals("") && !lastNameField.getText().toString().equals("") &&
                !emailField.getText().toString().equals("") && !messageField.getText().toString().equals(""));
    }

    /**
     * Send contact form data to the server.
     *
     * @param firstName First name.
     * @param lastName  Last name.
     * @param email     Email.
     * @param message   Text message.
     */
    private void sendMessage(String firstName, String lastName, String email, String message) {
        // onDestroyView clears the presenter, so it is rebuilt here on first use after the view is
        // recreated.
        if (presenter == null) {
            presenter = new ContactEmailRequests(ContactFragment.this, getContext());
        }

        // The request is started before loading is shown. Loading is hidden only in
        // showSendSuccess or showSendError.
        presenter.sendContactEmail(firstName, lastName, email, message);
        if (activity != null) {
            ((VisibilityListener) activity).showLoading();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.fragment_contact, container, false);

        // Enables both of the host screen's buttons while the contact form is shown.
        if (activity != null) {
            ((ScreenView) activity).setButtonsEnabled(true, true);
        }

        firstNameField = view.findViewById(R.id.first_name_et);
        lastNameField = view.findViewById(R.id.last_name_et);
        emailField = view.findViewById(R.id.email_address_et);
        messageField = view.findViewById(R.id.text_area_et);

        // Pre-filling happens only when the stored flag is true. The message field is never
        // pre-filled, so with all three stored values present it is the one that gets focus.
        if (PrefsUtils.getBoolean(getContext(), "user_is_logged_in")) {
            String firstName = PrefsUtils.getString(getContext(), "user_first_name");
            String lastName = PrefsUtils.getString(getContext(), "user_last_name");
            String email = PrefsUtils.getString(getContext(), "user_email");
            firstNameField.setText(firstName, TextView.BufferType.EDITABLE);
            lastNameField.setText(lastName, TextView.BufferType.EDITABLE);
            emailField.setText(email, TextView.BufferType.EDITABLE);

            focusFirstEmptyField();
        }

        Button sendButton = view.findViewById(R.id.send_message_btn);
        if (sendButton != null) {
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Emptiness is checked before email format. For example, a form with every
                    // field filled but the email "abc" reaches the invalid-email dialog, not the
                    // empty-field dialog.
                    if (isFormFilled()) {
                        if (InputValidator.isValidEmail(emailField.getText().toString())) {
                            sendMessage(
                                    firstNameField.getText().toString(),
                                    lastNameField.getText().toString(),
                                    emailField.getText().toString(),
                                    messageField.getText().toString());
                        } else {
                            // The dialogs need the activity as their context, so without it the
                            // click does nothing.
                            if (activity == null) {
                                return;
                            }

                            // Only the OK button is configured. The two nulls leave the second
                            // button without text or listener.
                            invalidEmailDialog = AlertDialogs.createTwoButtonDialog(activity,
                                    getResources().getString(R.string.invalid_email_title),
                                    getResources().getString(R.string.invalid_email_body),
                                    activity.getResources().getString(R.string.ok_text),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            invalidEmailDialog.dismiss();
                                            // After the dialog closes, focus and the keyboard
                                            // return to the email field so the user can correct
                                            // it.
                                            emailField.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    emailField.requestFocus();
                                                    InputMethodManager inputManager = (InputMethodManager) activity.getSystemService
                                                            (Context.INPUT_METHOD_SERVICE);
                                                    if (inputManager != null) {
                                                        inputManager.showSoftInput(emailField, InputMethodManager.SHOW_IMPLICIT);
                                                    }
                                                }
                                            }, 100);
                                        }
                                    }, null, null);
                            invalidEmailDialog.show();
                        }
                    } else {
                        if (activity == null) {
                            return;
                        }
                        // Shown when any field is empty. Its OK button reruns focusFirstEmptyField
                        // to move the cursor to the first gap.
                        invalidContactFormDialog = AlertDialogs.createTwoButtonDialog(activity,
                                getResources().getString(R.string.invalid_contact_form_title),
                                getResources().getString(R.string.invalid_contact_form),
                                activity.getResources().getString(R.string.ok_text),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        invalidContactFormDialog.dismiss();
                                        focusFirstEmptyField();
                                    }
                                }, null, null);
                        invalidContactFormDialog.show();
                    }
                }
            });
        }

        return view;
    }

    @Override
    public boolean isFormActive() {
        // True only while the fragment is attached to its activity.
        return isAdded();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getContext is called here, while the fragment is attached, so the presenter gets a live
        // context.
        this.presenter = new ContactEmailRequests(this, getContext());
        activity = getActivity();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is released together with the view. sendMessage creates a new one if
        // another send follows.
        this.presenter = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The contact screen hides the back button and shows the contact menu title.
        if (activity != null) {
            ((ScreenView) activity).setBackButtonVisibility(View.GONE);
            ((ScreenView) activity).showMessage(getString(R.string.contact_menu_item));
        }
    }

    @Override
    public void showSendSuccess(String message) {
        if (activity != null) {
            ((VisibilityListener) activity).hideLoading();
        }

        // The fields are cleared even when the fragment is no longer attached, so a returning view
        // reference does not keep the sent text.
        clearFields();

        // getResources needs an attached fragment, so the success dialog is only built while
        // isAdded is true.
        if ((activity != null) && (isAdded())) {
            if (activity != null) {
                successDialog = AlertDialogs.createTwoButtonDialog(
                        activity,
                        getResources().getString(R.string.contact_form_sent_successfully_title),
                        getResources().getString(R.string.contact_form_sent_successfully),
                        activity.getResources().getString(R.string.ok_text),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                successDialog.dismiss();
                            }
                        },
                        null,
                        null);
                successDialog.show();
            }
        }
    }

    @Override
    public void showSendError(String errorCode) {
        // The errorCode is not used. Every failure shows the same generic request-failed dialog.
        if (activity != null) {
            ((VisibilityListener) activity).hideLoading();
        }

        if ((activity != null) && (isAdded())) {
            if (activity != null) {
                failureDialog = AlertDialogs.createTwoButtonDialog(
                        activity,
                        getResources().getString(R.string.contact_form_request_failed_title),
                        getResources().getString(R.string.contact_form_request_failed),
                        activity.getResources().getString(R.string.ok_text),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                failureDialog.dismiss();
                            }
                        },
                        null,
                        null);
                failureDialog.show();
            }
        }
    }
}
