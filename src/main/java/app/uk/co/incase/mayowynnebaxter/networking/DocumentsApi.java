package app.uk.co.incase.mayowynnebaxter.networking;

import com.google.gson.JsonObject;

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

    /**
     * The JsonObject body is sent exactly as built: only the keys present go out, and Gson's
     * snake_case naming policy does not rename them, so they must already match the server's
     * names. Build it with the same keys as the other PATCH calls.
     */
    @PATCH("api/v1/documents/update/{documentId}")
    @Headers({"Accept: application/json","Content-Type: application/json"})
    Call<ResponseBody> updateDocument(@Path("documentId") long documentId, @Body JsonObject document);

    /**
     * Signature upload, in the form of QuestionnaireApi.signQuestionnaire: the image part carries
     * its own name, the signatory's id goes in the form and the document's id in the path.
     */
    @Multipart
    @POST("api/v1/documents/sign/{id}")
    @Headers({"Accept: application/json"})
    Call<JsonObject> signDocument(@Part MultipartBody.Part signature,
                                  @Part("signed_at") RequestBody signedAt,
                                  @Part("timezone") RequestBody timeZone,
                                  @Part("document_signature_id") RequestBody documentSignatureId,
                                  @Path("id") long documentId);
}
