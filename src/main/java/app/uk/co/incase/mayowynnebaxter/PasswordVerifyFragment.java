/*
 * Shows the screen that follows a verification email and offers two actions, each an anonymous
 * request tagged with the organisation identifier. Resend posts the held email JSON to verifyUser
 * and reports the outcome in a toast. "Already verified" reads the stored email from shared
 * preferences, calls checkEmail without sending mail, and hands the HTTP status and request body
 * to the host through the callback interface. The host is bound in onAttach and cleared in
 * onDetach, and the network callbacks check it for null. setVerificationFailedMessage needs the
 * view, so the host may call it only after onCreateView.
 */
package app.uk.co.incase.mayowynnebaxter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.uk.co.incase.mayowynnebaxter.apimodel.Login.EmailDto;
import app.uk.co.incase.mayowynnebaxter.networking.IncaseApiClient;
import app.uk.co.incase.mayowynnebaxter.networking.UsersApi;
import app.uk.co.incase.mayowynnebaxter.utilities.OrgIdentifier;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PasswordVerifyFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private PasswordVerifyFragmentCallback passwordVerifyFragmentListener;
    private View view;
    ProgressBar progressBar;
    Button resendEmailBtn;
    /**
     * Request body for the resend button, set only through setJsonEmailObject. It is not stored in
     * the arguments Bundle, so a fragment the system recreates starts with it unset until the host
     * sets it again.
     */
    private JsonObject jsonEmailObject;
    private Button alreadySetPasswordButton;

    public PasswordVerifyFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PasswordVerifyFragment.
     */
    public static PasswordVerifyFragment newInstance(String param1, String param2) {
        // Parameters go in the arguments Bundle rather than fields because the framework keeps the
        // Bundle when it recreates the fragment through the empty constructor.
        PasswordVerifyFragment fragment = new PasswordVerifyFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the empty constructor instead of
        // newInstance, and both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_password_verify, container, false);
        progressBar =  view.findViewById(R.id.spinner);
        resendEmailBtn = view.findViewById(R.id.resend_email_btn);
        // The resend request sends jsonEmailObject exactly as held; no body is built here.
        resendEmailBtn.setOnClickListener((View v)->{
            UsersApi usersApi = IncaseApiClient.getAnonymousInstance(false).getUsersApi();
            usersApi.verifyUser(jsonEmailObject, OrgIdentifier.ORG_IDENTIFIER).enqueue(new Callback<EmailDto>() {
                @Override
                public void onResponse(Call<EmailDto> call, Response<EmailDto> response) {

                    progressBar.setVisibility(View.GONE);
                    resendEmailBtn.setEnabled(true);
                    // The view's context outlives a detach, so a reply arriving after the user
                    // leaves is still shown. An error status sent no email.
                    Toast toast = Toast.makeText(view.getContext().getApplicationContext(),
                            response.isSuccessful() ? "New email verification has been sent!"
                                    : "There was a problem with internet connection. Please try again later", Toast.LENGTH_SHORT);
                    toast.show();
                }

                @Override
                public void onFailure(Call<EmailDto> call, Throwable t) {
                    resendEmailBtn.setEnabled(true);
                    progressBar.setVisibility(View.GONE);
                    Toast toast = Toast.makeText(view.getContext().getApplicationContext(),
                            "There was a problem with internet connection. Please try again later", Toast.LENGTH_SHORT);
                    toast.show();

                }
            });
        });
        alreadySetPasswordButton = view.findViewById(R.id.already_verified_button);
        alreadySetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both buttons stay disabled while the check is in flight so that a second tap
                // cannot start another request. Each callback re-enables them.
                progressBar.setVisibility(View.VISIBLE);
                resendEmailBtn.setEnabled(false);
                alreadySetPasswordButton.setEnabled(false);

                // A missing RESEND_EMAIL key yields the "" default, and the request is still sent
                // with that value.
                String resendEmail = getActivity().getApplicationContext().getSharedPreferences(
                        getString(R.string.preference_file_key), Context.MODE_PRIVATE).getString("RESEND_EMAIL","");

                UsersApi usersApi = IncaseApiClient.getAnonymousInstance(false).getUsersApi();

                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("email",resendEmail);
                // This flag asks the server only to check the address, which keeps this path apart
                // from the resend path that is meant to send mail.
                jsonObject.addProperty("do_not_send_email",true);

                usersApi.checkEmail(jsonObject, OrgIdentifier.ORG_IDENTIFIER).enqueue(new Callback<EmailDto>() {
                    @Override
                    public void onResponse(Call<EmailDto> call, Response<EmailDto> response) {

                        progressBar.setVisibility(View.GONE);
                        resendEmailBtn.setEnabled(true);
                        alreadySetPasswordButton.setEnabled(true);
                        // Every response, including a non-2xx HTTP status, lands here; the
                        // listener tells outcomes apart by the status code and gets the request
                        // body that was sent. After onDetach there is no listener to tell.
                        if (passwordVerifyFragmentListener != null) {
                            passwordVerifyFragmentListener.onAlreadySetPasswordClick(response.code(), jsonObject);
                        }
                    }
                    @Override
                    public void onFailure(Call<EmailDto> call, Throwable t) {

                        if (passwordVerifyFragmentListener != null) {
                            // A code of -1 with a null body means no HTTP response arrived at all,
                            // so the listener must handle a null JsonObject as well as real status
                            // codes.
                            passwordVerifyFragmentListener.onAlreadySetPasswordClick(-1, null);
                        }
                        resendEmailBtn.setEnabled(true);
                        alreadySetPasswordButton.setEnabled(true);
                        progressBar.setVisibility(View.GONE);
                    }
                });

            }
        });

        return view;
    }

    /**
     * Blank input keeps the layout's own text. For example, a title of "  " trims to "" and leaves
     * the title view unchanged. The resend button is hidden whichever texts are given.
     */
    public void setVerificationFailedMessage(String title, String message){
        TextView verificationTextView = view.findViewById(R.id.reset_verification_email_sent_tv);
        if(title != null && !title.trim().equals("")){
            verificationTextView.setText(title);
        }
        verificationTextView = view.findViewById(R.id.reset_verification_email_sent_body_tv);
        if(message != null && !message.trim().equals("")){
            verificationTextView.setText(message);
        }
        resendEmailBtn.setVisibility(View.GONE);
    }

    public void setJsonEmailObject(JsonObject jsonEmailObject) {
        this.jsonEmailObject = jsonEmailObject;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the callback; any other context throws at attach time,
        // before any click can reach a missing listener.
        if (context instanceof PasswordVerifyFragmentCallback) {
            passwordVerifyFragmentListener = (PasswordVerifyFragmentCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement PasswordVerifyFragmentCallback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a request completing after detach does not call into the departed
        // activity; both checkEmail callbacks test for null first.
        passwordVerifyFragmentListener = null;
    }

    @Override
    public void onClick(View v) {
        // Reports completion to the host with the fixed value 1.
        passwordVerifyFragmentListener.onVerificationEmailDone(1);
    }

    /**
     * Implemented by the host activity. onAlreadySetPasswordClick receives either an HTTP status
     * with the sent body, or -1 with null when the request failed.
     */
    public interface PasswordVerifyFragmentCallback {
        void onVerificationEmailDone(int i);

        void onAlreadySetPasswordClick(int code, JsonObject jsonObject);
    }
}
