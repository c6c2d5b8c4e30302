package com.privavik.eclipse.code;

import com.privavik.eclipse.code.activation.ActivationCode;
import com.privavik.eclipse.code.activation.InvalidSystemDataException;
import com.privavik.eclipse.code.activation.SystemIdFactory;
import com.privavik.eclipse.code.common.util.PlatformUtil;
import com.privavik.eclipse.core.util.StatusInfo;
import com.privavik.eclipse.code.gsdc.GSDCController;

import org.eclipse.core.runtime.IStatus;

/**
 * Utility to aggregate what requirements are met and not met by an activation
 * code. Use this as the starting point for any validity inquiries.
 */
public class ActivationValidator {

	/**
	 * Status code for when an activation code cannot be decoded.
	 */
	public static final int ACT_VALIDATE_DATA_ERROR = 101;

	/**
	 * Status code for when an activation code's license code does not match the
	 * installation's license code.
	 */
	public static final int ACT_VALIDATE_LICENSEMATCH_ERROR = 102;

	/**
	 * Status code for when an activation code's SystemId does not match that of
	 * the Activator's system id.
	 */
	public static final int ACT_VALIDATE_SYSTEMID_ERROR = 103;

	/**
	 * Status code for when an activation code's expiration date has passed.
	 */
	public static final int ACT_VALIDATE_EXPIRED_ERROR = 104;

	private String licenseKey;
	private ActivationCode activationCode;
	private boolean decodeFailed;
	private boolean validForLicense;
	private boolean validForSystemId;

	/**
	 * Construct and evaluate an activation code against an installation's license
	 * key.
	 * 
	 * @param activationCodeString
	 *            the encoded activation data
	 * @param licenseKey
	 *            the installation's local license key
	 */
	public ActivationValidator(String activationCodeString, String licenseKey) {
		this.licenseKey = licenseKey;
		// A null or empty string counts as a decode failure without calling fromCode.
		if (!PlatformUtil.isNullOrEmpty(activationCodeString)) {
			try {
				// Only InvalidSystemDataException is caught; any other exception leaves the
				// constructor.
				activationCode = ActivationCode.fromCode(activationCodeString);
			} catch (InvalidSystemDataException e) {
				// code can't be decrypted, data must be invalid
				decodeFailed = true;
			}
		} else {
			decodeFailed = true;
		}
		evaluate();
	}

	/**
	 * Construct and evaluate an activation code against an installation's license
	 * key.
	 * 
	 * @param activationCode
	 *            the activation data
	 * @param licenseKey
	 *            the installation's local license key
	 */
	public ActivationValidator(ActivationCode activationCode, String licenseKey) {
		this.licenseKey = licenseKey;
		this.activationCode = activationCode;
		evaluate();
	}

	private void evaluate() {
		// A null code from either constructor marks a decode failure; the license and system flags
		// then stay false.
		if (activationCode == null)
			decodeFailed = true;
		if (!isDecodeFailed()) {
			// While GSDC is active, the license key match is skipped.
			this.validForLicense = GSDCController.getInstance().isActive() || //
					activationCode.getLicenseCode().equals(licenseKey);
			this.validForSystemId = SystemIdFactory.matches(activationCode.getSystemId());
		}
	}

	/**
	 * Returns the decoded ActivationCode object that was used for validation.
	 * 
	 * @return the activation data object
	 */
	public ActivationCode getActivationCode() {
		return activationCode;
	}

	/**
	 * Returns true if the activation code was unable to be decoded.
	 * 
	 * @return true if the activation code was unable to be decoded
	 */
	public boolean isDecodeFailed() {
		return decodeFailed;
	}

	/**
	 * Returns true if the license code has expired.
	 * 
	 * @return true if the license code has expired
	 */
	public boolean isExpired() {
		// Needs a decoded code and throws NullPointerException when decoding failed; validate
		// checks isDecodeFailed first.
		return activationCode.isExpired();
	}

	/**
	 * Returns true if the activation codes license code matched the local
	 * installation's.
	 * 
	 * @return true if the activation codes license code matched the local
	 *         installation's
	 */
	public boolean isValidForLicense() {
		return validForLicense;
	}

	/**
	 * Returns true if the activation codes SystemId matched that of the installed
	 * SystemIdFactory.
	 * 
	 * @return true if the activation code's SystemId matched that of the installed
	 *         SystemIdFactory
	 */
	public boolean isValidForSystemId() {
		return validForSystemId;
	}

	/**
	 * Returns true if the code meets all requirements.
	 * 
	 * @return true if the code meets all requirements
	 */
	public boolean isValid() {
		return validate().isOK();
	}

	/**
	 * Returns OK or error status depending on the validity of the activation code.
	 * 
	 * @return OK or error status depending on the validity of the activation code
	 */
	public IStatus validate() {
		// Checks run in a fixed order and the first failure wins: decode, expiry, system id, then
		// license key.
		IStatus result = PlatformUtil.getOKStatus();
		if (isDecodeFailed()) {
			result = new StatusInfo(IStatus.ERROR, "Invalid activation code", ACT_VALIDATE_DATA_ERROR);
		} else if (isExpired()) {
			result = new StatusInfo(IStatus.ERROR, "Activation code expired", ACT_VALIDATE_EXPIRED_ERROR);
		} else if (!isValidForSystemId()) {
			result = new StatusInfo(IStatus.ERROR, "Activation code invalid for system", ACT_VALIDATE_SYSTEMID_ERROR);
		} else if (!isValidForLicense()) {
			result = new StatusInfo(IStatus.ERROR, "Activation code invalid for license key",
					ACT_VALIDATE_LICENSEMATCH_ERROR);
		}
		return result;
	}

}
