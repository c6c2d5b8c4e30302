/*
 * Shows a dialog listing extensions flagged as possibly incompatible, each with a checkbox, and
 * collects the ones the user unchecks. The constructor builds a bold copy of the theme's dialog
 * font. createDialogArea uses it for the second label and builds a two-column checkbox table over
 * the given array, and close releases it. Every row starts checked, so the disable set starts
 * empty and changes only through the check-state listener. Callers read it with
 * getExtensionsToDisable once the dialog has closed.
 */
package com.privavik.eclipse.code.ui.extensions;

import com.privavik.eclipse.code.core.engine.model.ViperExtensionInvalid;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class InvalidExtensionsDialog extends Dialog {

    private ViperExtensionInvalid[] invalidExtensions;
    /**
     * The viewer hands back the same element objects it got from the input array, so add and
     * remove here match even under identity equality.
     */
    private Set<ViperExtensionInvalid> extensionsToDisable = new HashSet<>();
    /**
     * Owned by this dialog: created in the constructor and disposed in close.
     */
    private Font boldFont;

    protected InvalidExtensionsDialog(Shell parentShell,
            ViperExtensionInvalid[] invalidExtensions) {
        super(parentShell);
        this.invalidExtensions = invalidExtensions;

        // Taken from the workbench theme's font registry, so the workbench must be running when
        // the dialog is built.
        Font font = PlatformUI.getWorkbench().getThemeManager()
                .getCurrentTheme().getFontRegistry().get(
                        JFaceResources.DIALOG_FONT);

        // Only the first FontData entry is used: its face name and height are kept and the style
        // becomes bold, e.g. a 9-point regular face turns into the same face at 9 points bold.
        FontData fontData = font.getFontData()[0];

        fontData = new FontData(fontData.getName(), fontData.getHeight(),
                SWT.BOLD);
        // Display.getCurrent() is non-null only on a UI thread, so the dialog has to be
        // constructed on one.
        boldFont = new Font(Display.getCurrent(), fontData);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("CodeMix Extensions");
    }

    @Override
    public boolean close() {
        boldFont.dispose();
        return super.close();
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginRight = 10;
        container.setLayout(layout);
        // The 500 by 300 hint is the preferred pixel size of the content area; the 10, 10 indent
        // shifts it right and down from the dialog edge.
        container.setLayoutData(GridDataFactory.fillDefaults().grab(true, true)
                .hint(500, 300).indent(10, 10).create());

        Label message = new Label(container, SWT.WRAP);
        message.setLayoutData(GridDataFactory.fillDefaults().grab(true, false)
                .align(SWT.FILL, SWT.CENTER).create());
        message.setText(
                "Extension(s) listed below have been detected as potentially "
                        + "incompatible with this version of CodeMix. " + "In most "
                        + "cases they will still work however it is "
                        + "recommended to disable any extensions you don't "
                        + "particularly need.");

        message = new Label(container, SWT.WRAP);
        message.setLayoutData(GridDataFactory.fillDefaults().grab(true, false)
                .align(SWT.FILL, SWT.CENTER).create());
        message.setFont(boldFont);
        message.setText("Checked extensions will continue to be available in "
                + "CodeMix:");

        // The table gets its own parent because the TableColumnLayout set below must be the layout
        // of the composite that holds the table.
        Composite tableComposite = new Composite(container, SWT.NONE);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.grabExcessHorizontalSpace = true;
        data.grabExcessVerticalSpace = true;
        tableComposite.setLayoutData(data);

        CheckboxTableViewer viewer = CheckboxTableViewer
                .newCheckList(tableComposite, SWT.V_SCROLL);
        viewer.getTable().setLayoutData(GridDataFactory.fillDefaults()
                .grab(true, true).indent(0, 20).create());
        viewer.getTable().setHeaderVisible(true);
        viewer.getTable().setLinesVisible(true);

        TableViewerColumn nameColumn = new TableViewerColumn(viewer,
                SWT.NONE);
        // With a display name the cell reads name then display name in brackets, e.g. "foo" and
        // "Foo Tools" give "foo (Foo Tools) " with a trailing space; a null display name gives
        // just the name.
        nameColumn.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                ViperExtensionInvalid extension = (ViperExtensionInvalid) element;
                if (extension.getDisplayName() != null) {
                    return MessageFormat.format("{0} ({1}) ",
                            extension.getName(), extension.getDisplayName());
                }
                return extension.getName();
            }
        });
        nameColumn.getColumn().setText("Extension");

        TableViewerColumn valueColumn = new TableViewerColumn(viewer,
                SWT.NONE);
        valueColumn.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                ViperExtensionInvalid extension = (ViperExtensionInvalid) element;
                return extension.getVersion();
            }
        });
        valueColumn.getColumn().setText("Version");

        // Weights 100 and 50 split the width two to one, e.g. a 450-pixel table gives about 300
        // pixels to the name and 150 to the version.
        TableColumnLayout tableLayout = new TableColumnLayout();
        tableComposite.setLayout(tableLayout);
        tableLayout.setColumnData(nameColumn.getColumn(),
                new ColumnWeightData(100));
        tableLayout.setColumnData(valueColumn.getColumn(),
                new ColumnWeightData(50));

        // The content provider has to be in place before setInput, which turns the array into one
        // row per element.
        viewer.setContentProvider(new ArrayContentProvider());
        viewer.setInput(invalidExtensions);

        // Runs after setInput because it checks only rows that already exist; this call does not
        // fire the listener below, so the disable set stays empty until the user clicks.
        viewer.setAllChecked(true);
        viewer.addCheckStateListener(new ICheckStateListener() {
            @Override
            public void checkStateChanged(CheckStateChangedEvent event) {
                ViperExtensionInvalid extension = (ViperExtensionInvalid) event
                        .getElement();
                // Re-checking removes the entry again, so the set holds the final state:
                // unchecking then re-checking a row leaves nothing behind.
                if (event.getChecked()) {
                    extensionsToDisable.remove(extension);
                } else {
                    extensionsToDisable.add(extension);
                }
            }
        });

        return container;
    }

    /**
     * Returns the live set the listener fills, not a copy.
     */
    public Set<ViperExtensionInvalid> getExtensionsToDisable() {
        return extensionsToDisable;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Replaces the default buttons with a single default OK button labelled "Continue"; no
        // cancel button is added.
        createButton(parent, IDialogConstants.OK_ID, "Continue", true);
    }
}
