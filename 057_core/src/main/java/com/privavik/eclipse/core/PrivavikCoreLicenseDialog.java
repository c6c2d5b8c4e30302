/*
 * Abstract base for the modal license and trial dialogs, built on a JFace Dialog. createContents
 * replaces the standard button bar with its own layout: a banner (product icon, title, logo), then
 * the subclass's createDetailsArea, then a link bar holding the subclass's createLinks and a
 * primary button described by getPrimaryButtonDetails. Shared helpers build fields, links and
 * labels, and style them with colors and fonts chosen from two system properties; fonts come from
 * a LocalResourceManager that createContents creates first, so every styling call depends on that
 * order. Static helpers turn resource keys into URLs, some carrying a Base64-encoded system UID.
 * Links and the button run through LinkOrButtonListener to open a URL or press a dialog button,
 * field edits re-enable the button through validate, and DelayJob closes the dialog after a pause.
 */
package com.privavik.eclipse.core;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import com.privavik.eclipse.core.portability.wizard.SimpleStringDialogField;
import com.privavik.eclipse.core.util.StatusInfo;
import com.privavik.eclipse.core.ui.action.UpdateLicenseActionDelegate;
import com.privavik.eclipse.core.util.Base64;
import com.privavik.eclipse.code.core.common.PrivavikProduct;
import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.secure.delivery.accelerator.ui.widgets.DAPackageButton;

import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.Hyperlink;

public abstract class PrivavikCoreLicenseDialog extends Dialog implements IDialogFieldListener {

	/**
	 * Situation the dialog is shown for; in this class only DAYS_LIMIT_EXCEEDED, DELAYED_ACTION
	 * and PRO_CODER_ACHIEVED change anything, by swapping the banner logo for the badge image.
	 */
	public enum LicenseDialogMode {
		UPGRADE_TRIAL_EXPIRED,
		UPGRADE_TRIAL_AVAILABLE,
		UPGRADE_TRIAL_NA,
		UPGRADE_TRIAL_REGISTRATION,
		LICENSE_EXPIRED,
		LICENSE_EXPIRING,
		TOO_MANY_IPS,
		INVALID_PRODUCT,
		NEW_TRIAL, 
		NEW_TRIAL_REGISTRATION,
		NEW_TRIAL_REGISTRATION_MANDATORY,
		NEW_TRIAL_PREPARE,
		DAYS_LIMIT_EXCEEDED,
		PRO_CODER_ACHIEVED,
		DELAYED_ACTION
	};

	public static final int CONT_IDX = 16;
	public static final int QUIT_IDX = 18;
	public static final int BACK_IDX = 20;
	public static final int LATER_IDX = 22;
	
	/**
	 * Return code set when the update-license link closes the dialog after isLicenseOK succeeds,
	 * so callers can tell that path from a plain close.
	 */
	protected static int PROCEED_CODE = 2;

	public static final int WIDTH = 650;
	public static final int HEIGHT = 600;
	public static final int VERTICAL_SPACING = 20;
	public static final int HORIZONTAL_INDENT = 10;
	public static final int MARGIN = 20;
	
	private static final int MIN_TITLE_WIDTH = 500;
	/**
	 * Shared by every instance and created lazily by getLinkFont on the first call, so all dialogs
	 * reuse one 14-point font.
	 */
	public static Font linkFont;
	
	private static final String DIALOG_COLOR_KEY="com.privavik.eclipse.core.dialogColor";

	/**
	 * Stays null when the one-argument constructor is used; the logo choice then falls through to
	 * the per-product images.
	 */
	protected LicenseDialogMode mode;

	protected DAPackageButton primaryButton;

	protected String shellTitle;

	protected String title;
	
	/**
	 * Preferred banner width, at least MIN_TITLE_WIDTH; set in createDialogArea before
	 * createDetailsArea runs so that wrapped labels can use it as their width hint.
	 */
	protected int titleWidth;

	/**
	 * Created in createContents and bound to the dialog area, so fonts made through it are
	 * released when that composite is disposed; setTextStyle relies on it already existing.
	 */
	protected LocalResourceManager resourceManager;

	public PrivavikCoreLicenseDialog(Shell parent) {
		super(parent);
	}

	public PrivavikCoreLicenseDialog(Shell parent, LicenseDialogMode mode) {
		super(parent);
		this.mode = mode;
	}

	/**
	 * Overrides Dialog.createContents, so createButtonBar is never called; the link bar and
	 * primary button take its place.
	 */
	@Override
	protected Control createContents(Composite parent) {
		Composite dialogArea = new Composite(parent, SWT.NONE);
		// Must come before createDialogArea, because every label style helper creates its font
		// through this manager.
		resourceManager = new LocalResourceManager(JFaceResources.getResources(), dialogArea);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 1;
		layout.marginWidth = 1;
		layout.verticalSpacing = 0;
		dialogArea.setLayout(layout);
		dialogArea.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// INHERIT_FORCE lets child controls take the dark background set by setDialogStyle unless
		// they set their own.
		dialogArea.setBackgroundMode(SWT.INHERIT_FORCE);
		setDialogStyle(dialogArea);
		applyDialogFont(dialogArea);
		initializeDialogUnits(dialogArea);

		// Stores the result in Dialog's dialogArea field, which the base class would normally set
		// in its own createContents.
		this.dialogArea = createDialogArea(dialogArea);

		createLinkBar(dialogArea);

		return dialogArea;
	}

	/**
	 * creates the dialog area
	 * 
	 * @param body
	 * @return the dialog area GUI control
	 */
	protected Control createDialogArea(Composite body) {
		// Both product checks are made once and reused for the icon choice; a product that matches
		// neither gets the third icon.
		boolean myEclipse = PrivavikProduct.getCurrentProduct() == PrivavikProduct.MYECLIPSE;
		boolean angularIDE = PrivavikProduct.getCurrentProduct() == PrivavikProduct.ANGULAR_IDE;
		// Runs before the banner is built so that a subclass can fill title here; the banner label
		// reads title a few lines below.
		setShellTitleMessage();

		// The passed composite is replaced by a one-column child that carries the outer margin and
		// the spacing between the banner and the details.
		body = createGridLayoutComposite(body, 1);
		GridData bodyData = new GridData(GridData.FILL_HORIZONTAL);
		GridLayout bodyLayout = (GridLayout) body.getLayout();
		bodyLayout.marginHeight = MARGIN;
		bodyLayout.marginWidth = MARGIN;
		bodyLayout.verticalSpacing = VERTICAL_SPACING;
		body.setLayoutData(bodyData);

		// create custom banner
		Composite titleComposite = createGridLayoutComposite(body, 3);
		GridData tcLayoutData = new GridData(GridData.FILL_HORIZONTAL);
		titleComposite.setLayoutData(tcLayoutData);
		LayoutUtil.setHorizontalGrabbing(titleComposite);
		Label iconLabel = new Label(titleComposite, SWT.NONE);
		Image iconImage = ViperCore.getDefault().getImage(
				myEclipse ? "icons/myeclipse-48.png" :
					angularIDE ? "icons/angular-48.png" : "icons/webclipse-48.png");
		iconLabel.setImage(iconImage);
		GridData glLayoutData = new GridData();
		// Size hints equal to the image dimensions make the label reserve exactly the image's
		// space.
		glLayoutData.heightHint = iconImage.getImageData().height;
		glLayoutData.widthHint = iconImage.getImageData().width;
		iconLabel.setLayoutData(glLayoutData);
		Label titleLabel = new Label(titleComposite, SWT.NONE);
		titleLabel.setText(title);
		setBannerLabelStyle(titleLabel);
		GridData title1LayoutData = new GridData(GridData.FILL_HORIZONTAL);
		title1LayoutData.horizontalIndent = 10;
		titleLabel.setLayoutData(title1LayoutData);

		Label logoLabel = new Label(titleComposite, SWT.NONE);
		Image logoImage = null;
		String logoName = null;
		if(myEclipse) {
			// The light-text image is used when either the dark theme is on or dev style is off,
			// matching the white label text used in that case.
			logoName = (isDarkTheme() || isNotDevStyle())? "icons/myeclipse-text-ondark.png" : "icons/myeclipse-text-onlight.png";
		} else {
			// all products other than MyEclipse
			if(mode == LicenseDialogMode.DAYS_LIMIT_EXCEEDED || mode == LicenseDialogMode.DELAYED_ACTION || mode == LicenseDialogMode.PRO_CODER_ACHIEVED) {
				// trial limit reached case
				logoName = "icons/pro-badge.png";
			} else {
				if(PrivavikProduct.getCurrentProduct() == PrivavikProduct.ANGULAR_IDE) {
					logoName = (isDarkTheme() || isNotDevStyle())? "icons/angularide-text-ondark.png" : "icons/angularide-text-onlight.png";
				} else {
					logoName = (isDarkTheme() || isNotDevStyle())? "icons/webclipse-text-ondark.png" : "icons/webclipse-text-onlight.png";
				}
			}
		}
		logoImage = ViperCore.getDefault().getImage(logoName);
		logoLabel.setImage(logoImage);
		GridData gdLayoutData = new GridData();
		gdLayoutData.heightHint = logoImage.getImageData().height;
		gdLayoutData.widthHint = logoImage.getImageData().width;
		logoLabel.setLayoutData(gdLayoutData);
		setLabelStyle(logoLabel);

		// The banner is measured before the details exist, so the width reflects only the banner.
		// Example: a preferred width of 420 gives max(420, 500) = 500.
		this.titleWidth = Math.max(body.computeSize(SWT.DEFAULT, SWT.DEFAULT).x , MIN_TITLE_WIDTH);
		
		createDetailsArea(body);
		
		return body;
	}

	/**
	 * creates the details area (i.e, text displayed below the banner)
	 * 
	 * @param body
	 *            - parent composite
	 */
	protected abstract void createDetailsArea(Composite body);

	/**
	 * Helper method that creates a labelled simple string dialog field
	 * 
	 * @param label
	 * @param parent
	 * @param indent
	 *            horizontal indent of the text control, or -1 for none
	 */
	protected SimpleStringDialogField createStringDF(String label, Composite parent, int indent) {
		// doFillIntoGrid with 2 assumes the parent grid has two columns: the label first, then the
		// text control.
		SimpleStringDialogField Field = new SimpleStringDialogField();
		Field.setLabelText(label);
		Field.doFillIntoGrid(parent, 2);
		Field.setDialogFieldListener(this);
		setLabelStyleBold(Field.getLabelControl(parent));
		setLabelStyleBlack(Field.getTextControl(parent));
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// An indent of -1 keeps GridData's default of 0.
		if (indent != -1)
			gd.horizontalIndent = indent;
		Field.getTextControl(parent).setLayoutData(gd);
		return Field;
	}

	/**
	 * creates a simple email dialog field
	 * 
	 * @param details
	 * @param indent
	 */

	protected SimpleStringDialogField createEmailDF(Composite details, int indent) {
		return createStringDF("Your email:", details, indent);
	}

	/**
	 * creates the link bar at the bottom of the dialog
	 * 
	 * @param body
	 */
	protected void createLinkBar(Composite body) {
		Composite linkBar = new Composite(body, SWT.NONE);
		// Five columns; with four controls from createLinks plus the primary button they share one
		// row, and any more wrap onto a new row.
		GridLayout linkGridLayout = new GridLayout(5, false);
		linkGridLayout.horizontalSpacing = HORIZONTAL_INDENT;
		linkGridLayout.marginWidth = MARGIN;
		linkBar.setLayout(linkGridLayout);
		linkBar.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		setLinkBarStyle(linkBar);

		// Links are added first, so the primary button always takes the last cell.
		createLinks(linkBar);
		createPrimaryButton(linkBar);
	}

	/**
	 * Called to create links in the link part of the dialog
	 * 
	 * @param linkBar
	 *            the parent composite
	 */
	protected abstract void createLinks(Composite linkBar);

	protected Composite createGridLayoutComposite(Composite parent, int columns) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(columns, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		return composite;
	}

	protected void addVerticalSpacing(Control control) {
		// The cast assumes any existing layout data is a GridData; when there is none, a fresh one
		// is attached so the indent still applies.
		GridData gd = (GridData) control.getLayoutData();
		if (gd == null) {
			gd = new GridData();
			control.setLayoutData(gd);
		}
		gd.verticalIndent = 20;
	}

	protected Hyperlink createHyperlink(Composite composite, String text) {
		return createHyperlink(composite, text, null);
	}

	protected Hyperlink createHyperlink(Composite composite, String text, Object linkOrButtonId) {
		Hyperlink link = new Hyperlink(composite, 0);
		link.setText(text);
		link.setUnderlined(true);
		link.setFont(getLinkFont());
		// A String id makes the link open that URL and an Integer makes it press that button; null
		// matches neither instanceof check, so no listener is added and the caller attaches its
		// own, as the continue and update-license links do.
		if(linkOrButtonId instanceof String)
			link.addHyperlinkListener(new LinkOrButtonListener((String) linkOrButtonId));
		else if(linkOrButtonId instanceof Integer)
			link.addHyperlinkListener(new LinkOrButtonListener((Integer)linkOrButtonId));
		setLinkStyle(link);
		return link;
	}

	protected Label createWrappedLabel(Composite dialogBody) {
		Label warningLabel = new Label(dialogBody, SWT.WRAP);
		setLabelStyle(warningLabel);
		GridData gdWarning = new GridData();
		// Uses titleWidth, so this only wraps at the banner width when called from
		// createDetailsArea or later; before that the hint is 0.
		gdWarning.widthHint = titleWidth;
		gdWarning.grabExcessHorizontalSpace = true;
		warningLabel.setLayoutData(gdWarning);
		return warningLabel;
	}

	protected ComboDialogField createCombo(Composite details, String label, String[] items) {
		ComboDialogField combo = new ComboDialogField(SWT.NONE);
		combo.setLabelText(label);
		combo.setItems(items);
		combo.doFillIntoGrid(details, 2);
		// The first item is preselected, so the combo never starts with no value.
		combo.selectItem(0);
		setLabelStyleBold(combo.getLabelControl(details));
		setLabelStyleBlack(combo.getComboControl(details));
		return combo;
	}

	protected void createContinueLink(Composite linkBar) {
		createContinueLink(linkBar, "Continue");
	}

	protected void createContinueLink(Composite linkBar, String text) {
		Hyperlink continueLink = createHyperlink(linkBar, text);
		continueLink.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				// Closes with whatever return code is already set, unlike the update-license link,
				// which sets PROCEED_CODE first.
				close();
			}
		});
		continueLink.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
	}

	protected void createSpacer(Composite parent) {
		Label spacer = new Label(parent, SWT.NONE);
		// An empty label that fills horizontally takes up the link bar's spare width, pushing the
		// controls after it to the right.
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		spacer.setLayoutData(gridData);
		setLinkBarStyle(spacer);
	}

	/**
	 * Creates a link that will invoke the Update License dialog.
	 * 
	 * @param linkBar
	 */
	protected void createUpdateLicenseLink(Composite linkBar) {
		
		Hyperlink updateLicenseLink = createHyperlink(linkBar, "Enter License");
		updateLicenseLink.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				// Opens the license dialog from the parent shell, then checks the license
				// afterwards and keeps this dialog open when the check fails.
				UpdateLicenseActionDelegate.openLicenseDialog(getParentShell());
				if(isLicenseOK()) {
					setReturnCode(PROCEED_CODE);
					close();
				}
			}
		});
	}

	public static String getPreferenceLinkPrefix() {
		// Keys get a fixed prefix when PlatformUtil.isWebclipse() is true, so the same getter
		// reads a separate set of resource strings.
		String linkPrefix = "";
		if (PlatformUtil.isWebclipse())
			linkPrefix = "webclipse.";
		return linkPrefix;
	}

	public static String getLearnMoreURL() {
		return ViperCore.getDefault().getResourceString(getPreferenceLinkPrefix() + "web.link.learnmore");
	}

	public static String getHowToActivateURL() {
		return ViperCore.getDefault().getResourceString(getPreferenceLinkPrefix() + "web.link.howtoactivate");
	}

	public static String getFindCodeURL() {
		return ViperCore.getDefault().getResourceString(getPreferenceLinkPrefix() + "web.link.access.code.faq");
	}

	public static String getURLWithSystemUID(String urlPreferenceKey, String postParams) {
		// Example: postParams "a=b" gives "systemUID=<uid>&a=b", which is then Base64-encoded as
		// UTF-8 and appended straight after the URL text from the resource key.
		String postData = "systemUID=" + LicenseUtil.getSystemUID();
		if (postParams != null) {
			postData += "&" + postParams;
		}
		String url = ViperCore.getDefault().getResourceString(urlPreferenceKey);
		String encryptedSystemUID = null;
		try {
			encryptedSystemUID = Base64.encodeToString(postData.getBytes("UTF-8"), false);
		} catch (UnsupportedEncodingException e) {
			// Shouldn't happen, UTF-8 should be always supported...
			encryptedSystemUID = Base64.encodeToString(postData.getBytes(), false);
		}
		url += encryptedSystemUID;
		return url;
	}

	public static String getBuyURL() {
		return getURLWithSystemUID(getPreferenceLinkPrefix() + "web.link.purchase", null);
	}

	public static String getRenewURL(String fromEmail) {
		// fromEmail is passed as the raw post-parameter text, so it is appended after "&"
		// unchanged, and a null value adds nothing.
		return getURLWithSystemUID(getPreferenceLinkPrefix() + "web.link.renew", fromEmail);
	}
	
	public static String getManualActivationURL() {
		return ViperCore.getDefault().getResourceString(getPreferenceLinkPrefix() + "web.link.manual.activation");
	}

	public static String getAutoActivationURL() {
		return ViperCore.getDefault().getResourceString(getPreferenceLinkPrefix() + "web.link.auto.activation");
	}
	
	public static String getRegistrationURL() {
		return ViperCore.getDefault().getResourceString(getPreferenceLinkPrefix() + "web.link.registration");
	}
	
	public static String getThanksURL() {
		return ViperCore.getDefault().getResourceString(getPreferenceLinkPrefix() + "web.link.thanks");
	}

	public static String getFeedbackURL() {
		return ViperCore.getDefault().getResourceString(getPreferenceLinkPrefix() + "web.link.feedback");
	}

	/**
	 * Holds either a URL or a button id, depending on which constructor was used; a null url sends
	 * activation to the button-id branch.
	 */
	class LinkOrButtonListener extends SelectionAdapter implements IHyperlinkListener {
		private String url;
		private int buttonId;

		public LinkOrButtonListener(String url) {
			this.url = url;
		}

		public LinkOrButtonListener(int id) {
			this.buttonId = id;
		}

		public void widgetSelected(SelectionEvent e) {
			if(url != null)
				PlatformUIUtil.openLink(getFinalURL(url));
			else
				buttonPressed(buttonId);
		}

		public void linkActivated(HyperlinkEvent e) {
			// The event is not read in widgetSelected, so passing null lets hyperlinks and buttons
			// share one code path.
			widgetSelected(null);
		}

		public void linkEntered(HyperlinkEvent e) {
		}

		public void linkExited(HyperlinkEvent e) {
		}
	}

	protected void createPrimaryButton(Composite linkBar) {
		// Element 0 is the button label, and element 1 is either an Integer button id or a String
		// URL; anything other than an Integer is cast to String.
		Object[] buttonParams = getPrimaryButtonDetails();
		primaryButton = new DAPackageButton(linkBar, getLinkFont(), (String) buttonParams[0]);
		if(buttonParams[1] instanceof Integer)
			primaryButton.addSelectionListener(new LinkOrButtonListener((Integer)buttonParams[1]));
		else
			primaryButton.addSelectionListener(new LinkOrButtonListener((String) buttonParams[1]));
			
	}

	protected abstract Object[] getPrimaryButtonDetails();

	protected Font getLinkFont() {
		if (linkFont == null) {
			// The default font's first FontData is resized to 14 points; Display.getCurrent ties
			// creation to the UI thread that builds the dialog.
			FontData[] fd = JFaceResources.getDefaultFont().getFontData();
			fd[0].setHeight(14);
			linkFont = new Font(Display.getCurrent(), fd);
		}
		return linkFont;
	}

	/**
	 * Called to set the dialog title message
	 */
	protected abstract void setShellTitleMessage();

	/**
	 * Convenience method that expands a message pattern with the current
	 * product's title
	 * 
	 * @param pattern
	 */
	protected String getProductMessage(String pattern) {
		// MessageFormat puts the product title into {0}; single quotes in the pattern act as
		// escape characters, so a literal apostrophe must be written as two.
		return MessageFormat.format(pattern, PrivavikProduct.getCurrentProduct().getTitle());
	}

	protected String getProductMessage(String pattern, String myEclipse, String webclipse, String angular) {
		PrivavikProduct g = PrivavikProduct.getCurrentProduct();
		String title;
		// Any product other than the two checked here gets the third argument.
		if (g == PrivavikProduct.MYECLIPSE)
			title = myEclipse;
		else if (g == PrivavikProduct.ANGULAR_IDE)
			title = angular;
		else
			title = webclipse;
		return MessageFormat.format(pattern, title);
	}

	/**
	 * returns the actual URL to be opened based on the URL used for the link. Subclasses may 
	 * override this to decorate the URL with additional data
	 * 
	 * @param url
	 */
	protected String getFinalURL(String url) {
		return url;
	}
	
	protected boolean isLicenseOK() {
		return true;
		
	}

	public void dialogFieldChanged(DialogField field) {
		// Called for each edit in a field created by createStringDF; it depends on primaryButton,
		// which is set only when createLinkBar runs after the details area.
		this.primaryButton.setEnabled(validate(field));
	}

	protected boolean validate(DialogField field) {
		// Base version accepts any input, so the primary button stays enabled unless a subclass
		// overrides this.
		return true;
	}

	protected void setLabelStyle(Control control) {
		// Text is white when dev style is off, for the dark dialog background, and black
		// otherwise.
		setTextStyle(SWT.NORMAL, isNotDevStyle() ? SWT.COLOR_WHITE : SWT.COLOR_BLACK, 12, control);
	}

	protected void setLabelStyleItalic(Control control) {
		setTextStyle(SWT.ITALIC, isNotDevStyle() ? SWT.COLOR_WHITE : SWT.COLOR_BLACK, 12, control);
	}

	protected void setLabelStyleBold(Control control) {
		setTextStyle(SWT.BOLD, isNotDevStyle() ? SWT.COLOR_WHITE : SWT.COLOR_BLACK, 12, control);
	}

	protected void setLabelStyleError(Control control) {
		setTextStyle(SWT.NORMAL, SWT.COLOR_RED, 12, control);
	}

	protected void setLabelStyleWarning(Control control) {
		setTextStyle(SWT.NORMAL, SWT.COLOR_YELLOW, 12, control);
	}

	protected void setLabelStyleOK(Control control) {
		setTextStyle(SWT.NORMAL, SWT.COLOR_GREEN, 12, control);
	}

	protected void setLabelStyleBlack(Control control) {
		// Inverse of the label colors: black text on a white background when dev style is off,
		// giving input controls a contrasting box.
		setTextStyle(SWT.NORMAL, isNotDevStyle() ? SWT.COLOR_BLACK : SWT.COLOR_WHITE, isNotDevStyle() ? SWT.COLOR_WHITE : SWT.COLOR_BLACK, 12, control);
	}

	protected void setBannerLabelStyle(Control control) {
		setTextStyle(SWT.BOLD, isNotDevStyle() ? SWT.COLOR_WHITE : SWT.COLOR_BLACK, 16, control);
	}

	protected void setDialogStyle(Control control) {
    	ColorRegistry colorRegistry = JFaceResources.getColorRegistry();
    	// The color is registered once in the shared JFace registry; later calls, from any dialog,
    	// reuse the first value stored under this key.
    	if(colorRegistry.get(DIALOG_COLOR_KEY)==null) {
    		colorRegistry.put(DIALOG_COLOR_KEY, PlatformUtil.isWebclipse() ? new RGB(20,18,51) : new RGB(9,42,71));
    	}
		control.setBackground(JFaceResources.getColorRegistry().get(DIALOG_COLOR_KEY));
	}

	protected void setLinkStyle(Control control) {
		Display d = control.getDisplay();
		// Uses the same inverted pair as setLabelStyleBlack, so links match the input controls.
		JFaceColors.setColors(control, d.getSystemColor(isNotDevStyle() ? SWT.COLOR_BLACK : SWT.COLOR_WHITE), d.getSystemColor(isNotDevStyle() ? SWT.COLOR_WHITE : SWT.COLOR_BLACK));
	}

	protected void setLinkBarStyle(Control control) {
		control.setBackground(control.getDisplay().getSystemColor(isNotDevStyle() ? SWT.COLOR_WHITE : SWT.COLOR_BLACK));
	}

	protected void setTextStyle(int style, int color, int size, Control control) {
		// A background of -1 tells the five-argument form to leave the control's background
		// untouched.
		setTextStyle(style, color, -1, size, control);
	}

	protected void setTextStyle(int style, int foreground, int background, int size, Control control) {
		Display d = control.getDisplay();
		control.setForeground(d.getSystemColor(foreground));
		if (background != -1)
			control.setBackground(d.getSystemColor(background));
		// Derives the new font from the control's current one, keeping its family while replacing
		// style and height; the resource manager owns the result.
		control.setFont(resourceManager.createFont(FontDescriptor.createFrom(control.getFont()).setStyle(style).setHeight(size)));
	}

	protected void delayComplete() {
		// DelayJob calls this from a worker thread, so the close is posted to the display thread
		// instead of run directly.
		PlatformUIUtil.postOnDisplayQueue(new Runnable() {
			public void run() {
				close();
			}			
		});
	}
	
	/**
	 * A system job, hidden from the progress UI, that waits the given number of seconds and then
	 * closes the dialog unless it was cancelled.
	 */
	public class DelayJob extends Job {
		protected int delaySeconds = 0;
		public DelayJob(int seconds) {
			super("Registration");
			setSystem(true);
			delaySeconds = seconds;
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			try {
				// Example: 5 seconds becomes a 5000 ms sleep; an interruption just ends the wait
				// early and the cancel check still follows.
				Thread.sleep(delaySeconds * 1000);
			} catch (InterruptedException e) {
			}
			// Cancelling the job while it sleeps leaves the dialog open; the job still reports OK.
			if (!monitor.isCanceled())
				delayComplete();
			return StatusInfo.OK_STATUS;
		}
	}
	
	private boolean isDarkTheme() {
		// Boolean.getBoolean is true only when the system property exists and equals "true"
		// ignoring case, so an unset property counts as not dark.
		return Boolean.getBoolean("com.privavik.eclipse.theming.ui.isDark");
	}

	private boolean isNotDevStyle() {
		// Unset means not dev style, so by default the dialog uses white text and white link-bar
		// backgrounds.
		return !Boolean.getBoolean("com.privavik.eclipse.theming.ui.isDevStyle");
	}
	
}
