/*
 * Retrofit declarations for the messaging endpoints: a multipart upload that creates a message
 * with attachments, a listing of one case's messages, a download of one attachment, and a patch of
 * one message. Each method returns an unstarted Call that the caller executes or enqueues.
 */
package app.uk.co.incase.mayowynnebaxter.networking;

import app.uk.co.incase.mayowynnebaxter.apimodel.Messaging.MessagingDto;

import com.google.gson.JsonObject;

import java.util.Date;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

public interface MessageApi {
    /**
     * The case id part is a long, so it goes through the Retrofit converter instead of arriving as
     * a ready-made RequestBody like the text parts.
     */
    @Multipart
    @POST("api/v1/messages/create")
    Call<JsonObject> uploadMessage(@Part List<MultipartBody.Part> files,
                                   @Part("subject") RequestBody subject,
                                   @Part("message") RequestBody message,
                                   @Part("case_id") long case_id,
                                   @Part("created_at") RequestBody createdAt);

    @GET("api/v1/messages/case/{caseId}")
    @Headers({"Accept: application/json","Content-Type: application/json"})
    Call<List<MessagingDto>> getMessages(@Path("caseId") long caseId, @Query("createdAtDate") Date createdAtDate);

    @GET("api/v1/attachments/{attachmentId}")
    @Streaming
    Call<ResponseBody> getAttachment(@Path("attachmentId") long attachmentId);

    /**
     * The leading slash makes this path resolve from the host root, discarding any path in the
     * base URL, unlike the relative paths above.
     */
    @PATCH("/api/v1/messages/update/{messageId}")
    @Headers({"Accept: application/json","Content-Type: application/json"})
    Call<ResponseBody> updateMessage(@Path("messageId") long messageId, @Body JsonObject messageUpdate);
}
