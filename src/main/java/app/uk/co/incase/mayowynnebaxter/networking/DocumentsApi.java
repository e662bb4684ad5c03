package app.uk.co.incase.mayowynnebaxter.networking;

import com.google.gson.JsonObject;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

/**
 * The document calls; the documents repository adds the ones it makes.
 */
public interface DocumentsApi {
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
