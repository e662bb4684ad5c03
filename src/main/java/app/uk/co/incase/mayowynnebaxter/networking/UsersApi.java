package app.uk.co.incase.mayowynnebaxter.networking;

import app.uk.co.incase.mayowynnebaxter.apimodel.Login.EmailDto;
import app.uk.co.incase.mayowynnebaxter.apimodel.Login.LoginCredentialsDto;
import app.uk.co.incase.mayowynnebaxter.apimodel.Updates.UpdateCaseDto;
import app.uk.co.incase.mayowynnebaxter.apimodel.Users.UserCaseDto;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Login, verification and case data. The identifier query names the organisation on the verify,
 * check-email and cases calls.
 */
public interface UsersApi {
    /**
     * Sends the user at {"email"} a verification or password email; the organisation goes as a
     * query parameter.
     */
    @POST("api/v1/users/verify")
    @Headers({"Accept: application/json","Content-Type: application/json"})
    Call<EmailDto> verifyUser(@Body JsonObject email, @Query("identifier") String identifier);

    /**
     * Answers 200 only when the address is verified; the caller reads the status code.
     */
    @POST("api/v1/users/check-email")
    @Headers({"Accept: application/json","Content-Type: application/json"})
    Call<EmailDto> checkEmail(@Body JsonObject email, @Query("identifier") String identifier);

    /**
     * Sent through the anonymous client, since no token exists yet. The JsonObject keys go out as
     * built, untouched by the naming policy.
     */
    @POST("api/v1/login")
    @Headers({"Accept: application/json","Content-Type: application/json"})
    Call<LoginCredentialsDto> login(@Body JsonObject credentials);

    /**
     * userId is the logged-in user's id, and identifier is the same organisation value the verify
     * calls send.
     */
    @GET("api/v1/users/{userId}/cases")
    @Headers({"Accept: application/json","Content-Type: application/json"})
    Call<UserCaseDto> getCases(@Path("userId") long userId, @Query("identifier") String identifier);

    /**
     * The case with all its updates, documents, questionnaires and video calls.
     */
    @GET("api/v1/cases/{caseId}")
    @Headers({"Accept: application/json","Content-Type: application/json"})
    Call<UpdateCaseDto> getDataForCase(@Path("caseId") long caseId);
}
