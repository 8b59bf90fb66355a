/*
 * Turns an HTML string into styled text, using the Html.fromHtml overload that takes a flag on
 * Android N and later, and the older one-argument form on earlier versions.
 */
package fensavel.com.mobwifi.utils;

import android.text.Html;
import android.text.Spanned;

public class Utils {
    public static Spanned fromHtml(String source) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(source);
        }
    }
}
