package app.uk.co.incase.mayowynnebaxter.networking;

import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.Path;
import retrofit2.http.Streaming;

/**
 * The document calls; the documents repository adds the ones it makes.
 */
public interface DocumentsApi {
    /**
     * The document's file; the caller reads and closes the body.
     */
    @GET("api/v1/documents/{documentId}/file")
    @Streaming
    Call<ResponseBody> getDocument(@Path("documentId") long documentId);

    @PATCH("api/v1/documents/update/{documentId}")
    @Headers({"Accept: application/json","Content-Type: application/json"})
    Call<ResponseBody> updateDocument(@Path("documentId") long documentId, @Body JsonObject document);
}
