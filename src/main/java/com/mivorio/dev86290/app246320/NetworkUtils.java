/*
 * Static network helpers: one probes a URL with an HTTP HEAD request, one turns a possibly
 * relative address into an absolute one, and one checks the active connection through
 * ConnectivityManager. Errors are printed and become false or an empty string instead of being
 * thrown.
 */
package com.mivorio.dev86290.app246320;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.URLUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

public final class NetworkUtils {

    public static boolean isUrlReachable(String url) {
        // A null or empty URL returns false without opening a connection.
        if (url == null || url.length() <= 0) {
            return false;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URI(url).toURL().openConnection();
            try {
                connection.setRequestMethod("HEAD");
                // Only status 200 counts; a redirect, 204 or any error status returns false even
                // though the server answered.
                return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
            } finally {
                // Runs once the status is read or the read fails.
                connection.disconnect();
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return false;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalArgumentException e) {
            // toURL refuses an address that is not absolute.
            e.printStackTrace();
            return false;
        }
    }

    public static String resolveUrl(String relativeUrl, String baseUrl) {
        if (relativeUrl != null) {
            // Absolute http, https and rtsp addresses come back unchanged; the length tests guard
            // each substring, so a 4-character "http" is not treated as absolute and goes on to
            // resolution.
            if ((relativeUrl.length() > 4 && "http:".equalsIgnoreCase(relativeUrl.substring(0, 5))) || ((relativeUrl.length() > 5 && "https:".equalsIgnoreCase(relativeUrl.substring(0, 6))) || (relativeUrl.length() > 4 && "rtsp:".equalsIgnoreCase(relativeUrl.substring(0, 5))))) {
                relativeUrl = relativeUrl;
            } else {
                try {
                    // Resolution follows URI rules: a bare name replaces the last path segment of
                    // the base, and a leading slash replaces the whole base path.
                    URI resolvedUri = new URI(baseUrl).resolve(new URI(relativeUrl));
                    if (resolvedUri != null) {
                        String resolved = resolvedUri.toString();
                        // A result URLUtil rejects, for example one built from a base with no
                        // scheme, becomes an empty string.
                        if (URLUtil.isValidUrl(resolved)) {
                            relativeUrl = resolved;
                        } else {
                            relativeUrl = "";
                        }
                    } else {
                        relativeUrl = "";
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    relativeUrl = "";
                }
            }
        } else {
            // Null input also gives an empty string, so this method never returns null.
            relativeUrl = "";
        }
        return relativeUrl;
    }

    // True when connected, but not over a non-roaming Wi-Fi or Ethernet network.
    public static boolean isNetworkUsable(Context context) {
        NetworkInfo active = getActiveNetworkInfo(context);
        // Ethernet or Wi-Fi that is not roaming sets networkOK, and the method then returns false.
        boolean networkOK = active != null && !active.isRoaming() && (active.getType() == ConnectivityManager.TYPE_ETHERNET || active.getType() == ConnectivityManager.TYPE_WIFI);
        if (!networkOK) {
            // Otherwise the active network is looked up again and its connected flag decides, so
            // connected mobile data or roaming Wi-Fi returns true.
            NetworkInfo networkInfo = getActiveNetworkInfo(context);
            boolean connected = networkInfo != null && networkInfo.isConnected();
            if (connected) {
                return true;
            }
        }
        return false;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        // The result is null when there is no active network.
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }
}
