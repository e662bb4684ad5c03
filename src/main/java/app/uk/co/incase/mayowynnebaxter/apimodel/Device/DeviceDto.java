package app.uk.co.incase.mayowynnebaxter.apimodel.Device;

/**
 * Push registration of this device: the service type ("fcm") and its token.
 */
public class DeviceDto {
    /**
     * There are no getters; the fields are only read when serialized into the request.
     */
    private String type;
    private String token;

    public DeviceDto(String type, String token) {
        this.type = type;
        this.token = token;
    }
}
