/*
 * Retrofit callback for the verify-user request that the forgot-password handler enqueues; it
 * keeps the fragment that created it, and neither its success nor its failure handler acts on the
 * result.
 */
package app.uk.co.incase.mayowynnebaxter;

import app.uk.co.incase.mayowynnebaxter.apimodel.Login.EmailDto;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class LoginCapturePasswordFragment$1 implements Callback<EmailDto> {
    final LoginCapturePasswordFragment fragment;

    LoginCapturePasswordFragment$1(LoginCapturePasswordFragment loginCapturePasswordFragment) {
        this.fragment = loginCapturePasswordFragment;
    }

    @Override
    public void onResponse(Call<EmailDto> call, Response<EmailDto> response) {
    }

    @Override
    public void onFailure(Call<EmailDto> call, Throwable t) {
    }
}
