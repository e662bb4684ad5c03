/*
 * Retrofit declarations for the questionnaire endpoints. A JSON PATCH updates one questionnaire. A
 * multipart POST signs it with an uploaded signature file plus the completion time, time zone and
 * signature record id.
 */
package app.uk.co.incase.mayowynnebaxter.networking;

import com.google.gson.JsonObject;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface QuestionnaireApi {
    @PATCH("api/v1/questionnaires/update/{id}")
    @Headers({"Accept: application/json","Content-Type: application/json"})
    Call<ResponseBody> updateQuestion(@Path("id") long questionnaireId, @Body JsonObject questionnaireUpdate);

    /**
     * Only Accept is fixed here; the multipart Content-Type, with its boundary, is set by Retrofit
     * from the parts.
     */
    @Multipart
    @POST("api/v1/questionnaires/sign/{id}")
    @Headers({"Accept: application/json"})
    Call<JsonObject> signQuestionnaire(@Part MultipartBody.Part signature,
                                       @Part("completed_at") RequestBody completedAt,
                                       @Part("timezone") RequestBody timeZone,
                                       @Part("questionnaire_signature_id") RequestBody questionnaireSignatureId,
                                       @Path("id") long questionnaireId);
}
