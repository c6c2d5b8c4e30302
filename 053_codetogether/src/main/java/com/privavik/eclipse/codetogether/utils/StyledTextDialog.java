/*
 * A MessageDialog whose message area is a read-only, wrapping StyledText that the subclass fills.
 * createMessageArea builds and lays out the widget, hands a StyledTextBuilder to createContent,
 * then calls applyNow so the content is in place before the dialog shows. No icon is drawn, since
 * getImage returns null.
 */
package com.privavik.eclipse.codetogether.utils;

import com.privavik.eclipse.codetogether.ui.views.MainView;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public abstract class StyledTextDialog extends MessageDialog {

    protected StyledText styledText;

    public StyledTextDialog(Shell parentShell, String dialogTitle, Image dialogTitleImage, int dialogImageType,
            int defaultIndex, String[] dialogButtonLabels) {
        super(parentShell, dialogTitle, dialogTitleImage, null, dialogImageType, defaultIndex, dialogButtonLabels);
        // The return code starts at -1 rather than a button index until a button sets it.
        setReturnCode(-1);
    }

    @Override
    public Image getImage() {
        return null;
    }

    /**
     * In dialog units; the width hint converts it with the dialog font, and subclasses override it
     * to widen or narrow the text.
     */
    protected int getPreferredTextWidth() {
        return 300;
    }

    @Override
    protected Control createMessageArea(Composite composite) {
        styledText = createStyledText(composite);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false)
                .hint(convertHorizontalDLUsToPixels(getPreferredTextWidth()), SWT.DEFAULT).applyTo(styledText);

        StyledTextBuilder builder = new StyledTextBuilder(styledText);
        createContent(builder);
        builder.applyNow();

        return composite;
    }

    protected StyledText createStyledText(Composite parent) {
        StyledText styledText;
        // Dark theme uses the unstyled subclass with fixed light-on-dark colors; otherwise the
        // text takes the parent's background.
        if (PlatformUIUtil.isEclipseDarkTheme()) {
            styledText = new MainView.UnstyledStyledText(parent, SWT.READ_ONLY | SWT.WRAP);
            styledText.setForeground(new Color(Display.getDefault(), 240, 240, 240));
            styledText.setBackground(new Color(Display.getDefault(), 81, 86, 88));
        } else {
            styledText = new StyledText(parent, SWT.READ_ONLY | SWT.WRAP);
            styledText.setBackground(parent.getBackground());
        }
        styledText.setMargins(0, 0, 0, 0);

        if (PlatformUIUtil.isDevStyleInUse()) {
            styledText.setData("skip.css.background", "true");
        }

        return styledText;
    }

    protected abstract void createContent(StyledTextBuilder builder);

}
