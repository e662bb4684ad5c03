/*
 * Read-only holder for the three values a video call session uses: an API key, a session id and a
 * token.
 */
package app.uk.co.incase.mayowynnebaxter.apimodel.videocall;

public class VideoCallDto {
    
  private String api_key;

    
    private String session_id;
    
    private String token;

    public VideoCallDto() {
    }

    public String getApi_key() {
        return api_key;
    }

    public String getSession_id() {
        return session_id;
    }

    public String getToken() {
        return token;
    }
}
