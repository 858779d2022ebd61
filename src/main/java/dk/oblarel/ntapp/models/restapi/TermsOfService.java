package dk.oblarel.ntapp.models.restapi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The current terms of service in one language. content is HTML, shown with Html.fromHtml.
 */
public class TermsOfService {

    @Expose
    @SerializedName("content")
    private String content;

    public String getContent() {
        return content;
    }
}
