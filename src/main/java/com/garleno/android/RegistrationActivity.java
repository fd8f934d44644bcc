/*
 * Collects sign-up details, checks them one at a time, and starts a background RegistrationTask
 * with a Customer built from them. onCreate binds the input fields, makes the contact field format
 * phone numbers as they are typed, empties the password fields and the id text, and preselects the
 * default currency in the spinner. register stops at the first failing check, shows its message
 * and moves focus to the field concerned. It starts the task only when the app is missing or
 * reports a network connection. The static progress dialog is passed to the task and dismissed in
 * onDestroy.
 */
package com.garleno.android;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.garleno.android.tasks.RegistrationTask;
import com.garleno.model.Customer;
import com.garleno.util.CurrencyUtil;
import com.google.android.gms.ads.AdSize;

public class RegistrationActivity extends AbstractLoginActivity {

    private EditText userIdInput;
    private EditText userIdInput2;
    private EditText passwordInput;
    private EditText passwordInput2;
    private EditText firstNameInput;
    private EditText lastNameInput;
    private EditText contactNoInput;
    private EditText secretAnswerInput;
    private TextView idTextView;
    private Spinner currencySpinner;

    /**
     * Static and shared by all instances; handed as it is to each RegistrationTask, and dismissed
     * and cleared in onDestroy when showing.
     */
    private static ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.registration);
            refresh(savedInstanceState);
            userIdInput = (EditText) this.findViewById(R.id.userId1);
            userIdInput2 = (EditText) this.findViewById(R.id.userId2);
            passwordInput = (EditText) this.findViewById(R.id.password1);
            passwordInput2 = (EditText) this.findViewById(R.id.password2);
            firstNameInput = (EditText) this.findViewById(R.id.firstName);
            lastNameInput = (EditText) this.findViewById(R.id.lastName);
            contactNoInput = (EditText) this.findViewById(R.id.contactNo);
            secretAnswerInput = (EditText) this.findViewById(R.id.secretAnswer);
            currencySpinner = (Spinner) this.findViewById(R.id.currencies);
            idTextView = (TextView) this.findViewById(R.id.idTextView);
            contactNoInput.setInputType(InputType.TYPE_CLASS_PHONE);
            // The watcher inserts separators for the device locale as the user types, so the
            // stored text includes them.
            contactNoInput.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
    
            // Default empty
            passwordInput.setText("");
            passwordInput2.setText("");
            idTextView.setText("");
    
            ArrayAdapter adapt = (ArrayAdapter) currencySpinner.getAdapter();
            String defaultCurrencyCode = CurrencyUtil.defaultCurrencyCode();
            // getPosition gives -1 when the default code is not among the spinner's items.
            int spinnerPosition = adapt.getPosition(defaultCurrencyCode);
            currencySpinner.setSelection(spinnerPosition);
            currencySpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this));
            
            this.showAdBanner(AdSize.BANNER);
        } catch (Exception ex) {
            if (ex.getMessage() != null)
                Log.e("RegistrationActivity", ex.getMessage());
            logError("RegistrationActivity", "onCreate", ex);
        } catch (Throwable ew) {
            if (ew.getMessage() != null)
                Log.e("RegistrationActivity", ew.getMessage());
        }
    }

    /**
     * Checks run in a fixed order: both emails valid, emails equal, both passwords 6 to 30
     * characters, names at least 2 characters, contact 10 to 15 characters, secret answer present,
     * and last the two passwords equal.
     */
    public void register(View view) {
        String email = userIdInput.getText().toString().trim();
        String emailConfirm = userIdInput2.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        String passwordConfirm = passwordInput2.getText().toString().trim();
        String firstName = firstNameInput.getText().toString().trim();
        String lastName = lastNameInput.getText().toString().trim();
        String contactNo = contactNoInput.getText().toString().trim();
        String currency = currencySpinner.getSelectedItem().toString();
        String secretAnswer = secretAnswerInput.getText().toString().trim();

        if (!app.isValidEmail(email)) {
            showMessage(getResources().getString(R.string.enterValidEmail));
            this.userIdInput.requestFocus();
            return;
        }

        if (!app.isValidEmail(emailConfirm)) {
            showMessage(getResources().getString(R.string.enterValidEmail));
            this.userIdInput2.requestFocus();
            return;
        }

        // Compared exactly with equals, so addresses that differ only in letter case are rejected.
        if (!email.equals(emailConfirm)) {
            showMessage(getResources().getString(R.string.emailsDontMarch));
            this.userIdInput.requestFocus();
            return;
        }

        // Length is counted after trimming: "abc12" has 5 characters and is rejected, while
        // "abc123" passes.
        if (TextUtils.isEmpty(password) || password.trim().length() < 6
            || password.trim().length() > 30) {
            showMessage(getResources().getString(R.string.enterValidPassword));
            this.passwordInput.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(passwordConfirm) || passwordConfirm.trim().length() < 6
            || passwordConfirm.trim().length() > 30) {
            showMessage(getResources().getString(R.string.enterValidPassword));
            // A bad confirmation still moves focus to the first password field.
            this.passwordInput.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(firstName) || firstName.trim().length() < 2) {
            showMessage(getResources().getString(R.string.enterFirstName));
            this.firstNameInput.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(lastName) || lastName.trim().length() < 2) {
            showMessage(getResources().getString(R.string.enterLastName));
            this.lastNameInput.requestFocus();
            return;
        }

        // The text already carries the watcher's separators, so "(555) 123-4567" counts as 14
        // characters, not 10 digits.
        if (TextUtils.isEmpty(contactNo) || contactNo.trim().length() < 10
            || contactNo.trim().length() > 15) {
            showMessage(getResources().getString(R.string.enterContactNumber));
            this.contactNoInput.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(secretAnswer)) {
            showMessage(getResources().getString(R.string.enterSecretAnswer));
            this.secretAnswerInput.requestFocus();
            return;
        }

        // The password match is checked only after every other field is valid.
        if (!password.equals(passwordConfirm)) {
            showMessage(getResources().getString(R.string.passwordsDontMarch));
            this.passwordInput.requestFocus();
            return;
        }

        // The number is formatted again before it goes into the Customer.
        contactNo = PhoneNumberUtils.formatNumber(contactNo);
        Customer customer = new Customer(firstName, lastName, contactNo, currency, secretAnswer, email, password);

        // Cleared before the task starts, since the task receives this view to write into.
        idTextView.setText("");
        // A missing app skips the connectivity check and the task starts anyway.
        if (getApp() == null || getApp().isNetworkConnected()) {
            new RegistrationTask(customer, progressDialog, idTextView)
                .execute(new String[0]);
        } else {
            showMessage("Please connect to the internet and try again!");
        }
    }

    public void login(View view) {
        goToLogin();
    }

    @Override
    protected void onDestroy() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception ex) {}
        // The dialog is dismissed before the activity is torn down; any error from dismissing is
        // ignored.
        super.onDestroy();
    }
}
