package dk.oblarel.ntapp.mvp.views;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import dk.oblarel.ntapp.R;
import dk.oblarel.ntapp.mvp.contracts.WebViewContract;
import dk.oblarel.ntapp.mvp.presenter.WebViewPresenter;
import dk.oblarel.ntapp.mvp.views.base.BaseActivity;

/**
 * The card payment page. It opens QUICKPAY_URL and watches for the page the payment ends on:
 * ".../continue" returns 10001 with RETURN_QUICKPAY_ORDERID, ".../cancel" returns 10002. Whether
 * the order was paid is then asked of the backend (app/IsComplete).
 */
public class WebViewActivity extends BaseActivity implements WebViewContract.View {
    @SuppressWarnings("unused")
    private WebViewContract.Presenter mPresenter;
    private int mOrderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        mPresenter = new WebViewPresenter(this);

        mOrderId = getIntent().getIntExtra("QUICKPAY_ORDER_ID", 0);
        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return finishOnEndOfPayment(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                finishOnEndOfPayment(url);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("QUICKPAY_URL"));
    }

    private boolean finishOnEndOfPayment(String url) {
        if (url == null || isFinishing()) {
            return false;
        }
        if (url.contains("/continue")) {
            Intent result = new Intent();
            result.putExtra("RETURN_QUICKPAY_ORDERID", mOrderId);
            setResult(10001, result);
        } else if (url.contains("/cancel")) {
            setResult(10002);
        } else {
            return false;
        }
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        setResult(10002);
        super.onBackPressed();
    }
}
