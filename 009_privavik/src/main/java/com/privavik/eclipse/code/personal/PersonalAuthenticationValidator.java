/*
 * Reads a JWT authentication key, either passed in or fetched from LicenseUtil, and pulls its
 * expiry, username and system UID claims. It turns them into an Eclipse IStatus. The private
 * constructor stores the key and then runs parseKey and validate, so each instance is populated
 * before a caller gets it. The static factories and getStatusOfAuthenticationKey helpers are the
 * only way to build one. internalValidate reports the first failing check as an ERROR status that
 * carries one of the public error codes.
 */
package com.privavik.eclipse.code.personal;

import com.auth0.jwt.JWT;
import com.auth0.jwt.exceptions.JWTDecodeException;
import com.auth0.jwt.interfaces.Claim;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.privavik.eclipse.code.LicenseUtil;
import com.privavik.eclipse.code.ViperCore;
import com.privavik.eclipse.code.common.util.PlatformUtil;
import com.privavik.eclipse.core.util.StatusInfo;

import java.util.Date;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class PersonalAuthenticationValidator extends AbstractPersonalValidator {

    private static final String USERNAME_CLAIM = "username";
    private static final String SYSTEM_UID_CLAIM = "systemUid";

    // Error indexes

    public static final int ACT_VALIDATE_DATA_ERROR = 101;
    public static final int ACT_VALIDATE_LICENSEMATCH_ERROR = 102;
    public static final int ACT_VALIDATE_SYSTEMID_ERROR = 103;
    public static final int ACT_VALIDATE_EXPIRED_ERROR = 104;

    // private members

    private String userName;
    private String systemUId;
    private Date expiresAt;
    private String authenticationKey;
    /**
     * Set when the key is null, empty or fails to parse; once true, the claim fields and
     * validForSystemId are left unset.
     */
    private boolean decodeFailed;
    /**
     * True only when the token's system UID claim equals this machine's UID from LicenseUtil.
     */
    private boolean validForSystemId;

    /**
     * Builds a validator for the key currently stored through LicenseUtil.
     */
    public static PersonalAuthenticationValidator fromAuthenticationKey() {
        return new PersonalAuthenticationValidator(
                LicenseUtil.getAuthenticationKey());
    }

    public static PersonalAuthenticationValidator fromAuthenticationKey(
            String authenticationKey) {
        return new PersonalAuthenticationValidator(authenticationKey);
    }

    /**
     * Builds a validator for the stored key and returns its status in one call.
     */
    public static IStatus getStatusOfAuthenticationKey() {
        return fromAuthenticationKey().getStatus();
    }

    public static IStatus getStatusOfAuthenticationKey(
            String authenticationKey) {
        return fromAuthenticationKey(authenticationKey).getStatus();
    }

    private PersonalAuthenticationValidator(String authenticationKey) {
        this.authenticationKey = authenticationKey;
        parseKey();
        validate();
    }

    protected void parseKey() {
        // A null or empty key is treated as a decode failure, so JWT.decode is never called with
        // it.
        if (PlatformUtil.isNullOrEmpty(authenticationKey)) {
            decodeFailed = true;
        }
        if (!isDecodeFailed()) {
            DecodedJWT jwt = null;
            try {
                jwt = JWT.decode(authenticationKey);
            } catch (JWTDecodeException e) {
                decodeFailed = true;
                ViperCore.getDefault()
                        .log("Problem while parsing the JWT code "
                                + e.getMessage());
            }
            // jwt is non-null here, because decodeFailed stays false only when decode returned
            // normally.
            if (!isDecodeFailed()) {
                expiresAt = jwt.getExpiresAt();
                Claim nameClaim = jwt.getClaim(USERNAME_CLAIM);
                // Falls back to an empty string only when getClaim itself returns null; otherwise
                // whatever asString gives is kept.
                userName = nameClaim != null ? nameClaim.asString() : "";
                Claim uidClam = jwt.getClaim(SYSTEM_UID_CLAIM);
                systemUId = uidClam != null ? uidClam.asString() : "";
                // Putting the local UID on the left means a null claim value simply compares
                // unequal instead of throwing.
                validForSystemId = LicenseUtil.getSystemUID()
                        .equals(systemUId);
            }
        }
        // Validation runs again once the fields are set; the constructor also calls validate right
        // after parseKey.
        validate();
    }

    public Date getExpiresAt() {
        return expiresAt;
    }

    public String getUserName() {
        return userName != null ? userName : "Unknown";
    }

    public String getSystemUId() {
        return systemUId;
    }

    public boolean isExpired() {
        return isExpired(new Date());
    }

    /**
     * Expired only when date is strictly later than the expiry. For example, with an expiry at
     * 1000 ms, a check at 1000 ms returns false and a check at 1001 ms returns true.
     */
    public boolean isExpired(Date date) {
        if (date.getTime() > getExpiresAt().getTime()) {
            return true;
        }
        return false;
    }

    public boolean isDecodeFailed() {
        return decodeFailed;
    }

    public boolean isValidForSystemId() {
        return validForSystemId;
    }

    public String getAuthenticationKey() {
        return authenticationKey;
    }

    /**
     * The checks run in a fixed order: decode failure first, because expiry and UID are
     * meaningless without a decoded token, then expiry, then system match. Only the first failure
     * is reported.
     */
    @Override
    public IStatus internalValidate() {
        if (isDecodeFailed()) {
            return new StatusInfo(
                    IStatus.ERROR, "Invalid authentication key value. "
                            + "Unable to decode it",
                    ACT_VALIDATE_DATA_ERROR);
        }
        if (isExpired()) {
            return new StatusInfo(IStatus.ERROR,
                    "Your authentication key was expired on "
                            + ViperCore.getDefault()
                                    .dateToDisplay(getExpiresAt()),
                    ACT_VALIDATE_EXPIRED_ERROR);
        }
        if (!isValidForSystemId()) {
            return new StatusInfo(
                    IStatus.ERROR, "Your authentication key "
                            + "value is invalid for this system ",
                    ACT_VALIDATE_SYSTEMID_ERROR);
        }
        return Status.OK_STATUS;
    }
}
