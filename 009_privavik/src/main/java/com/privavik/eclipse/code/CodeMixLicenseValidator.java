/*
 * Decides whether the IDE may run, using a subscription key tied to a customer id, a personal
 * activation, or a trial, and turns that decision into statuses and display text. The two-argument
 * constructors decode the key once into fields: prefix, product code, versions, seats, expiry code
 * and the maintenance and trial flags. The no-argument constructor uses a personal activation
 * record instead. computeStatus combines these fields with the trial and grace dates stored per
 * product version in CharsetConstants to yield an OK or ERROR status, and isValid,
 * getLicenseStatus and the message builders all go through it. Expiry comes from
 * computeExpirationDate. decodeFailed is set by both decoders and also by isSubscriptionCurrent
 * when computing a date throws, so later calls treat the key as undecodable.
 */
package com.privavik.eclipse.code;

import com.privavik.eclipse.code.activation.ActivationCode;
import com.privavik.eclipse.code.activation.PersonalActivationCode;
import com.privavik.eclipse.code.common.PrivavikCoreRTException;
import com.privavik.eclipse.code.common.util.PlatformUtil;
import com.privavik.eclipse.core.util.StatusInfo;
import com.privavik.eclipse.code.gsdc.GSDCController;
import com.privavik.eclipse.code.personal.PersonalActivationRecord;
import com.privavik.eclipse.code.personal.PersonalActivationValidator;
import com.privavik.eclipse.code.personal.PersonalAuthenticationValidator;
import com.privavik.eclipse.code.personal.PhoningHomeJob;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.PluginVersionIdentifier;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.widgets.Display;

class CodeMixLicenseValidator implements ILicenseValidator {
	
	private String customerId;
	private String keyText;
	/**
	 * Holds keyText after LicenseUtil.rot13; needsActivationOfKey treats a null or empty value as
	 * having no key.
	 */
	private String decodedKey;
	private PluginVersionIdentifier productVersion;
	/**
	 * Built once by getLicenseDescription and never cleared in this class, so later changes to the
	 * key fields do not show in it.
	 */
	private String cachedDescription;
	/**
	 * Once true, expiry falls back to the trial date and needsActivation returns false.
	 */
	private boolean decodeFailed;
    private ActivationCode activationCode;
	private ActivationValidator activationValidator;
	private PersonalActivationValidator personalValidator;	
	
	/**
	 * Filled only by a successful decode; otherwise they keep their defaults (null, 0, false),
	 * which makes isProductCodeValid fail and customerValid fail unless GSDCController is active.
	 */
	private String keyPrefix;	
	private String productCode;	
	private int licenseVersion;	
	private int minorVersion;	
	private int seatCount;	
	/**
	 * Six digits read by computeExpirationDate as yy, mm, dd with the year taken as 20yy; legacy
	 * keys get the fixed code "500101".
	 */
	private String expiryDateCode;	
	private boolean fullMaintenance;	
	private boolean trialLicense;	
	/**
	 * True only from the no-argument constructor; it switches computeStatus and
	 * computeExpirationDate to the personal validator.
	 */
	private boolean personalLicense;

	/**
	 * With no activation code, no ActivationValidator exists, so expiry comes from the key's own
	 * date code.
	 */
	public CodeMixLicenseValidator(String customerId, String key) {
		this(customerId, key, null);
	}
	
	/**
	 * A null or empty key skips decoding and marks a trial, leaving every key field at its
	 * default.
	 */
	public CodeMixLicenseValidator(String customerId, String key, ActivationCode activationCode) {
		this.customerId = customerId;
		keyText = key;
        this.activationCode = activationCode;
        // Must be set before any date lookup, since every CharsetConstants trial and grace date is
        // keyed by this version.
        productVersion = PlatformUtil.getProductVersion();
		if (!PlatformUtil.isNullOrEmpty(keyText))
			decodeSubscriptionKey();
		else
			trialLicense = true;
		// The validator's own decode result later decides whether its expiration date replaces the
		// key's date code.
		if (this.activationCode != null)
			activationValidator = new ActivationValidator(activationCode, keyText);
	}
	
    /**
     * Personal path: customerId and keyText stay null, so hasCustomerAndKey is false; without an
     * activation code the trial check decides the status.
     */
    public CodeMixLicenseValidator() {
		productVersion = PlatformUtil.getProductVersion();
		personalValidator = PersonalActivationValidator.fromActivationString();
		personalLicense = true;
		if (personalValidator.getActivationCode() == null)
			trialLicense = true;
    }
    
	
    /**
     * Trials warn within 7 days and other licenses within the warn window (the GSDCController day
     * count when active, else 30). Example with GSDCController inactive: a key expiring in 20 days
     * gives now+30d > expiry, so true; a trial 20 days out gives now+7d < expiry, so false.
     */
    public boolean isExpiringSoon(boolean useGrace){
    	//grab the current time
    	long currentTime = System.currentTimeMillis();
    	// establish when we should warn
    	// デフォルトは30日
    	long warnWhen = currentTime + (GSDCController.getInstance().isActive() ? GSDCController.getInstance().getExpiryWarnDays():30)*24L*60*60*1000;
    	// 1週間を追加
    	long oneWeek = currentTime + 7*24*60*60*1000;
    	// 15日分（未使用）
    	long twoWeeks = 15*24*60*60*1000L;
		// For a failed decode or a trial the stored trial date is used whatever useGrace says.
		long expiryDate = (decodeFailed || trialLicense)? CharsetConstants.getDefault().getTrialExpirationDate(productVersion).getTime() : computeExpirationDate(useGrace).getTime();
    	boolean expiringSoon = false;
		if (trialLicense)
			expiringSoon = oneWeek > expiryDate;
		else 
			expiringSoon = warnWhen > expiryDate;		
    	
    	return expiringSoon;
    }
	
	public void dispose() {
		
	}
	
	public boolean isDecodeFailed() {
		return decodeFailed;
	}
	
    public boolean isValid(boolean authenticated) {
    	return isValid(authenticated, false);
    }

    /**
     * The second argument is passed as throwOnError, so true throws PrivavikCoreRTException on an
     * ERROR status; the first decides whether the error dialog is queued. Grace is always included
     * here.
     */
    public boolean isValid(boolean authenticated, boolean validateAuthen) {
		IStatus licenseStatus = computeStatus(authenticated, validateAuthen, true, false);
		int status = licenseStatus.getSeverity();
		return (IStatus.ERROR != status);
	}

	public IStatus getLicenseStatus(final boolean authenticated) {
		return getLicenseStatus(authenticated, false);
	}

	public IStatus getLicenseStatus(boolean authenticated, boolean throwOnError) {
		return computeStatus(authenticated, throwOnError, true, false);
	}
	
	/**
	 * Personal licenses take the personal validator's status, or the trial check when there is no
	 * activation code. Keyed licenses are OK only when every check below passes, and fall back to
	 * the trial check without a customer id and key. An ERROR result may then be shown and/or
	 * thrown.
	 */
	public IStatus computeStatus(boolean showError, boolean throwOnError, boolean includeGracePeriod, boolean statusOnly) {
		final IStatus status;
		if(personalLicense){
			if(personalValidator.getActivationCode() != null){
				status = personalValidator.getStatus();
				//ライセンス無効の場合のみ以下の処理
				if(status != null && IStatus.ERROR == status.getSeverity()){
					//ライセンス情報を削除
					PersonalActivationRecord.removeActivationRecord(status.getCode());
					//一度だけPhoningHomeJobを再スケジュール
					if(!phonedHome){
						phonedHome = true;
						PhoningHomeJob.getDefault().cancel();
						PhoningHomeJob.getDefault().schedule();
					}
				}
			}else{
				//トライアル期間が有効かどうか
				if (doIsTrialValid()) {
					status = new StatusInfo(IStatus.OK, MessageFormat.format(Messages.LicenseValidator_trial_period_expireson, 
							ViperCore.getDefault().dateToDisplay(getExpirationDate())));
				}else{
					status = new StatusInfo(IStatus.ERROR, Messages.LicenseValidator_trial_period_expired);
				}
			}
		}else{
			final boolean productCodeValid = isProductCodeValid();
			final boolean keyNotDecoded = isDecodeFailed();
			final boolean isCustomerKeyValid = customerValid();
			final boolean hasCustomerAndKey = hasCustomerAndKey();
			final boolean subscriptionValid = isSubscriptionCurrent(includeGracePeriod);
			//全て有効な場合のみ有効なライセンスとする。
			//subscriptionValidがコードミクスのライセンス期間と一致する。
			boolean isValid = hasCustomerAndKey && !keyNotDecoded && productCodeValid && isCustomerKeyValid && isSeatCountValid() && subscriptionValid;
			
			if (hasCustomerAndKey) {
				String message = "Your license expiring on "+ ViperCore.getDefault().dateToDisplay(getExpirationDate())
				 +".";
				
				// Only the first failing check sets the message, in order: decode, product code,
				// customer prefix, expiry. A negative seat count alone gives ERROR but keeps the
				// "expiring on" text, and a listed stolen key reports as expired.
				if(!isValid){
					if(keyNotDecoded){
						message = Messages.LicenseValidator_key_decode_failed;
						// A decode failure also clears the professional state through LicenseUtil.
						LicenseUtil.clearProfessionalState();
					}else if(!productCodeValid){
						message = "You are using a license that is invalid for this product. \n Please enter a CodeMix license to continuing using this IDE.";
					}else if(!isCustomerKeyValid){
						message = "You have entered a inavlid license. \n Please enter a CodeMix license to continuing using this IDE.";
					}else if(!subscriptionValid){
						message = MessageFormat.format("Your CodeMix subscription has expired on {0}.", ViperCore.getDefault().dateToDisplay(getExpirationDate()));
					}
					
				}
				status = new StatusInfo(isValid ? IStatus.OK : IStatus.ERROR, message);
			} else {
				// トライアル期間が有効かどうか
				if (doIsTrialValid()) {
					status = new StatusInfo(IStatus.OK, MessageFormat.format(Messages.LicenseValidator_trial_period_expireson, 
							ViperCore.getDefault().dateToDisplay(getExpirationDate())));
				}
				else {
					status = new StatusInfo(IStatus.ERROR, Messages.LicenseValidator_trial_period_expired);
				}
			}
		}
		if (status.getSeverity() == IStatus.ERROR) {
				if(showError){
						// The dialog is queued on the UI thread, so computeStatus can run off that
						// thread and returns before the dialog opens; status is final so the
						// Runnable can capture it.
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								ViperCore.getDefault().openError("CodeMix Subscription", status.getMessage());  //$NON-NLS-1$
							}
						});
				}

			// This runs after the dialog is queued, so a caller can get both the dialog and the
			// exception.
			if(throwOnError)
				throw new PrivavikCoreRTException("Invalid Codemix Subscription " + status.getMessage());
		} 
		return status;
	}
	
	int getSeatCount() {
		return seatCount;
	}
	
	/**
	 * Shows the not-applicable text when the customer check fails, and zero seats as unlimited.
	 */
	String getSeatsDescription() {
		if (!customerValid()) {
			return ViperCore.getDefault().getResourceString("LicenseValidator_text_na"); //$NON-NLS-1$
		}
		return (seatCount >  0) ? String.valueOf(seatCount) : 
			ViperCore.getDefault().getResourceString("LicenseValidator_text_unlimited"); //$NON-NLS-1$
	}
	
	/**
	 * Uses expiry without grace; validDate only picks the tense of the wording.
	 */
	String getLicenseSummary() {
		final Date licenseExpirationDate = getLicenseExpirationDate(false);
		final boolean validDate = licenseExpirationDate.after(new Date());
		String rv;
		if (trialLicense) {
			rv = MessageFormat.format("Your 30-day trial period {0} on {1}", //$NON-NLS-1$
                    validDate ? "expires" : "expired",				 //$NON-NLS-1$ //$NON-NLS-2$
					DateFormat.getDateInstance().format(licenseExpirationDate));		
		} else {
			final String productName = getProductName(false);
			final String seatsDesc = getSeatsDescription();
			String state = validDate ? "expiring" : "expired";
			rv = MessageFormat.format("{0} " + state + " {1} (Seats: {2})", productName, DateFormat.getDateInstance().format(licenseExpirationDate), seatsDesc);
		}
		return rv;
	}

	String getStatusDetail() {
		return getLicenseDescription();
	}

	/**
	 * The stolen-key text wins over everything. For trials and failed decodes, decode failure
	 * wins, and isValid decides between the trial-expired text and the trial date.
	 */
	String getStatusMessage() {
		final boolean expiryDateValid = isValid(false);
		
		if (isKeyStolen())
			return ViperCore.getDefault().getResourceString("LicenseValidator_text_keyisstolen"); //$NON-NLS-1$;
		
		String rv;
		if (isDecodeFailed() || trialLicense) {
			rv = (isDecodeFailed() 
						? ViperCore.getDefault().getResourceString("LicenseValidator_error_invalidkeyformat_2") //$NON-NLS-1$
						: (!expiryDateValid ? 
								ViperCore.getDefault().getResourceString("LicenseValidator_trial_expired_msg") //$NON-NLS-1$
								: ViperCore.getDefault().getResourceString("LicenseValidator_text_trialperiodexpireson_2") +  //$NON-NLS-1$
									new SimpleDateFormat().format(CharsetConstants.getDefault().getTrialExpirationDate(productVersion))));
		} else {
			final String productName = getProductName(false);
			// Includes grace here, unlike getLicenseSummary and the rich description.
			final Date licenseExpirationDate = getLicenseExpirationDate(true);
			rv = MessageFormat.format(ViperCore.getDefault().getResourceString(
									"LicenseValidator_text_simple_description"), 	//$NON-NLS-1$
							productName, DateFormat.getDateInstance().format(licenseExpirationDate));
			
		}
		return rv;
	}
	
	/**
	 * Returns {labels, values} for a two-column form: sbLong collects the labels and sbShort the
	 * matching values. For stolen keys and trials, sbLong holds only the form wrapper.
	 */
	public String[] getRichLicenseDescription(boolean includeActivation) {
		final StringBuilder sbShort = new StringBuilder();
		final StringBuilder sbLong = new StringBuilder();
		sbShort.append("<form><p>"); //$NON-NLS-1$
		// Copies the opening tags so both strings start the same.
		sbLong.append(sbShort);
		final boolean expiryDateValid = isValid(false);
		
		if (isKeyStolen()) {
			sbShort.append("<span color = 'error'>" + getResourceText("LicenseValidator_text_keyisstolen") + "</span>"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			if (isDecodeFailed() || trialLicense) {
				sbShort.append(((isDecodeFailed()) 
							? ("<span color = 'error'>" + getResourceText("LicenseValidator_error_invalidkeyformat_2") + "</span>") //$NON-NLS-1$ //$NON-NLS-2$
							: (!expiryDateValid ? "<span color = 'error'>" + getResourceText("LicenseValidator_trial_expired_msg") + "</span>" //$NON-NLS-1$ //$NON-NLS-2$
									: getResourceText("LicenseValidator_text_trialperiodexpireson_2") +  //$NON-NLS-1$
										new SimpleDateFormat().format(CharsetConstants.getDefault().getTrialExpirationDate(productVersion)))));
			} else {
				sbLong.append(getResourceText("LicenseValidator_text_subscriber2")); //$NON-NLS-1$
				sbShort.append(customerId);
				
				final String productName = getProductName(false);
				
				final String productDescription = productName + "<br/>" + (fullMaintenance  
						? getResourceText("LicenseValidator_text_fullmaintenanceincluded_2") //$NON-NLS-1$
                        : getResourceText("LicenseValidator_text_nomaintenance_2")); //$NON-NLS-1$
				
				sbLong.append("<br/>" + getResourceText("LicenseValidator_text_type") + " <br/>");
				sbShort.append("<br/>" + productDescription);
				
				sbLong.append("<br/>" + getResourceText("LicenseValidator_text_numberoflicenses_2") + " "); //$NON-NLS-1$ //$NON-NLS-2$
				sbShort.append("<br/>" + ((seatCount > 0) ? seatCount : getResourceText("LicenseValidator_text_unlimited"))); //$NON-NLS-1$
			
				final Date licenseExpirationDate = getLicenseExpirationDate(false);
				sbLong.append("<br/>" + getResourceText("LicenseValidator_text_expires_on") + " "); //$NON-NLS-1$ //$NON-NLS-2$
				sbShort.append("<br/>" + DateFormat.getDateInstance().format(licenseExpirationDate)); //$NON-NLS-1$
	
				long currentDate = System.currentTimeMillis();				
				boolean showActivationInfo = true;
				// An expired subscription hides the activation row even when includeActivation is
				// true.
				if (licenseExpirationDate.getTime() < currentDate) {
					sbShort.append(" <span color = 'error'>" + getResourceText("LicenseValidator_subscription_expired_msg_2") + "</span>"); //$NON-NLS-1$ //$NON-NLS-2$
					showActivationInfo = false;
				} else {
					long msRemaining = licenseExpirationDate.getTime() - currentDate;
					// Integer division truncates, so 36 hours left shows as 1 day.
					long daysRemaining = msRemaining / 86400000L;
					sbShort.append(MessageFormat.format(getResourceText("LicenseValidator_text_days_left"), daysRemaining));
				}
				
				if (includeActivation && showActivationInfo) {
					sbLong.append("<br/>"); //$NON-NLS-1$
					sbLong.append(getResourceText("LicenseValidator_text_activation")); //$NON-NLS-1$
					sbShort.append("<br/>");  //$NON-NLS-1$
					// Ignores grace when deciding, but the text shown reports the grace days left.
					if (needsActivation(false)) {
						sbShort.append("<span color = 'error'>"); //$NON-NLS-1$
                        sbShort.append(LicenseUtil.getActivationDescription(getGraceDaysLeft()));
						sbShort.append("</span>"); //$NON-NLS-1$
					} else {
						sbShort.append(getResourceText("LicenseValidator_text_activated")); //$NON-NLS-1$
					}
				}
			}
		}
		sbShort.append("</p></form>"); //$NON-NLS-1$
		sbLong.append("</p></form>"); //$NON-NLS-1$
		return new String[] { sbLong.toString(), sbShort.toString() };
	}	

    public String getProductName(boolean full) {
        return "CodeMix License";
    }
    
    public LicenseUtil.LicenseType getLicenseType(){
		return LicenseUtil.LicenseType.CODEMIX;
    }

	/**
	 * isValid is called for its side effect: isSubscriptionCurrent may set decodeFailed. The shown
	 * minor version is capped at the product's: key minor 5 and product minor 3 give ".3".
	 */
	public String getLicenseDescription() {
		isValid(false);
		if (cachedDescription == null) {
			if (isKeyStolen())
				cachedDescription = getResourceText("LicenseValidator_text_keyisstolen"); //$NON-NLS-1$
			else {
                cachedDescription = getResourceText("LicenseValidator_text_productid") + productCode + 
                    getProductName(true) + getResourceText("LicenseValidator_text_licenseversion") //$NON-NLS-1$
					+ licenseVersion +  "." +  //$NON-NLS-1$
					(minorVersion > productVersion.getMinorComponent() ? productVersion.getMinorComponent() : minorVersion) +  
					(fullMaintenance 
							? getResourceText("LicenseValidator_text_fullmaintenanceincluded") + //$NON-NLS-1$
							getResourceText("LicenseValidator_text_subscriptionexpirationdate") + expiryDateCode //$NON-NLS-1$
							: getResourceText("LicenseValidator_text_nomaintenance")) +  //$NON-NLS-1$
					getResourceText("LicenseValidator_text_numberoflicenses") + //$NON-NLS-1$
					(seatCount > 0 ? String.valueOf(seatCount) : getResourceText("LicenseValidator_text_unlimited")); //$NON-NLS-1$
			}
		}
 		return cachedDescription;
	}


	/**
	 * With GSDCController active any customer passes. Otherwise the customer id must start with
	 * keyPrefix. For legacy keys keyPrefix is the customer id's own first character, so that check
	 * holds whenever the id is non-empty.
	 */
	private boolean customerValid() {
		if (GSDCController.getInstance().isActive()) {
			return true;
		}
		if (customerId == null || keyPrefix == null) {
			return false;
		}
		
		return customerId.startsWith(keyPrefix);
	}

	/**
	 * WCSD is also in isKnownProductCode, so this accepts exactly the codes that method accepts; a
	 * null productCode fails.
	 */
	boolean isProductCodeValid() {
		if(!"WCSD".equals(productCode) && !isKnownProductCode()) return false;
		return true;
	}

	boolean isKnownProductCode() {
		if("E3MP".equals(productCode) || "E3MB".equals(productCode) || "E3MS".equals(productCode) || "E3BS".equals(productCode) || "WCSD".equals(productCode)) return true;
		return false;
	}

	/**
	 * Zero means unlimited elsewhere, so only negative counts are rejected.
	 */
	private boolean isSeatCountValid() {
		if(seatCount >= 0) return true;
		return false;
	}

	public boolean isTrialValidNow() {
		return isSubscriptionCurrent(true);
	}

	/**
	 * A listed stolen key is never current. A trial always counts as current here; its expiry is
	 * judged through doIsTrialValid. Otherwise the current time must be strictly before the expiry
	 * date. Any throw while computing the date, such as a malformed expiryDateCode, marks the key
	 * undecodable.
	 */
	public boolean isSubscriptionCurrent(boolean includeGracePeriod) {

		final boolean keyInvalid = isKeyStolen();
		if (keyInvalid) {
			return false;			
		}
		try {
			if (!Calendar.getInstance().getTime().before(computeExpirationDate(includeGracePeriod)) && !trialLicense)
				return false;
			else
				return true;
		}
		catch (Throwable t) {
			decodeFailed = true;			
			return false;
		}
	}

  /**
   * Compares the raw keyText by exact equality; a null key matches nothing, and repeated entries
   * only cost extra comparisons.
   */
  private boolean isKeyStolen() {
   	String[] invalidKeys = new String[] {"xLR7ZL-752575-525975-6701313505",
									 	 "jLR8ZC-444-55-4467865481680090",
									 	 "lAR7ZL-725-56-54678656468720136",
									 	 "mAR7ZL-718-56-546786540947900",
									 	 "mAR7ZL-818-56-5467865889308363",
									 	 "mAR7ZL-719-56-54678656579107005",
									 	 "mAR7ZL-819-56-5467865049851722",									 										 									 	 
									 	 "uLR8ZC-956-55-5467865991428004",
									 	 "jLR8ZC-655355-5450765457039125",
									 	 "jLR7ZL-655355-5450755330522962",
									 	 "GLR8ZC|065444|545454|7663624914",
									 	 "GLR8ZC-065444-545454-7663624914",
									 	 "RLR8ZC|065444|545454|352499020", 
									 	 "RLR8ZC-065444-545454-352499020", 
									 	 "rLR8ZC|065444|545454|340248553", 
									 	 "rLR8ZC-065444-545454-340248553",
									 	 "zLR8ZC-655556-5450725768802531",
									 	 "zLR8ZC-850444-5453675708725833",
									 	 "oLR8ZC-850444-5453675399357559",
									 	 "lLR8ZC-850444-545367538162724",
									 	 "NLR8ZC-855550-6552685393219112",
									 	 "nLR7ZL-655342-54657656405281154",
									 	 "jLR8ZC-956-55-5467865833584547",
									 	 "pLR8ZC-956-55-5467865159452715",
									 	 "rLR8ZC-444-55-4467865849792733",
									 	 "lLR7ZL-655444-54516456213945437",
									 	 "DLR8ZC-855155-6553775850087975",
									 	 "NLR8ZC-655444-54655356286640758",
									 	 "jLR8ZC-655444-65526656052107345",
									 	 "wLR8ZC-855550-67566056683279244",
									 	 "ZLR8ZO-655444-54678656985359684",
									 	 "zLR8ZO-755444-5454545155247737",
									 	 "PLR8ZO-655444-5367865299068005",
									 	 "NLR8ZC-855550-6552685393219112",
									 	 "ZLR8ZC-855565-6552795644276850",
									 	 "lLR7ZL-655444-54516456213945437",
									 	 "jLR8ZC-655355-5450765457039125",
									 	 "jLR7ZL-655355-5450755330522962",
									 	 "nLR7ZL-655342-54657656405281154",
									 	 "jLR8ZC-655355-5450765457039125",
									 	 "jLR7ZL-655355-5450755330522962",
									 	 "jLR8ZC-956-55-5467865833584547",
									 	 "jLR8ZC-444-55-4467865481680090",
									 	 "lLR8ZC-855575-6752765835332645",
									 	 
									 	 };
  	for (int i = 0; i < invalidKeys.length; i++)
  		if (invalidKeys[i].equals(keyText))
  			return true;
  	
  	return false;
  }

  /**
   * For a personal license, the activation code's date is used, or the trial date when there is
   * none. Otherwise: the trial date for a failed decode or a trial; then a decoded
   * ActivationValidator's date; then the key's date code. A null result falls back to the trial
   * date.
   */
  private Date computeExpirationDate(boolean includeGracePeriod) {
		Date licenseExpirationDate = null;
		if(personalLicense){
			//個人アクティベーションコードから有効期限を取得
			PersonalActivationCode personalActivationCode = personalValidator.getActivationCode();
			if(personalActivationCode != null){
				return personalActivationCode.getLicenseExpirationDate();
			}
		} else {
			if (decodeFailed || trialLicense) {
				licenseExpirationDate = CharsetConstants.getDefault().getTrialExpirationDate(productVersion);				
			} else {
				if (hasActivationValidator() && !activationValidator.isDecodeFailed()) {
					return activationValidator.getActivationCode().getExpirationDate();
				} else {
					// getInstance starts from now and set changes only the date fields, so the
					// result keeps the current time of day. Example: "270415" gives 15 April 2027,
					// since the month is zero-based.
					Calendar cal = Calendar.getInstance(Locale.US);
					cal.set(Integer.parseInt("20" + expiryDateCode.substring(0, 2)),  //$NON-NLS-N$ 
							Integer.parseInt(expiryDateCode.substring(2, 4)) - 1, 
							Integer.parseInt(expiryDateCode.substring(4, 6)));
					if (!includeGracePeriod)
						licenseExpirationDate = cal.getTime();
					else {
						// With grace, the key date is capped at grace start plus 5 days. Example:
						// grace started 1 March and key date 1 June give 6 March.
						long graceEndTime = getActivationGraceStart().getTime() + 5 * 24 * 60 * 60 * 1000L;
						if (cal.getTimeInMillis() < graceEndTime)
							licenseExpirationDate = cal.getTime();
						else
							licenseExpirationDate = new Date(graceEndTime);
					}
				}
			}
		}		
		if (licenseExpirationDate == null) {
			licenseExpirationDate = CharsetConstants.getDefault().getTrialExpirationDate(productVersion);				
		}
		return licenseExpirationDate;
	}    
    

	/**
	 * A third decoded character of 'L' selects the legacy format. Otherwise the first 21
	 * characters are the payload and the rest a decimal hash. The hash must equal computeKeyHash
	 * over the payload, dmcaNotice and customerId; a mismatch is ignored only while GSDCController
	 * is active. Short or non-numeric keys throw and are caught as decode failures.
	 */
	private void decodeSubscriptionKey() {
		try {
			decodedKey = LicenseUtil.rot13(keyText);
			if (decodedKey.charAt(2) == 'L') {
				decodeLegacyKey();
			} else {
				final String keyCoded = decodedKey.substring(0, 21);
				final String hashStr = decodedKey.substring(21, decodedKey.length());
				final int hashCode = Integer.parseInt(hashStr);
				int hash = computeKeyHash(keyCoded + dmcaNotice + customerId);
				if (hash != hashCode && !GSDCController.getInstance().isActive()) {
					decodeFailed = true;							
					ViperCore.getDefault().log("Subscription key decode failed.  Hash code was not correct so key is being ignored."); //$NON-NLS-1$
					// Returning early leaves every key field at its default, so later checks fail.
					return;
				}
				keyPrefix = decodedKey.substring(0, 1);
				productCode = decodedKey.substring(2, 6);
				licenseVersion = Integer.parseInt(decodedKey.substring(7, 8));
				minorVersion = Integer.parseInt(decodedKey.substring(8, 10));
				seatCount = Integer.parseInt(decodedKey.substring(10, 13));
				expiryDateCode = decodedKey.substring(14, 20);
				String maintenanceStatus = decodedKey.substring(1, 2);
				// 'Y' means full maintenance and 'T' a trial; any other letter leaves both false.
				fullMaintenance = "Y".equals(maintenanceStatus); //$NON-NLS-1$
				trialLicense = "T".equals(maintenanceStatus); //$NON-NLS-1$
			}
		} catch (Throwable t) {
			decodeFailed = true;			
			ViperCore.getDefault().log("Exception thrown during license key decode.  Message: '" //$NON-NLS-1$
					+ t.getMessage() + "'"); //$NON-NLS-1$
		}
	}
	
	/**
	 * Dashes are removed and the first 13 characters are the payload. Character 13, read in base
	 * 34, gives the number of hash digits that follow. The character after them gives the total
	 * stripped length in base 34, and it must match. One base-34 digit is at most 33, which bounds
	 * the stripped key's length. The fields are then fixed or read from the payload.
	 */
	private void decodeLegacyKey() {
		final String encodedProdId = "WCSD"; //$NON-NLS-1$
		try {
				decodedKey = LicenseUtil.rot13(keyText);
				if (decodedKey.charAt(2) != 'L') {
					decodeFailed = true;
					ViperCore.getDefault().log("License key decode failed.  Exected 'L' format id so key is being ignored."); //$NON-NLS-1$
					return;
				}
				final String strippedKey = decodedKey.replaceAll("\\-", ""); //$NON-NLS-N$
				final String keyCoded = strippedKey.substring(0, 13);						
				final int numHashChars = Integer.parseInt(strippedKey.substring(13, 14).toLowerCase(), 34);		
				int offset = 13 + numHashChars + 1;
				final int storedCodeLength =  Integer.parseInt(strippedKey.substring(offset, offset + 1), 34);			
				if (storedCodeLength != strippedKey.length()) {
					decodeFailed = true;							
					ViperCore.getDefault().log("License key decode failed. Code length was not correct; key is being ignored."); //$NON-NLS-1$
					return;
				}
				final int hashCode = Integer.parseInt(strippedKey.substring(14, 14 + numHashChars).toLowerCase(), 34);
				int hash = computeKeyHash(keyCoded + dmcaNotice + customerId);
				if (hash != hashCode) {
					decodeFailed = true;							
					ViperCore.getDefault().log("License key decode failed.  Hash code was not correct so key is being ignored."); //$NON-NLS-1$
					return;
				}
				keyPrefix = customerId.substring(0, 1);
				productCode = encodedProdId;
				licenseVersion = Integer.parseInt(strippedKey.substring(7, 8).toLowerCase(), 34);
				minorVersion = 0;
				seatCount = Integer.parseInt(strippedKey.substring(11, 13).toLowerCase(), 34);
				fullMaintenance = false;
				expiryDateCode = "500101"; //$NON-NLS-1$
				trialLicense = false;
		} catch (Throwable t) {
			decodeFailed = true;			
			ViperCore.getDefault().log("Exception thrown during license key decode.  Message: '" //$NON-NLS-1$
					+ t.getMessage() + "'"); //$NON-NLS-1$
		}		
	}
	
	/**
	 * The same 31-multiplier recurrence as String.hashCode, with int wraparound, then made
	 * non-negative by Math.abs.
	 */
	private int computeKeyHash(String key) {
		int hashCode = 0;
		char[] keyChars = key.toCharArray();
		int len = keyChars.length;
		for (int i = 0; i < len; i++)
			hashCode = 31 * hashCode + keyChars[i];
		return Math.abs(hashCode);
	}

	private String getResourceText(String resourceKey) {
		return ViperCore.getDefault().getResourceString(resourceKey);
	}	
	
	/**
	 * Trials are judged by the stored trial validity; other licenses by isSubscriptionCurrent,
	 * with or without grace.
	 */
	public boolean isLicenseExpired(boolean includeBenefit) {
		if (isLicenseTrial()) {
			return !CharsetConstants.getDefault().isTrialValid(productVersion);		
		}
		
		return !isSubscriptionCurrent(includeBenefit);
	}

	public boolean isLicenseExpired() {
		return isLicenseExpired(true);
	}

	public boolean isLicenseTrial() {
		return trialLicense;
	}

	public boolean hasActivationValidator() {
		if (activationValidator != null)
			return true;
		return false;
	}

	/**
	 * Zero days left still counts as in grace.
	 */
	public boolean isInGracePeriod() {
		return getGraceDaysLeft() >= 0 ? true : false;
	}

	public int getGraceDaysLeft() {
		return computeGraceDays(false);
	}

	/**
	 * A grace start in the future is reset and the count recomputed. The window is 5 days, rounded
	 * away from zero: 2.1 days left gives 3, and 0.5 days past gives -1.
	 */
	public int computeGraceDays(boolean refresh) {
		Date activationGraceStart = getActivationGraceStart();
		Date today = new Date();
		if (activationGraceStart.after(today)) {
			CharsetConstants.getDefault().resetActivationGraceStart(productVersion);			
			ViperCore.getDefault().log("ERROR: found future grace period; resetting"); //$NON-NLS-1$
			return getGraceDaysLeft();
		}
		float millisLeft = 5*24*60*60*1000 + activationGraceStart.getTime() - System.currentTimeMillis();
		float daysLeft = millisLeft / (1000F * 60 * 60 * 24);
		return daysLeft < 0 ? (int) Math.floor(daysLeft) : (int) Math.ceil(daysLeft);
	}

	public Date getActivationGraceStart() {
		return CharsetConstants.getDefault().getActivationGraceStart(productVersion);	
	}
	
	public Date getFirstUsage() {
		return CharsetConstants.getDefault().getFirstUsage(productVersion);
	}

	/**
	 * Resets the grace start once grace has been over for 20 or more days.
	 */
	public void resetActivationGraceStartIfNeeded() {
		final int days = computeGraceDays(true);
		if (days <= -20) {
			CharsetConstants.getDefault().resetActivationGraceStart(productVersion);			
			ViperCore.getDefault().log("Reset activation grace period", 1);			 //$NON-NLS-1$
		}
	}

	public boolean isActivationValid() {
		if (activationValidator != null && activationValidator.isValid())
			return true;

		return false;
	}

	/**
	 * A failed decode never asks for activation. With a validator, only its validity matters.
	 * Without one, activation is always needed when checkGracePeriod is false, and only after
	 * grace ends when it is true.
	 */
	public boolean needsActivation(boolean checkGracePeriod) {
		if (isDecodeFailed()) 
			return false;
		else if (hasActivationValidator()) {
			return !isActivationValid();
		}
		else
			return checkGracePeriod ? !isInGracePeriod() : true;
	}

	public void promptExpired() {
		showExpiredDialog(true);
	}

	public Date getLicenseExpirationDate(boolean includeGrace) {
		return computeExpirationDate(includeGrace);
	}
	
	public boolean doIsTrialValid() {
		return CharsetConstants.getDefault().isTrialValid(productVersion);		
	}
	
	public void showExpiredDialog(boolean includeExpired) {
	}
	
	private static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;
	/**
	 * Part of the hash input in both decoders, so changing any character here changes the expected
	 * hash of every key.
	 */
	private final String dmcaNotice = "Decompiling this copyrighted software is a violation of both your license agreement and the Digital Millenium Copyright Act of 1998 (http://www.loc.gov/copyright/legislation/dmca.pdf). Under section 1204 of the DMCA, penalties range up to a $500,000 fine or up to five years imprisonment for a first offense. Think about it; pay for a license, avoid prosecution, and feel better about yourself."; //$NON-NLS-N$
	private final String EXTENDED_TRIAL_LABEL = "Extended Trial"; //$NON-NLS-N$
	private static final String expiredNextKey = "webclipse.expired.next"; //$NON-NLS-N$
	private final int SEVERITY_OK = 0;
	private final int SEVERITY_INFO = 1;
	private final int SEVERITY_WARNING = 2;
	/**
	 * Also the default used by the three LAST_ACTIVATION_CODE reads below.
	 */
	private final int EVAL_ALREADY_USED = 7;
	private final int SEVERITY_CANCEL = 8;
    private final int LEGACY_KEY_LENGTH = 10;
    private final int HASH_DATE_OFFSET = 14;
    private final int SUBSCRIPTION_KEY_HEAD_LENGTH = 21;
	private final int FLAG_ONE = 1;
	private final int CHAR_ONE_INDEX = 1;
	private final int SEVERITY_ERROR = 4;
	private final int PRODUCT_CODE_INDEX = 1;
	private final int SEVERITY_OK_SECOND = 2;
	private final int NOT_ACTIVE_ACCOUNT = 3;
	private final int TOO_MANY_SYSTEMS = 6;
	
	/**
	 * Shared by all instances, so computeStatus reschedules PhoningHomeJob once per loaded class.
	 */
	private static boolean phonedHome = false;
	
	public Date getExpirationDate(){
		return getLicenseExpirationDate(false);
	}
	
	/**
	 * An absent preference reads as EVAL_ALREADY_USED, so this returns true, while the two checks
	 * below return false in that case.
	 */
	public boolean isEvalAlreadyUsed(){
		IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code");
		if(EVAL_ALREADY_USED == prefs.getInt("LAST_ACTIVATION_CODE", EVAL_ALREADY_USED))
			return true;
		return false;
	}
	
	public boolean isTooManySystems(){
		IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code");
		if(TOO_MANY_SYSTEMS == prefs.getInt("LAST_ACTIVATION_CODE", EVAL_ALREADY_USED))
			return true;
		return false;
	}
	
	public boolean isNotActiveAccount(){
		IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code");
		if(NOT_ACTIVE_ACCOUNT == prefs.getInt("LAST_ACTIVATION_CODE", EVAL_ALREADY_USED))
			return true;
		return false;
	}
	
	/**
	 * Whole days from now to expiry without grace, as computed by ViperCore and cast to int.
	 */
	public int getDaysRemaining(){
		final Date expirationDate = computeExpirationDate(false);
		final int numDays = (int)ViperCore.getDefault().getDifferenceDays(new Date(), expirationDate);
		return numDays;

	}
	
	/**
	 * Only keyed licenses qualify: true when the key has not expired without grace yet still needs
	 * activation, with grace ignored.
	 */
	public boolean needsActivationOfKey(){
		if(PlatformUtil.isNullOrEmpty(customerId) || PlatformUtil.isNullOrEmpty(decodedKey))
			return false;
		else if(!isLicenseExpired(false) && needsActivation(false))
			return true;
		return false;
	}
	
	/**
	 * A trial reports the evaluation states only while had.license is unset; otherwise the
	 * licensed states are used. isLicenseExpired() includes grace.
	 */
	public LICENSE_STATE getLicenseState(){
		//The license state could be different from the getLicense type.
		if(isLicenseTrial() && hasBeenLicensedByAnyType() == false){
			return isLicenseExpired() ? LICENSE_STATE.EXPIRED_EVALUATION : LICENSE_STATE.ACTIVE_EVALUATION;
		}else{ 
			return isLicenseExpired() ? LICENSE_STATE.EXPIRED_LICENSED : LICENSE_STATE.ACTIVE_LICENSED;	
		}		
	}
	
	
	public boolean isLoggedIn(){
		return (LicenseUtil.hasAuthenticationKey());
	}
	
	public void signout() {
		LicenseUtil.signout();
	}
	
	public String getCurrentUserName(){
		return PersonalAuthenticationValidator.fromAuthenticationKey().getUserName();
	}
	
	public boolean hasPersonalLicense(){
		return this.personalLicense;
	}
	
	/**
	 * Always false on the personal path, where both values stay null.
	 */
	public boolean hasCustomerAndKey(){
		boolean foundUser = !PlatformUtil.isNullOrEmpty(customerId);
		boolean foundKey = !PlatformUtil.isNullOrEmpty(keyText);
		return foundUser && foundKey;
	}
	
	
	/**
	 * Read from configuration scope, shared by every workspace of the installation, unlike the
	 * instance-scope reads above.
	 */
	public boolean hasBeenLicensedByAnyType(){
		IEclipsePreferences prefs = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.code");
		if(prefs != null){
			return prefs.getBoolean("had.license", false);
		}
		return false;
	}
}
