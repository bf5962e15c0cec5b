/*
 * Builds percent-encoded query strings. Each name and value is form-encoded, then adjusted so that
 * spaces become %20, '*' becomes %2A and '~' stays literal.
 */
package app.dialog;

import android.util.Pair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

public abstract class UrlEncoder {

    /**
     * Pairs are joined with & in list order. A null value gives "name=", and an empty list gives
     * "".
     */
    public static String buildQuery(List<Pair> paramList, String paramCharset) {
        StringBuilder query = new StringBuilder();

        Iterator iterator = paramList.iterator();

        while (iterator.hasNext()) {
            Pair pair = (Pair) iterator.next();
            String name = encodeChecked(pair.first.toString(), paramCharset);
            String value = pair.second != null ? encodeChecked(pair.second.toString(),paramCharset) : "";
            if (query.length() > 0) {
                query.append("&");
            }

            query.append(name).append("=").append(value);
        }

        return query.toString();
    }


    private static String encodeChecked(String value, String charset) {
        try {
            return encode(value, charset != null ? charset : "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Wraps the checked exception in an unchecked one so buildQuery needs no throws
            // clause.
            throw new IllegalArgumentException(e);
        }
    }

    public static String encode(String input, String charset) throws UnsupportedEncodingException {
        input = URLEncoder.encode(input, charset != null ? charset : "UTF-8");
        // "a b*~" form-encodes to "a+b*%7E" and ends as "a%20b%2A~". A literal '+' in the input
        // was already turned into %2B, so the last replace only rewrites spaces.
        input = input.replace("*", "%2A");
        input = input.replace("%7E", "~");
        return input.replace("+", "%20");
    }
}
