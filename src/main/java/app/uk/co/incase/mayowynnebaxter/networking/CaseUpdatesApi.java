/*
 * Retrofit PATCH that sends a partial JSON object for one case update. It returns the raw response
 * body, which the receiver must read or close to release the connection.
 */
package app.uk.co.incase.mayowynnebaxter.networking;

import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.Path;

public interface CaseUpdatesApi {
    /**
     * Partial update of one case update (read_at, rating, completed_at, updated_at, todo).
     */
    @PATCH("api/v1/updates/update/{id}")
    @Headers({"Accept: application/json","Content-Type: application/json"})
    Call<ResponseBody> updateCaseUpdate(@Path("id") long updateId, @Body JsonObject caseUpdate);
}
