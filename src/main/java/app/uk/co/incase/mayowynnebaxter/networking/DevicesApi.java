/*
 * Retrofit POST that sends a DeviceDto as JSON and parses the server's reply back into the same
 * type.
 */
package app.uk.co.incase.mayowynnebaxter.networking;

import app.uk.co.incase.mayowynnebaxter.apimodel.Device.DeviceDto;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface DevicesApi {
    /**
     * Registers the logged-in user's device for push messages.
     */
    @POST("api/v1/devices")
    @Headers({"Accept: application/json","Content-Type: application/json"})
    Call<DeviceDto> sendDeviceToken(@Body DeviceDto device);
}
