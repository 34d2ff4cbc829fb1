package com.lorririx.common.util;

import android.content.Context;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Network state and the signature that the account server checks on its requests.
 */
public final class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return ConnectionUtils.isConnected(context);
    }

    /**
     * The request signature: the lowercase hex MD5 of the parameters other than "sign", sorted
     * by name and joined as k1=v1&amp;k2=v2 (a null value counts as empty).
     */
    public static String sign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap sorts by name; a null key throws NullPointerException. For example, {b=2,
        // a=1, sign=x} hashes "a=1&b=2".
        for (Map.Entry<String, String> param : new TreeMap<String, String>(params).entrySet()) {
            if (!"sign".equals(param.getKey())) {
                sb.append(sb.length() == 0 ? "" : "&").append(param.getKey()).append("=")
                        .append(param.getValue() == null ? "" : param.getValue());
            }
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(Charset.forName("UTF-8")));
            // BigInteger drops leading zero bytes, so %032x pads with zeros to keep a digest that
            // starts with 00 at 32 digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
