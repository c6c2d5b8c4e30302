/*
 * Decodes a license key string into a product code, version, seat count and expiry digits, then
 * answers licensing questions about it and opens expiry, upgrade and points dialogs. The
 * constructor decodes the key, or marks the instance as a trial when the key is empty, wraps any
 * activation code in an ActivationValidator, and may run a startup expiry warning.
 * checkLicenseFull is the central check: isEvaluation, isSupported, isRenewable, isTrial and
 * isLocked all reach it, and the edition checks add tests on productCode and, on failure, an
 * upgrade prompt or an exception. Expiry dates come from the decoded digits, the activation code,
 * or LicenseManager for trials and invalid keys, capped for unactivated keys by a five-day grace
 * window.
 */
package com.privavik.eclipse.core;

import com.privavik.eclipse.core.activation.ActivationCode;
import com.privavik.eclipse.core.gsdc.GSDCController;
import com.privavik.eclipse.core.ui.dialog.UISyncedRunnable;
import com.privavik.eclipse.core.ui.wizard.LicenseEnforcementWizardDialog;
import com.privavik.eclipse.core.ui.wizard.UpdateLicenseWizard;
import com.privavik.eclipse.code.core.common.PrivavikProduct;
import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.core.util.PlatformUtil;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.eclipse.core.runtime.PluginVersionIdentifier;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Decoded fields are written only during construction; after that, queries change only keyInvalid,
 * statusText and dialogPending.
 */
class LicenseValidator implements LicenseState{
	/**
	 * Inserted into every hash input between the hashed part of the key and keyText, so any change
	 * to this text makes every existing key fail its hash check.
	 */
	private final String DMCA_NOTICE = "Decompiling this copyrighted software is a violation of both your license agreement "
			+ "and the Digital Millenium Copyright Act of 1998 (http://www.loc.gov/copyright/legislation/dmca.pdf). "
			+ "Under section 1204 of the DMCA, penalties range up to a $500,000 fine or up to five years imprisonment "
			+ "for a first offense. Think about it; pay for a license, avoid prosecution, and feel better about yourself.";
	private final String extendedTrialLabel = "Extended Trial";
	private final int TYPE_NONE = 0;
	private final int TYPE_SINGLE = 1;
	private final int TYPE_DOUBLE = 2;
	/**
	 * Index of the single major-version digit in the decoded key; the two minor-version digits
	 * follow at indices 8 and 9.
	 */
	private final int STANDARD_CODE_LENGTH = 7;
	private final int DATE_FIELD_OFFSET = 8;
	/**
	 * Seats are read as three decimal digits at indices 10 to 12.
	 */
	private final int SEATS_FIELD_OFFSET = 10;
	/**
	 * Used as the start of the six expiry digits (indices 14 to 19), not as the position of the
	 * hash.
	 */
	private final int HASH_FIELD_OFFSET = 14;
	/**
	 * The first 21 decoded characters are hashed, and everything after them is parsed as the
	 * decimal hash value.
	 */
	private final int KEY_LENGTH = 21;
	/**
	 * The prefix is the first character, and index 1 holds the maintenance/trial flag, so the
	 * four-character product code runs from index 2 to index 5.
	 */
	private final int PREFIX_LENGTH = 1;
	private final int FLAG_ONE = 1;
	private final int FIELD_WIDTH = 4;
	private final int LEVEL_BLUE = 1;
	private final int LEVEL_SPRING = 2;
	private final int LEVEL_PRO = 3;
	private final int LEVEL_STD = 6;
	private String licenseKey;
	/**
	 * The letter-rotated form of licenseKey that all field offsets refer to.
	 */
	private String decodedKey;
	private PluginVersionIdentifier version;
	/**
	 * Cached status text: checkLicenseFull overwrites it on the trial and invalid-key path, and
	 * getLicenseeName builds it only while it is still null.
	 */
	private String statusText;
	/**
	 * Only ever set to true: by a failed decode, or when isPastExpiry catches an exception from
	 * the date computation.
	 */
	private boolean keyInvalid;
	private ActivationCode activationCode;
	private ActivationValidator activationValidator;
	private String keyPrefix;
	private String productCode;
	private int majorVersion;
	private int minorVersion;
	 /**
	  * Zero is displayed as unlimited, and a negative value makes hasSeats fail.
	  */
	 private int seats;
	 /**
	  * Six digits in yyMMdd order; getExpirationDate2 puts "20" in front of the year part.
	  */
	 private String expirationDigits;
	 private boolean maintenanceIncluded;
	 /**
	  * Set from the 'T' flag or from an empty key; isOffline returns it, and many edition
	  * predicates treat a trial as matching.
	  */
	 private boolean trial;
	 private final static long MILLIS_PER_DAY = 86400000L;
	 /**
	  * Configuration-scope preference holding the earliest time at which showPointsDialog may show
	  * the license dialog again.
	  */
	 private static final String EXPIRED_NEXT_KEY = "webclipse.expired.next";
	 /**
	  * Starts true and is cleared by the first showPointsDialog call with createNew set, so the
	  * preference gate is read at most once per instance.
	  */
	 private boolean dialogPending;
	 /**
	  * Licensee text: it is part of the hash input, and isKeyAccepted requires it to start with
	  * keyPrefix.
	  */
	 private String keyText;

	/**
	 * Shorthand constructors: they pass no activation code and, unless checkLicense is given,
	 * check the license at startup.
	 */
	public LicenseValidator(String keyText, String licenseKey, PluginVersionIdentifier version) {
		this(keyText, licenseKey, null, version, true);
	}
	
	public LicenseValidator(String keyText, String licenseKey, PluginVersionIdentifier version, boolean checkLicense) {
		this(keyText, licenseKey, null, version, checkLicense);
	}
	
	public LicenseValidator(String keyText, String licenseKey, ActivationCode activationCode, PluginVersionIdentifier version) {
		this(keyText, licenseKey, activationCode, version, true);
	}
	
	/**
	 * Fields are assigned before decodeKey because decoding hashes keyText; the activation
	 * validator is built afterwards from the raw key.
	 */
	public LicenseValidator(String keyText, String licenseKey, ActivationCode activationCode, PluginVersionIdentifier version, boolean checkLicense) {
		this.keyText = keyText;
		this.licenseKey = licenseKey;
		this.activationCode = activationCode;
		this.version = version;
		this.dialogPending = true;
		// A null or empty key skips decoding entirely, so productCode stays null and the instance
		// behaves as a trial.
		if (!PlatformUtil.isNullOrEmpty(licenseKey) )
		{
			decodeKey();
		}
		else
		{
			this.trial = true;		
		}
		if (this.activationCode != null) {
			activationValidator = new ActivationValidator(activationCode, licenseKey);
		}
		// The startup warning is skipped when PlatformUtil.isWebclipse() holds.
		if (checkLicense && !PlatformUtil.isWebclipse()) {
			checkOnStartup();
		}
	}
	
 	/**
 	 * Returns whether expiry falls inside a warning window. Paid keys use the GSDC-configured
 	 * number of days, or 30. Trials use 7 days, or 15 when isMobiOne. For example, with 30 days a
 	 * key expiring in 20 days gives true and one expiring in 40 days gives false.
 	 */
 	public boolean isExpiringSoon(boolean validateSubscription)
	  {
		 long currentTimestamp = System.currentTimeMillis();
		 int warnDays = GSDCController.getInstance().isActive() ? GSDCController.getInstance().getExpiryWarnDays() : 30;
		 // The long literals keep this in long arithmetic: 30 days is 2,592,000,000 ms, which
		 // would overflow an int.
		 long expiringTimestamp = currentTimestamp + warnDays * 24l * 60l * 60l * 1000l;
		 long expiringSoonish = currentTimestamp + 7 * MILLIS_PER_DAY;
		 long expiringSoonishTrial = currentTimestamp + 15 * MILLIS_PER_DAY;
		 
		 // Trials and invalid keys take the LicenseManager date; decoded keys take the key or
		 // activation date, capped by the grace window when validateSubscription is true.
		 long expiryTimestamp = keyInvalid || trial ? 
			LicenseManager.getDefault().getExpiryDate(version).getTime() :
			getExpirationDate2(validateSubscription).getTime();

		 // Compares the window end with expiry: the result is true when expiry lands before the
		 // end of the applicable window.
		 return trial ? (PlatformUtil.isMobiOne() ? expiringSoonishTrial : expiringSoonish) > expiryTimestamp : expiringTimestamp > expiryTimestamp;
	  }
	  
	  /**
	   * Warns only when the license currently passes isEvaluation and expiry is near; the dialog
	   * is queued through processAndDisplay instead of being opened directly.
	   */
	  private void checkOnStartup() {
	      if ((isEvaluation(false)) && (isExpiringSoon(true)))
	      {
	    	  MyEclipse.processAndDisplay(new Runnable() {	
	    		 @Override
	    		 public void run() {
	    			 showExpirationWarning();
	    		 }
	    	  });
	      }
	  }
	  
	  @Override
	  public void reset() {   }

	  /** Releases the validator once a one-off check is done; the same as reset. */
	  public void dispose() {
		  reset();
	  }
	  
	  public boolean isKeyInvalid() {
		return this.keyInvalid;
	  }
		  
	  /**
	   * Validates the subscription date but skips the activation check, and never throws;
	   * requireActivation may still open expiry dialogs inside checkLicenseFull.
	   */
	  @Override
	  public boolean isEvaluation(boolean requireActivation)
	  {
		  return canUpgrade(requireActivation, false);
	  }
	  
	  
	  /**
	   * Passing true as displayDialog means that a failing edition test throws
	   * PrivavikCoreRTException instead of returning false; the same holds for the three delegates
	   * below.
	   */
	  @Override
	  public boolean isSupported(boolean requireActivation)
	  {
		  return isLicensed(requireActivation, true);
	  }
	  
	  @Override
	  public boolean isRenewable(boolean requireActivation) {
		  return isSameEdition(requireActivation, true);
	  }
	  
	  @Override
	  public boolean isTrial(boolean requireActivation) {
		  return isCompatible(requireActivation, true);
	  }
	  
	  @Override
	  public boolean isLocked(boolean requireActivation) {
		  return isProductAllowed(requireActivation, true);
	  }
	  
	  @Override
	  public boolean canUpgrade(boolean requireActivation, boolean displayDialog) {
		  return checkLicenseFull(requireActivation, displayDialog,true,false);
	  }
	  
	  /**
	   * Two paths set licensed. For an invalid key, or a trial outside webclipse mode, the stored
	   * license is cleared and the trial state comes from LicenseManager. Otherwise the decoded
	   * key must pass a chain of checks. Afterwards, checkProduct can also demand activation, and
	   * requireActivation chooses a dialog when the result is false.
	   */
	  public boolean checkLicenseFull(boolean requireActivation, boolean displayDialog, boolean validateSubscription, boolean checkProduct) 
	  {
		boolean licensed = false;
		if (isKeyInvalid() || (!PlatformUtil.isWebclipse() && trial)) {
			// Clearing happens before statusText is rebuilt, so a rejected or trial key leaves no
			// license stored.
			LicenseUtil.clearLicense();
			if (isKeyInvalid())
				statusText = PlatformUtil.isMobiOne() ? getMessage("mobione.license.description.key.decode.failed") : getMessage("license.description.key.decode.failed");
			else
				statusText = "";
			// In webclipse mode this block is skipped, so an invalid key there leaves licensed
			// false and statusText holding only the decode-failure text.
			if (!PlatformUtil.isWebclipse()) {
				licensed = LicenseManager.getDefault().isLicensed(version);
				if (!licensed) {
					if (!isKeyInvalid())
						statusText += (PlatformUtil.isMobiOne() ? getMessage("mobione.license.description.trial.period.expired") : getMessage("license.description.trial.period.expired"));
				}
				else {
					DateFormat df = new SimpleDateFormat("MMM dd, yyyy");
					statusText += (PlatformUtil.isMobiOne() ? getMessage("MobiOne_LicenseValidator_text_trialperiodexpireson") : getMessage("LicenseValidator_text_trialperiodexpireson")) + " " + df.format(LicenseManager.getDefault().getExpiryDate(version));
				}
			}
		}
		else {
			// The && chain stops at the first failure, and its order matters: isVersionOk and
			// isPastExpiry both compute the expiry date, and an exception there sets keyInvalid as
			// a side effect.
			if (!isSupportedProduct())
				licensed = false;
			else
				licensed = !isKeyInvalid()
					&& isKeyAccepted()
					&& isSupportedProduct()
					&& isVersionOk()
					&& isFeatureEnabled()
					&& hasSeats()
					&& isPastExpiry(validateSubscription);
		}
		// Trials are exempt from the activation requirement because isOffline equals trial.
		if (checkProduct && licensed && !isKeyInvalid() && !isOffline())
			licensed = !needsActivation(validateSubscription);
		if (!licensed && requireActivation) {
			if (PlatformUtil.isWebclipse()) {
				PrivavikCoreLicenseDialog.LicenseDialogMode type = null;
				// expired holds for a non-trial, decodable key that is accepted, supported and has
				// seats but whose grace-capped expiry date has passed, or for any such key that
				// still needs activation.
				boolean expired = !trial && !isKeyInvalid() && (isKeyAccepted()
					&& isSupportedProduct() && hasSeats() && !isExpired2()
					|| needsActivation(true));
				// Exceeding the points limit takes priority over the expired mode when the dialog
				// mode is chosen.
				if (!PointsTracker.getInstance().isBelowLimit())
					type = PrivavikCoreLicenseDialog.LicenseDialogMode.DAYS_LIMIT_EXCEEDED;
				else if (expired)
					type = PrivavikCoreLicenseDialog.LicenseDialogMode.LICENSE_EXPIRED;
				// When neither condition holds, type stays null and no points dialog is shown.
				if (type != null)
					showPointsDialog(expired, type);
			}
			else if (trial && !LicenseManager.getDefault().isLicensed(version))
				showExpiredDialog();
			else if (!isKeyInvalid() && (isKeyAccepted()
					&& isSupportedProduct() && hasSeats() && !isExpired2()
				|| needsActivation(true)))
				showExpiredDialog();
			else if (!isSupportedProduct())
				showProductExpiredDialog();
		}
		return licensed;
	}
	  
	  /**
	   * After the base check, also requires a professional, blue or spring edition (isPurchased,
	   * isActivated or isExpired), or an active registry trial of PRO, BLUE or SPRING. If the base
	   * check passed but the edition test failed and requireActivation is set, the PRO upgrade
	   * dialog is offered, and proceeding returns true. Otherwise it throws when displayDialog is
	   * set, or returns false.
	   */
	  @Override
	  public boolean isLicensed(boolean requireActivation, boolean displayDialog)
	  {
		  boolean result = canUpgrade(requireActivation, displayDialog);
		  if (!result || (!this.isPurchased() &&
				  !UnifiedInstallationRegistry.getDefault().isTrialActive(LicenseUtil.LicenseType.PRO) &&
				  !this.isActivated() && 
				  !UnifiedInstallationRegistry.getDefault().isTrialActive(LicenseUtil.LicenseType.BLUE) &&
				  !this.isExpired() &&
				  !UnifiedInstallationRegistry.getDefault().isTrialActive(LicenseUtil.LicenseType.SPRING))) {
			 if (result && requireActivation && promptUpgrade(LicenseUtil.LicenseType.PRO))
				 return true;
			 if (displayDialog)
				 throw new PrivavikCoreRTException(getMessage("LicenseValidator_error_invalidsubscriptionlevel1") + getMessage("LicenseValidator_error_invalidsubscriptionlevel2"));
			 return false;
		  }
		  return result;
	  }
	  
	  @Override
	  public boolean isAllowedForEdition(boolean requireActivation, boolean displayDialog)
	  {
		  boolean result = canUpgrade(requireActivation, displayDialog);
		  // In webclipse mode, staying below the points limit counts as licensed even when the key
		  // check fails.
		  if (!result && PlatformUtil.isWebclipse() && PointsTracker.getInstance().isBelowLimit())
			  result = true;
		  // isWebclipse is true for the WCSD product code or any trial.
		  if (!result || !isWebclipse()) {
			 if (result && requireActivation && promptUpgrade(LicenseUtil.LicenseType.WEBCLIPSE))
				 return true;
			 if (displayDialog)
				 throw new PrivavikCoreRTException(getMessage("LicenseValidator_error_invalidsubscriptionlevel1") + getMessage("LicenseValidator_error_invalidsubscriptionlevel3"));
			 return false;
		  }
		  return result;
	  }
	  
	  /**
	   * Same pattern as isLicensed, restricted to the blue edition (isActivated) or an active BLUE
	   * registry trial.
	   */
	  @Override
	  public boolean isSameEdition(boolean requireActivation, boolean displayDialog)
	  {
		  boolean result = canUpgrade(requireActivation, displayDialog);
		  if (!result || (!this.isActivated() &&
				  !UnifiedInstallationRegistry.getDefault().isTrialActive(LicenseUtil.LicenseType.BLUE))) {
			 if (result && requireActivation && promptUpgrade(LicenseUtil.LicenseType.BLUE))
				 return true;
			 if (displayDialog)
				 throw new PrivavikCoreRTException(getMessage("LicenseValidator_error_invalidsubscriptionlevel1") + getMessage("LicenseValidator_error_invalidsubscriptionlevel2"));
			 return false;
		  }
		  return result;
	  }
	  
	  /**
	   * Same pattern, restricted to the spring edition (isExpired) or an active SPRING registry
	   * trial.
	   */
	  @Override
	  public boolean isCompatible(boolean requireActivation, boolean displayDialog)
	  {
		  boolean result = canUpgrade(requireActivation, displayDialog);
		  if (!result || (!this.isExpired() &&
				  !UnifiedInstallationRegistry.getDefault().isTrialActive(LicenseUtil.LicenseType.SPRING))) {
			 if (result && requireActivation && promptUpgrade(LicenseUtil.LicenseType.SPRING))
				 return true;
			 if (displayDialog)
				 throw new PrivavikCoreRTException(getMessage("LicenseValidator_error_invalidsubscriptionlevel1") + getMessage("LicenseValidator_error_invalidsubscriptionlevel2"));
			 return false;
		  }
		  return result;
	  }

	@Override
	public boolean isProductAllowed(boolean allowActivation, boolean throwException) {
		 // checkProduct is true here, so a decoded key also needs a valid activation or remaining
		 // grace.
		 boolean result = checkLicenseFull(allowActivation, throwException,true, true);
		 if (!result && throwException)
				 throw new PrivavikCoreRTException(getMessage("LicenseValidator_error_invalidsubscriptionlevel1") + getMessage("LicenseValidator_error_invalidsubscriptionlevel2"));
		 return result;
	}
	
	  
	  int getSeats()
	  {
	    return seats;
	  }
	  
	  /**
	   * Returns "n/a" text when the key prefix does not match, the seat count when it is positive,
	   * and "unlimited" text when it is zero or below.
	   */
	  String getSeatsText()
	  {
	    if (isKeyAccepted()) {
	        if (seats > 0) {
	            return String.valueOf(seats);
	        }
	        
	        return ViperCore.getDefault().getResourceString("LicenseValidator_text_unlimited");
	    }
	    
	    return ViperCore.getDefault().getResourceString("LicenseValidator_text_na");
	  }
	  
	  String getExpirationText()
	  {
	    Date expiration = this.getExpiryDate(false);
	    String expirationText = "";
	    // Holds true while the expiry date is still ahead, which selects the "expiring" and
	    // "expires" wording below.
	    boolean isExpired = expiration.after(new Date());
	    
	    if (!trial) {
	      String type = this.getProductName(false);
	      String seats = this.getSeatsText();       
	      
	      if (isExpired) {
	        expirationText = MessageFormat.format("{0} expiring {1} (Seats: {2})", new Object[] { type, DateFormat.getDateInstance().format(expiration), seats });
	      } else {
	        expirationText = MessageFormat.format("{0} expired {1} (Seats: {2})", new Object[] { type, DateFormat.getDateInstance().format(expiration), seats });
	      }
	    } else {
	      // Trials use a fixed English pattern: {0} becomes "expires" or "expired", and {1}
	      // becomes the formatted date.
	      expirationText = "Your 30-day trial period {0} on {1}";
	      String expired = isExpired ? "expires" : "expired";
	      String displayDate = DateFormat.getDateInstance().format(expiration);
	      
	      expirationText =  MessageFormat.format(expirationText, new Object[] { expired, displayDate });
	    }
	    
		  return expirationText;
	  }
	  
	  String getStatusMessage()
	  {
	    // Evaluated before any branch because it also refreshes statusText; with false as the
	    // argument it opens no dialogs.
	    boolean accepted = this.isEvaluation(false);
	     
	    // A listed key is reported first, before the key is treated as valid or invalid.
	    if (this.isKeyStolen()) {
	      return ViperCore.getDefault().getResourceString("LicenseValidator_text_keyisstolen");
	    }
	    
	    if (!this.isKeyInvalid() && !this.trial) {        
	      String type = this.getProductName(false);
	      Date expiration = this.getExpirationDate2(true);
	      String format = ViperCore.getDefault().getResourceString("LicenseValidator_text_simple_description");
	      format = MessageFormat.format(format, new Object[] { type, DateFormat.getDateInstance().format(expiration) });
	      return format;
	    }
	    
	    if (this.isKeyInvalid()) {                   
	      return ViperCore.getDefault().getResourceString("LicenseValidator_error_invalidkeyformat_2");   
	    }
	    
	   
	    if (!accepted) {
	      return ViperCore.getDefault().getResourceString("LicenseValidator_trial_expired_msg");
	    }
	    String msg = ViperCore.getDefault().getResourceString("LicenseValidator_text_trialperiodexpireson_2");
		// The no-argument SimpleDateFormat uses the default locale's short date and time pattern.
		return msg + new SimpleDateFormat().format(LicenseManager.getDefault().getExpiryDate(version));
	  }
	  
	  /**
	   * Returns an array of two form-formatted strings: the first holds the labels
	   * and the second the matching values describing this license.
	   * 
	   * @return An array of two strings
	   */
	  @Override
	  public String[] getActivationHosts(boolean displayIfExpired)
	  {
		// Labels go into resultBuilder and the matching values into htmlResult, row by row, each
		// row after the first starting with lineStart; the stolen, invalid and trial cases fill
		// only the value column.
		final String lineStart = "<br/>";
	    StringBuilder htmlResult = new StringBuilder();
	  	StringBuilder resultBuilder = new StringBuilder();
	  	htmlResult.append("<form><p>");
	  	// Copies the "<form><p>" opening into the label column, so both columns start identically.
	  	resultBuilder.append(htmlResult);
	  	
	  	boolean accepted = isEvaluation(false);
	    if (this.isKeyStolen())
	    {
		  htmlResult.append("<span color = 'error'>");
	      htmlResult.append(getMessage("LicenseValidator_text_keyisstolen"));
	      htmlResult.append("</span>");
	    }
		else if (!isKeyInvalid() && !trial) {
		  	String productName = getProductName(false);
	        String fullProductName = productName + "<br/>"+ 
	        	(maintenanceIncluded ? getMessage("LicenseValidator_text_fullmaintenanceincluded_2") : getMessage("LicenseValidator_text_nomaintenance_2"));
	        resultBuilder.append(getMessage("LicenseValidator_text_subscriber2"));
			htmlResult.append(keyText);
			resultBuilder.append(lineStart + getMessage("LicenseValidator_text_type") + " " + lineStart);
			htmlResult.append(lineStart + fullProductName);
			resultBuilder.append(lineStart + getMessage("LicenseValidator_text_numberoflicenses_2") + " ");
			// The cast to Object lets one conditional yield either the Integer seat count or the
			// "unlimited" text.
			htmlResult.append(lineStart + (seats > 0 ? (Object) Integer.valueOf(seats) : (Object) getMessage("LicenseValidator_text_unlimited")));
            // Uses the date without the grace cap, because false turns off date validation.
            Date expiration = getExpiryDate(false);
            
            resultBuilder.append(lineStart + getMessage("LicenseValidator_text_expires_on") + " ");
            htmlResult.append(lineStart + DateFormat.getDateInstance().format(expiration));
            
            boolean expired = false;
            long currentTime = System.currentTimeMillis(); 
            if (expiration.getTime() < currentTime) {
               	htmlResult.append(" <span color = 'error'>"); //$NON-NLS-1$
               	htmlResult.append(getMessage("LicenseValidator_subscription_expired_msg_2")); //$NON-NLS-1$
               	htmlResult.append("</span>"); //$NON-NLS-1$
               	expired = true;
            }
            else {
            	// Integer division drops partial days: 36 hours left shows as 1 day.
            	long daysLeft = (expiration.getTime() - currentTime)/(MILLIS_PER_DAY);
               	htmlResult.append(MessageFormat.format(getMessage("LicenseValidator_text_days_left"), Long.valueOf(daysLeft)));
            }
            // The activation row is added only when the caller asks for it and the subscription
            // date has not passed.
            if (displayIfExpired && !expired) {
            	resultBuilder.append(lineStart + getMessage("LicenseValidator_text_activation"));
            	htmlResult.append(lineStart);
            	if (needsActivation(false)) {
	                htmlResult.append("<span color = 'error'>"); //$NON-NLS-1$
	                htmlResult.append(LicenseUtil.getActivationDescription(getGraceDays()));
	                htmlResult.append("</span>");
            	}
            	else
	            	htmlResult.append(getMessage("LicenseValidator_text_activated"));
            }
		}
		else {
             if (isKeyInvalid()) {                   
               htmlResult.append("<span color = 'error'>"); //$NON-NLS-1$
               htmlResult.append(getMessage("LicenseValidator_error_invalidkeyformat_2")); //$NON-NLS-1$
               htmlResult.append("</span>"); //$NON-NLS-1$       
            }
            else if (!accepted) {
               	htmlResult.append("<span color = 'error'>"); //$NON-NLS-1$
               	htmlResult.append(getMessage("LicenseValidator_trial_expired_msg")); //$NON-NLS-1$
               	htmlResult.append("</span>"); //$NON-NLS-1$
            }
            else {
            	String msg = getMessage("LicenseValidator_text_trialperiodexpireson_2");
        		htmlResult.append(msg + new SimpleDateFormat().format(LicenseManager.getDefault().getExpiryDate(version)));
            }
		}
	    htmlResult.append("</p></form>");
		resultBuilder.append("</p></form>");

	    return new String[] {resultBuilder.toString(), htmlResult.toString()};
	  }
	  
	  /**
	   * The edition tests overlap, so the first match wins. E3SL satisfies isSecBling, isBling,
	   * isActivated and isExpired, but gets the sec-bling name. A trial fails isSecBling and
	   * passes isBling, so it gets the bling name. addVersion picks the message key without the
	   * "_2" suffix.
	   */
	  public String getProductName(boolean addVersion)
	  {
	    String product = "Unknown License Type";

	    if (isSecBling()) {
	        product = getMessage(addVersion ? "LicenseValidator_text_secblingsubscription" :
	        	"LicenseValidator_text_secblingsubscription_2");
	    } else if (isBling()) {
	        product = getMessage(addVersion ? "LicenseValidator_text_blingsubscription" :
	        	"LicenseValidator_text_blingsubscription_2");
	    } else if (isSecBlue()) {
	        product = getMessage(addVersion ? "LicenseValidator_text_secbluesubscription" :
	        	"LicenseValidator_text_secbluesubscription_2");
	    } else if (isActivated()) {
	        product = getMessage(addVersion ? "LicenseValidator_text_bluesubscription" :
	        	"LicenseValidator_text_bluesubscription_2");
	    } else if (isSecSpring()) { 
	        product = getMessage(addVersion ? "LicenseValidator_text_secspringsubscription" :
	        	"LicenseValidator_text_secspringsubscription_2");
	    } else if (isExpired()) {
	        product = getMessage(addVersion ? "LicenseValidator_text_springsubscription" :
	        	"LicenseValidator_text_springsubscription_2");
	    } else if (isSecProfessional()) {
	        product = getMessage(addVersion ? "LicenseValidator_text_secprofessionalsubscription" :
	        	"LicenseValidator_text_secprofessionalsubscription_2");
	    } else if (isPurchased()) {
	        product = getMessage(addVersion ? "LicenseValidator_text_professionalsubscription" :
	        	"LicenseValidator_text_professionalsubscription_2");
	    }
	    else if (isWebclipse()) {
	    	String key;
	    	// The message key depends on which product PrivavikProduct.getCurrentProduct()
	    	// reports.
	    	if (PrivavikProduct.getCurrentProduct() == PrivavikProduct.ANGULAR_IDE)
	    		key = addVersion ? "LicenseValidator_text_angularidesubscription" : "LicenseValidator_text_angularidesubscription_2";
	    	else
	    		key = addVersion ? "LicenseValidator_text_webclipsesubscription" : "LicenseValidator_text_webclipsesubscription_2";
	        product = getMessage(key);
	    }	    
	    else {
	    	product = getMessage(addVersion ? "LicenseValidator_text_standardsubscription" :
	    		"LicenseValidator_text_standardsubscription_2");
	    }

	    return product;
	  }
	  
	  /**
	   * Uses the same precedence as getProductName, so E3BS, E3SL and any trial map to BLING
	   * before the blue test is reached.
	   */
	  public LicenseUtil.LicenseType getLicenseType() 
	  {
	    LicenseUtil.LicenseType result;
		
	    if (isBling()) {
	    	result = LicenseUtil.LicenseType.BLING;
	    } else if (isActivated()) {
	    	result = LicenseUtil.LicenseType.BLUE;
	    } else if (isExpired()) {
	        result = LicenseUtil.LicenseType.SPRING;
	    } else if (isPurchased()) {
	        result = LicenseUtil.LicenseType.PRO;
	    } else if (isWebclipse()) {
	        result = LicenseUtil.LicenseType.WEBCLIPSE;
	    } else {  
	    	result = LicenseUtil.LicenseType.STD;
	    }
	    
	    return result;
	  }
	   
	  @Override
	  public String getLicenseeName()
	  {
		// Called for its side effect: on the trial or invalid-key path it sets statusText, which
		// then blocks the build below.
		isEvaluation(false);
		if (statusText == null)  
		{		 
		  if (this.isKeyStolen()) {
		    statusText = getMessage("LicenseValidator_text_keyisstolen");
		  } else {
			// Built once and cached. The minor version is capped at the running version's minor: a
			// key minor of 5 running under minor 3 displays as major.3.
			statusText = (PlatformUtil.isMobiOne() ?
				  getMessage("LicenseValidator_text_productid") + "MobiOne Studio" : 
				  getMessage("LicenseValidator_text_productid") + productCode + getProductName(true)) + 
				  getMessage("LicenseValidator_text_licenseversion") + majorVersion +
				  "." + ((minorVersion > version.getMinorComponent()) ? version.getMinorComponent() : minorVersion) +
	  		      (maintenanceIncluded ? getMessage("LicenseValidator_text_fullmaintenanceincluded") + getMessage("LicenseValidator_text_subscriptionexpirationdate") + 
	  		    		  expirationDigits : (PlatformUtil.isMobiOne() ? "" : getMessage("LicenseValidator_text_nomaintenance"))) + 
	  		      getMessage("LicenseValidator_text_numberoflicenses") + 
	  		      ((seats > 0) ? String.valueOf(seats) : getMessage("LicenseValidator_text_unlimited"));
		  }   
		}
		
		return statusText;
	  }
	  
	  private boolean isKeyAccepted()
	  { 
	    // An active GSDC controller accepts every key here, and decodeKey also ignores hash
	    // mismatches when it is active.
	    if (GSDCController.getInstance().isActive()) {
	    	return true;
	    }
	    
	    // keyPrefix is null whenever decoding failed or was skipped, so such keys are never
	    // accepted unless GSDC is active.
	    if (keyText == null || keyPrefix == null) {
	      return false;
	    }
	    
	    if (!keyText.startsWith(keyPrefix)) {
	      return false;
	    }
	    
	    return true;
	  }
	
	  /**
	   * Each platform mode has its own allow-list of product codes; in webclipse mode only WCSD or
	   * a trial passes.
	   */
	  boolean isSupportedProduct() {
		  if (PlatformUtil.isMobiOne()) {
			  if ("M1M1".equals(productCode) || "M1M2".equals(productCode))
				  return true;
			  return false;
		  }
		  if (PlatformUtil.isWebclipse())
			  return isWebclipse();
		  if ("E2MY".equals(productCode) || "E3MP".equals(productCode) || "E3SP".equals(productCode) || 
				"E3MB".equals(productCode) || "E3SB".equals(productCode)
				|| "E3BS".equals(productCode) || "E3SL".equals(productCode)
				|| "E3MS".equals(productCode) || "E3SS".equals(productCode))
			  return true;
		  
		  return false;
	  }

	  /**
	   * Passes when the key's major version is at least the running major version, or when
	   * maintenance is included and the grace-capped expiry date has not yet been reached. For
	   * example, key major 9 under running major 10 passes only through maintenance.
	   */
	  private boolean isVersionOk() {
		  if ((maintenanceIncluded && isExpired2()) || (majorVersion >= version.getMajorComponent()))
			  return true;
		  return false;
	  }

	  private boolean isFeatureEnabled() {
		  return true;
	  }

	  private boolean hasSeats() {
	    if (this.seats >= 0) {
	      return true;
	    }
	    return false;
	  }
	  
	  /**
	   * True while the grace-capped expiry date is still ahead.
	   */
	  public boolean isExpired2()
	  {
	    return isPastExpiry(true);
	  }
	  
	  /**
	   * Returns true while the current time is before the expiry date, or for any trial. A listed
	   * key returns false. Any Throwable from the date computation marks the key invalid and
	   * returns false.
	   */
	  public boolean isPastExpiry(boolean validateDate)
	  {
	    if (this.isKeyStolen()) {
	      return false;
	    }
	    try {
	      if (Calendar.getInstance().getTime().before(getExpirationDate2(validateDate)) || trial) {
	        return true;
	      }
			return false;
	    } catch (Throwable e) {
	      keyInvalid = true;
	    }
	    return false;
	  }
	  
	 private boolean isKeyStolen()
	 {
		 // Compared exactly with the raw, unrotated licenseKey, so both separator variants have to
		 // be listed for a match.
		 final String[] stolenKeys = {"xLR7ZL-752575-525975-6701313505",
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
	                "lLR8ZC-855575-6752765835332645"};
	    
	    for(int i=0; i<stolenKeys.length; i++) 
	    {
	      if (stolenKeys[i].equals(licenseKey)) {
	        return true;
	      }
	    }    
	    
	    return false;
	  }
	  
	  /**
	   * Trials and invalid keys take the LicenseManager date. A decoded key uses its expiry digits
	   * when there is no activation code or the code failed to decode, and otherwise uses the
	   * activation code's date.
	   */
	  private Date getExpirationDate2(boolean validateDate)
  	  {
    	if (keyInvalid || trial) {
			return LicenseManager.getDefault().getExpiryDate(version);
	  	}
		if (!hasActivation() || activationValidator.isDecodeFailed()) {     
		    Calendar expirationTime = Calendar.getInstance(Locale.US);
		
		    // Throws NullPointerException when expirationDigits was never set; isPastExpiry
		    // catches this and marks the key invalid.
		    int year = Integer.parseInt("20" + expirationDigits.substring(0, 2));
		    // Calendar months are zero-based, so a month field of 01 becomes index 0.
		    int month = Integer.parseInt(expirationDigits.substring(2, 4)) - 1;
		    int day = Integer.parseInt(expirationDigits.substring(4, 6));
		
		    // set leaves the current time of day in place, and a lenient Calendar rolls an
		    // out-of-range day into the next month.
		    expirationTime.set(year, month, day);
		    if (!validateDate)
		    	return expirationTime.getTime();
		    // five days after the start of the grace period
		    long graceExpire = getGraceDate().getTime() + 432000000;
		    
		    // Returns whichever is earlier, the key's own expiry or the end of the grace period.
		    if (expirationTime.getTimeInMillis() < graceExpire) {
		       return expirationTime.getTime();  
		    }
		    return new Date(graceExpire);
		}
		return activationValidator.getActivationCode().getExpirationDate();
	  }

	  /**
	   * Rotates the key's letters and hands keys with 'L' at index 2 to decodeLetterFormat. Other
	   * keys must carry, after their first 21 characters, a decimal hash equal to hashString of
	   * those characters plus the notice and keyText. Fields are parsed only after the hash check,
	   * so a rejected key leaves them unset.
	   */
	  private void decodeKey()
	  {
	    try
	    {
	      decodedKey = LicenseUtil.rotateLetters(licenseKey);

		  // Keys shorter than three characters throw here, and the catch below marks them invalid.
		  if (decodedKey.charAt(2) == 'L') {
			  decodeLetterFormat();
			  return;
		  }
		  String preHashCode = decodedKey.substring(0, KEY_LENGTH);
	      // Non-numeric text, or text outside the int range, throws NumberFormatException, which
	      // is also caught as an invalid key.
	      int hash = Integer.parseInt(decodedKey.substring(KEY_LENGTH, decodedKey.length()));    
	      
	      String hashRawKey = preHashCode + DMCA_NOTICE + keyText;       
	      int calcHash = hashString(hashRawKey);

	      if ((calcHash != hash) && !GSDCController.getInstance().isActive())
	      {
	        this.keyInvalid = true;    
	        ViperCore.getDefault().log("Subscription key decode failed.  Hash code was not correct so key is being ignored.");  
	        return;
	      }
	      
	      this.keyPrefix = decodedKey.substring(0, PREFIX_LENGTH);
	      this.productCode = decodedKey.substring(PREFIX_LENGTH + 1, PREFIX_LENGTH + 1 + FIELD_WIDTH);
	      this.majorVersion = Integer.parseInt(decodedKey.substring(STANDARD_CODE_LENGTH, STANDARD_CODE_LENGTH + 1));
	      this.minorVersion  = Integer.parseInt(decodedKey.substring(STANDARD_CODE_LENGTH + 1, STANDARD_CODE_LENGTH + 3));
	      this.seats = Integer.parseInt(decodedKey.substring(SEATS_FIELD_OFFSET, SEATS_FIELD_OFFSET + 3));
	      this.expirationDigits  = decodedKey.substring(HASH_FIELD_OFFSET, HASH_FIELD_OFFSET + 6);
	      // Only 'Y' and 'T' are recognised; any other flag means no maintenance and not a trial.
	      String maintenanceIncludedFlag = decodedKey.substring(PREFIX_LENGTH, PREFIX_LENGTH + 1);
	      this.maintenanceIncluded = "Y".equals(maintenanceIncludedFlag); //$NON-NLS-1$
	      this.trial = "T".equals(maintenanceIncludedFlag); //$NON-NLS-1$
	    }
	    catch (Throwable e) {
	      this.keyInvalid = true;
	      ViperCore.getDefault().log("Exception thrown during license key decode.  Message: '" + e.getMessage() + "'");
	    }
	  }
	
	/**
	 * Dashes are removed first. The first 13 characters are hashed; the base-34 character at index
	 * 13 gives the hash length n; the hash occupies the next n characters; and one base-34
	 * character after the hash must equal the total stripped length. For example, n = 6 puts the
	 * hash at 14 to 19 and the length at index 20, and one base-34 digit caps the length at 33.
	 */
	private void decodeLetterFormat() {
		
	    try
	    {
	      decodedKey = LicenseUtil.rotateLetters(licenseKey);

		  if (decodedKey.charAt(2) != 'L') {
			  this.keyInvalid = true;
			  ViperCore.getDefault().log("License key decode failed.  Exected 'L' format id so key is being ignored.");
			  return;
		  }
		  String wip = decodedKey.replaceAll("\\-", "");
		  String legacyWIStripped = wip.substring(0, 13);
		  // Radix 34 accepts the digits 0-9 and the letters a-x, so this code lowercases each
		  // field before parsing it.
		  int expectedH1 = Integer.parseInt(wip.substring(13, 14).toLowerCase(), 34);
		  int expectedLOC = Integer.parseInt(wip.substring(13+1+expectedH1, 13+1+expectedH1+1), 34) ;
		  if (expectedLOC != wip.length()) {
			  this.keyInvalid = true;
			  ViperCore.getDefault().log("License key decode failed. Code length was not correct; key is being ignored.");
			  return;
		  }
	      int expectedHCode = Integer.parseInt(wip.substring(14, 14+expectedH1).toLowerCase(), 34);
	      String hashRawData = legacyWIStripped + DMCA_NOTICE + keyText;
	      int calcHash = hashString(hashRawData);
	      if (calcHash != expectedHCode) {
		      this.keyInvalid = true;    
		      ViperCore.getDefault().log("License key decode failed.  Hash code was not correct so key is being ignored.");  
		      return;
	      }
	        
	      // The prefix is taken from keyText itself, so isKeyAccepted passes for any non-empty
	      // keyText.
	      this.keyPrefix = keyText.substring(0, 1);
	      // The fixed product code M1M1 passes isSupportedProduct only when isMobiOne holds.
	      this.productCode = "M1M1";
	      this.majorVersion = Integer.parseInt(wip.substring(7, 8).toLowerCase(), 34);
	      this.minorVersion  = 0;
	      this.seats = Integer.parseInt(wip.substring(11, 13).toLowerCase(), 34);
	      this.expirationDigits  = "500101";
	      this.maintenanceIncluded = false; 
	      this.trial = false; 
	    }
	    catch (Throwable e) {
	      this.keyInvalid = true;
	      ViperCore.getDefault().log("Exception thrown during license key decode.  Message: '" + e.getMessage() + "'");
	    }
	}
	  
	  /**
	   * The same 31-based polynomial as String.hashCode, with int overflow wrapping silently, and
	   * then made non-negative by Math.abs.
	   */
	  private int hashString(String data)
	  {
	    int sum = 0;
	    for (char ch : data.toCharArray()) {
	      sum = 31 * sum + ch;
	    }	     
	    return Math.abs(sum);
	  }
	  
	  /**
	   * Logs the licensee text, runs the upgrade dialog synchronously on the UI thread, and
	   * returns true only when that dialog returns PROCEED_CODE; the isMobiOne path returns -1.
	   */
	  private boolean promptUpgrade(final LicenseUtil.LicenseType type)
	  {
		final StringBuffer message = new StringBuffer(getLicenseeName());
		ViperCore.getDefault().log(message.toString());
			  
	    UISyncedRunnable runnable = new UISyncedRunnable() {
	    	protected Object internalRun()
	    	{
	    		return showUpgradeDialog(message.toString(), type);
	    	}
	    };
	      
	    int decision =((Integer)runnable.run()).intValue();      
	    if (decision == PrivavikCoreLicenseDialog.PROCEED_CODE) {
	        return true;
	    }
	    
	    return false;    
	  }
	  
	  private int showUpgradeDialog(String message, LicenseUtil.LicenseType type) {
		  Shell shell = PlatformUIUtil.getActiveShell();
	      if (PlatformUtil.isMobiOne()) {
	    	  showMobiOneWarning(shell, message);
	    	  return -1;
	      } else {
	    	  return openUpgradeTrialDialog(shell,message,type);
	      }		  
	  }

/**
 * The warning is modal, so the update wizard opens only after it closes.
 */
private void showMobiOneWarning(Shell shell, String message) {
	final Shell openShell = shell;
	MessageDialog errMsgDialog = new MobiOneLicenseWarningDialog(openShell, getMessage("mobione.msg.user.licensetitle"), message);
    int index = errMsgDialog.open();
    // button index 1 leads on to updating the license
    if (index == 1) {
        UpdateLicenseWizard ulw = new UpdateLicenseWizard();
        LicenseEnforcementWizardDialog lediag = new LicenseEnforcementWizardDialog(openShell, ulw);
        lediag.open();
    }
	
}

	  /**
	   * The dialog offers a new trial only when the registry has no record of this license type
	   * being tried.
	   */
	  private int openUpgradeTrialDialog(Shell shell, String message, LicenseUtil.LicenseType type)
	  {
		  Shell openShell = shell;
		  final UnifiedInstallationRegistry registry = UnifiedInstallationRegistry.getDefault();
		  return new PrivavikUpgradeTrialDialog(openShell, type,
						  (registry.hasTried(type)) ?
					      PrivavikCoreLicenseDialog.LicenseDialogMode.UPGRADE_TRIAL_NA :
					      PrivavikCoreLicenseDialog.LicenseDialogMode.UPGRADE_TRIAL_AVAILABLE).open();	 
	  }
	  
	  private String getMessage(String key)
	  {
		  return ViperCore.getDefault().getResourceString(key);
	  }

	/**
	 * For a trial this is true when LicenseManager reports it unlicensed. For a decoded key it is
	 * the negation of isPastExpiry, so it becomes true once the expiry date passes, for a listed
	 * key, or after a date error.
	 */
	@Override
	public boolean isDebugMode(boolean requireActivation) {
		if (isOffline())
			return !LicenseManager.getDefault().isLicensed(version);
		
		return !isPastExpiry(requireActivation);
	}

	@Override
	public boolean isValid() {
		return isDebugMode(true);
	}

	/**
	 * Under isMobiOne no product code counts as purchased, but on every platform a trial does.
	 */
	@Override
	public boolean isPurchased() {
		boolean result = false;
		if (PlatformUtil.isMobiOne()) {
			boolean isMobioneLic = false;
			result = isMobioneLic;
		} else {
			result =  "E3MP".equals(this.productCode) 
					|| "E3SP".equals(this.productCode) 
					|| "E3MB".equals(this.productCode) 
					|| "E3SB".equals(this.productCode)
					|| "E3BS".equals(this.productCode)
					|| "E3SL".equals(this.productCode)
					|| "E3MS".equals(this.productCode)
					|| "E3SS".equals(this.productCode);
		}
		if (!result)
			result = trial;
		return result;
	}

	/**
	 * The blue edition covers E3MB, E3SB, E3BS and E3SL, and every trial.
	 */
	@Override
	public boolean isActivated() {
		return "E3MB".equals(this.productCode) 
				|| "E3SB".equals(this.productCode) 
				|| "E3BS".equals(this.productCode) 
				|| "E3SL".equals(this.productCode)
				|| trial;
	}

	/**
	 * Matches the spring edition codes and every trial; it does not look at any date.
	 */
	@Override
	public boolean isExpired() {
		return "E3MS".equals(this.productCode) 
				|| "E3SS".equals(this.productCode) 
				|| "E3BS".equals(this.productCode) 
				|| "E3SL".equals(this.productCode)
				|| trial;
	}
	
	private boolean isBling() {
		return "E3BS".equals(this.productCode) 
				|| "E3SL".equals(this.productCode) 
				|| trial;
	}
	
	private boolean isWebclipse() {
		return "WCSD".equals(this.productCode) || trial;
	}

	private boolean isSecBling() {
		return "E3SL".equals(this.productCode);
	}
	
	private boolean isSecBlue() {
		return "E3SB".equals(this.productCode);
	}
	
	private boolean isSecSpring() {
		return "E3SS".equals(this.productCode);
	}
	
	private boolean isSecProfessional() {
		return "E3SP".equals(this.productCode);
	}

	/**
	 * Adds E2MY, which is supported but not purchased, to the purchased codes.
	 */
	@Override
	public boolean isRegistered() {
		return this.isPurchased() || "E2MY".equals(this.productCode);
	}

	@Override
	public boolean isOffline() {
		return this.trial;
	}
	
	  public boolean hasActivation()
	  {      
	    if (activationValidator != null)
	    {
	      return true;
	    }
	    
	    return false;
	  }	  
	
	  /**
	   * Zero days left still counts as grace remaining; only negative values end it.
	   */
	  public boolean hasGraceLeft()
	  {      
	    if (getGraceDays() >= 0)
	    {
	      return true;
	    }
	    return false;
	  }      	 
	 
	  public int getGraceDays() {
		  return getGraceDaysAt(false);
	  }
	  
	  
	  /**
	   * The grace period ends five days after its start. A start date in the future is restarted
	   * through LicenseManager and the days are recomputed. The fraction is rounded away from
	   * zero: 1.25 days left gives 2, and 0.3 days overdue gives -1.
	   */
	  public int getGraceDaysAt(boolean override) 
	  {
		  Date expiryDate = getGraceDate();
		  if (expiryDate.after(new Date())) {
			  // a grace period starting in the future is restarted
			  LicenseManager.getDefault().startGracePeriod(version);
			  ViperCore.getDefault().log("ERROR: found future grace period; resetting"); //$NON-NLS-1$
			  return getGraceDays();
		  }
	      // five days after the start of the grace period
	      long expiryMillis = expiryDate.getTime() + 432000000L;
	       
	      long currTime = System.currentTimeMillis();
	      // Kept as float so the division below yields fractional days for rounding.
	      float millisLeft = (expiryMillis - currTime); 
	      millisLeft /= MILLIS_PER_DAY;
	      
	      // round away from zero to whole days
	      if (millisLeft < 0)
	    	  return (int) Math.floor(millisLeft);
	      return (int) Math.ceil(millisLeft);
	  }
	 
	  private Date getGraceDate() {
	      return LicenseManager.getDefault().getGraceStartDate(version); 
	  }
	  	  	  
	  /**
	   * Restarts the activation grace period once it ended 20 or more days ago.
	   */
	  @Override
	  public void refresh()
	  {
		// For example, a grace period that started 25 days ago ended 20 days ago, giving -20, so
		// it is restarted.
		if (getGraceDaysAt(true) <= -20) {
			LicenseManager.getDefault().startGracePeriod(version);
			ViperCore.getDefault().log("Reset activation grace period", 1); //$NON-NLS-1$
		}
	  }  	  
	  
	  public boolean isActivationValid() {
		if (activationValidator != null && activationValidator.isValid())
			return true;
		return false;
	  }
	  
	  /**
	   * Invalid keys never need activation. With an activation code, the answer is whether that
	   * code is invalid. Without one, validateDate reports a need only after the grace days turn
	   * negative, while false always reports one.
	   */
	  public boolean needsActivation(boolean validateDate) {
		if (isKeyInvalid())
			return false;
		if (hasActivation()) {
			return !isActivationValid();
		}
		return validateDate ?  !hasGraceLeft() : true;
	  }
	  
	  /**
	   * Shows the expired dialog through setTrial(true), which queues it rather than opening it in
	   * place.
	   */
	  public void showExpiredDialog()
	  {
	    setTrial(true);
	  }
	  
	  /**
	   * Chooses the trial-expired text for trials; the unactivated text when the key's own date is
	   * still ahead but grace has run out; and otherwise the subscription-expired text. It then
	   * shows the dialog in expired mode.
	   */
	  @Override
	  public void setTrial(final boolean createNew)
	  {
		String title = null;
		String message = null;
	    boolean unactivated = false;
	    
	    if (isOffline()) {
		  title = getMessage(PlatformUtil.isMobiOne() ? "MobiOne_LicenseValidator_trial_expired_title" : "LicenseValidator_trial_expired_title");
	      message = getMessage(PlatformUtil.isMobiOne() ? "MobiOne_LicenseValidator_trial_expired_msg" : "LicenseValidator_trial_expired_msg");        
	    } else if (!isKeyInvalid() && isPastExpiry(false) && needsActivation(true)) {
	      title = getMessage(PlatformUtil.isMobiOne() ? "MobiOne_LicenseValidator_unactivated_expired_title" : "MyEclipse_LicenseValidator_unactivated_expired_title");
	      message = getMessage(PlatformUtil.isMobiOne() ? "MobiOne_LicenseValidator_unactivated_expired_msg" : "MyEclipse_LicenseValidator_unactivated_expired_msg");
	      unactivated = true;
	    } else {
	      title = getMessage(PlatformUtil.isMobiOne() ? "MobiOne_LicenseValidator_subscription_expired_title" : "LicenseValidator_subscription_expired_title");
	      message = getMessage(PlatformUtil.isMobiOne() ? "MobiOne_LicenseValidator_subscription_expired_msg" : "LicenseValidator_subscription_expired_msg");	
	    }
	    
	    showDialogMessage(title, message, true, unactivated, createNew);
	  }
	  
	  
	  /**
	   * A two-way variant with no unactivated case and only the non-isMobiOne message keys.
	   */
	  public void showTrialExpiredDialog(final boolean createNew) {
			final String title;
			final String message;
			if (isOffline()) {
				title = getMessage("LicenseValidator_trial_expired_title");
				message =  getMessage("LicenseValidator_trial_expired_msg");
			} else {
				title = getMessage("LicenseValidator_subscription_expired_title");
				message = getMessage("LicenseValidator_subscription_expired_msg");					
			}
			showDialogMessage(title, message, true, false, createNew);
	  }
	  
	  public void showExpirationWarning()
	  {
	    setEnabled(true);
	  }
	  
	  /**
	   * The warning counterpart of setTrial: the same three-way choice, but with
	   * needsActivation(false), so any unactivated key gets the unactivated text, and expired is
	   * passed as false.
	   */
	  @Override
	  public void setEnabled(boolean createNew)
	  {
		String title = null;
		String message = null;
	    boolean unactivated = false;
	    
	    if (isOffline()) {
		  title = getMessage(PlatformUtil.isMobiOne() ? "MobiOne_LicenseValidator_trial_expiration_title" : "LicenseValidator_trial_expiration_title");
	      message = getMessage(PlatformUtil.isMobiOne() ? "MobiOne_LicenseValidator_trial_expiration_msg" : "LicenseValidator_trial_expiration_msg");        
	    } else if (!isKeyInvalid() && needsActivation(false)) {
	      title = getMessage(PlatformUtil.isMobiOne() ? "MobiOne_LicenseValidator_unactivated_expiration_title" : "MyEclipse_LicenseValidator_unactivated_expiration_title");
	      message = getMessage(PlatformUtil.isMobiOne() ? "MobiOne_LicenseValidator_unactivated_expiration_msg" : "MyEclipse_LicenseValidator_unactivated_expiration_msg");
	      unactivated = true;
	    } else {
	      title = getMessage(PlatformUtil.isMobiOne() ? "MobiOne_LicenseValidator_subscription_expiration_title" : "LicenseValidator_subscription_expiration_title");
	      message = getMessage(PlatformUtil.isMobiOne() ? "MobiOne_LicenseValidator_subscription_expiration_msg" : "LicenseValidator_subscription_expiration_msg");	
	    }
	    
	    showDialogMessage(title, message, false, unactivated, createNew);
	  }
	  
	  /**
	   * With createNew the dialog is queued through processAndDisplay; otherwise it opens at once,
	   * so the caller must already be on the SWT UI thread.
	   */
	  public void showDialogMessage(final String title, final String message, final boolean expired, final boolean unactivated, boolean createNew)
	  {	 
		if (createNew) {
		  MyEclipse.processAndDisplay(new Runnable() { 
			@Override
			public void run() {
		  		openDialog(title, message, expired, unactivated);
			}
		  });
		}
		else
  		  openDialog(title, message, expired, unactivated);
	  }
	  
	  private void showProductExpiredDialog()
	  {
		  new PrivavikProductExpirationDialog2(PlatformUIUtil.getActiveShell(),
				  PrivavikCoreLicenseDialog.LicenseDialogMode.INVALID_PRODUCT).open();	  
	  }
	  
	  private void openDialog(String title, String message, boolean expired, boolean unactivated)
	  {
		  createExpirationDialog(title, message, expired, unactivated).open();
	  }

	/**
	 * createNew gates the license dialog. Only the first such call per instance reads the
	 * preference, and it shows the dialog when no time is stored or the stored time has passed,
	 * then stores a time 14 days ahead. If the preference access throws, the error is logged and
	 * the dialog still shows. The points dialog opens for every mode except LICENSE_EXPIRED.
	 */
	public void showPointsDialog(final boolean createNew, final PrivavikCoreLicenseDialog.LicenseDialogMode type) {
		boolean createLicDialog = createNew;
		if (createLicDialog) {
			createLicDialog = dialogPending;
			if (createLicDialog) {
				dialogPending = false;
				try {
					IEclipsePreferences preferences = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.core");
					long nextTime = preferences.getLong(EXPIRED_NEXT_KEY, 0);
					if (nextTime == 0 || System.currentTimeMillis() > nextTime) {
						createLicDialog = true;
						preferences.putLong(EXPIRED_NEXT_KEY, System.currentTimeMillis() + 14*MILLIS_PER_DAY);					
						// Flushing persists the next-show time across restarts in the
						// configuration scope.
						preferences.flush();
					}
					else
						createLicDialog = false;
				}
				catch (Throwable t) {
					ViperCore.getDefault().log(t);
				}
			}
		}
		// Copied into a final local so the anonymous Runnable can read it.
		final boolean show = createLicDialog;
		MyEclipse.processAndDisplay(new Runnable() {
			@Override
			public void run() {
				if (show) {
					// Passes true for unactivated only when the key's own date is still ahead but
					// activation is needed.
					Dialog licDialog = createExpirationDialog(null, null, true, (!isKeyInvalid() && isPastExpiry(false) && needsActivation(true)));
					licDialog.open();
				}
				if (type != PrivavikCoreLicenseDialog.LicenseDialogMode.LICENSE_EXPIRED) {
					Shell shell = PlatformUIUtil.getActiveShell();
					Dialog pointsDialog = new PrivavikPointsDialog(shell, type);
					pointsDialog.open();
				}		
			}
		});
		
	}	
		  
	  private PrivavikProductExpirationDialog2 createExpirationDialog(String title, String message, boolean expired, boolean unactivated)
	  {
		  Shell shell = PlatformUIUtil.getActiveShell();
		  // The grace cap is applied only to unactivated dialogs; the others show the key's own
		  // date.
		  Date expDate = this.getExpirationDate2(unactivated);
		  PrivavikCoreLicenseDialog.LicenseDialogMode type = null;
		  if (expired)
			  type = PrivavikCoreLicenseDialog.LicenseDialogMode.LICENSE_EXPIRED;
		  else
			  type = PrivavikCoreLicenseDialog.LicenseDialogMode.LICENSE_EXPIRING;
          // evaluation
          boolean trial = this.trial && !keyInvalid;
          LicenseUtil.LicenseType licenseType = null;
          if (!trial)
          	licenseType = this.getLicenseType();
		  return new PrivavikProductExpirationDialog2(shell, type, trial, licenseType, expDate, unactivated);	  		  		
	  }

	@Override
	public Date getExpiryDate(boolean checkActivation) {
		// checkActivation is passed on as validateDate, so true applies the five-day grace cap to
		// keys without a usable activation code.
		return getExpirationDate2(checkActivation);
	}
}
