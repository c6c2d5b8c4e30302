package com.privavik.eclipse.core;

import java.util.Date;

/**
 * The licence check that the plug-ins call before a licensed job runs. Each check asks the
 * current licence state held by {@link ViperCore}; nothing here grants a licence of its own.
 * A check whose second flag is true throws a PrivavikCoreRTException when the licence does not
 * allow the job, as the licence state does.
 */
public final class vU {

	private vU() {
	}

	/** Any licensed edition; showDialog reports a refusal by throwing. */
	public static boolean A__111164asdfae2342fa(boolean showDialog) {
		return core().isLicenseValid(true, showDialog);
	}

	/** The professional edition's features. */
	public static boolean AP__111164asdfae2342fa(boolean showDialog) {
		return core().isProductAllowed(true, showDialog);
	}

	/** The blue edition's features. */
	public static boolean AB__111164asdfae2342fa(boolean showDialog) {
		return core().isProFeatureAllowed(true, showDialog);
	}

	public static boolean B__111164asdlkfjw2asl_23(boolean requireActivation, boolean showDialog) {
		return core().isProductAllowed(requireActivation, showDialog);
	}

	public static boolean BB__111164asdlkfjw2asl_23(boolean requireActivation, boolean showDialog) {
		return core().isProFeatureAllowed(requireActivation, showDialog);
	}

	/** The web edition's features. */
	public static boolean BPW__111164asdlkfjw2asl_23(boolean requireActivation, boolean showDialog) {
		return core().isWebclipseFeatureAllowed(requireActivation, showDialog);
	}

	/** Whether the stored licence has expired. */
	public static boolean E__11232323lkjasdf(boolean includingGrace) {
		return LicenseUtil.isExpired(LicenseUtil.getCurrentLicensee(), LicenseUtil.getCurrentLicenseCode(), includingGrace);
	}

	/** True while no licence is stored (trial use). */
	public static boolean TT__11232323lkjasdf() {
		return !LicenseUtil.hasLicense();
	}

	/** The licence's expiry date in milliseconds; 0 when there is none. */
	public static long DL__959bf850006411de87af0800200c9a_66() {
		Date date = core().getLicenseExpirationDate();
		return date == null ? 0L : date.getTime();
	}

	/** Records usage points for a job. */
	public static void UP__MjAxNTA4MTc_19(int points) {
		PointsTracker.getInstance().addPoints(points);
	}

	private static ViperCore core() {
		ViperCore core = ViperCore.getDefault();
		if (core == null)
			throw new PrivavikCoreRTException("The core plug-in is not started; no licence can be checked.");
		return core;
	}
}
