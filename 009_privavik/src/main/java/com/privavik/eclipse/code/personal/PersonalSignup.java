/*
 * Registers a new user with a remote service by POSTing a URL-encoded form and saves the returned
 * token through LicenseUtil. The private constructor stores the username, password, email and
 * system UID and then calls the inherited load(). fetchNode builds and sends the request and
 * returns the parsed JSON tree. handleNode copies the echoed username, email and token out of a
 * reply whose code is 0, and store writes the token.
 */
package com.privavik.eclipse.code.personal;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.privavik.eclipse.code.LicenseUtil;
import com.privavik.eclipse.code.ViperCore;
import com.privavik.eclipse.code.common.util.PlatformUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.runtime.CoreException;

public class PersonalSignup extends AbstractResponse {
    private static final String REGISTER_URL = "https://www.vendor.example" //$NON-NLS-1$
            + "/wp-json/codemix/register-user"; //$NON-NLS-1$

    /**
     * Form field names sent to the server; the username and email keys are also read back from the
     * reply in handleNode.
     */
    private static final String SIGNUP_USERNAME_KEY = "signup_username"; //$NON-NLS-1$
    private static final String SIGNUP_EMAIL_KEY = "signup_email"; //$NON-NLS-1$
    private static final String SIGNUP_PASSWORD_KEY = "signup_password"; //$NON-NLS-1$
    private static final String SYSTEM_UID_KEY = "systemUid"; //$NON-NLS-1$
    private static final String TRIAL_START_DATE_KEY = "trialStartDate"; //$NON-NLS-1$

    public static final int INVALID_USER = 1;
    public static final int INVALID_EMAIL = 2;
    public static final int INVALID_PASSWORD = 3;
    public static final int INVALID_SYS_ID = 4;
    private static final String TOKEN_KEY = "token"; //$NON-NLS-1$

    private String username;
    private String email;
    private String token;
    private String password;
    private String systemUid;

    /**
     * Uses this machine's system UID from LicenseUtil; the four-argument overload lets the caller
     * supply one.
     */
    public static PersonalSignup from(String username, String password,
            String email) {
        return new PersonalSignup(username, password, email,
                LicenseUtil.getSystemUID());
    }

    public static PersonalSignup from(String username, String password,
            String email, String uid) {
        return new PersonalSignup(username, password, email, uid);
    }

    private PersonalSignup(String username, String password, String email,
            String systemUid) {
        this.username = username;
        this.password = password;
        this.email = email;
        this.systemUid = systemUid;
        // The fields must be assigned before load(), because the request parameters are built from
        // them.
        load();
    }

    @Override
    protected JsonNode fetchNode() throws CoreException {
        Map<String, String> params = new HashMap<>();
        params.put(SIGNUP_USERNAME_KEY, username);
        params.put(SIGNUP_PASSWORD_KEY, password);
        params.put(SIGNUP_EMAIL_KEY, email);
        params.put(SYSTEM_UID_KEY, systemUid);
        // The trial start date is sent only when a first-usage date is recorded and it formats to
        // a non-empty string; otherwise that key is left out of the form.
        Date firstUsage = ViperCore.getDefault().getFirstUsage();
        String trialStartDate = firstUsage != null
                ? LicenseUtil.DATE_FORMAT.format(firstUsage)
                : null;
        if (!PlatformUtil.isNullOrEmpty(trialStartDate)) {
            params.put(TRIAL_START_DATE_KEY, trialStartDate);
        }

        HttpURLConnection con = null;
        JsonNode root;
        try {
            try {
                byte[] postDataBytes = encodeForm(params);

                URL anUrl = new URL(REGISTER_URL);
                IProxyData proxyData = ViperCore.getDefault().getProxyData();
                // The connection is created by the plugin with the current proxy data, so requests
                // go through any configured proxy.
                con = ViperCore.getDefault().createURLConnection(anUrl, proxyData);
                // Thirty-second connect and read timeouts bound the wait. Redirects are not
                // followed, so a 3xx reply lands in the non-200 error below.
                con.setConnectTimeout(30000);
                con.setReadTimeout(30000);
                con.setDoOutput(true);
                con.setInstanceFollowRedirects(false);
                con.setRequestMethod("POST"); //$NON-NLS-1$

                con.setRequestProperty("Content-Type", //$NON-NLS-1$
                        "application/x-www-form-urlencoded"); //$NON-NLS-1$
                con.setRequestProperty("charset", "utf-8"); //$NON-NLS-1$ //$NON-NLS-2$
                // Content-Length must equal the number of encoded bytes written to the stream
                // below.
                con.setRequestProperty("Content-Length", //$NON-NLS-1$
                        String.valueOf(postDataBytes.length));
                con.setUseCaches(false);
                OutputStream os = con.getOutputStream();
                os.write(postDataBytes);
                os.flush();

                con.connect();

                // Any status other than 200, including other 2xx codes, is turned into a
                // CoreException.
                if (con.getResponseCode() != 200) {
                    throw toCoreException(null,
                            "Server responded with error " + con //$NON-NLS-1$
                                    .getResponseCode());
                }
            } catch (IOException e) {
                // Network failures are logged and then rethrown as a CoreException with a short
                // message.
                ViperCore.getDefault().log(e);
                throw toCoreException(e, "Network error detected"); //$NON-NLS-1$
            }

            try {
                // The body is decoded as UTF-8 JSON; any read or parse failure is logged and
                // reported as an unexpected server response.
                root = new ObjectMapper().readTree(
                        new InputStreamReader(con.getInputStream(), "UTF-8")); //$NON-NLS-1$
            } catch (Exception e) {
                ViperCore.getDefault().log(e);
                throw toCoreException(e, "Unexpected server response"); //$NON-NLS-1$
            }
        } finally {
            // The disconnect runs on every path, including after a thrown error.
            if (con != null) {
                con.disconnect();
            }
        }
        return root;
    }

    @Override
    protected void handleNode(JsonNode root) {
        // A null root is ignored, and the fields keep the values the caller gave.
        if (root != null) {
            parseNode(root);
            // A code of 0 after parseNode marks success, and only then are the echoed fields read.
            // A missing username or email becomes "Unknown".
            if (getCode() == 0) {
                JsonNode usernameNode = getProperty(SIGNUP_USERNAME_KEY);
                JsonNode emailNode = getProperty(SIGNUP_EMAIL_KEY);
                JsonNode tokenNode = getProperty(TOKEN_KEY);

                username = usernameNode != null ? usernameNode.asText()
                        : "Unknown"; //$NON-NLS-1$
                email = emailNode != null ? emailNode.asText()
                        : "Unknown"; //$NON-NLS-1$
                // The token is stored only when the reply contains one.
                if (tokenNode != null) {
                    token = tokenNode.asText();
                    store();
                }
            }
        }
    }

    /**
     * Saves only when isSuccess holds and the token is non-empty, so a failed or tokenless reply
     * does not overwrite a saved token.
     */
    public void store() {
        if (isSuccess()) {
            if (!PlatformUtil.isNullOrEmpty(token)) {
                LicenseUtil.saveToken(token);
            }
        }
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

}
