/*
 * Loads a payment page in a WebView and closes itself when a finished page's URL shows the
 * outcome. The caller gets a result code and, on success, the order id it passed in. JavaScript is
 * enabled for the payment page.
 */
package dk.oblarel.ntapp.mvp.views;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.general.Constants;
import dk.oblarel.ntapp.mvp.contracts.WebViewContract;
import dk.oblarel.ntapp.mvp.presenter.WebViewPresenter;
import dk.oblarel.ntapp.mvp.views.base.BaseActivity;

/**
 * The card payment page. It opens QUICKPAY_URL and watches for the page the payment ends on:
 * ".../continue" returns 10001 with RETURN_QUICKPAY_ORDERID, ".../cancel" and the back button
 * return 10002. Whether the order was paid is then asked of the backend (app/IsComplete).
 */
public class WebViewActivity extends BaseActivity implements WebViewContract.View {
    private WebViewContract.Presenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        mPresenter = new WebViewPresenter(this);

        // Defaults to 0 when the extra is missing, and is returned unchanged on success.
        final int orderId = getIntent().getIntExtra("QUICKPAY_ORDER_ID", 0);
        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The isFinishing check stops a second setResult and finish when another page
                // finishes after the outcome was already handled.
                if (isFinishing() || url == null) {
                    return;
                }
                // Matched anywhere in the URL, so a later path segment or a query also counts.
                // continue is tested before cancel, so a URL holding both counts as continue.
                if (url.contains("/continue")) {
                    Intent result = new Intent();
                    result.putExtra("RETURN_QUICKPAY_ORDERID", orderId);
                    setResult(Constants.RequestCodes.RESULT_QUICKPAY, result);
                    finish();
                } else if (url.contains("/cancel")) {
                    setResult(Constants.RequestCodes.RESULT_QUICKPAY_CANCEL);
                    finish();
                }
            }
        });
        // Each page that finishes loading is checked against the two endpoints in onPageFinished
        // above.
        webView.loadUrl(getIntent().getStringExtra("QUICKPAY_URL"));
    }

    @Override
    public void onBackPressed() {
        // Back counts as cancel. setResult runs before super, so the code is set before the
        // activity finishes.
        setResult(Constants.RequestCodes.RESULT_QUICKPAY_CANCEL);
        super.onBackPressed();
    }
}
