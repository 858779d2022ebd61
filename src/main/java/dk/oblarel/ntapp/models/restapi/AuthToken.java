package dk.oblarel.ntapp.models.restapi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * OAuth 2 token response from the backend's token endpoint. It is cached as is under
 * FILE_AUTH_TOKEN, so the JSON names below are also the stored format.
 */
public class AuthToken {

    @Expose
    @SerializedName("access_token")
    private String accessToken;
    @Expose
    @SerializedName("token_type")
    private String tokenType;
    /**
     * Lifetime in seconds, counted from when the token was issued.
     */
    @Expose
    @SerializedName("expires_in")
    private long expiresIn;
    @Expose
    @SerializedName("refresh_token")
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }
}
