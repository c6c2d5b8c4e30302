package com.privavik.eclipse.core.ui.util;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Caret;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;

/**
 * SWT helpers shared by the plug-ins: running code on the display thread and sizing buttons,
 * tables and spacers in dialog units.
 */
public class SWTUtil {

    private static Display getStandardDisplay() {
        Display display = Display.getCurrent();
        return display != null ? display : Display.getDefault();
    }

    /** Runs the runnable on the display thread and returns when it has finished. */
    public static void invokeOnDisplayThread(Runnable runnable) {
        Display display = getStandardDisplay();
        if (display.getThread() == Thread.currentThread())
            runnable.run();
        else
            display.syncExec(runnable);
    }

    /** Queues the runnable on the display thread and returns at once. */
    public static void postOnDisplayQueue(Runnable runnable) {
        getStandardDisplay().asyncExec(runnable);
    }

    /** The shell the widget belongs to, or null. */
    public static Shell getShell(Widget widget) {
        if (widget instanceof Control)
            return ((Control) widget).getShell();
        if (widget instanceof Caret)
            return ((Caret) widget).getParent().getShell();
        if (widget instanceof Menu)
            return ((Menu) widget).getParent().getShell();
        if (widget instanceof ScrollBar)
            return ((ScrollBar) widget).getParent().getShell();
        return null;
    }

    private static FontMetrics getFontMetrics(Control control) {
        GC gc = new GC(control);
        try {
            gc.setFont(JFaceResources.getDialogFont());
            return gc.getFontMetrics();
        } finally {
            gc.dispose();
        }
    }

    /** The width hint for a button: the dialog button width or the button's own width if wider. */
    public static int getButtonWidthHint(Button button) {
        int widthHint = org.eclipse.jface.dialogs.Dialog.convertHorizontalDLUsToPixels(getFontMetrics(button),
                IDialogConstants.BUTTON_WIDTH);
        return Math.max(widthHint, button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
    }

    /** The height hint for a button: its own preferred height. */
    public static int getButtonHeightHint(Button button) {
        return button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).y;
    }

    /** The height a table needs to show the given number of rows. */
    public static int getTableHeightHint(Table table, int rows) {
        if (table.getFont().equals(JFaceResources.getDefaultFont()))
            table.setFont(JFaceResources.getDialogFont());
        int result = table.getItemHeight() * rows + table.getHeaderHeight();
        if (table.getLinesVisible())
            result += table.getGridLineWidth() * (rows - 1);
        return result;
    }

    /** A push button with the label and image (either may be null), filling its cell horizontally. */
    public static Button createPushButton(Composite parent, String label, Image image) {
        Button button = new Button(parent, SWT.PUSH);
        button.setFont(parent.getFont());
        if (label != null)
            button.setText(label);
        if (image != null)
            button.setImage(image);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.widthHint = getButtonWidthHint(button);
        button.setLayoutData(gd);
        return button;
    }

    /** An empty row spanning the parent's columns, the given number of lines high. */
    public static void createVerticalSpacer(Composite parent, int lines) {
        Label spacer = new Label(parent, SWT.NONE);
        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gd.horizontalSpan = parent.getLayout() instanceof GridLayout ? ((GridLayout) parent.getLayout()).numColumns : 1;
        gd.heightHint = lines * spacer.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
        spacer.setLayoutData(gd);
    }
}
