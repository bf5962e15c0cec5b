/*
 * Turns text into hex-encoded ciphertext and back with javax.crypto. encrypt UTF-8-encodes the
 * text, runs encryptBytes and hex-encodes the output; decrypt reverses that with fromHexString,
 * decryptBytes and UTF-8 decoding. Each byte method rebuilds the key and the Cipher on every call
 * from values derived from the appkey string resource, so calls share no state. When a byte method
 * fails it returns null, and the string method then uses the unprocessed bytes instead.
 */
package app.dialog;

import android.content.Context;

import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.config.AppConfig;
import com.zallalio.servicejdc.app.utilities.TraceUtility;
import com.zallalio.servicejdc.ndk.NdkUtility;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public abstract class CipherUtility {
    private final static String TAG = "CipherUtility";

    /**
     * 바이트 배열을 대문자 16진수 문자열로 변환한다.
     *
     * @param bytes
     * @return
     */
    public static String toHexString(byte[] bytes) {
        StringBuffer stringBuffer = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF stops negative bytes from sign-extending, so -1 becomes ff rather
            // than ffffffff.
            String str = Integer.toHexString(bytes[i] & 0xFF);
            // Single digits are zero-padded so every byte yields exactly two characters; for
            // example 5 becomes 05, and the whole result is upper-cased at the end.
            if (str.length() == 1)
                stringBuffer.append("0");
            stringBuffer.append(str);
        }
        return stringBuffer.toString().toUpperCase();
    }

    /**
     * 16진수 문자열을 바이트 배열로 변환한다.
     *
     * @param hex
     * @return
     */
    public static byte[] fromHexString(String hex) {
        // Null or one-character input yields an empty array, not null, so decrypt goes on to
        // decryption instead of returning null.
        if (hex == null || hex.length() < 2)
            return new byte[0];
        String lower = hex.toLowerCase();
        // An odd trailing character is ignored: 0A1 gives the single byte 0x0A.
        int length = lower.length() / 2;
        byte[] bytes = new byte[length];
        // A non-hex pair throws NumberFormatException, which decrypt catches.
        for (int i = 0; i < length; i++)
            bytes[i] = (byte) (Integer.parseInt(lower.substring(i * 2, i * 2 + 2), 16) & 0xFF);
        return bytes;
    }


    /**
     * AES256 시크릿 키 생성
     *
     * @param context
     * @return
     */
    private static SecretKeySpec createSecretKey(Context context) {
        // Key text and algorithm name are both derived from the appkey string resource, so
        // encryption and decryption agree only while that resource is unchanged.
        String key = AppConfig.getAES256Key(context.getResources().getString(R.string.appkey));
        String algorithm = NdkUtility.getAlgorithm(context.getResources().getString(R.string.appkey));

        // The 32 is only a buffer capacity: the key bytes are the UTF-8 encoding of the key
        // string, neither padded nor cut to 32.
        StringBuffer keyBytes = new StringBuffer(32).append(key);
        byte[] keyBuffer = null;
        try {
            keyBuffer = keyBytes.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {}

        return new SecretKeySpec(keyBuffer, algorithm);
    }

    /**
     * @method AES256 으로 암호화 된 문자열을 복호화한다.
     * @param context
     * @param content
     * @return
     */
    public static String decrypt(Context context, String content) {
        String result = null;

try {
            byte[] data = null;
            try {
                // Malformed hex leaves data null, so decrypt returns null.
                data = fromHexString(content);
            } catch (Exception e) {
            }
            if (data == null)
                return null;
            byte[] data2 = decryptBytes(context, data);
            // If decryption fails, the hex-decoded bytes themselves are read as UTF-8 text.
            if (data2 == null)
                data2 = data;
            try {
                result = new String(data2, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
            return result;
        } finally {
            result = null;
        }
    }

    /**
     * @method AES256 으로 암호화 된 바이트를 복호화한다.
     * @param context
     * @param encrypted
     * @return
     */
    public static byte[] decryptBytes(Context context, byte[] encrypted) {
        try {
            SecretKeySpec key = createSecretKey(context);
            // The transformation given to Cipher.getInstance also comes from NdkUtility,
            // separately from the key's algorithm name.
            String algorithm = NdkUtility.getMode(context.getResources().getString(R.string.appkey));
            Cipher cipher = Cipher.getInstance(algorithm);
            // 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, key);
            byte[] decrypted = cipher.doFinal(encrypted);
            return decrypted;
        } catch (Exception e) {
            // Any failure, such as a wrong key or bad padding, yields null instead of an
            // exception.
            return null;
        } finally {
        }
    }

    /**
     * @method 문자열을 AES256 으로 암호화한다.
     * @param context
     * @param content
     * @return
     */
    public static String encrypt(Context context, String content) {
        String result = null;
        // Null and empty input both return an empty string without touching the cipher.
        if (content == null)
            return "";
        if (content.equalsIgnoreCase(""))
            return "";
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, new String[]{"encrypt.content.length=" + content.length()});
        try {
            byte[] data = null;
            try {
                data = content.getBytes("UTF-8");
            } catch (Exception e) {
            }
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, new String[]{"encrypt.data1=" + data});
            byte[] data2 = encryptBytes(context, data);
            // If encryption fails, the plaintext UTF-8 bytes are hex-encoded instead.
            if (data2 != null)
                data = data2;
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, new String[]{"encrypt.data2=" + data});
            result = toHexString(data);
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, new String[]{"encrypt.result=" + result});
            return result;
        } finally {
            result = null;
        }
    }

    /**
     * @method 바이트를 AES256 으로 암호화한다.
     * @param context
     * @param bytes
     * @return
     */
    public static byte[] encryptBytes(Context context, byte[] bytes) {
        try {
            SecretKeySpec key = createSecretKey(context);
            String algorithm = NdkUtility.getMode(context.getResources().getString(R.string.appkey));
            Cipher cipher = Cipher.getInstance(algorithm);
            // 1 is Cipher.ENCRYPT_MODE.
            cipher.init(1, key);
            byte[] encrypted = cipher.doFinal(bytes);
            return encrypted;
        } catch (Exception e) {
            return null;
        } finally {
        }
    }
}
