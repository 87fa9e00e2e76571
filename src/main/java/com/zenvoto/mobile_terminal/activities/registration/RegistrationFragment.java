/*
 * Shows the registration form, checks its fields and sends a registration through
 * RegistrationRequests, with this fragment as the callback that receives the result. A submit tap
 * reads the fields, then submitRegistration runs the validators in order, each showing a dialog on
 * failure, most of them refocusing the offending field; only when all pass is the request sent and
 * the host's loading indicator shown. onRegistrationSucceeded and onRegistrationFailed hide that
 * indicator and show a result dialog, and success leads to the login fragment. The stored payment
 * type decides whether a card number is asked for, and isPaused, toggled by onStart and onStop,
 * gates that navigation.
 */
package com.zenvoto.mobile_terminal.activities.registration;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.genol.genolgcard.R;
import com.zenvoto.mobile_terminal.activities.ScreenView;
import com.zenvoto.mobile_terminal.activities.VisibilityListener;
import com.zenvoto.mobile_terminal.activities.flow.LoginFragment;

import app.api.request.RegistrationRequests;
import app.util.AlertDialogs;
import app.mobile.core.util.InputValidator;
import app.util.PaymentConstants;
import app.util.PrefsUtils;

/**
 * Acts as its own RegistrationCallback, so RegistrationRequests reports straight back to this
 * fragment; the hosting activity must implement ScreenView and VisibilityListener, because it is
 * cast to both without a type check.
 */
public class RegistrationFragment
   extends Fragment
   implements RegistrationCallback
{
    /**
     * Hosting activity captured in onCreate; dialogs, the keyboard and the loading indicator all
     * go through it, so most uses check it for null first.
     */
    private FragmentActivity activity;
    private EditText cardNumberField;
    private EditText emailField;
    private EditText firstNameField;
    private EditText lastNameField;

    /**
     * Time of the last accepted submit tap in SystemClock.elapsedRealtime milliseconds; the
     * starting zero lets the first tap through.
     */
    private long lastClickTime = 0;
    private EditText confirmPasswordField;
    private CheckBox termsCheckBox;

    private EditText passwordField;
    /**
     * Each dialog field holds the most recent dialog of its kind so that dialog's own OK listener
     * can dismiss it; every failed check creates a new dialog and overwrites the field.
     */
    private AlertDialog invalidEmailDialog;
    private AlertDialog invalidLastNameDialog;
    private AlertDialog invalidPasswordDialog;
    private AlertDialog cardNumberDialog;
    private AlertDialog registrationErrorDialog;
    private AlertDialog invalidFirstNameDialog;
    private AlertDialog passwordMismatchDialog;
    private AlertDialog registrationSuccessDialog;
    private AlertDialog termsDialog;
    /**
     * Created in onCreate, cleared in onDestroyView and rebuilt in submitRegistration when null,
     * so a form whose view was recreated can still submit.
     */
    private RegistrationRequests presenter;
    /**
     * True between onStop and the next onStart; the success dialog's OK button skips navigation
     * while it is set.
     */
    private boolean isPaused = false;

    /**
     * Returns true when the card number may be sent: anything passes when the stored payment type
     * is OTHER_PAYMENT, otherwise it must be non-empty and at most 15 characters, so 15 characters
     * pass and 16 fail. On failure a dialog is shown whose OK returns focus to the card field.
     */
    private boolean validateCardNumber(String cardNumber) {
        String paymentTypeValue = PrefsUtils.getString(
                getContext(),
                "payment_type_value"
        );

        // Matches the hidden-field case in onCreateView, where the click handler passes an empty
        // card number that would otherwise fail the empty check below.
        if(paymentTypeValue.equals(PaymentConstants.PaymentType.OTHER_PAYMENT.name()))
            return true; // If it is Other.

        // Empty and too-long input get different dialog bodies under the same title; when activity
        // is null no dialog is shown but the return value below is still computed.
        if (TextUtils.isEmpty(cardNumber) && activity != null) {
            cardNumberDialog = AlertDialogs.createTwoButtonDialog(
                    activity,
                    getResources().getString(R.string.invalid_card_number_title),
                    getResources().getString(R.string.empty_card_number_body),
                    getResources().getString(R.string.ok_text),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            cardNumberDialog.dismiss();
                            // Focus and keyboard are requested from a runnable posted 100 ms
                            // later, so they run after the dismissal instead of inside the
                            // dialog's click handling.
                            cardNumberField.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    cardNumberField.requestFocus();
                                    // getSystemService may return null, hence the guard;
                                    // SHOW_IMPLICIT makes this a non-forced keyboard request.
                                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    if (imm != null) {
                                        imm.showSoftInput(cardNumberField, InputMethodManager.SHOW_IMPLICIT);
                                    }
                                }
                            }, 100);
                        }
                    },
                    null,
                    null
            );

            // A dialog created just above is not yet showing, so this normally passes; it keeps a
            // second show call off a dialog already on screen.
            if (cardNumberDialog != null && !cardNumberDialog.isShowing()) {
                cardNumberDialog.show();
            }
        } else if (cardNumber.length() > 15 && activity != null) {
            cardNumberDialog = AlertDialogs.createTwoButtonDialog(
                    activity,
                    getResources().getString(R.string.invalid_card_number_title),
                    getResources().getString(R.string.invalid_card_number_body),
                    getResources().getString(R.string.ok_text),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            cardNumberDialog.dismiss();
                            cardNumberField.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    cardNumberField.requestFocus();
                                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    if (imm != null) {
                                        imm.showSoftInput(cardNumberField, InputMethodManager.SHOW_IMPLICIT);
                                    }
                                }
                            }, 100);
                        }
                    },
                    null,
                    null
            );

            if (cardNumberDialog != null && !cardNumberDialog.isShowing()) {
                cardNumberDialog.show();
            }
        }

        // Repeats the two dialog conditions on their own, so the result does not depend on whether
        // activity was null.
        return !(cardNumber.length() > 15 || TextUtils.isEmpty(cardNumber));
    }

    /**
     * Requires the terms checkbox to be ticked; the failure dialog only dismisses itself, as there
     * is no text field to return focus to.
     */
    private boolean validateTermsAccepted() {
        if (!termsCheckBox.isChecked()) {
            termsDialog = AlertDialogs.createTwoButtonDialog(
                    activity,
                    getResources().getString(R.string.terms_not_accepted_title),
                    getResources().getString(R.string.terms_not_accepted_body),
                    getResources().getString(R.string.ok_text),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            termsDialog.dismiss();
                        }
                    },
                    null,
                    null
            );

            if (termsDialog != null && !termsDialog.isShowing()) {
                termsDialog.show();
            }
        }
        return termsCheckBox.isChecked();
    }

    /**
     * Validity is decided entirely by InputValidator.isValidEmail, called once for the dialog and
     * once for the result; failure refocuses the email field.
     */
    private boolean validateEmail(String emailAddress) {
        if (!InputValidator.isValidEmail(emailAddress) && activity != null) {
            invalidEmailDialog = AlertDialogs.createTwoButtonDialog(
                    activity,
                    getResources().getString(R.string.invalid_email_title),
                    getResources().getString(R.string.invalid_email_body),
                    getResources().getString(R.string.ok_text),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            invalidEmailDialog.dismiss();
                            emailField.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    emailField.requestFocus();
                                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    if (imm != null) {
                                        imm.showSoftInput(emailField, InputMethodManager.SHOW_IMPLICIT);
                                    }
                                }
                            }, 100);
                        }
                    },
                    null,
                    null
            );

            if (invalidEmailDialog != null && !invalidEmailDialog.isShowing()) {
                invalidEmailDialog.show();
            }
        }
        return InputValidator.isValidEmail(emailAddress);
    }

    /**
     * Only emptiness is checked: null or zero length fails, while a name of only spaces passes
     * because TextUtils.isEmpty does not trim.
     */
    private boolean validateFirstName(String firstName) {
        if (TextUtils.isEmpty(firstName) && activity != null) {
            invalidFirstNameDialog = AlertDialogs.createTwoButtonDialog(
                    activity,
                    getResources().getString(R.string.invalid_first_name_title),
                    getResources().getString(R.string.invalid_first_name_body),
                    getResources().getString(R.string.ok_text),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            invalidFirstNameDialog.dismiss();
                            firstNameField.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    firstNameField.requestFocus();
                                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    if (imm != null) {
                                        imm.showSoftInput(firstNameField, InputMethodManager.SHOW_IMPLICIT);
                                    }
                                }
                            }, 100);
                        }
                    },
                    null,
                    null
            );

            if (invalidFirstNameDialog != null && !invalidFirstNameDialog.isShowing()) {
                invalidFirstNameDialog.show();
            }
        }
        return !TextUtils.isEmpty(firstName);
    }

    /**
     * Same rule as validateFirstName, null or empty fails and whitespace passes; failure refocuses
     * the last name field.
     */
    private boolean validateLastName(String lastName) {
        if (TextUtils.isEmpty(lastName) && activity != null) {
            invalidLastNameDialog = AlertDialogs.createTwoButtonDialog(
                    activity,
                    getResources().getString(R.string.invalid_last_name_title),
                    getResources().getString(R.string.invalid_last_name_body),
                    getResources().getString(R.string.ok_text),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            invalidLastNameDialog.dismiss();
                            lastNameField.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    lastNameField.requestFocus();
                                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    if (imm != null) {
                                        imm.showSoftInput(lastNameField, InputMethodManager.SHOW_IMPLICIT);
                                    }
                                }
                            }, 100);
                        }
                    },
                    null,
                    null
            );

            if (invalidLastNameDialog != null && !invalidLastNameDialog.isShowing()) {
                invalidLastNameDialog.show();
            }
        }
        return !TextUtils.isEmpty(lastName);
    }

    /**
     * The password rules are those of InputValidator.isValidPassword; failure shows the invalid
     * password dialog and refocuses the password field.
     */
    private boolean validatePassword(String password) {
        if (!InputValidator.isValidPassword(password) && activity != null) {
            invalidPasswordDialog = AlertDialogs.createTwoButtonDialog(
                    activity,
                    getResources().getString(R.string.invalid_password_title),
                    getResources().getString(R.string.invalid_password_body),
                    getResources().getString(R.string.ok_text),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            invalidPasswordDialog.dismiss();
                            passwordField.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    passwordField.requestFocus();
                                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    if (imm != null) {
                                        imm.showSoftInput(passwordField, InputMethodManager.SHOW_IMPLICIT);
                                    }
                                }
                            }, 100);
                        }
                    },
                    null,
                    null
            );

            if (invalidPasswordDialog != null && !invalidPasswordDialog.isShowing()) {
                invalidPasswordDialog.show();
            }
        }
        return InputValidator.isValidPassword(password);
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure because && short-circuits,
     * so at most one error dialog appears per tap; an empty first name together with a bad email
     * shows only the first name dialog.
     */
    private void submitRegistration(String cardNumber, String email, String firstName, String lastName, String password, String confirmPassword) {
        if (validateCardNumber(cardNumber)
                && validateFirstName(firstName)
                && validateLastName(lastName)
                && validateEmail(email)
                && validatePassword(password)
                && validatePasswordsMatch(password, confirmPassword)
                && validateTermsAccepted()) {
            // presenter is null after onDestroyView, so it is rebuilt here with this fragment as
            // the callback.
            if (presenter == null) {
                presenter = new RegistrationRequests(this, getContext());
            }
            // The outcome arrives later through onRegistrationSucceeded or onRegistrationFailed,
            // which both hide the loading indicator shown below.
            presenter.register(
                    cardNumber,
                    email,
                    firstName,
                    lastName,
                    password,
                    confirmPassword
            );
            // Requires the host to implement VisibilityListener; the indicator is shown only once
            // the request has been started.
            if (activity != null) {
                ((VisibilityListener) activity).showLoading();
            }
        }
    }

    /**
     * TextUtils.equals treats two nulls as equal and otherwise compares with equals, so "abc"
     * against "abd" fails; failure refocuses the confirmation field, not the first password field.
     */
    private boolean validatePasswordsMatch(String password, String confirmpassword) {
        if (!TextUtils.equals(password, confirmpassword) && activity != null) {
            passwordMismatchDialog = AlertDialogs.createTwoButtonDialog(
                    activity,
                    getResources().getString(R.string.passwords_do_not_match_title),
                    getResources().getString(R.string.passwords_do_not_match_body),
                    getResources().getString(R.string.ok_text),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            passwordMismatchDialog.dismiss();
                            confirmPasswordField.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    confirmPasswordField.requestFocus();
                                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    if (imm != null) {
                                        imm.showSoftInput(confirmPasswordField,
                                                InputMethodManager.SHOW_IMPLICIT);
                                    }
                                }
                            }, 100);
                        }
                    },
                    null,
                    null
            );

            if (passwordMismatchDialog != null
                    && !passwordMismatchDialog.isShowing()) {
                passwordMismatchDialog.show();
            }
        }
        return TextUtils.equals(password, confirmpassword);
    }

    /**
     * Builds the form, hides the card field for OTHER_PAYMENT and wires the submit button, terms
     * link and checkbox; activity is already set because onCreate runs before this.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View aView = inflater.inflate(R.layout.fragment_register_customer, container, false);
        // The host must implement ScreenView for this cast; both button flags are passed as false.
        if (activity != null) {
            ((ScreenView) activity).setButtonsEnabled(false, false);
        }

        String paymentTypeValue = PrefsUtils.getString(
                getContext(),
                "payment_type_value"
        );

        // Computed once per view creation and captured by the click listener below, so for a given
        // view the card field's visibility and whether its text is sent always agree.
        boolean isOtherPayment = paymentTypeValue.equals(PaymentConstants.PaymentType.OTHER_PAYMENT.name());

        cardNumberField = (EditText) aView.findViewById(R.id.card_number_field);
        emailField = (EditText) aView.findViewById(R.id.email_field);
        passwordField = (EditText) aView.findViewById(R.id.password_text_field);
        confirmPasswordField = (EditText) aView.findViewById(R.id.confirm_password_text_field);
        firstNameField = (EditText) aView.findViewById(R.id.first_name_field);
        lastNameField = (EditText) aView.findViewById(R.id.last_name_field);

        // GONE removes the field from the layout; its text is then not read, as the listener sends
        // an empty card number instead.
        if(isOtherPayment)
            cardNumberField.setVisibility(View.GONE);

        /************************************************Listeners*********************************/
        Button sendRegistrationButton =
                (Button) aView.findViewById(R.id.send_registration_button);

        // The lookup is null-checked, so a layout without this id leaves the form without a submit
        // action rather than failing here.
        if (sendRegistrationButton != null) {
            sendRegistrationButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Ignore repeated taps within one second
                            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                return;
                            }
                            lastClickTime = SystemClock.elapsedRealtime();

                            String email = emailField.getText().toString();
                            String firstName = firstNameField.getText().toString();
                            String lastName = lastNameField.getText().toString();
                            String password1 = passwordField.getText().toString();
                            String password2 = confirmPasswordField.getText().toString();

                            // An empty card number is sent for OTHER_PAYMENT; validateCardNumber
                            // lets it through by reading the same preference.
                            String cardNumber;
                            if(isOtherPayment)
                                cardNumber = "";
                            else
                                cardNumber = cardNumberField.getText().toString();

                            submitRegistration(
                                    cardNumber,
                                    email,
                                    firstName,
                                    lastName,
                                    password1,
                                    password2
                            );
                        }
                    }
            );
        }

        // The layout must contain this view, as it is used without a null check.
        View termsAndContitionsTextview = aView.findViewById(R.id.terms_and_cont_tv);
        termsAndContitionsTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL comes from a string resource and opens in whatever app handles
                // ACTION_VIEW for it.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.TERMS_AND_CONDITIONS_URL)));
                try {
                    startActivity(browserIntent);
                } catch (Exception e) {
                    Toast.makeText(activity, "Cannot open URL", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Looked up here, before any tap can reach validateTermsAccepted, which reads it.
        termsCheckBox = aView.findViewById(R.id.accept_t_and_c);

        return aView;
    }

    /**
     * Readiness is attachment to an activity: isAdded is false before attach and after removal.
     */
    @Override
    public boolean isReady()
    {
        return isAdded();
    }

    /**
     * Captures the activity and creates the first presenter before any view exists; onCreateView
     * relies on activity being set here.
     */
    @Override
    public void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);
        activity = getActivity();
        presenter = new RegistrationRequests(
                this,
                getContext()
        );
    }

    /**
     * Hides loading whenever an activity is held, but builds the dialog only while still added,
     * since getResources needs an attached fragment.
     */
    @Override
    public void onRegistrationSucceeded(String message) {
        if (activity != null) {
            ((VisibilityListener) activity).hideLoading();
        }

        if(activity != null && isAdded()) {
            registrationSuccessDialog = AlertDialogs.createTwoButtonDialog(
                    activity,
                    getResources().getString(R.string.simple_registration_success_title),
                    getResources().getString(R.string.simple_registration_success_message),
                    getResources().getString(R.string.ok_text),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            registrationSuccessDialog.dismiss();
                            // While the fragment is stopped the dialog just closes and no
                            // navigation happens.
                            if (!isPaused) {
                                LoginFragment aFragment = new LoginFragment();
                                // Cleared before both navigation paths below, including the early
                                // return.
                                LoginFragment.navigatedToRegister = false;
                                // Do nothing if the fragment already exist
                                if (activity.getSupportFragmentManager().popBackStackImmediate("LOGIN_FRAGMENT", 0))
                                    return;

                                FragmentTransaction aTransaction = activity.getSupportFragmentManager().beginTransaction();
                                // Enter and exit animations for this transaction, followed by the
                                // pop-enter and pop-exit pair used when going back.
                                aTransaction.setCustomAnimations(
                                        R.anim.pull_in_right,
                                        R.anim.push_out_left,
                                        R.anim.pull_in_left,
                                        R.anim.push_out_right
                                );

                                // Tag and back-stack name are both LOGIN_FRAGMENT so the pop above
                                // can find this entry on a later success.
                                aTransaction.replace(R.id.content, aFragment, "LOGIN_FRAGMENT");
                                aTransaction.addToBackStack("LOGIN_FRAGMENT");
                                aTransaction.commit();
                            }
                        }
                    },
                    null,
                    null
            );
            // No isShowing check here, as the dialog was created just above.
            registrationSuccessDialog.show();
        }
    }

    /**
     * Drops the request object along with the view; submitRegistration recreates it on the next
     * valid submit.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter = null;
    }

    /**
     * Maps error codes to dialog texts; the switch compares strings exactly, case included, and
     * any unknown code gets the generic failure text.
     */
    @Override
    public void onRegistrationFailed(String errorMessage) {
        if (activity != null) {
            ((VisibilityListener) activity).hideLoading();
        }

        if (activity != null && isAdded()) {
            String dialogTitle;
            String dialogMessage;
            switch (errorMessage) {
                // An INVALID_MODEL response reuses the local invalid-password texts.
                case "INVALID_MODEL" :
                    dialogTitle = getResources().getString(R.string.invalid_password_title);
                    dialogMessage = getResources().getString(R.string.invalid_password_body);
                    break;
                case "EMAIL_IN_USE" :
                    dialogTitle =
                            getResources().getString(R.string.simple_registration_email_in_use_title);
                    dialogMessage =
                            getResources().getString(R.string.simple_registration_email_in_use_message);
                    break;
                case "MANDATOR_NOT_FOUND":
                    dialogTitle =
                            getResources().getString(R.string.simple_registration_fail_title);
                    dialogMessage =
                            getResources().getString(R.string.mandator_not_found_message);
                    break;
                // Same texts as the local check in validatePasswordsMatch.
                case "WRONG_CONFIRM_PASSWORD":
                    dialogTitle =
                            getResources().getString(R.string.passwords_do_not_match_title);
                    dialogMessage =
                            getResources().getString(R.string.passwords_do_not_match_body);
                    break;
                default:
                    dialogTitle =
                            getResources().getString(R.string.simple_registration_fail_title);
                    dialogMessage =
                            getResources().getString(R.string.simple_registration_fail_message);
            }

            // Unlike the validation dialogs, OK here only dismisses and moves focus nowhere,
            // leaving the form as filled in.
            registrationErrorDialog = AlertDialogs.createTwoButtonDialog(
                    activity,
                    dialogTitle,
                    dialogMessage,
                    getResources().getString(R.string.ok_text),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            registrationErrorDialog.dismiss();
                        }
                    },
                    null,
                    null
            );

            if (registrationErrorDialog != null && !registrationErrorDialog.isShowing()) {
                registrationErrorDialog.show();
            }
        }
    }

    /**
     * Shows the back button and screen title on the host, which must implement ScreenView, and
     * clears isPaused so the success dialog may navigate again.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (activity != null) {
            ((ScreenView) activity).setBackButtonVisibility(View.VISIBLE);
            ((ScreenView) activity).showMessage(getString(R.string.simple_registration_screen_title_text));
        }
        isPaused = false;
    }

    /**
     * Marks the fragment stopped; a success dialog still open then closes on OK without
     * navigating.
     */
    @Override
    public void onStop() {
        super.onStop();
        isPaused = true;
    }
}
