/*
 * Shows a web page in a WebView with JavaScript enabled, loading the URL passed to
 * loadWebviewWithUrl. That URL must be set before the view is created, because onViewCreated loads
 * mUrl straight away. The inner client shows the progress bar when the user follows a link and
 * hides it when the page finishes, and onBackPressed lets the host step back through the page
 * history.
 */
package ae.dranetra.dranetra.fragments;

import ae.dranetra.dranetra.R;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class WebviewFragment extends AppFragment {

    WebView webview;
    String mUrl;
    ProgressBar _pbProgress;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webview = rootView.findViewById(R.id.webview);
        _pbProgress = rootView.findViewById(R.id.pbProgress);
        webView();

    }

    private void webView() {
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new MyWebViewClient());
        webview.loadUrl(mUrl);
    }

    /**
     * Returns true when it stepped back in the WebView's history, so the host should not handle
     * the back press; false means the host should handle it.
     */
    public boolean onBackPressed() {
        if (webview.canGoBack()) {
            webview.goBack();
            return true;
        }
        return false;
    }

    /**
     * Only stores the URL; a call after the view is created changes nothing on screen.
     */
    public void loadWebviewWithUrl(String url) {
        this.mUrl = url;
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (_pbProgress.getVisibility() != View.VISIBLE)
                _pbProgress.setVisibility(View.VISIBLE);
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            System.out.println("on finish");
            // Hides the bar once the page has finished loading.
            if (_pbProgress.getVisibility() == View.VISIBLE)
                _pbProgress.setVisibility(View.GONE);
        }
    }
}
