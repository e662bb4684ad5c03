/*
 * Retrofit declaration of the multipart POST that uploads the attachment files answering one
 * question of a questionnaire.
 */
package app.uk.co.incase.mayowynnebaxter.networking;

import com.google.gson.JsonArray;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

/**
 * Each entry of files is sent as its own part, so every MultipartBody.Part must already carry its
 * form and file name. question_id travels as a text part and the questionnaire id fills the path.
 */
public interface AttachmentsApi {
    /**
     * Uploads the files answering one question; the reply lists the stored attachment records.
     */
    @Multipart
    @POST("api/v1/attachments/questionnaire/{questionnaireId}")
    @Headers({"Accept: application/json"})
    Call<JsonArray> uploadAttachments(@Part List<MultipartBody.Part> files,
                                      @Part("question_id") RequestBody questionId,
                                      @Path("questionnaireId") long questionnaireId);
}
