/*
 * Retrofit GET of one organisation's information. When the service is created through
 * IncaseApiClient, Gson parses the reply into InformationDto using snake_case field names.
 */
package app.uk.co.incase.mayowynnebaxter.networking;

import app.uk.co.incase.mayowynnebaxter.apimodel.Organisation.InformationDto;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

public interface OrganisationApi {
    @GET("api/v1/organisations/{organisationId}/information")
    @Headers({"Accept: application/json","Content-Type: application/json"})
    Call<InformationDto> getInformation(@Path("organisationId") long organisationId);
}
