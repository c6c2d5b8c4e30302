/*
 * Message holder backed by NLS. The static initializer fills each public static String field from
 * the messages bundle by matching the field name to a key. A renamed field therefore needs a key
 * of the same name, and each trial message has a matching subscription message.
 */
package com.privavik.eclipse.code;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.privavik.eclipse.code.messages"; //$NON-NLS-1$
	public static String LicenseValidator_key_decode_failed;
	public static String LicenseValidator_trial_period_expired;
	public static String LicenseValidator_trial_period_expireson;
	public static String LicenseValidator_subscription_expiration_title;
	public static String LicenseValidator_trial_expiration_title;
	public static String LicenseValidator_subscription_expiration_msg;
	public static String LicenseValidator_trial_expiration_msg;
	public static String LicenseValidator_subscription_expired_title;
	public static String LicenseValidator_trial_expired_title;
	public static String LicenseValidator_subscription_expired_msg;
	public static String LicenseValidator_trial_expired_msg;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
}
