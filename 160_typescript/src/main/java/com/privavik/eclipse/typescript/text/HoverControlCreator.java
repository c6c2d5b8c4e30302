package com.privavik.eclipse.typescript.text;

import org.eclipse.jface.internal.text.html.BrowserInformationControl;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.AbstractReusableInformationControlCreator;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.editors.text.EditorsUI;

/**
 * Creates the control of TypeScript hovers and completion details: the HTML browser control where
 * the platform has a browser, a plain text control elsewhere.
 */
@SuppressWarnings("restriction")
public final class HoverControlCreator extends AbstractReusableInformationControlCreator {

    @Override
    protected IInformationControl doCreateInformationControl(Shell parent) {
        if (BrowserInformationControl.isAvailable(parent)) {
            return new TypeScriptBrowserInformationControl(parent, JFaceResources.DIALOG_FONT,
                    EditorsUI.getTooltipAffordanceString());
        }
        return new DefaultInformationControl(parent, EditorsUI.getTooltipAffordanceString());
    }
}
