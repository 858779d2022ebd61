package dk.oblarel.ntapp.models.restapi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request body signing an email address up for the newsletter. The server validates the address.
 */
public class SubscribeToNewsletterRequest {

    @Expose
    @SerializedName("email")
    private String email;

    public SubscribeToNewsletterRequest(String email) {
        this.email = email;
    }
}
