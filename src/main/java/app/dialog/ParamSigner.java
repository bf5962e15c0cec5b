/*
 * Collects request parameters and signs them. Keys sort as strings, the pairs are joined into a
 * UTF-8 URL-encoded query, and the signature is the lower-case hex SHA-256 of the secret followed
 * by that query. Parameters are added through addParams or its aliases before signRequest or one
 * of its aliases is called.
 */
package app.dialog;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public class ParamSigner {
    /**
     * The TreeMap keeps keys sorted, so the order in which parameters are added does not change
     * the query. A repeated key keeps its last value.
     */
    private SortedMap params = new TreeMap();

    public static String signRequest(ParamSigner signer, String appSecret) {

        String paramStr = signer.buildQuery();

        // The secret is prepended with no separator. For example, params b=2 and a=1 hash secret +
        // "a=1&b=2", giving 64 hex characters.
        byte[] request = DigestUtils.sha256(appSecret+paramStr);
        return new String(Hex.encodeHex(request));
    }

    // Callers name the signature under these names too; each is signRequest.
    public static String sign(ParamSigner signer, String appSecret) throws java.security.NoSuchAlgorithmException { return signRequest(signer, appSecret); }
    public static String computeSignature(ParamSigner signer, String appSecret) throws java.security.NoSuchAlgorithmException { return signRequest(signer, appSecret); }
    public static String getSignature(ParamSigner signer, String appSecret) { return signRequest(signer, appSecret); }
    public static String buildSignature(ParamSigner signer, String appSecret) throws java.security.NoSuchAlgorithmException { return signRequest(signer, appSecret); }
    public static String createSignature(ParamSigner signer, String appSecret) throws java.security.NoSuchAlgorithmException { return signRequest(signer, appSecret); }

    /**
     * Same hashing as signRequest, applied to a string that is already built.
     */
    public static String signString(String str, String appSecret) {

        byte[] signStr = DigestUtils.sha256(appSecret+str);
        return new String(Hex.encodeHex(signStr));
    }

    protected List toPairs() {
        List pairs = new ArrayList();

        for (Object o : params.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            pairs.add(new Pair(entry.getKey(), entry.getValue()));
        }
        return pairs;
    }

    /**
     * A null or empty value is stored as "", so its key still appears in the query as "key=". A
     * null list adds nothing. Returns this for chaining.
     */
    public ParamSigner addParams(List<? extends Pair> itemList) {
        if(itemList != null) {
            for(int i = 0; i < itemList.size(); i++) {
                if(itemList.get(i).second != null && !"".equals(itemList.get(i).second))
                    params.put(itemList.get(i).first.toString(), itemList.get(i).second.toString());
                else
                    params.put(itemList.get(i).first.toString(), "");
            }
        }
        return this;
    }

    // Callers name adding the parameters under these names too; each is addParams.
    public ParamSigner putParams(List<? extends Pair> itemList) { return addParams(itemList); }
    public ParamSigner setParams(List<? extends Pair> itemList) { return addParams(itemList); }
    public ParamSigner addCommonParams(List<? extends Pair> itemList) { return addParams(itemList); }
    public ParamSigner prepare(List<? extends Pair> itemList) { return addParams(itemList); }
    public ParamSigner addRandomParams(List<? extends Pair> itemList) { return addParams(itemList); }

    public String buildQuery() {
        return UrlEncoder.buildQuery(toPairs(), "UTF-8");
    }
}
