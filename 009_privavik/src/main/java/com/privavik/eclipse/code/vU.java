package com.privavik.eclipse.code;

import com.privavik.eclipse.code.dialogs.LicenseExpirationDialog;
import com.privavik.eclipse.code.personal.PhoningHomeJob;

import java.util.Date;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Display;

/**
 * The licence checks that the code tooling's plug-ins make before a licensed job runs. Each one
 * asks the licence state held by {@link ViperCore}; nothing here grants a licence of its own.
 */
public final class vU {

	private vU() {
	}

	/** The current licence status; ERROR when there is no valid licence. */
	public static IStatus AS__111164asdfae2342fa() {
		return LicenseChecker.getLicenseStatus();
	}

	/**
	 * Runs the job when the licence allows it; otherwise opens the licence dialog, which runs the
	 * job only once the licence status is no longer an error.
	 */
	public static void AS__11116alk23n42cana(Runnable job) {
		if (AS__111164asdfae2342fa().getSeverity() != IStatus.ERROR) {
			job.run();
		} else {
			Display.getDefault().asyncExec(() -> LicenseExpirationDialog.openDialog(job));
		}
	}

	/** Whether the licence is valid and, when requireActivation is set, activated. */
	public static boolean B__111164asdlkfjw2asl_23(boolean requireActivation, boolean showDialog) {
		ViperCore core = ViperCore.getDefault();
		return core.isLicenseValid(showDialog, false) && !(requireActivation && core.needsActivationOfKey());
	}

	/** Opens the licence dialog, where the licence can be entered or updated. */
	public static void AC_m2n52kh24hj2414() {
		LicenseChecker.updateLicense();
	}

	/** Whether another product's licence services manage access (coexistence mode). */
	public static boolean MW_646hl89h601892015_456() {
		return LicenseChecker.shouldDelegateExpiration();
	}

	/** The licence's expiration date. */
	public static Date DF__a9c_0020080fa78y16_12800858f959() {
		return ViperCore.getDefault().getExpirationDate();
	}

	/** Whether a trial is running and still valid. */
	public static boolean TV_18e2l9b06aK2105_786() {
		return ViperCore.getDefault().doIsTrialValid();
	}

	/** The signed-in user's authentication token once it validates, else null. */
	public static String rT_tm2n15k3h125251() {
		return PhoningHomeJob.getDefault().validateToken().isOK() ? LicenseUtil.getAuthenticationKey() : null;
	}
}
