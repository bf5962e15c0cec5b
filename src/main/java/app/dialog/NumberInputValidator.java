/*
 * Checks whether a string is a plain signed decimal number.
 */
package app.dialog;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class NumberInputValidator {
    private static final String TAG = "NumberInputValidator";

    public static boolean isNumber(String str) {
        // Accepts "-12" and "+3.50". Rejects "12.", ".5", "1e3" and the empty string.
        Pattern pattern = Pattern.compile("^[-+]?\\d+(\\.\\d+)?$");
        Matcher isNumber = pattern.matcher(str);
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "isInputNumber(" + str + "): " + isNumber.matches());
        return isNumber.matches();
    }
}
