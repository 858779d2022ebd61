/*
 * Carries the status of one payment as it arrives in JSON, with PascalCase keys mapped onto fields
 * by @SerializedName. It has only plain getters and setters and no logic. The raw state string can
 * be turned into an OrderMobilePayStatusStateValue with fromStringValue, which accepts only that
 * enum's six spellings.
 */
package dk.oblarel.ntapp.models.restapi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderMobilePayStatus {
    @SerializedName("PaymentId")
    @Expose
    private String paymentId;

    @SerializedName("Amount")
    @Expose
    private int amount;

    @SerializedName("Reference")
    @Expose
    private String reference;

    @SerializedName("MobilePayAppRedirectUri")
    @Expose
    private String mobilePayAppRedirectUri;

    /**
     * The state is kept as the raw string. Passing it to fromStringValue throws
     * IllegalArgumentException for any other spelling, including a change of case, and a null
     * state throws NullPointerException in that string switch.
     */
    @SerializedName("State")
    @Expose
    private String state;

    /**
     * Both timestamps are kept as unparsed strings, so any date handling is up to the caller.
     */
    @SerializedName("InitiatedOn")
    @Expose
    private String initiatedOn;

    @SerializedName("LastUpdatedOn")
    @Expose
    private String lastUpdatedOn;

    @SerializedName("IsoCurrencyCode")
    @Expose
    private String isoCurrencyCode;

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String value) {
        this.paymentId = value;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int value) {
        this.amount = value;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String value) {
        this.reference = value;
    }

    public String getMobilePayAppRedirectUri() {
        return mobilePayAppRedirectUri;
    }

    public void setMobilePayAppRedirectUri(String value) {
        this.mobilePayAppRedirectUri = value;
    }

    public String getState() {
        return state;
    }

    public void setState(String value) {
        this.state = value;
    }

    public String getInitiatedOn() {
        return initiatedOn;
    }

    public void setInitiatedOn(String value) {
        this.initiatedOn = value;
    }

    public String getLastUpdatedOn() {
        return lastUpdatedOn;
    }

    public void setLastUpdatedOn(String value) {
        this.lastUpdatedOn = value;
    }

    public String getIsoCurrencyCode() {
        return isoCurrencyCode;
    }

    public void setIsoCurrencyCode(String value) {
        this.isoCurrencyCode = value;
    }
}
