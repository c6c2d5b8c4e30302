/*
 * Wraps Base58 output in a "me" prefix and a "1k3" suffix and lays it out in hyphenated groups for
 * typing by hand; decode drops the layout and the markers again.
 */
package com.privavik.eclipse.core.util;

public class Base58ManualActivationEncoder {
    
    public static String encode(byte[] bytes) {
        String base58Encoding = Base58.encode(bytes);
        String textActivationCode = "me" + base58Encoding + "1k3";
        StringBuffer sb = new StringBuffer();
        int charLineCount = 0;
        int charCount = 0;
        for(char c : textActivationCode.toCharArray()) {
            sb.append(c);
            charCount++;
            charLineCount++;
            // The line check runs first and resets both counters, so each line holds five groups
            // of six separated by '-', and the 30th character gets a newline instead of a hyphen.
            if(charLineCount == 30) {
                charLineCount = 0;
                charCount = 0;
                sb.append('\n');
            }
            else if(charCount == 6) {
                charCount = 0;
                sb.append('-');
            }
        }
        return sb.toString();
    }
    
    public static byte[] decode(String encodedKey) {
        StringBuffer filteredKey = new StringBuffer();
        // Keeps only alphabet characters, which drops the hyphens, newlines and any spaces that
        // were typed.
        for(char c : encodedKey.toCharArray()) {
            if(Base58.ALPHABET.indexOf(c) >= 0)
                filteredKey.append(c);
        }
        String text = filteredKey.toString();
        // Exactly 180 filtered characters means 2 marker + 175 payload + 3 marker; substring(2,
        // 177) takes the payload, so only 175-character encodings decode, and anything else
        // throws.
        if(text.length() == 180 && text.startsWith("me") &&
                text.endsWith("1k3"))
            return Base58.decode(text.substring(2, 177));
        else throw new IllegalArgumentException("Activation code is not in the new manual format.");
    }
    
    /**
     * Checks only the "me" prefix of the raw string without filtering, so leading whitespace gives
     * false; null gives false.
     */
    public static boolean isBase58Code(String encodedKey) {
        if(encodedKey == null || !encodedKey.startsWith("me"))
            return false;
        else return true;
    }

}
