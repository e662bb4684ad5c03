/*
 * Retrofit declaration of a single GET that joins the session of a video call by id and returns
 * its details as a VideoCallDto.
 */
package app.uk.co.incase.mayowynnebaxter.networking;

import app.uk.co.incase.mayowynnebaxter.apimodel.videocall.VideoCallDto;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

public interface VideoCallApi {
    @GET("api/v1/videocall/{videoCallId}/session/join")
    @Headers({"Accept: application/json","Content-Type: application/json"})
    Call<VideoCallDto> joinVideoCall(@Path("videoCallId") long videoCallId);
}
