/*
 * Creates and checks team codes laid out as id (7 chars), secret (3), signature (2), a colon, and
 * the name. generate builds such a code and passes it through decode. decode splits the fields,
 * rejects a code whose signature does not match the MD5-based one, and derives a password as the
 * uppercase hex MD5 of the fields plus a fixed salt string.
 */
package com.privavik.eclipse.codetogether.utils;

import com.google.common.io.BaseEncoding;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TeamCodeService {
    public static class TeamCode {
        public String code;
        public String name;
        public String id;
        public String password;
    }

    public static TeamCode generate(String name) {
        try {
            // Signature and password are computed over this encoded name; decode turns '+' back
            // into spaces only at the end.
            name = name.replace(' ', '+'); // encode spaces with +
            String teamID = new RandomString(7).nextString();
            String secret = new RandomString(3).nextString();
            String sig = calculateSignature(name, teamID, secret);
            String code = teamID + secret + sig + ":" + name;
            return decode(code);
        } catch (Exception e) {
            Exceptions.sneakyThrow(e);
        }
        return null;
    }

    public static TeamCode decode(String code) {
        try {
            // Below 14 there is no name character after index 12; any later failure also yields
            // null.
            if (code.length() < 14)
                return null;

            TeamCode team = new TeamCode();
            team.code = code;
            team.id = code.substring(0, 7);
            team.name = code.substring(13);
            String secret = code.substring(7, 10);
            String sig = code.substring(10, 12);
            if (!sig.equals(calculateSignature(team.name, team.id, secret)))
                return null;

            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update((team.id + team.name + sig + secret + "randomOtherSalt").getBytes());
            byte[] digest = md.digest();
            team.password = BaseEncoding.base16().upperCase().encode(digest);

            team.name = team.name.replace('+', ' '); // decode + as spaces
            return team;
        } catch (Exception e) {
            return null;
        }
    }

    protected static String calculateSignature(String name, String teamID, String secret)
            throws NoSuchAlgorithmException {
        String toMD5 = teamID + name + secret;
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(toMD5.getBytes());
        byte[] digest = md.digest();
        char[] alphanum = RandomString.alphanum.toCharArray();
        // 0..255 -> 0..alphanum.length
        char sig1 = alphanum[(int) ((digest[0] & 0xFF) * alphanum.length / 256.)];
        char sig2 = alphanum[(int) ((digest[1] & 0xFF) * alphanum.length / 256.)];
        String sig = new String(new char[] { sig1, sig2 });
        return sig;
    }

}
