/*
 * Shows an informational dialog with an icon beside wrapping text that contains one clickable
 * link. Clicking the link opens an external documentation page through the shared platform helper.
 * The text and the image sit side by side in a two-column grid. The image is released when its
 * label is disposed. The button bar offers only OK.
 */
package com.privavik.eclipse.typescript.debug;

import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.typescript.TypeScriptPlugin;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class DebuggingIntroDialog extends Dialog {

    public DebuggingIntroDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // top level composite
        Composite container = (Composite) super.createDialogArea(parent);
        // Two columns so the icon takes the first cell and the link text the second, laid out side
        // by side.
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 10;
        layout.marginHeight = 10;
        layout.horizontalSpacing = 10;
        container.setLayout(layout);

        Label imageLabel = new Label(container, SWT.NONE);
        // The descriptor creates a new native image each time the dialog area is built, so this
        // dialog owns it and must free it.
        final Image image = TypeScriptPlugin.getDefault().getImageDescriptor("$nl$/icons/debug_icon.png").createImage();
        imageLabel.setImage(image);
        // Releasing the image when the label is disposed ties its lifetime to the dialog; without
        // this, each opening would leak one native image.
        imageLabel.addListener(SWT.Dispose, new Listener() {
            public void handleEvent(Event event) {
                image.dispose();
            }
        });

        Link linkText = new Link(container, SWT.WRAP);
        linkText.setText(
                "We are continuing to simplify the debugging experience, however, in this CI release, to debug TypeScript source using the JSjet debugger, additional configuration may"
                        + " be required. Please see <a>this</a> document for a quick tutorial.");
        // Selection fires when the text inside the anchor tags is clicked; there is only one
        // anchor, so no check of which link was hit is needed.
        linkText.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                PlatformUIUtil.openLink(
                        "https://docs.example/learning-center/javascript-debugger/starting-the-javascript-debugger/#debugtypescript");
            }
        });
        // The width hint caps the preferred width at 450 pixels so the SWT.WRAP text breaks into
        // lines instead of stretching the dialog to one long row; it grabs extra width but not
        // extra height.
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.widthHint = 450;
        linkText.setLayoutData(gd);
        linkText.pack();

        return parent;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("TypeScript Debugging");
    }

    @Override
    protected Point getInitialSize() {
        // The initial size is computed from the controls' preferred sizes, so the width hint above
        // decides how wide the dialog opens.
        return super.getInitialSize();
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // OK is the only button and is the default button, so pressing Enter closes the dialog.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    }
}
