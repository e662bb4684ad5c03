/*
 * Retrofit declarations for reading and updating a witness, keyed by a string id. The GET returns
 * a WitnessDetailsDto, while the PATCH sends a WitnessDetails model serialised as the JSON body.
 */
package app.uk.co.incase.mayowynnebaxter.networking;

import app.uk.co.incase.mayowynnebaxter.apimodel.witness.WitnessDetailsDto;
import app.uk.co.incase.mayowynnebaxter.witness.WitnessDetails;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.Path;

public interface WitnessApi {
    @GET("api/v1/witness/details/{witnessId}")
    @Headers({"Accept: application/json","Content-Type: application/json"})
    Call<WitnessDetailsDto> getWitnessDetails(@Path("witnessId") String witnessId);

    @PATCH("api/v1/witness/{witnessId}/update")
    @Headers({"Accept: application/json","Content-Type: application/json"})
    Call<ResponseBody> patchWitnessDetails(@Path("witnessId") String witnessId, @Body WitnessDetails witnessDetails);
}
