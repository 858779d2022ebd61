package dk.oblarel.ntapp.models.restapi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An order created for the phone payment app. The redirect URI is opened with ACTION_VIEW, and
 * orderId is then polled for the payment state.
 */
public class OrderMobilePay {

    @Expose
    @SerializedName("orderId")
    private Integer orderId;
    @Expose
    @SerializedName("mobilePayAppRedirectUri")
    private String mobilePayAppRedirectUri;

    public Integer getOrderId() {
        return orderId;
    }

    public String getMobilePayAppRedirectUri() {
        return mobilePayAppRedirectUri;
    }
}
