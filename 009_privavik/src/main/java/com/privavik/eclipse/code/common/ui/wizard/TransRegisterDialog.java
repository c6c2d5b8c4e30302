/*
 * A non-blocking popup that asks for an email address to finish registration and offers three
 * actions. It checks the email field on each edit and enables the "Finish Registration" action
 * only while the trimmed text is a valid address. getEmail returns the address afterwards.
 */
package com.privavik.eclipse.code.common.ui.wizard;

import com.privavik.popup.TextLabel;
import com.privavik.popup.LabelStyle;
import com.privavik.popup.FocusableComposite;
import com.privavik.popup.PopupMessageDialog;
import com.privavik.eclipse.code.common.util.PlatformUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class TransRegisterDialog extends PopupMessageDialog
{
    public final static String EXIT = "Exit";
    public final static String LOGIN = "Finish Registration";
    public final static String LATER = "Remind Me Later";
    public final static String NEVER = "Skip";

    /**
     * Holds the constructor's value until the first validation, then the trimmed field text.
     */
    private String email;
    private final String notice;
    private TextLabel noticeLabel;
    private Text emailText;

    public TransRegisterDialog(LabelStyle labelStyle, Shell parentShell,
            String title, String text,
            String email, boolean showMachineID, String notice)
    {
        // The actions are given in the order NEVER, LATER, LOGIN, so link button index 2, which
        // validateEmail enables or disables, is "Finish Registration".
        super(labelStyle, parentShell, title, text, 0, new String[] { NEVER, LATER, LOGIN });
        this.email = email;
        this.notice = notice;
        setSplitLastAction(true);
        setBlockOnOpen(false);
    }

    @Override
    public void createPopupContents(FocusableComposite popup)
    {
        createImageAndMessage(popup);

        TextLabel emailLabel = new TextLabel(this, popup);
        emailLabel.setText("Email: ");
        GridData gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
        emailLabel.setLayoutData(gd);

        emailText = new Text(popup, SWT.BORDER);
        // A null email shows an empty field, which then fails validation.
        emailText.setText(email == null ? "" : email);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        emailText.setLayoutData(gd);
        emailText.setData("style", "background-color: white; color: black;"); //$NON-NLS-1$ //$NON-NLS-2$
        emailText.addModifyListener(new ModifyListener()
        {
            @Override
            public void modifyText(ModifyEvent e)
            {
                validateEmail();
            }
        });

        // The notice row is added only for a non-null, non-empty notice.
        if (notice != null && notice.length() != 0)
        {
            noticeLabel = new TextLabel(this, popup);
            // A horizontal span of 2 lets the text run under both the "Email: " label and the
            // field.
            gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
            gd.verticalIndent = 5;
            noticeLabel.setLayoutData(gd);
            noticeLabel.setForeground(alertColor);
            noticeLabel.setText(notice);
        }

        TextLabel doYouHave = new TextLabel(this, popup);
        String text = "We thank you for being one of 16,000 companies that choose MyEclipse as their development IDE.";
        doYouHave.setText(text);
        gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        doYouHave.setLayoutData(gd);

        createLinks(popup);
        // This call runs after createLinks, so the prefilled email sets whether the finish action
        // starts enabled before any edit.
        validateEmail();
    }

    private void validateEmail()
    {
        email = emailText.getText().trim();
        boolean valid = PlatformUtil.isValidEmail(email);
        getLinkButton(2).setEnabled(valid);
    }

    /**
     * Returns the constructor's email if the contents were never created, otherwise the last
     * trimmed text.
     */
    public String getEmail()
    {
        return email;
    }
}
