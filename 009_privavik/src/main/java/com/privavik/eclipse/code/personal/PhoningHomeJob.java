/*
 * Runs as a background Eclipse Job that checks and refreshes license access, unless the
 * skip.phoning.home.job system property is set. With a personal license, run always calls
 * doPhoningHome, which validates the stored JWT or falls back to saved credentials and then
 * queries the activation record. Without one, it checks only when a UI callback is waiting or the
 * stored refresh timestamp has passed. A non-error result marks the plugin as licensed, and the
 * result goes to the UI callback on the display thread. setRefreshTime writes the next due time to
 * configuration preferences and reschedules the job, and isPhoningHomeDue reads that same
 * timestamp.
 */
package com.privavik.eclipse.code.personal;

import com.auth0.jwt.JWT;
import com.auth0.jwt.exceptions.JWTDecodeException;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.privavik.eclipse.code.LicenseUtil;
import com.privavik.eclipse.code.ViperCore;
import com.privavik.eclipse.code.common.util.PlatformUtil;
import com.privavik.eclipse.code.common.util.StringEncrypter;
import com.privavik.eclipse.code.common.util.Util;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.widgets.Display;
import org.osgi.service.prefs.BackingStoreException;

public class PhoningHomeJob extends Job {
    private static final String REFRESH_TIMESTAMP_KEY = "refreshTimestamp"; //$NON-NLS-1$

    /**
     * Set by setUICallback and cleared after one delivery in notifyCallback; while it is non-null,
     * isPhoningHomeDue returns true.
     */
    IPhoningUICallback uiCallback;

    /**
     * Tokens issued at or before this instant are refreshed even when they are not close to
     * expiry.
     */
    private Date cutoffDate;

    private PhoningHomeJob() {
        super("Checking CodeMix Access"); //$NON-NLS-1$
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field first, so the cutoff falls at midnight local time instead of
        // carrying the current time of day.
        calendar.clear();
        calendar.set(2019, 4, 30);
        cutoffDate = calendar.getTime();
    }

    private static PhoningHomeJob instance;

    /**
     * Lazily creates the shared instance on the first call.
     */
    public static PhoningHomeJob getDefault() {
        if (instance == null) {
            instance = new PhoningHomeJob();
        }
        return instance;
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
        try {
            // Boolean.getBoolean reads a JVM system property, so passing
            // -Dskip.phoning.home.job=true turns off the whole check.
            if (!Boolean.getBoolean("skip.phoning.home.job")) { //$NON-NLS-1$
                IStatus status = null;
                if (LicenseUtil.hasPersonalLicense()) {
                    status = doPhoningHome();
                    // A null status or code 7 falls back to the status of the locally stored
                    // activation string.
                    if (status == null || status.getCode() == 7) {
                        status = PersonalActivationValidator
                                .getStatusOfActivationString();
                    }
                } else if (isPhoningHomeDue()) {
                    status = doPhoningHome();
                }
                // Any status below ERROR severity, warnings included, counts as licensed.
                if (status != null && status.getSeverity() != IStatus.ERROR) {
                    ViperCore.getDefault().setLicensedByAnyType();
                }
                if (status != null) {
                    notifyCallback(status);
                }
            }
        } catch (Exception e) {
            // Every exception is logged and the job still returns OK, so a failed check is never
            // reported as a job error.
            ViperCore.getDefault().log(e);
        }
        return Status.OK_STATUS;
    }

    /**
     * With no token, the result comes from checkSavedCredentials. With a valid token, the result
     * is OK whether or not the refresh it may trigger succeeds.
     */
    public IStatus validateToken() {

        String token = LicenseUtil.getAuthenticationKey();
        if (PlatformUtil.isNullOrEmpty(token)) {
            // No token, check saved credentials
            return checkSavedCredentials();
        }

        // Validate token
        PersonalAuthenticationValidator validator = PersonalAuthenticationValidator
                .fromAuthenticationKey(token);

        // When a saved username exists, an invalid token is left in place and the saved-credential
        // result is returned. Otherwise the token is removed and ERROR is returned.
        if (!validator.isValid()) {
            // Token is invalid. Check saved credentials. If not available
            // remove invalid token.
            IDialogSettings dialogSettings = ViperCore.getDefault()
                    .getDialogSettings();
            if (dialogSettings != null) {
                if (!PlatformUtil.isNullOrEmpty(
                        dialogSettings.get("username"))) { //$NON-NLS-1$
                    return checkSavedCredentials();
                }
            }
            LicenseUtil.removeAuthenticationKey();
            return new Status(IStatus.ERROR, "com.privavik.eclipse.code", //$NON-NLS-1$
                    "No credentials found and token is invalid"); //$NON-NLS-1$
        }

        // Token is valid. Check its expiry date. If expired or close to expire
        // refresh it
        Calendar calendar = Calendar.getInstance();
        // Ten days in the future
        calendar.add(Calendar.DATE, 10);
        // Out of ten days in, is this now expired or about to?
        Date expiryCutoff = calendar.getTime();
        boolean refresh = false;

        // For example, a token expiring in 5 days falls before the 10-day cutoff and is refreshed,
        // while one expiring in 30 days is not. A null expiry skips this test.
        if (validator.getExpiresAt() != null
                && validator.getExpiresAt().before(expiryCutoff)) {
            refresh = true;
        }

        // Was this token issued before the cutoff date?
        if (!refresh && isIssuedBeforeCutoff(token)) {
            refresh = true;
        }

        if (refresh) {
            refreshFromSavedCredentials();
        }

        return Status.OK_STATUS;
    }

    private boolean isIssuedBeforeCutoff(String token) {
        DecodedJWT jwt;
        try {
            jwt = JWT.decode(token);
            // An issue time equal to the cutoff gives compareTo 0 and so counts as issued before.
            // A token that fails to decode counts as not issued before.
            return jwt.getIssuedAt().compareTo(cutoffDate) > 0 ? false : true;
        } catch (JWTDecodeException e) {
            ViperCore.getDefault().log(
                    "Problem while parsing the JWT code " + e.getMessage()); //$NON-NLS-1$
        }
        return false;
    }

    /**
     * Token validation must pass first; any result that is not ERROR leads on to the activation
     * record status for the stored key.
     */
    public IStatus doPhoningHome() {
        IStatus status = validateToken();
        if (status.getSeverity() == IStatus.ERROR) {
            return status;
        }
        return PersonalActivationRecord.getStatusOfAuthenticationKey();
    }

    private IStatus checkSavedCredentials() {
        IDialogSettings dialogSettings = ViperCore.getDefault()
                .getDialogSettings();
        // The skip.cached.license.credentials system property turns off every use of stored
        // credentials.
        if (dialogSettings != null
                && !Boolean.getBoolean("skip.cached.license.credentials")) { //$NON-NLS-1$
            String username = dialogSettings.get("username"); //$NON-NLS-1$
            if (!PlatformUtil.isNullOrEmpty(username)) {
                String password = dialogSettings.get("password"); //$NON-NLS-1$
                if (!PlatformUtil.isNullOrEmpty(password)) {
                    try {
                        // If decryption fails, the exception is logged and password keeps its
                        // stored value.
                        password = Util.decrypt(password);
                    } catch (StringEncrypter.EncryptionException e) {
                        ViperCore.getDefault()
                                .log("Unable to decrypt saved password " + e); //$NON-NLS-1$
                    }
                    ViperCore.getDefault()
                            .logInfo("Trying to get authentication key from the saved credentials for user '" //$NON-NLS-1$
                                    + username + "'"); //$NON-NLS-1$
                    return PersonalActivationRecord.getStatusOf(username,
                            password);
                }
            }
        }
        return new Status(IStatus.ERROR, "com.privavik.eclipse.code", //$NON-NLS-1$
                "No credentials found, unable to check access"); //$NON-NLS-1$
    }

    /**
     * Follows the same credential lookup as checkSavedCredentials, but requests a new
     * authentication through PersonalAuthentication and discards the result.
     */
    private void refreshFromSavedCredentials() {
        IDialogSettings dialogSettings = ViperCore.getDefault()
                .getDialogSettings();
        if (dialogSettings != null
                && !Boolean.getBoolean("skip.cached.license.credentials")) { //$NON-NLS-1$
            String username = dialogSettings.get("username"); //$NON-NLS-1$
            if (!PlatformUtil.isNullOrEmpty(username)) {
                String password = dialogSettings.get("password"); //$NON-NLS-1$
                if (!PlatformUtil.isNullOrEmpty(password)) {
                    try {
                        password = Util.decrypt(password);
                    } catch (StringEncrypter.EncryptionException e) {
                        ViperCore.getDefault()
                                .log("Unable to decrypt saved password " + e); //$NON-NLS-1$
                    }
                    ViperCore.getDefault()
                            .logInfo("Trying to refresh authentication key from the saved credentials for user '" //$NON-NLS-1$
                                    + username + "'"); //$NON-NLS-1$
                    PersonalAuthentication.from(username, password);
                }
            }
        }
    }

    /**
     * A waiting UI callback forces a check so the user gets an answer. Otherwise the check is due
     * once the current time reaches the stored timestamp. A missing timestamp defaults to 0, so a
     * first run is due.
     */
    private boolean isPhoningHomeDue() {
        if (uiCallback != null) {
            return true;
        }
        IEclipsePreferences node = ConfigurationScope.INSTANCE
                .getNode("com.privavik.eclipse.code"); //$NON-NLS-1$

        if (node != null) {
            long refree = node.getLong(REFRESH_TIMESTAMP_KEY, 0L);

            if (System.currentTimeMillis() >= refree) {
                return true;
            } else {
                return false;
            }
        } else {
            // Without a preferences node, the check is treated as due.
            return true;
        }
    }

	/**
	 * For example, a 4-hour delay at time T stores T plus 14,400,000 ms and schedules the job 4
	 * hours later. cancel() first drops any pending run, so the new delay replaces the old one.
	 */
	public void setRefreshTime(long delay) {
		// Starting at current time, set a delay, before which
		// isPhoningHomeDue
		// will return false
		long next = System.currentTimeMillis() + delay;
		IEclipsePreferences node = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.code"); //$NON-NLS-1$
		node.putLong(REFRESH_TIMESTAMP_KEY, next);
		try {
			// Flushing writes the timestamp to the configuration store so it outlasts the current
			// session.
			node.flush();
		} catch (BackingStoreException e) {
			ViperCore.getDefault().log(e);
		}

		// Do the refresh after the delay
		// If the refresh happens to finish a bit early, isPhoningHomeDue() will
		// return false
		cancel();
		schedule(delay);
    }

	public void refreshAfterSevenDays() {
		setRefreshTime(TimeUnit.DAYS.toMillis(7L));
	}

	public void refreshRandomHours() {
		// randomBetween includes both ends, so the delay is a whole number of hours from 4 to 18.
		setRefreshTime(TimeUnit.HOURS.toMillis(randomBetween(4, 18)));
    }

	private int randomBetween(int low, int high) {
		// The upper bound of ints is exclusive, hence the +1; for 4 and 18 it yields values 4
		// through 18.
		return new Random().ints(low, high + 1).findFirst().getAsInt();
    }

    private void notifyCallback(IStatus status) {
        // The callback runs on the SWT UI thread, while the job runs on a worker thread. It is
        // nulled after use, so each callback receives a single result.
        Display.getDefault().asyncExec(() -> {
            if (uiCallback != null) {
                uiCallback.resultObtained(status);
                uiCallback = null;
            }
        });
    }

    /**
     * Setting a callback makes the next run check regardless of the refresh timestamp.
     */
    public void setUICallback(IPhoningUICallback uiCallback) {
        this.uiCallback = uiCallback;
    }
}
