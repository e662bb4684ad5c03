/*
 * Retrofit calls that fetch every process of a case, parsed by the Gson converter into ProcessDto
 * objects, and that send a changed process back as a JSON object with PATCH.
 */
package app.uk.co.incase.mayowynnebaxter.networking;

import app.uk.co.incase.mayowynnebaxter.apimodel.Processes.ProcessDto;

import com.google.gson.JsonObject;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.Path;

public interface CaseProcessApi {
    /**
     * The body is parsed only on a 2xx status. On any other status Retrofit leaves body() null and
     * the server's reply is in errorBody().
     */
    @GET("api/v1/processes/case/{caseId}")
    @Headers({"Accept: application/json","Content-Type: application/json"})
    Call<List<ProcessDto>> getProcess(@Path("caseId") long caseId);

    /**
     * Replaces the process's name, steps and updated_at with the ones sent.
     */
    @PATCH("api/v1/processes/update/{processId}")
    @Headers({"Accept: application/json","Content-Type: application/json"})
    Call<ResponseBody> updateProcess(@Path("processId") long processId, @Body JsonObject process);
}
