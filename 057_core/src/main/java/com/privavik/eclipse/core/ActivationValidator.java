/*
 * Decides whether an activation code can be used, taking either a string to decode or an already
 * decoded ActivationCode. The constructor computes the decode, license and system id flags once.
 * validate() then checks them, plus expiry, in a fixed order and reports only the first failure as
 * an IStatus. isValid() only asks whether that status is OK.
 */
package com.privavik.eclipse.core;

import com.privavik.eclipse.core.activation.ActivationCode;
import com.privavik.eclipse.core.activation.InvalidSystemDataException;
import com.privavik.eclipse.core.activation.SystemIdFactory;
import com.privavik.eclipse.core.gsdc.GSDCController;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.core.util.StatusInfo;

import org.eclipse.core.runtime.IStatus;

/**
 * Encapsulates the criteria for validating whether an activation code is usable
 */
public class ActivationValidator {

	/**
	 * Codes carried by the StatusInfo that validate() returns, one for each failing check.
	 */
	public final static int ACT_VALIDATE_DATA_ERROR = 101;
	public final static int ACT_VALIDATE_LICENSEMATCH_ERROR = 102;
	public final static int ACT_VALIDATE_SYSTEMID_ERROR = 103;
	public final static int ACT_VALIDATE_EXPIRED_ERROR = 104;
	
	private String licenseCode;
	private ActivationCode activationCode;
	/**
	 * When true, activationCode is null, so validate() checks this flag before calling
	 * isExpired(), which dereferences the code.
	 */
	private boolean decodeFailed;
	private boolean validForLicense;
	private boolean validForSystemId;

	public ActivationValidator(String activationCodeStr, String licenseCode) {
		super();
		this.licenseCode = licenseCode;
		// A null or empty string counts as a decode failure without calling fromCode.
		if (!PlatformUtil.isNullOrEmpty(activationCodeStr)) {
			try {
				activationCode = ActivationCode.fromCode(activationCodeStr);
			} catch (InvalidSystemDataException e) {
				decodeFailed = true;
			}
		} else {
			decodeFailed = true;
		}
		// Runs after both fields are set, so the flags reflect the stored code and license.
		evaluate();
	}

	public ActivationValidator(ActivationCode activationCode, String licenseCode) {
		super();
		this.licenseCode = licenseCode;
		this.activationCode = activationCode;
		evaluate();
	}
	
	/**
	 * A null code, including one passed to the second constructor, sets decodeFailed; the license
	 * and system id flags then keep their default false.
	 */
	private void evaluate() {
		if (activationCode == null)
			decodeFailed = true;
		
		if (!isDecodeFailed()) {
			// While the GSDC controller is active, any license code matches; otherwise the match
			// must be exact, so a null licenseCode fails.
			validForLicense = (GSDCController.getInstance().isActive()) ? true : activationCode.getLicenseCode().equals(licenseCode);
			validForSystemId = SystemIdFactory.matches(activationCode.getSystemId());
		}
	}
	public ActivationCode getActivationCode() {
		return activationCode;
	}

	public boolean isDecodeFailed() {
		return decodeFailed;
	}
	
	public boolean isExpired() {
		return activationCode.isExpired();
	}

	public boolean isValidForLicense() {
		return validForLicense;
	}

	public boolean isValidForSystemId() {
		return validForSystemId;
	}
	
	public boolean isValid() {
		IStatus status = validate();
		return status.isOK();
	}

	public IStatus validate() {
		IStatus status = PlatformUtil.getOKStatus();
		// For example, an expired code issued for another machine reports
		// ACT_VALIDATE_EXPIRED_ERROR, because expiry is checked before the system id.
		if (isDecodeFailed())
			status = new StatusInfo(IStatus.ERROR, "Invalid activation code", ACT_VALIDATE_DATA_ERROR);
		else if (isExpired())
			status = new StatusInfo(IStatus.ERROR, "Activation code expired", ACT_VALIDATE_EXPIRED_ERROR);
		else if (!isValidForSystemId())
			status = new StatusInfo(IStatus.ERROR, "Activation code invalid for system", ACT_VALIDATE_SYSTEMID_ERROR);			
		else if (!isValidForLicense())
			status = new StatusInfo(IStatus.ERROR, "Activation code invalid for license key", ACT_VALIDATE_LICENSEMATCH_ERROR);
		return status;
	}
}
