package android.webkit;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * The app's web view client: web pages load in the view, other links (tel:, mailto:, market:)
 * go to the app that handles them.
 */
public class MFWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            Log.w("MFWebViewClient", "no app for " + url);
        }
        return true;
    }
}
