/*
 * Builds the properties page for a JSF image whose source may be held in a url attribute, a value
 * attribute, or both. refreshAttributes checks which attributes are set, creates an
 * XMLStringManipulator for each one to edit, and loads the text field. Edits reach setUrlValue
 * from the text field through UrlControlManager, on Enter or when focus is lost, and from the
 * browse button through pickImage. setUrlValue writes each edit to every attribute that has a
 * manipulator. refreshAttributes must run before any edit, because the manipulators stay null
 * until it does.
 */
package com.privavik.eclipse.webdesigner3.properties.jsf;

import com.privavik.eclipse.core.util.EditorUtil;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.wizard.WizardUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IFileEditorInput;

public final class JSFImagePropertiesFormPart extends
		JSFGenericComponentPropertiesFormPart {
	private Text url;
	private UrlControlManager urlManager;
	private XMLStringManipulator urlManipulator;
	private XMLStringManipulator valueManipulator;

	/**
	 * Remembers the text field's last committed value, so that unchanged text is not written again
	 * and Escape can restore the stored value.
	 */
	protected class UrlControlManager implements KeyListener, FocusListener {
		private Text text;
		private String sourceValue;
		private boolean committing;

		public UrlControlManager(Text text) {
			this.text = text;
			text.addFocusListener(this);
			text.addKeyListener(this);
		}

		/**
		 * The committing flag stops a nested commit while setUrlValue is running. When no value
		 * has been stored yet, sourceValue is null, so any text counts as a change.
		 */
		private void commit() {
			if (committing)
				return;
			String newValue = text.getText();
			if (newValue.equals(sourceValue))
				return;
			committing = true;
			sourceValue = newValue;
			setUrlValue(newValue);
			committing = false;
		}

		public void focusGained(FocusEvent e) {
		}

		public void focusLost(FocusEvent e) {
			commit();
		}

		public Text getTextControl() {
			return text;
		}

		public void keyPressed(KeyEvent e) {
		}

		/**
		 * Enter commits the typed text; other keys do nothing here, and the text is committed when
		 * focus leaves the field.
		 */
		public void keyReleased(KeyEvent keyEvent) {
			if (keyEvent.character == SWT.CR)
				commit();
			else if (keyEvent.character == SWT.ESC) {
				// The text control is reset to the stored value and the attributes are rewritten.
				text.setText(sourceValue);
				setUrlValue(sourceValue);
			}
		}

		public void setValue(String value) {
			sourceValue = value;
		}
	}

	protected void addTextFields() {
		toolkit.createLabel(formBody,
				Messages.JSFImagePropertiesFormPart_label_image_url);
		url = toolkit.createText(formBody, "");
		url.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		urlManager = new UrlControlManager(url);
		Button pick = toolkit.createButton(formBody,
				Messages.JSFImagePropertiesFormPart_button_browse, SWT.NONE);
		pick.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				pickImage();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				pickImage();
			}
		});
	}

	protected void pickImage() {
		IFile currentFile = ((IFileEditorInput) EditorUtil.getActiveEditor()
				.getEditorInput()).getFile();
		IFile selectedImage = WizardUtil.showProjectFileSelectionDialog(
				Messages.JSFImagePropertiesFormPart_title_image_selection_dialog,
				Messages.JSFImagePropertiesFormPart_message_image_selection_dialog,
				currentFile);
		if (selectedImage != null) {
			String newImageValue = WizardUtil.getWebRootRelativePath(
					selectedImage, currentFile);
			setUrlValue(newImageValue);
		}
	}

	protected int getColumns() {
		return 3;
	}

	protected String getPageTitle() {
		return Messages.JSFImagePropertiesFormPart_title;
	}

	protected boolean hasConverter() {
		return false;
	}

	protected boolean hasValue() {
		return false;
	}

	/**
	 * Chooses which attributes to edit. If only url is set, url is the sole target and also the
	 * Escape baseline. If value is set alone, or neither attribute is set, value is the sole
	 * target, so a new image gets a value attribute. If both are set, both are edited and the
	 * field shows value. E.g. url="a.png" with value unset puts "a.png" in the field, and only url
	 * is written.
	 */
	protected void refreshAttributes() {
		boolean urlSet = formInput.isPropertySet("url");
		boolean valueSet = formInput.isPropertySet("value");
		if (urlSet) {
			urlManipulator = new XMLStringManipulator(formInput, "url");
			url.setText(urlManipulator.getValue());
		} else
			urlManipulator = null;
		if (valueSet || !urlSet) {
			valueManipulator = new XMLStringManipulator(formInput, "value");
			url.setText(valueManipulator.getValue());
			urlManager.setValue(valueManipulator.getValue());
		} else {
			valueManipulator = null;
			urlManager.setValue(urlManipulator.getValue());
		}
	}

	/**
	 * Writes to every manipulator that is not null, so url and value stay identical when both
	 * exist.
	 */
	protected void setUrlValue(String newValue) {
		if (urlManipulator != null)
			urlManipulator.setValue(newValue);
		if (valueManipulator != null)
			valueManipulator.setValue(newValue);
	}
}
