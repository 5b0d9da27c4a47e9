/*
 * Static helpers that recognise links of the app's own scheme or host, format a price in a
 * currency, check connectivity through a given Context, and read a stream into a UTF-8 string.
 */
package com.albelix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.albelix.contrast.R;
import com.albelix.myfitapplib.App;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.Currency;

public class Utils {

    /** A link of the app's own scheme (the string resource deep_link_scheme). */
    public static boolean isADeepLink(String url) {
        // The prefix is the scheme resource followed by "://"; a null url never matches.
        return url != null && url.startsWith(App.instance().getString(R.string.deep_link_scheme) + "://");
    }

    /** An https link to the app's own host (the string resource universal_link_host). */
    public static boolean isAUniversalLink(String url) {
        // The trailing "/" stops a longer host name that only begins with the app's host from
        // matching.
        return url != null && url.startsWith("https://" + App.instance().getString(R.string.universal_link_host) + "/");
    }

    /** The price in the currency (an ISO 4217 code), in the device's language. */
    public static String formatPrice(String currency, Double price) {
        NumberFormat format = NumberFormat.getCurrencyInstance();
        // An unknown currency code makes Currency.getInstance throw, and this method does not
        // catch it. Digits and symbol placement follow the default locale.
        format.setCurrency(Currency.getInstance(currency));
        return format.format(price);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager also counts as offline.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static String convertStreamToString(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Copies the stream in 8 KB chunks until read returns no more bytes.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Closes the stream once it has been read; an IOException gives an empty string.
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
}
