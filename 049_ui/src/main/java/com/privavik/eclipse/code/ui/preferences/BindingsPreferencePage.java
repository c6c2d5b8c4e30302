/*
 * Preference page listing one checkbox per enabled CodeMixBindings value, each labelled with the
 * binding's keystroke and, when unbound, how many existing bindings it would replace. init creates
 * the BindingDelegate that every later step depends on. Toggling a box immediately adds or removes
 * the binding on the delegate and marks the page dirty. performOk writes the delegate's bindings
 * only when something was toggled, so confirming an untouched page saves nothing.
 */
package com.privavik.eclipse.code.ui.preferences;

import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.bindings.BindingDelegate;
import com.privavik.eclipse.code.ui.bindings.CodeMixBindings;

import java.text.MessageFormat;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.bindings.keys.ParseException;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class BindingsPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

    /**
     * Suffixes passed as the second format argument of each binding description; the multiple form
     * takes the conflict count as its {0}.
     */
    private static final String REPLACES_SINGLE_BINDING = ", replaces 1 binding (Recommended)";
    private static final String REPLACES_MULTIPLE_BINDING = ", replaces {0} bindings";
    private static final String NO_CONFLICTS = ", no conflicts (Recommended)";
    private static final String BOUNDED = ""; //$NON-NLS-1$

    /**
     * Indexed by enum ordinal; slots for disabled bindings stay null.
     */
    private Button buttons[] = new Button[CodeMixBindings.values().length];
    private BindingDelegate bindingDelegate;
    /**
     * Set by any toggle and not cleared in this class, so a box toggled and then toggled back
     * still leads to a save.
     */
    protected boolean dirty;

    @Override
    public void init(IWorkbench workbench) {
        // createContents and createButtons depend on this delegate; the workbench calls init
        // before the page contents are created.
        bindingDelegate = new BindingDelegate(workbench);
    }

    @Override
    protected Control createContents(Composite parent) {
        Composite cotainer = new Composite(parent, SWT.NONE);
        cotainer.setLayout(GridLayoutFactory.fillDefaults().spacing(0, 15).extendedMargins(0, 0, 6, 0).create());

        Label label = new Label(cotainer, SWT.WRAP);
        label.setText("Having key binding flexibility when coding improves developer's experience and productivity."); //$NON-NLS-1$
        label.setLayoutData(
                GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).create());

        Composite buttonsContainer = new Composite(cotainer, SWT.NONE);
        buttonsContainer.setLayout(GridLayoutFactory.fillDefaults().create());
        buttonsContainer.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL)
                .grab(true, true)
                .indent(0, 10)
                .create());

        // Only enabled bindings get a checkbox, so disabled ones can be neither seen nor changed
        // here.
        for (CodeMixBindings nextCmd : CodeMixBindings.values()) {
            if (nextCmd.isEnabled()) {
                buttons[nextCmd.ordinal()] = createButtons(buttonsContainer, nextCmd);
            }
        }

        return cotainer;
    }

    public Button createButtons(Composite area, final CodeMixBindings binding) {
        final Button bindingButton = new Button(area, SWT.CHECK);
        // The initial state mirrors the current binding and also picks the suffix: bound bindings
        // get BOUNDED, unbound ones the conflict summary.
        bindingButton.setSelection(bindingDelegate.isBound(binding));
        String description = bindingButton.getSelection() ? BOUNDED
                : getBindingConflictsInfo(binding);
        // The description pattern receives the parsed keystroke text as argument 0 and the suffix
        // as argument 1; if the keystrokes fail to parse, the error is logged and the button gets
        // no label text.
        try {
            bindingButton.setText(MessageFormat.format(binding.getDescription(), KeyStroke.getInstance(
                    binding.getKeystrokes())
                    .toString(), description));
        } catch (ParseException e) {
            CodeUI.getDefault().log(e);
        }
        bindingButton.setLayoutData(GridDataFactory.fillDefaults().grab(false, false).align(SWT.FILL, SWT.CENTER).indent(
                10, 0).create());
        bindingButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // The change reaches the delegate right away but is persisted only by performOk.
                dirty = true;
                if (bindingButton.getSelection()) {
                    bindingDelegate.addBinding(binding);
                } else {
                    bindingDelegate.removeBinding(binding);
                }
            }
        });
        return bindingButton;
    }

    /**
     * Example: 0 conflicts gives the no-conflicts text, 1 the single-replacement text, and 3 gives
     * ", replaces 3 bindings".
     */
    private String getBindingConflictsInfo(CodeMixBindings binding) {
        int count = bindingDelegate.getBindingsConflictsCount(binding);
        if (count == 0) {
            return NO_CONFLICTS;
        } else {
            return count == 1 ? REPLACES_SINGLE_BINDING : MessageFormat.format(
                    REPLACES_MULTIPLE_BINDING, count);
        }
    }

    @Override
    public boolean performOk() {
        // Always returns true so the dialog can close; saving is skipped when no box was toggled.
        if (dirty) {
            bindingDelegate.saveBindings();
        }
        return true;
    }
}
