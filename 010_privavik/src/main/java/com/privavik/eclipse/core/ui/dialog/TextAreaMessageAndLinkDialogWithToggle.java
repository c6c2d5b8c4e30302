package com.privavik.eclipse.core.ui.dialog;

import com.privavik.eclipse.core.util.PlatformUIUtil;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Toggle dialog that shows its message in a read-only, wrapping, scrollable text field, so long
 * messages can be scrolled and selected.
 */
public class TextAreaMessageAndLinkDialogWithToggle extends
		MessageAndLinkDialogWithToggle {

	private Text textAreaControl;

	public TextAreaMessageAndLinkDialogWithToggle(Shell theParentShell,
			String theDialogTitle, Image theDialogTitleImage,
			String theDialogMessage, int theDialogImageType,
			String[] theDialogButtonLabels, int theDefaultIndex,
			String theToggleMessage, boolean theToggleState) {
		super(theParentShell, theDialogTitle, theDialogTitleImage,
				theDialogMessage, theDialogImageType, theDialogButtonLabels,
				theDefaultIndex, theToggleMessage, theToggleState);
	}

	@Override
	protected Control createMessageArea(Composite composite) {
		Image image = getImage();
		if (image != null) {
			// Sets the inherited imageLabel and reads the inherited message; the composite passed
			// in is returned as the message area.
			imageLabel = new Label(composite, SWT.NULL);
			// Maps the image's transparent pixel to the label background.
			image.setBackground(imageLabel.getBackground());
			imageLabel.setImage(image);
			addAccessibleListeners(imageLabel, image);
			GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.BEGINNING)
					.applyTo(imageLabel);
		}
		if (message != null) {
			// The style comes from getMessageLabelStyle, so subclasses change the text field by
			// overriding that method.
			textAreaControl = new Text(composite, getMessageLabelStyle());
			textAreaControl.setText(message);
			// Width hint is the minimum message-area width in dialog units; the height follows the
			// content.
			GridDataFactory
					.fillDefaults()
					.align(SWT.FILL, SWT.BEGINNING)
					.grab(true, false)
					.hint(convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH),
							SWT.DEFAULT).applyTo(textAreaControl);
		}
		return composite;
	}

	@Override
	protected int getMessageLabelStyle() {
		return SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER;
	}

	/**
	 * Returns the accessible message for the given image.
	 *
	 * @param image
	 *            an image returned from getImage
	 */
	private String getAccessibleMessageFor(Image image) {
		// Matched against the standard dialog images; any other image leaves the accessible name
		// unset.
		if (image.equals(getErrorImage())) {
			return JFaceResources.getString("error");//$NON-NLS-1$
		}
		if (image.equals(getWarningImage())) {
			return JFaceResources.getString("warning");//$NON-NLS-1$
		}
		if (image.equals(getInfoImage())) {
			return JFaceResources.getString("info");//$NON-NLS-1$
		}
		if (image.equals(getQuestionImage())) {
			return JFaceResources.getString("question");//$NON-NLS-1$
		}
		return null;
	}

	/**
	 * Add the accessible listener to the parent Label for the image.
	 *
	 * @param imageLabel
	 *            the label showing the image
	 * @param image
	 *            the image shown by the label
	 */
	private void addAccessibleListeners(Label imageLabel, final Image image) {
		imageLabel.getAccessible().addAccessibleListener(
				new AccessibleAdapter() {
					public void getName(AccessibleEvent event) {
						String accessibleMessage = getAccessibleMessageFor(image);
						if (accessibleMessage == null) {
							return;
						}
						event.result = accessibleMessage;
					}
				});
	}

	/**
	 * Convenience overload that opens theURL through openLink when the link is clicked.
	 */
	public static void open(Shell theParent, String theTitle,
			String theMessage, int theDialogImageType, String theLinkText,
			final String theURL, String theToggleMessage, boolean theToggleState, IPreferenceStore theStore, String theKey) {
		Runnable runnable = new Runnable() {
			public void run() {
				PlatformUIUtil.openLink(theURL);
			}
		};

		open(theParent, theTitle, theMessage, theDialogImageType, theLinkText, runnable, theToggleMessage, theToggleState, theStore, theKey);
	}

	public static void open(Shell theParent, String theTitle,
			String theMessage, int theDialogImageType, String theLinkText,
			Runnable theLinkRunnable, String theToggleMessage, boolean theToggleState, IPreferenceStore theStore, String theKey) {
		// A single OK button at index 0, which is also the default.
		TextAreaMessageAndLinkDialogWithToggle dialog = new TextAreaMessageAndLinkDialogWithToggle(
				theParent, theTitle, null, // accept the default window icon
				theMessage, theDialogImageType,
				new String[] { IDialogConstants.OK_LABEL }, 0, theToggleMessage, theToggleState);
		dialog.setLinkText(theLinkText);
		dialog.setLinkRunnable(theLinkRunnable);
		dialog.setPrefStore(theStore);
		dialog.setPrefKey(theKey);
		dialog.open();
	}

}
