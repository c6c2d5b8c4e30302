/*
 * Offers, starts or upsells a trial of a higher license level, choosing titles, text, links and
 * the primary button from the dialog mode. The constructor reads the current license through
 * LicenseValidator and fixes two types: the requested trial type and the upgrade target, which
 * becomes BLING when the current license is BLUE or SPRING. formatLicenseMessage fills {0}..{4}
 * patterns with wording for the trial type and feeds most titles and paragraphs. Start Trial in
 * the offering mode may open a nested copy of this dialog in registration mode to collect an
 * email. It then activates the trial and registers it with the bit code from getTrialCode.
 * getFinalURL appends the licensee, code and trial bits to a given URL as Base64 data.
 */
package com.privavik.eclipse.core;

import com.privavik.eclipse.core.LicenseUtil.LicenseType;
import com.privavik.eclipse.core.activation.ProductRegistrar;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import com.privavik.eclipse.core.portability.wizard.SimpleStringDialogField;
import com.privavik.eclipse.core.util.Base64;
import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.core.util.PlatformUtil;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class PrivavikUpgradeTrialDialog extends PrivavikCoreLicenseDialog {
	/**
	 * Button ids returned with their labels by getPrimaryButtonDetails and matched in
	 * buttonPressed: 20 starts the trial, 22 opens the upgrade link.
	 */
	public static final int BEGIN_UT_IDX = 20;
	public static final int BEGIN_UPGRADE_IDX = 22;
	public static final String LINK_BEGIN_UPGRADE = "http://www.ide-vendor.example/upgrade_order_product";
	public static final String LINK_MORE_INFO = "https://www.ide-vendor.example/go/product-buy-now";
	
	private LicenseType upgradeType; // upgrade product type. Becomes BLING when the current license is BLUE or SPRING
	/**
	 * The type whose trial is offered; initLicenseState copies it from the constructor argument
	 * and the shown code never changes it afterwards.
	 */
	private LicenseType trialLicenseType;
	/**
	 * Built from the stored licensee and code for the current product version; its type and expiry
	 * describe what the user holds now.
	 */
	private LicenseValidator licenseInfo;
	/**
	 * Created only in registration mode by createDetailsArea; getEmail, validate and
	 * createContents read it.
	 */
	private SimpleStringDialogField emailField;
	
	public PrivavikUpgradeTrialDialog(Shell parentShell, LicenseType trialLicenseType, LicenseDialogMode mode) {
		super(parentShell, mode);

		// NO_TRIM is OR-ed in, so the shell is drawn without title bar or border.
		setShellStyle(getShellStyle() | SWT.NO_TRIM);
		
		// upgradeType must hold the requested type before initLicenseState, which copies it into
		// trialLicenseType and may then replace it.
		this.upgradeType = trialLicenseType;
		
		initLicenseState();
	}
	
	protected void initLicenseState() {
		licenseInfo = new LicenseValidator(LicenseUtil.getCurrentLicensee(), LicenseUtil.getCurrentLicenseCode(), PlatformUtil.getProductVersion(), false);
		LicenseType currentType = licenseInfo.getLicenseType();
		
		// the trial keeps the requested type
		trialLicenseType = upgradeType;
		
		// upgrading from a spring or blue license leads to bling
		if ( currentType == LicenseType.BLUE || currentType == LicenseType.SPRING) {
			upgradeType = LicenseType.BLING;
		}
	}
	
	@Override
	protected void setShellTitleMessage() {
		// Registration mode sets only title, so shellTitle keeps whatever value it already held;
		// modes without a case change neither.
		switch (mode) {
			case UPGRADE_TRIAL_EXPIRED: {
				shellTitle = "Whoops! Looks like it is time to upgrade!";
				title = formatLicenseMessage("Trial of {0} expired", trialLicenseType);
				break;
			}
			case UPGRADE_TRIAL_AVAILABLE: {
				shellTitle = "Ready to explore something new?";
				title = formatLicenseMessage("Ready to try {0}?", trialLicenseType);
				break;
			}
			case UPGRADE_TRIAL_NA: {
				shellTitle = MessageFormat.format("Time to upgrade to {0}", upgradeType);
				// Uses slot {2}; e.g. SPRING gives "Advanced Spring is not available".
				title = formatLicenseMessage("{2} not available", trialLicenseType);
				break;
			}
			case UPGRADE_TRIAL_REGISTRATION: {
				title = "Whoops, registration is required";
				break;
			}
			default: {
				break;
			}
		}
	}
	
	/**
	 * Fills slots {0} noun phrase, {1} support phrase, {2} subject with verb, {3} adjective form,
	 * {4} heading. PRO, STD and BLING share the enterprise wording; e.g. "{3} capabilities" with
	 * BLUE becomes "WebSphere capabilities".
	 */
	private String formatLicenseMessage(String message, LicenseType licenseType){
		String messageDescription;
		String shortDescription;
		String longDescription;
		String spellOut;
		String featureTitle;
		
		switch (licenseType) {
			case BLUE: {
				messageDescription = "WebSphere";
				shortDescription = "WebSphere support";
				longDescription = "WebSphere is";
				spellOut = messageDescription;
				featureTitle = "Advanced WebSphere support";
				break;
			}
			case SPRING: {
				messageDescription = "advanced Spring";
				shortDescription = "advanced Spring support";
				longDescription = "Advanced Spring is";
				spellOut = messageDescription;
				featureTitle = "Advanced Spring support";
				break;
			}
			case BLING : 
			default: {
				messageDescription = "advanced enterprise features";
				shortDescription = "advanced enterprise features";
				longDescription = "Advanced enterprise features are";
				spellOut = "advanced enterprise";
				featureTitle = "Advanced Enterprise features";
				break;
			}
		}
		
		return MessageFormat.format(message, new Object[]{messageDescription,shortDescription,longDescription,spellOut,featureTitle});
	}
	
	@Override
	protected Object[] getPrimaryButtonDetails() {
		// Registration mode also gets Start Trial, so its confirm button reaches startTrial, which
		// there only closes with PROCEED_CODE.
		if (mode == LicenseDialogMode.UPGRADE_TRIAL_AVAILABLE || mode == LicenseDialogMode.UPGRADE_TRIAL_REGISTRATION) {
			return new Object[] { "Start Trial", BEGIN_UT_IDX };	
		}
		return new Object[] { "Begin Upgrade", BEGIN_UPGRADE_IDX };	
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		// Custom handling runs first; super.buttonPressed still receives every id afterwards.
		if (buttonId == BEGIN_UPGRADE_IDX) {
			(new LinkOrButtonListener(LINK_BEGIN_UPGRADE)).widgetSelected(null);
		} else if (buttonId == BEGIN_UT_IDX) {
			startTrial();
		}
		
		super.buttonPressed(buttonId);
	}
	
	@Override
	protected Control createButtonBar(Composite parent) {
		// Returning null skips the standard Dialog button row.
		return null;
	}
	
	/**
	 * A vertical separator 35 pixels high spanning two grid rows, holding those rows at least that
	 * tall.
	 */
	protected void createHeightSpacerLabel(Composite parent) {
		Label heightSpacer = new Label(parent, SWT.SEPARATOR | SWT.VERTICAL);
		GridData spacerData = new GridData();
		spacerData.heightHint = 35;
		spacerData.verticalSpan = 2;
		heightSpacer.setLayoutData(spacerData);	
	}
	
	@Override
	protected void createLinks(Composite parent) {
		// Starts at 5 columns and drops to 4 when registration mode skips the update-license link;
		// the count is written into the parent's layout, which must be a GridLayout or the cast
		// fails.
		int linkCount = 5;
		
		// Continue link label by mode: "Not Now" when offering, "Back" in registration, the
		// default label otherwise.
		if (mode == LicenseDialogMode.UPGRADE_TRIAL_AVAILABLE) {
			createContinueLink(parent, "Not Now");
			
		} else if (mode == LicenseDialogMode.UPGRADE_TRIAL_REGISTRATION) {
			createContinueLink(parent, "Back");
		} else {
			createContinueLink(parent);
		}
		
		createSpacer(parent);
		
		// Only the offering mode links straight to the upgrade order address; other modes use
		// LINK_MORE_INFO.
		if (mode == LicenseDialogMode.UPGRADE_TRIAL_AVAILABLE) {
			createHyperlink(parent, "Upgrade License", LINK_BEGIN_UPGRADE);
		} else {
			createHyperlink(parent, "Learn More", LINK_MORE_INFO);
		}
		if (mode != LicenseDialogMode.UPGRADE_TRIAL_REGISTRATION) {
			createUpdateLicenseLink(parent);
		} else {
			linkCount--;
		}
		
		GridLayout layout = (GridLayout)parent.getLayout();
		layout.numColumns = linkCount;
	}
	
	@Override
	protected Control createContents(Composite mainContainer) {
		Control control = super.createContents(mainContainer);
		
		// Requires emailField to have been created while super.createContents built the
		// registration contents.
		if (mode == LicenseDialogMode.UPGRADE_TRIAL_REGISTRATION) {
			String savedEmail = ProductRegistrar.getSavedEmail();
			if (savedEmail != null) {
				emailField.setText(savedEmail);
			}
		}
		// Called with no field so change handling runs once on the initial contents; validate here
		// ignores its argument.
		dialogFieldChanged(null);
		
		return control;
	}
	
	@Override
	protected void createDetailsArea(Composite parent) {
		String headerMsg = null;
		String actionMsg = null;
		String bottomMsg = null;
		
		// learnMore is shared: bottom text when the trial is unavailable, action text when it has
		// expired.
		String learnMore = formatLicenseMessage("Want to know more about {1}?  Click below to learn more.", trialLicenseType);
		if (mode == LicenseDialogMode.UPGRADE_TRIAL_NA) {
			headerMsg = formatLicenseMessage("Unfortunately the feature you are trying to access requires the {3} capabilities of MyEclipse, but you already completed your 30-day trial.", trialLicenseType);
			actionMsg = formatLicenseMessage("Now is a great time to upgrade to {0}! Click below to quickly upgrade to {0} and keep using the best MyEclipse has to offer.", trialLicenseType);
			bottomMsg = learnMore;
			
		} else if (mode == LicenseDialogMode.UPGRADE_TRIAL_EXPIRED) {
			headerMsg = formatLicenseMessage("Uh oh! Your {0} trial has expired. Are you ready to take advantage of {1} and upgrade your license?",trialLicenseType);
			actionMsg = learnMore;
			// The current type is concatenated into the pattern, so only {0} is substituted; with
			// trial type BLUE the tail reads "upgrade to WebSphere in the future."
			bottomMsg = formatLicenseMessage("You can always continue using your current " + licenseInfo.getLicenseType() + " license and upgrade to {0} in the future.",trialLicenseType);
		} else if (mode == LicenseDialogMode.UPGRADE_TRIAL_AVAILABLE) {
			headerMsg = "Sweet, you just stumbled into features of MyEclipse that go beyond your current license level. You can try out these new features for 30 days for free.";
			actionMsg = formatLicenseMessage("Are you ready to try {0}?",trialLicenseType);
			bottomMsg = "After the trial, your original license will continue to be activated.";
		} else {
			// Reached for registration mode and any mode not handled above; no action line is set
			// here.
			headerMsg = formatLicenseMessage("Before we start your {0} trial,  you must provide your email address to complete your license registration.", trialLicenseType);
			bottomMsg = "Registering gives you access to discounts and important information. We will never share your details. You can unsubscribe at any time.";
		}

		createWrappedLabel(parent).setText(headerMsg);
		// Unavailable and expired modes show three paragraphs; registration puts an email field
		// between header and bottom text; the offering mode adds a two-column grid of current and
		// trial licenses.
		if (mode == LicenseDialogMode.UPGRADE_TRIAL_NA || mode == LicenseDialogMode.UPGRADE_TRIAL_EXPIRED) {
			createWrappedLabel(parent).setText(actionMsg);
			createWrappedLabel(parent).setText(bottomMsg);
			
		} else if (mode == LicenseDialogMode.UPGRADE_TRIAL_REGISTRATION) {
			Composite emailComp = createGridLayoutComposite(parent, 2);
			emailComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			// Two-column composite holding the email field whose text getEmail and validate read.
			emailField = createEmailDF(emailComp, 10);
			
			createWrappedLabel(parent).setText(bottomMsg);
		} else {
			createWrappedLabel(parent).setText(actionMsg);
			
			Composite infoContainer = createGridLayoutComposite(parent, 2);
			((GridLayout)infoContainer.getLayout()).makeColumnsEqualWidth = true;
			infoContainer.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
			
			LicenseType licenseType = licenseInfo.getLicenseType();
			Date licenseExpiration = licenseInfo.getExpiryDate(false);
			// Expiry is printed in the default locale's LONG date style.
			addInfoRow(infoContainer, "What you have now:", licenseType.toString(), MessageFormat.format("expiring {0}",DateFormat.getDateInstance(DateFormat.LONG).format(licenseExpiration)));
			
			// 30 days from now; the date is computed but not shown
			long trialExpiration = System.currentTimeMillis() + 30 * 24 * 60 * 60 * 1000l;
			new Date(trialExpiration);
			
			// {4} picks the heading, e.g. SPRING gives "Advanced Spring support"; upgradeType
			// names the edition that includes it, BLING when the user already holds BLUE or
			// SPRING.
			addInfoRow(infoContainer, "What you are about to try:", formatLicenseMessage("{4}",trialLicenseType), MessageFormat.format("included in {0}",upgradeType));
			
			createWrappedLabel(parent).setText(bottomMsg);
		}
	}
	
	/**
	 * STD and any type not listed get the base-version text; the bold flag does not change the
	 * result.
	 */
	private String getLicenseDescription(LicenseType type, boolean bold){
		switch (type) {
			case PRO:{
				return "Designed for the broad technology range that most of today's developers require. Includes all standard JEE capabilities, plus additional features for reporting, modeling, Swing/SWT design, debugging, REST and advanced Maven tooling.";
			}
			case BLUE:{
				return "The clear alternative to IBM's Rational, with first-class WebSphere support, rapid deployment and advanced editors. Easy off-ramping of IBM tool technologies and/or migration to other app servers of your choice.";
			}
			case SPRING:{
				return "Designed for developers that are entrenched in Spring-based development, includes everything in the Professional Edition, but adds advanced Spring editing, bootstrapping, scaffolding and code-assist capabilities.";
			}
			case BLING:{
				return "Designed for developers that need advanced Spring features and WebSphere support. It's got a flashy name, and can take IBM shops to the next level.";
			}
			case STD:
			default: {
				return "The base version of MyEclipse is designed to serve the basic needs of a Java EE developer who isn't doing any advanced tasks. Basic editors, persistence tools, database tools are included.";
			}
		}
	}

	private void addInfoRow(Composite parent, String boldedText, String subtext, String italicText) {
		// Stacks three labels in a one-column composite that grabs spare width: heading in italic
		// style, value in banner style with addVerticalSpacing, note in plain label style.
		Composite boldGroup = createGridLayoutComposite(parent, 1);
		GridData gData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gData.grabExcessHorizontalSpace = true;
		boldGroup.setLayoutData(gData);
		
		Label boldLabel = new Label(boldGroup, SWT.NONE);
		boldLabel.setText(boldedText);
		setLabelStyleItalic(boldLabel);
		
		Label sublabel = new Label(boldGroup, SWT.NONE);
		sublabel.setText(subtext);
		setBannerLabelStyle(sublabel);
		addVerticalSpacing(sublabel);
		
		Label italicLabel = new Label(boldGroup, SWT.NONE);
		italicLabel.setText(italicText);
		setLabelStyle(italicLabel);
	}
	
	private void startTrial() {
		final String email;
		// Only the offering mode may need an email: a valid registration skips it, otherwise a
		// nested registration dialog collects it and any result other than PROCEED_CODE aborts the
		// trial.
		if (mode == LicenseDialogMode.UPGRADE_TRIAL_AVAILABLE) {
			if ( ProductRegistrar.registrationValid( false ) ) {
				email = null;
			} else {
				// collect email
				PrivavikUpgradeTrialDialog regDialog = new PrivavikUpgradeTrialDialog(PlatformUIUtil.getActiveShell(), trialLicenseType, LicenseDialogMode.UPGRADE_TRIAL_REGISTRATION);
				if ( regDialog.open() != PROCEED_CODE ) {
					return;
				}
				email = regDialog.getEmail();
			}
		} else if (mode == LicenseDialogMode.UPGRADE_TRIAL_REGISTRATION) {
			// In registration mode starting only confirms the email; the outer dialog that opened
			// this one does the activation.
			setReturnCode(PROCEED_CODE);
			close();
			return;
		} else {
			email = null;
		}

		final String finalEmail;
		// With no email collected, the saved one is sent instead, which createContents treats as
		// possibly null.
		if(email == null) { 
			finalEmail = ProductRegistrar.getSavedEmail();			
		} else {
			finalEmail = email;
		}
		
		// Activation happens before getLicenseMask is read for registration, so the mask passed on
		// is taken after the trial is activated.
		UnifiedInstallationRegistry.getDefault().activateTrial(trialLicenseType);
		
		setReturnCode(PROCEED_CODE);
		ProductRegistrar.doRegistration(LicenseUtil.getCurrentLicensee(), LicenseUtil.getCurrentLicenseCode(), finalEmail, UnifiedInstallationRegistry.getDefault().getLicenseMask(), getTrialCode() );
		
		close();
	}
	
	public String getEmail() {
		// Trimmed so surrounding spaces affect neither validation nor registration.
		return emailField.getText().trim();
	}
	
	@Override
	protected boolean validate(DialogField field) {
		// Only registration mode checks input: the trimmed email must pass isValidEmail; every
		// other mode returns true.
		if (mode == LicenseDialogMode.UPGRADE_TRIAL_REGISTRATION) {
			return PlatformUtil.isValidEmail(getEmail());
		}
		return true;
	}
	  
	/**
	 * Bit code for the requested trial: PRO 2, BLUE 4, and 8 for SPRING, BLING or any other type;
	 * sent in registration and in the URL data.
	 */
	private int getTrialCode(){
		if (trialLicenseType == LicenseType.PRO) {
			return 2; 
		} else if (trialLicenseType == LicenseType.BLUE) {
			return 4; 
		}
		return 8;
	}
	
	@Override
	protected boolean isLicenseOK() {
		// Each type maps to one ActivationPolicy check; BLING needs both the SPRING and BLUE
		// checks, and STD or a failed BLING pair falls out of the switch to false.
		switch(trialLicenseType) {
			case PRO:
				return ActivationPolicy.TP__11232323lkjasdf();
			case BLUE:
				return ActivationPolicy.TB__11232323lkjasdf();
			case SPRING:
				return ActivationPolicy.TS__20090319();
			case BLING:
				if(ActivationPolicy.TS__20090319() && ActivationPolicy.TB__11232323lkjasdf()) {
					return true;
				}
		}
		return false;
	}
	
	@Override
	protected String getFinalURL(String url) {
		String userName = LicenseUtil.getCurrentLicensee();
		String oldCode = LicenseUtil.getCurrentLicenseCode();
		int activatedTrials = UnifiedInstallationRegistry.getDefault().getLicenseMask(); 
		// MessageFormat formats the two ints with the locale's number format, so a mask of 1000
		// would read "1,000" in an English locale.
		String msgData = MessageFormat.format("subId={0}&subCode={1}&activatedTrials={2}&requestedTrial={3}",new Object[]{userName,oldCode,activatedTrials,getTrialCode()});
		
		String encodedData;
		try {
			encodedData = Base64.encodeToString(msgData.getBytes("UTF-8"), false);
		} catch (UnsupportedEncodingException e) {
			encodedData = Base64.encodeToString(msgData.getBytes(), false);
		}
		// The whole query string travels as one Base64 data parameter, giving url?data=<encoded>.
		return url + "?data=" + encodedData;
	}
}
