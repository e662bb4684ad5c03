/*
 * Starts an asynchronous join request and returns a LiveData that the Retrofit callback fills
 * later. The caller gets the LiveData at once, before it holds any value, and observes it to
 * receive either the Response or null.
 */
package app.uk.co.incase.mayowynnebaxter.videocall;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.uk.co.incase.mayowynnebaxter.apimodel.videocall.VideoCallDto;
import app.uk.co.incase.mayowynnebaxter.networking.IncaseApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks the firm's server for the session that joins a video call.
 */
public class VideoCallRepository {

    /**
     * The server's response, or null when it could not be reached.
     */
    public LiveData<Response<VideoCallDto>> joinVideoCall(String loginToken, long videoCallId) {
        MutableLiveData<Response<VideoCallDto>> session = new MutableLiveData<>();
        IncaseApiClient.getAuthorizedInstance(loginToken, false).getVideoCallApi().joinVideoCall(videoCallId)
                .enqueue(new Callback<VideoCallDto>() {
                    @Override
                    public void onResponse(Call<VideoCallDto> call, Response<VideoCallDto> response) {
                        // postValue works from whichever thread the callback runs on. An error
                        // status also arrives here rather than in onFailure, so observers must
                        // check the response.
                        session.postValue(response);
                    }

                    @Override
                    public void onFailure(Call<VideoCallDto> call, Throwable t) {
                        session.postValue(null);
                    }
                });
        return session;
    }
}
