/*
 * Second login step: collects the password and hands it to the host activity through the nested
 * callback interface, which onAttach requires and onDetach clears. The Log me in button and the
 * keyboard's Enter or Done key both reach onClick, which checks the field before passing its text
 * on. Forgot password sends a verify-user request for the stored email and notifies the host at
 * once.
 */
package app.uk.co.incase.mayowynnebaxter;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.uk.co.incase.mayowynnebaxter.networking.IncaseApiClient;
import app.uk.co.incase.mayowynnebaxter.networking.UsersApi;
import app.uk.co.incase.mayowynnebaxter.utilities.OrgIdentifier;

import com.google.gson.JsonObject;

public class LoginCapturePasswordFragment extends Fragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    LoginCapturePasswordFragmentLogMeInClickedCallback capturePasswordListener;
    private View view;
    private String mParam1;
    private String mParam2;

    public LoginCapturePasswordFragment() {
        // Required empty public constructor
    }

    public static LoginCapturePasswordFragment newInstance(String param1, String param2) {
        LoginCapturePasswordFragment fragment = new LoginCapturePasswordFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Pan the window instead of resizing it, so the focused password field stays visible above
        // the soft keyboard.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Not attached to container here, because the fragment manager adds it. The root is kept
        // in a field because onClick looks up its views from it rather than from its parameter.
        view = inflater.inflate(R.layout.fragment_login_capture_password, container, false);
        Button logMeIn = (Button) view.findViewById(R.id.btn_log_me_in);
        logMeIn.setOnClickListener(this);

        TextView forgotPassword = (TextView) view.findViewById(R.id.forgot_password);
        forgotPassword.setOnClickListener((View v) -> {
            // If no email was saved under that key, the fallback is the literal text EMAIL, which
            // is what gets sent.
            String email = getActivity().getApplicationContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                    .getString("EMAIL", "EMAIL");
            UsersApi usersApi = IncaseApiClient.getAnonymousInstance(false).getUsersApi();

            JsonObject emailObject = new JsonObject();
            emailObject.addProperty("email", email);

            // The request runs asynchronously, so the host is told on the next line before any
            // response arrives; the listener is non-null here only because onAttach guarantees it
            // while the fragment is attached.
            usersApi.verifyUser(emailObject, OrgIdentifier.ORG_IDENTIFIER).enqueue(new LoginCapturePasswordFragment$1(this));
            capturePasswordListener.onForgotPasswordClicked();
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EditText password = (EditText) view.findViewById(R.id.et_password);
        password.setOnEditorActionListener((v, actionId, event) -> {
            // Fires for a hardware Enter key only on ACTION_DOWN, so one press does not submit
            // twice when the up event follows, or for the soft keyboard's Done action, where event
            // may be null.
            if ((event != null && event.getAction() == KeyEvent.ACTION_DOWN && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
                onClick(view);
            }
            // Returning false leaves the event unconsumed, so the editor's default handling still
            // runs.
            return false;
        });
    }

    public void onButtonPressed(String uri) {
        if (capturePasswordListener != null) {
            capturePasswordListener.onLogMeInClicked(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LoginCapturePasswordFragmentLogMeInClickedCallback) {
            capturePasswordListener = (LoginCapturePasswordFragmentLogMeInClickedCallback) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement LoginCaptureEmailNextClickedCallback");
        }
    }

    @Override
    public void onDetach() {
        capturePasswordListener = null;
        super.onDetach();
    }

    @Override
    public void onClick(View view) {
        EditText password = (EditText) this.view.findViewById(R.id.et_password);

        // The trimmed text is used only for the emptiness check: a blank or whitespace-only entry
        // such as three spaces shows the toast, while " abc " is passed on with its spaces.
        if (password != null && !password.getText().toString().trim().equals("")) {
            capturePasswordListener.onLogMeInClicked(password.getText().toString());
            Button logMeIn = (Button) this.view.findViewById(R.id.btn_log_me_in);
            logMeIn.setActivated(false);
        } else {
            Toast.makeText(getActivity().getApplicationContext(), "You need to add your password", Toast.LENGTH_SHORT).show();
        }
    }

    public interface LoginCapturePasswordFragmentLogMeInClickedCallback {
        void onLogMeInClicked(String password);
        void onForgotPasswordClicked();
    }
}
