/*
 * Shows the bundled privacy policy page in a WebView, hands links with other schemes to outside
 * apps, and lets Back walk the page history before closing.
 */
package pl.y0.mandelbrotbrowser;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PrivacyPolicyActivity extends BaseActivity
{
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Stops when the inherited mAffinityFinishedOnCreate flag is set, before any view is
        // created.
        if (mAffinityFinishedOnCreate) { return; }
        setContentView(R.layout.privacy_policy);
        mWebView = findViewById(R.id.webView);
        WebViewClient webViewClient = new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
            {
                Uri uri = request.getUrl();
                // Returning true cancels the in-view load; file: URLs return false and load inside
                // the WebView.
                if (uri != null && !uri.getScheme().equals("file"))
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    view.getContext().startActivity(intent);
                    return true;
                }
                return false;
            }
        };
        mWebView.setWebViewClient(webViewClient);
        mWebView.loadUrl("file:///android_asset/privacy_policy.html");

        findViewById(R.id.closeButton).setOnClickListener(v -> finish());
    }

    @Override
    public void onBackPressed()
    {
        // Back steps through in-view history before leaving the activity.
        if (mWebView.canGoBack()) { mWebView.goBack(); }
        else { super.onBackPressed(); }
    }
}
