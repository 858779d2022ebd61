package dk.oblarel.ntapp.models.restapi;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A created card order. The payment page at paymentUrl is opened in WebViewActivity, and orderId
 * is then polled for completion.
 */
public class Order {

    @Expose
    @SerializedName("orderId")
    private Integer orderId;
    @Expose
    @SerializedName("paymentUrl")
    private String paymentUrl;

    public Integer getOrderId() {
        return orderId;
    }

    public String getPaymentUrl() {
        return paymentUrl;
    }
}
