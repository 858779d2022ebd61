/*
 * Holds a price result for an order parsed from JSON: three totals, counts per passenger category,
 * a client identifier and a list of untyped message maps. The totals, identifier and messages have
 * setters. The four counts have only getters, so only deserialization fills them.
 */
package dk.oblarel.ntapp.models.restapi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

public class OrderPrice {
    @SerializedName("clientGuid")
    @Expose
    private String clientGuid;

    /**
     * The totals are doubles, so a key missing from the JSON leaves the total at 0.0.
     */
    @SerializedName("appTotal")
    @Expose
    private double appTotal;

    @SerializedName("webTotal")
    @Expose
    private double webTotal;

    @SerializedName("standardTotal")
    @Expose
    private double standardTotal;

    /**
     * This stays null when the JSON has no "messages" key. Each entry is a raw HashMap, so its
     * keys and values are untyped and callers must cast them.
     */
    @SerializedName("messages")
    @Expose
    private List<HashMap> messages = null;

    /**
     * The counts are primitive ints, so an absent key gives 0, which can't be told apart from a
     * real count of zero.
     */
    @SerializedName("numberOfAdults")
    @Expose
    private int numberOfAdults;

    @SerializedName("numberOfSeniors")
    @Expose
    private int numberOfSeniors;

    @SerializedName("numberOfChildren")
    @Expose
    private int numberOfChildren;

    @SerializedName("numberOfChildrenUnder12")
    @Expose
    private int numberOfChildrenUnder12;

    public String getClientGuid() {
        return clientGuid;
    }

    public void setClientGuid(String clientGuid) {
        this.clientGuid = clientGuid;
    }

    public double getAppTotal() {
        return appTotal;
    }

    public void setAppTotal(double appTotal) {
        this.appTotal = appTotal;
    }

    public double getWebTotal() {
        return webTotal;
    }

    public void setWebTotal(double webTotal) {
        this.webTotal = webTotal;
    }

    public double getStandardTotal() {
        return standardTotal;
    }

    public void setStandardTotal(double standardTotal) {
        this.standardTotal = standardTotal;
    }

    public List<HashMap> getMessages() {
        return messages;
    }

    public void setMessages(List<HashMap> messages) {
        this.messages = messages;
    }

    public int getNumberOfAdults() {
        return numberOfAdults;
    }

    public int getNumberOfSeniors() {
        return numberOfSeniors;
    }

    public int getNumberOfChildren() {
        return numberOfChildren;
    }

    public int getNumberOfChildrenUnder12() {
        return numberOfChildrenUnder12;
    }
}
