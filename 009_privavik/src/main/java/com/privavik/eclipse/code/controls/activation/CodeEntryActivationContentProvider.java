/*
 * Builds the page where an activation code is typed or pasted, with Paste and Clear buttons, a red
 * status line, and Back and Done buttons. Each edit of the text runs validateCode. Text of 150
 * characters or more is checked with ActivationValidator against the current license code. When
 * the check passes, the code is handed to ProductActivator, codeValid is set and the button bar is
 * refreshed so Done becomes enabled. Done installs the code and opens the expiration page, passing
 * the status only when it is an error.
 */
package com.privavik.eclipse.code.controls.activation;

import com.privavik.eclipse.code.ActivationValidator;
import com.privavik.eclipse.code.LicenseUtil;
import com.privavik.eclipse.code.activation.ProductActivator;
import com.privavik.eclipse.code.common.util.PlatformUtil;
import com.privavik.eclipse.core.util.StatusInfo;
import com.privavik.eclipse.code.controls.AbstractControlWithButtonBarProvider;
import com.privavik.eclipse.code.controls.ControlContainerLayoutFactory;
import com.privavik.eclipse.code.controls.ExpirationControlProvider;
import com.privavik.eclipse.code.ui.ContentAction;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.layout.GridDataFactory;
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
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class CodeEntryActivationContentProvider extends AbstractControlWithButtonBarProvider {

    public static final IStatus OK_STATUS = new StatusInfo();

    private static final String WIZARD_PAGE_ID = "LICENSE_WIZARDPAGE";

   
    private boolean codeEdited = false;

    private Text codeText;
    /**
     * Holds the trimmed text from the most recent entry that reached 150 characters. It is stored
     * before the validator runs, so it can hold a code that the validator rejected.
     */
    private String code = "";

    /**
     * True only after the latest validateCode call passed the validator. Done's isEnabled returns
     * this value.
     */
    private boolean codeValid;

    private Label statusLabel;

    private ContentAction backAction;

    private ContentAction doneAction;
    
    
    /**
     * Tests only whether code is non-empty, not codeValid. This becomes true once any entry
     * reaches the length threshold.
     */
    public boolean hasValidCode() {
        return !PlatformUtil.isNullOrEmpty(getCode());
    }

    public String getCode() {
        return this.code;
    }

    @Override
    protected void createBody(Composite parent) {
        // The wrapper spans two columns of the parent grid and stacks the prompt, text box and
        // button row in one column.
        Composite composite= ControlContainerLayoutFactory.createGridLayoutComposite(parent, 1);
        GridData gd= new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan= 2;
        composite.setLayoutData(gd);
        createParagraph(composite, "Enter your activation code:");

        codeText = new Text(composite, SWT.MULTI | SWT.WRAP | SWT.H_SCROLL | SWT.BORDER);
        // The height hint of 200 pixels gives the wrapping multi-line box room for a long code.
        codeText.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).hint(-1, 200).create());
        codeText.setFont(JFaceResources.getFont("org.eclipse.ui.workbench.texteditor.blockSelectionModeFont"));

        Composite rightButtons = new Composite(composite, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        rightButtons.setLayout(layout);
        GridData layoutData = new GridData(GridData.FILL_BOTH);
        layoutData.grabExcessHorizontalSpace = true;
        layoutData.grabExcessVerticalSpace = true;
        layoutData.horizontalAlignment = GridData.CENTER;
        rightButtons.setLayoutData(layoutData);

        final Button pasteButton = new Button(rightButtons, SWT.PUSH);
        GridData data = new GridData();
        data.horizontalAlignment = GridData.END;
        pasteButton.setLayoutData(data);
        pasteButton.setText("Paste From Clipboard");

        final Text target = codeText;
        pasteButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // The Clipboard holds a native resource, so the finally block disposes it even if
                // reading fails. getContents returns null when no text is available, and then
                // nothing is inserted.
                Clipboard clipboard = new Clipboard(pasteButton.getDisplay());
                try {
                    String selectedText = (String) clipboard
                            .getContents(TextTransfer.getInstance());
                    if (selectedText != null) {
                        // Inserting replaces the current selection at the caret and fires the
                        // modify listener, so a paste is validated immediately.
                        target.insert(selectedText);
                    }
                } finally {
                    clipboard.dispose();
                }
            }
        });

        Button resetButton = new Button(rightButtons, SWT.PUSH);
        resetButton.setText("Clear");
        GridData lastLayoutData = new GridData();
        lastLayoutData.horizontalAlignment = GridData.BEGINNING;
        // Setting the width hint to the Paste button's preferred width makes both buttons the same
        // width.
        lastLayoutData.widthHint = pasteButton.computeSize(SWT.DEFAULT,
                SWT.DEFAULT, true).x;
        resetButton.setLayoutData(lastLayoutData);
        resetButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Setting empty text also fires the modify listener, so Clear shows the "enter a
                // valid code" message and clears codeValid.
                codeText.setText("");
            }
        });

        // The status label is created on the parent, not the wrapper, so it sits below the whole
        // entry area across two columns.
        statusLabel = new Label(parent, SWT.NONE);
        statusLabel.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_RED));
        statusLabel.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).create());
        statusLabel.setText("");

        // The listener is attached after statusLabel exists, because validateCode writes to that
        // label on every call.
        codeText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                validateCode();
            }
        });
        codeValid = false;
        
        

    }

    /**
     * Validates the code the user entered
     * 
     * @return an IStatus representing the code entered. An OK status
     *         will be returned if the activation code is valid
     */
    protected IStatus validateCode() {
        String activationCode = codeText.getText();
        // The length is measured before trimming, so surrounding whitespace counts toward the
        // minimum of 150. For example, a 149-character paste is rejected here and never reaches
        // the validator.
        if (activationCode == null || activationCode.length() < 150) {
            String message = "Please enter a valid activation code";
            statusLabel.setText(message);
            codeValid = false;
            return new StatusInfo(IStatus.ERROR, message);
        }

        this.code = activationCode.trim();
        // The validator checks the entered code against the license code currently in use.
        ActivationValidator validator = new ActivationValidator(this.code, LicenseUtil.getCurrentLicenseCode());
        IStatus status = validator.validate();
        if (!status.isOK()) {
            String message = status.getMessage() + ", please reenter code";
            statusLabel.setText(message);
            codeValid = false;
            return status;
        } else {
            // Done later calls installActivationCode with no arguments, so the code the validator
            // accepted is registered here.
            ProductActivator.getDefault().setManuallyEnteredActivationCode(
                    validator.getActivationCode());
        }

        statusLabel.setText("");
        codeValid = true;
        // Refreshing the bar makes it read Done's isEnabled again, now that codeValid is true.
        updateButtonsInBar();
        return PlatformUtil.getOKStatus();
    }

    @Override
    protected ContentAction[] getButtons() {
        // The array order sets the button order in the bar: Back, then Done. The fields are
        // assigned as the array is built so populateTabOrder can look up the buttons.
        return new ContentAction[] {
                backAction = new ContentAction("Back", null) {

                    @Override
                    public void execute() {
                        controlContainer.showContent(new ManualActivationContentProvider());                        
                    }},
                doneAction = new ContentAction("Done", null) {

                    @Override
                    public boolean isEnabled() {
                        return codeValid;
                    }

                    @Override
                    public void execute() {
                        IStatus status = ProductActivator.getDefault().installActivationCode();
                        // Only ERROR severity counts as a failure. A warning or info status opens
                        // the expiration page with null, just like success.
                        if(status.getSeverity() == IStatus.ERROR) {
                            controlContainer.showContent(new ExpirationControlProvider(status));
                        } else {
                            controlContainer.showContent(new ExpirationControlProvider(null));
                        }
                    }}
        };
    }
    
    @Override
    protected String getTitle() {
        return "Activation Code Entry";
    }

    @Override
    public boolean isShowEvenIfOK() {
        return true;
    }

    @Override
    protected void populateTabOrder(List<Control> taborder) {
        // The tab order runs from the code box to Done, then Back.
        taborder.add(setup(codeText, doneAction));
        taborder.add(getButton(doneAction));
        taborder.add(getButton(backAction));
    }
}
