/*
 * Shows the tutorial's bundled HTML pages in a WebView. Local asset pages open inside the view,
 * and any other link goes to an external viewer. The last page shown is kept in a static field,
 * written in onStop and loaded again in onCreate, so reopening the tutorial in the same process
 * resumes where it left off. A contents button opens a popup built from the Content enum, and each
 * entry's ordinal serves as its menu item id and is mapped back to its page when clicked.
 */
package pl.y0.mandelbrotbrowser;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import pl.y0.mandelbrotbrowser.tools.MenuPopupWindow;

/**
 * Tutorial to be displayed by the {@link Browser} application.
 */
public class TutorialActivity extends BaseActivity {

    /**
     * Static, so it outlives each activity instance within the process. It starts at the overview
     * page and is overwritten in onStop with the page that was showing.
     */
    private static String mCurrentUrl = "file:///android_asset/tutorial/home.html";

    private WebView mWebView = null;

    /**
     * Table of contents: each constant pairs a menu title with a page file relative to the
     * tutorial asset folder. Declaration order sets both the menu order and the ordinal used as
     * item id.
     */
    private enum Content {
        OVERVIEW    ("Overview", "home.html"),
        NAVIGATION  ("Navigation", "navigation.html"),
        CUSTOMIZING ("Customizing the image", "customizing.html"),
        ADVANCED    ("Advanced mode", "advanced.html"),
        SAVING      ("Saving & sharing", "saving.html"),
        CUSTOMS     ("User-defined content", "user_content.html"),
        COMPUTING   ("Computing fractal images", "computing.html"),
        MBLAN       ("MbLan expression language", "mblan.html"),
        SETTINGS    ("Settings", "settings.html"),
        PREMIUM     ("Premium", "premium.html");

        String title;
        String ref;
        Content(String title_, String ref_) {
            title = title_;
            ref = ref_;
        }

        /**
         * Linear scan for the ordinal passed back from the menu. An id outside 0..9, e.g. 10,
         * gives null, which the click handler ignores.
         */
        static Content fromOrdinal(int ordinal) {
            for (Content content : Content.values()) {
                if (content.ordinal() == ordinal)
                    return content;
            }
            return null;
        }
    }

    /* == Android calls == */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the base class has set this flag, stop before any layout or WebView is created.
        if (mAffinityFinishedOnCreate)
            return;

        setContentView(R.layout.tutorial);
        initAds(AdsType.BANNER_AND_INTERSTITIAL);

        mWebView = findViewById(R.id.webView);

        WebViewClient webViewClient;
        // API 24 and later report link taps through the WebResourceRequest overload, and older
        // releases through the string overload, so one of two clients is installed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            webViewClient = new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    Uri url = request.getUrl();
                    // A non-file link such as https is passed to whatever handles ACTION_VIEW, and
                    // true cancels loading it here. File links return false so the WebView loads
                    // them itself.
                    if (url != null && !url.getScheme().equals("file")) {
                        view.getContext().startActivity(
                                new Intent(Intent.ACTION_VIEW, url));
                        return true;
                    }
                    return false;
                }
            };
        } else {
            webViewClient = new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Same rule, tested by prefix on the raw URL string.
                    if (!url.startsWith("file")) {
                        view.getContext().startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    }
                    return false;
                }
            };
        }
        mWebView.setWebViewClient(webViewClient);

        mWebView.loadUrl(mCurrentUrl);

        findViewById(R.id.closeButton).setOnClickListener(v -> finish());

        findViewById(R.id.contentButton).setOnClickListener(v -> onContentButtonClicked());
    }

    @Override
    protected void onStop() {
        // Remembers the current page so the next onCreate reopens it instead of the overview.
        mCurrentUrl = mWebView.getUrl();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back first walks through pages visited inside the WebView, and closes the activity only
        // when there is no history left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /* == Private == */

    private void onContentButtonClicked() {
        MenuPopupWindow popup = new MenuPopupWindow(this, false);
        popup.forceMediumFont();
        for (Content content: Content.values())
            popup.addItem(MenuPopupWindow.ItemType.PLAIN,
                    content.ordinal(), content.title);
        popup.setContentBackgroundColor(getResources().getColor(R.color.ButtonColor));
        popup.setOnItemClickListener(itemId -> {
            Content content = Content.fromOrdinal(itemId);
            if (content != null)
                mWebView.loadUrl("file:///android_asset/tutorial/" + content.ref);
            return true;
        });
        popup.showPopup(mWebView, Gravity.TOP | Gravity.LEFT);
    }
}
