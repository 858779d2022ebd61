/*
 * Holds the single boolean read from the JSON key isComplete.
 */
package dk.oblarel.ntapp.models.restapi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QuickPayIsCompletedResponse {
    /**
     * A primitive boolean, so it stays false when the key is missing from the JSON.
     */
    @Expose
    @SerializedName("isComplete")
    private boolean isComplete;

    public QuickPayIsCompletedResponse() { }

    public boolean getIsComplete() {
        return isComplete;
    }

    public void setIsComplete(boolean isComplete) {
        this.isComplete = isComplete;
    }
}
