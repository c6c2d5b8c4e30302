/*
 * Collects an activation code that the user types or pastes into a multi-line text box. Every edit
 * reruns validate, which rejects text under 150 characters. Longer text is trimmed, checked with
 * ActivationValidator against the current license code, and on success the validator's activation
 * code is handed to ProductActivator. The page is complete only while the current text passes, so
 * Next stays disabled until then.
 */
package com.privavik.eclipse.core.ui.wizard;

import com.privavik.eclipse.core.ActivationValidator;
import com.privavik.eclipse.core.LicenseUtil;
import com.privavik.eclipse.core.activation.ProductActivator;
import com.privavik.eclipse.core.util.StatusInfo;
import com.privavik.eclipse.core.util.PlatformUtil;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class CodeEntryActivationWizardPage extends ActivationBaseWizardPage {
	
	public static final IStatus OK_STATUS = new StatusInfo();
	private static final String PAGE_NAME = "LICENSE_WIZARDPAGE"; //$NON-NLS-1$
	private boolean codeValid = false;
	private Text codeText;
	/**
	 * Holds the last trimmed text that reached the validator. It is not reset when the box is
	 * later shortened or cleared.
	 */
	private String code = ""; //$NON-NLS-1$

	public CodeEntryActivationWizardPage() {
		super(PAGE_NAME);
		setTitle("Activation Code Entry"); //$NON-NLS-1$
		setDescription("Enter your product activation code"); //$NON-NLS-1$
	}
	
	/**
	 * Checks only that code is non-empty, not that it passed validation.
	 */
	public boolean hasValidCode() {
		return !PlatformUtil.isNullOrEmpty(getCode());
	}
	
	public String getCode() {
		return code;
	}

	public void createControl(Composite parent) {
		initializeDialogUnits(parent);
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();

		container.setLayout(layout);
		Label description = new Label(container, SWT.NONE);
		GridData gdata = new GridData();
		gdata.verticalIndent = 30;
		gdata.horizontalIndent = 30;
		description.setLayoutData(gdata);
		description.setText("Enter your activation code:"); //$NON-NLS-1$
		// Wrapping lets a long code fit in the fixed-width box.
		codeText = new Text(container, SWT.BORDER | SWT.WRAP | SWT.MULTI | SWT.H_SCROLL);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		data.horizontalAlignment = GridData.CENTER;
		data.horizontalSpan = 2;
		// Preferred size is 50 characters wide by 5 lines high.
		data.widthHint = convertWidthInCharsToPixels(50);
		data.heightHint = convertHeightInCharsToPixels(5);
		codeText.setLayoutData(data);
        codeText.setFont(JFaceResources.getFont("org.eclipse.ui.workbench.texteditor.blockSelectionModeFont"));
        
        Composite bcomposite = new Composite(container, SWT.NONE);
        bcomposite.setLayout(new GridLayout(2, false));
        GridData bdata = new GridData(GridData.FILL_BOTH);
		bdata.grabExcessHorizontalSpace = true;
		bdata.grabExcessVerticalSpace = true;
		bdata.horizontalAlignment = GridData.CENTER;
        bcomposite.setLayoutData(bdata);

		Button pasteButton = new Button(bcomposite, SWT.PUSH);
		GridData pbdata = new GridData();
		pbdata.horizontalAlignment = GridData.END;
		pasteButton.setLayoutData(pbdata);
		pasteButton.setText("Paste From Clipboard");
		// Final copy so the paste listener can reference the text field.
		final Text text = codeText;
		pasteButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// A clipboard is opened per click and disposed in finally, because it holds
				// platform resources.
				Clipboard cp = new Clipboard(pasteButton.getDisplay());
				try {
					Object contents = cp.getContents(TextTransfer.getInstance());
					if(contents != null) {
						// Inserting at the caret replaces any selection and fires the modify
						// listener, which revalidates.
						text.insert((String)contents);
					}
				} finally {
					cp.dispose();
				}
			}			
		});
		
		Button clearButton = new Button(bcomposite, SWT.PUSH);
		clearButton.setText("Clear");
		GridData cbdata = new GridData();
		cbdata.horizontalAlignment = GridData.BEGINNING;
		// Gives the clear button the paste button's preferred width so the two match.
		cbdata.widthHint = pasteButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x;
		clearButton.setLayoutData(cbdata);
		clearButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// Clearing also fires the modify listener, which sets the error message and makes
				// the page incomplete.
				codeText.setText(""); //$NON-NLS-1$
			}			
		});
		
		codeText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				validate();
			}			
		});
		
		setControl(container);
		setPageComplete(false);
	}

	protected IStatus validate() {
		boolean ok = false;
		String message = null;
		IStatus status = null;
		String text = codeText.getText();
		// Length is checked before trimming, so surrounding whitespace counts toward the 150. For
		// example, 149 characters fail here with the generic message.
		if(text != null && text.length() >= 150) {
			code = text.trim();
			ActivationValidator v = new ActivationValidator(code, LicenseUtil.getCurrentLicenseCode());
		    status = v.validate();
			if(!status.isOK()) {
				ok = false;
				// String.valueOf turns a null message into "null". A message "Invalid code"
				// becomes "Invalid code, please reenter code".
				message = new StringBuilder(String.valueOf(status.getMessage())).append(", please reenter code").toString();				
			} else {
                // Runs on every successful validation, so the latest valid code replaces any
                // earlier one.
                ProductActivator.getDefault().setManuallyEnteredActivationCode(v.getActivationCode());
                ok = true;
                message = null;		    
			}	
		} else {
			ok = false;
			message = "Please enter a valid activation code"; //$NON-NLS-1$
			status = new StatusInfo(IStatus.ERROR,message);
		}
			
		if(ok) {
			setErrorMessage(null);
			setMessage("Press \"Next>\" button to save the activation code");
		} else {
			setErrorMessage(message);
		}
    	setPageComplete(ok);
	    // Callers get PlatformUtil's OK status on success, or the failing status otherwise.
	    return ok ? PlatformUtil.getOKStatus() : status;
	}
}
