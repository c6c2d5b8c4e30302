package com.privavik.eclipse.core.util;

import java.math.BigInteger;

public class Base58 {
    
    public static final String ALPHABET =
        "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";
    
    private static final BigInteger RADIX = BigInteger.valueOf(58);
    
    public static String encode(byte[] bytes) {
        // Signum 1 reads the bytes as unsigned, so a high first byte cannot make the value
        // negative; the loop then takes digits from least significant up, inserting each at the
        // front.
        BigInteger dividend = new BigInteger(1, bytes);
        StringBuffer sb = new StringBuffer();
        while(dividend.compareTo(RADIX) >= 0) {
            BigInteger mod = dividend.mod(RADIX);
            sb.insert(0, ALPHABET.charAt(mod.intValue()));
            dividend = (dividend.subtract(mod)).divide(RADIX);
        }
        sb.insert(0, ALPHABET.charAt(dividend.intValue()));
        // Example: {0x00, 0x01} has value 1, so the loop is skipped and '2' is written; the one
        // leading zero byte then prepends '1', giving "12".
        for(byte b : bytes) {
            if(b == 0)
                sb.insert(0, ALPHABET.charAt(0));
            else break;
        }
        return sb.toString();
    }
    
    public static byte[] decode(String key) {
        // Empty input, or any character outside ALPHABET (reported by parseBigInteger), gives null
        // rather than an exception.
        if(key.length() == 0) return null;
        BigInteger val = parseBigInteger(key);
        if(val == null) return null;
        byte[] b = val.toByteArray();
        // toByteArray adds a 0 sign byte when the top magnitude byte has its high bit set, e.g.
        // 200 gives {0x00, (byte)0xC8}; that extra byte is dropped.
        boolean leadingZeroByte = b.length > 1 && b[0] == 0 && b[1] < 0;
        int leadingZeroKey = 0;
        for(int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            if(c == ALPHABET.charAt(0))
                leadingZeroKey++;
            else break;
        }
        // Tracing "12": value 1, b = {1}, one leading '1', so bytes has length 2 and b is copied
        // to index 1, giving {0x00, 0x01}.
        byte[] bytes = new byte[b.length - (leadingZeroByte ? 1 : 0) + leadingZeroKey];
        System.arraycopy(b, (leadingZeroByte ? 1 : 0), bytes, leadingZeroKey,
                bytes.length - leadingZeroKey);
        return bytes;
    }
    
    private static BigInteger parseBigInteger(String key) {
        BigInteger i = BigInteger.valueOf(0);
        for(int pos = key.length() - 1; pos >= 0; pos--) {
            char c = key.charAt(pos);
            int digit = ALPHABET.indexOf(c);
            if(digit == -1) return null;
            BigInteger digitBI = BigInteger.valueOf(digit);
            // Each character is weighted by its distance from the right end, so the last character
            // is the ones digit; its value is its index in ALPHABET.
            BigInteger multiplyBI = digitBI.multiply(RADIX.pow(key.length() - 1 - pos));
            i = i.add(multiplyBI);
        }
        return i;
    }

}
