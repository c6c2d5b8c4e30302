/*
 * Builds rows for a two-column grid. Each helper adds a caption control, then a field that fills
 * and grabs horizontal space with a 200-pixel width hint. It also finds the sibling created just
 * before a control, which for these rows is the caption. It also toggles visibility in a way that
 * removes a hidden control from the layout.
 */
package com.privavik.eclipse.javascript.debug.ui.launching;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class TabUtils {

    public static Combo createLabeledCombo(Composite parent, String label) {
        Label l = new Label(parent, SWT.NONE);
        l.setText(label);
        // Read-only, so the user can pick a value but not type one.
        Combo combo = new Combo(parent, SWT.READ_ONLY);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.widthHint = 200;
        combo.setLayoutData(gd);
        return combo;
    }

    public static Text createLabeledText(Composite parent, String label) {
        return createLabeledText(parent, label, SWT.NONE);
    }

    public static Text createLabeledText(Composite parent, String label, int style) {
        Label l = new Label(parent, SWT.NONE);
        l.setText(label);
        // Editable text gets a border. Read-only text gets none and takes the parent's background,
        // so it shows as a value rather than an input.
        if ((style & SWT.READ_ONLY) == 0) style |= SWT.BORDER;
        Text text = new Text(parent, style);
        if ((style & SWT.READ_ONLY) != 0) text.setBackground(parent.getBackground());
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.widthHint = 200;
        text.setLayoutData(gd);
        return text;
    }

    public static Text createCheckedText(Composite parent, String label, boolean selected, SelectionAdapter selectionListener) {
        Button btn = new Button(parent, SWT.CHECK);
        btn.setText(label);
        btn.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        final Text text = new Text(parent, SWT.BORDER);
        btn.setSelection(selected);
        text.setEnabled(selected);
        // Keeps the field enabled only while the box is checked. This listener is added before the
        // caller's, so the field state is already updated when the caller's listener runs.
        btn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                text.setEnabled(btn.getSelection());
            }
        });
        btn.addSelectionListener(selectionListener);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
        gd.widthHint = 200;
        text.setLayoutData(gd);
        return text;
    }

    /**
     * Returns the sibling just before control in the parent's child order, or null if control is
     * first. If control is not among the children, the last child is returned.
     */
    public static Control getPrevControl(Control control) {
        Control prev = null;
        for(Control c : control.getParent().getChildren()) {
            if ( c == control ) break;
            prev = c;
        }
        return prev;
    }

    public static void setVisible(Control control, boolean visible) {
        if ( control != null ) {
            control.setVisible(visible);
            // Layout data must be GridData or null for this cast. Setting exclude stops a hidden
            // control from taking space in the grid.
            GridData gd = (GridData) control.getLayoutData();
            if ( gd == null ) {
                gd = new GridData();
                control.setLayoutData(gd);
            }
            gd.exclude = !visible;
        }
    }
    
}
