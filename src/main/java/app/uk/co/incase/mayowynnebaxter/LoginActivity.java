package app.uk.co.incase.mayowynnebaxter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.uk.co.incase.mayowynnebaxter.utilities.ApiUtils;
import app.uk.co.incase.mayowynnebaxter.utilities.DialogUtils;
import app.uk.co.incase.mayowynnebaxter.viewmodels.LoginViewModel;

import com.google.gson.JsonObject;

import java.util.concurrent.Executors;

/**
 * The launcher: takes the email, then hosts the password step and the forgot-password step. Once
 * credentials are stored (now or by an earlier login) it refreshes the cases and opens case
 * selection.
 */
public class LoginActivity extends AppCompatActivity implements
        LoginCapturePasswordFragment.LoginCapturePasswordFragmentLogMeInClickedCallback,
        PasswordVerifyFragment.PasswordVerifyFragmentCallback {

    private LoginViewModel viewModel;
    private EditText emailEditText;
    private PasswordVerifyFragment passwordVerifyFragment;
    /**
     * Guards against opening case selection twice when loginCredentials is posted again.
     */
    private boolean openingCases;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Points the API client at the server the settings name before anything calls it.
        ApiUtils.setEnvironmentSwitcherValues(this);
        setContentView(R.layout.activity_login);
        emailEditText = findViewById(R.id.et_email);
        TextView errorTextView = findViewById(R.id.tv_login_error);

        findViewById(R.id.btn_next).setOnClickListener(v -> {
            // Both fragments read the address from the preferences, under these two keys.
            String email = emailEditText.getText().toString().trim();
            // The in-memory value from apply() is already readable when the fragment shown next
            // reads it.
            getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit()
                    .putString("EMAIL", email)
                    .putString("RESEND_EMAIL", email)
                    .apply();
            showStep(new LoginCapturePasswordFragment());
        });

        viewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        viewModel.init();
        viewModel.getLoginAttemptErrors().observe(this, errorTextView::setText);
        // A null value leaves the user on the login screen.
        viewModel.loginCredentials.observe(this, loginCredentials -> {
            if (loginCredentials != null && !openingCases) {
                openingCases = true;
                openCaseSelection();
            }
        });
    }

    private void showStep(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.login_fragment_container, fragment)
                .commitNow();
    }

    /**
     * The case list is fetched on a worker thread; the repository dismisses the dialog when the
     * fetch has ended, and case selection opens after it.
     */
    private void openCaseSelection() {
        Dialog dialog = DialogUtils.setProgressDialog(this, getString(R.string.loading_data));
        // Case selection opens on the UI thread once refreshCasesForUser returns. finish() takes
        // login off the back stack.
        Executors.newSingleThreadExecutor().execute(() -> {
            viewModel.refreshCasesForUser(dialog);
            runOnUiThread(() -> {
                startActivity(new Intent(this, CaseSelectionActivity.class));
                finish();
            });
        });
    }

    @Override
    public void onLogMeInClicked(String password) {
        viewModel.init();
        viewModel.logMeIn(emailEditText.getText().toString().trim(), password);
    }

    @Override
    public void onForgotPasswordClicked() {
        JsonObject emailObject = new JsonObject();
        // The address is trimmed, as it is when Next is pressed.
        emailObject.addProperty("email", emailEditText.getText().toString().trim());
        passwordVerifyFragment = new PasswordVerifyFragment();
        passwordVerifyFragment.setJsonEmailObject(emailObject);
        showStep(passwordVerifyFragment);
    }

    @Override
    public void onVerificationEmailDone(int i) {
        // After the verification email, the user goes back to the password step.
        showStep(new LoginCapturePasswordFragment());
    }

    /**
     * A 2xx answer means the address is verified, so the password can be entered; anything else,
     * or no answer at all (-1), leaves the user on the verification step with the reason.
     */
    @Override
    public void onAlreadySetPasswordClick(int code, JsonObject jsonObject) {
        // For example, 200 or 204 leads to the password step, 401 shows "not verified", and -1
        // shows the connection message.
        if (code >= 200 && code < 300) {
            showStep(new LoginCapturePasswordFragment());
        } else if (code == -1) {
            // Uses the passwordVerifyFragment that onForgotPasswordClicked created.
            passwordVerifyFragment.setVerificationFailedMessage(null, getString(R.string.connection_problem));
        } else {
            passwordVerifyFragment.setVerificationFailedMessage(getString(R.string.not_verified_title),
                    getString(R.string.not_verified_body));
        }
    }
}
