/*
 * Base canvas for Trans widgets. Each instance carries an automation ID: either the one given, or
 * one generated from the calling class and made unique through a static registry that dispose
 * cleans up. Access control is looked up as widget data on the canvas and then on each parent, and
 * it is applied to visibility, enablement and tooltips. getAutomationID builds a dotted path from
 * an AutomationRoot ancestor, the parent canvas's base ID and this ID.
 */
package com.privavik.eclipse.codetogether.ui.trans;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class TransCanvas extends Canvas {

    /**
     * Data key under which an ITransAccessControl is stored on a widget; it is not final, so
     * reassigning it changes the lookup for every canvas.
     */
    public static String ACCESS_CONTORL_DATA_KEY = "trans.access.control";
    /**
     * Read once at class load. The prefix is on unless the system property sdc.automation.prefix
     * is set to anything other than exactly "true".
     */
    public static final boolean AUTOMATION_PREFIX = "true".equals(System
            .getProperty("sdc.automation.prefix", "true"));

    /**
     * Setting doit to true lets Escape, Return, Tab and page keys perform focus traversal instead
     * of being kept by the canvas.
     */
    private final class TraverseListener implements Listener {

        @Override
        public void handleEvent(Event e) {
            switch (e.detail) {
            case SWT.TRAVERSE_ESCAPE:
            case SWT.TRAVERSE_RETURN:
            case SWT.TRAVERSE_TAB_NEXT:
            case SWT.TRAVERSE_TAB_PREVIOUS:
            case SWT.TRAVERSE_PAGE_NEXT:
            case SWT.TRAVERSE_PAGE_PREVIOUS:
                e.doit = true;
                break;
            }
        }
    }

    private String automationID;
    /**
     * Maps each generated ID to the live canvas that holds it; it is shared across threads, so
     * every access is synchronized on it.
     */
    private static final Map<String, TransCanvas> usedAutomationIDs = new HashMap<String, TransCanvas>();

    public TransCanvas(String automationID, Composite parent, int style) {
        super(parent, style);
        setFont(parent.getShell().getFont());
        // Only focusable canvases get the traversal listener; SWT.NO_FOCUS canvases skip it.
        if ((style & SWT.NO_FOCUS) == 0) {
            addListener(SWT.Traverse, new TraverseListener());
        }

        // No ID given: name it after the first caller on the stack, skipping getStackTrace, this
        // runtime class, constructors, classes under com.privavik.pulse.client.trans.ui, and
        // simple names starting with "Trans".
        if (automationID == null) {
            String caller = "unknown";
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            for (int i = 1; i < stack.length; i++) {
                String className = stack[i].getClassName();
                if (className.equals(getClass().getName())
                        || stack[i].getMethodName().equals("<init>")
                        || className
                                .startsWith("com.privavik.pulse.client.trans.ui")) {
                    continue;
                }
                // Keeps only the simple name; a class without a package is used whole.
                int loc = className.lastIndexOf('.');
                String shortName;
                if (loc >= 0) {
                    shortName = className.substring(loc + 1);
                } else {
                    shortName = className;
                }

                if (!shortName.startsWith("Trans")) {
                    caller = shortName;
                    break;
                }
            }
            // Example: caller Outer$Inner with class TransCanvas gives outer$inner_transcanvas_,
            // which the next step turns into outer_inner_transcanvas_.
            String candidateBase = caller.toLowerCase() + "_"
                    + getClass().getSimpleName().toLowerCase() + "_";
            candidateBase = candidateBase.replace('$', '_');

            String candidateID = null;
            synchronized (usedAutomationIDs) {
                // Counts up from 1 and takes the first free or disposed slot. If _1 is live and _2
                // is disposed, _2 is chosen and the put replaces the stale entry.
                for (int i = 1; true; i++) {
                    candidateID = candidateBase + i;
                    TransCanvas other = usedAutomationIDs.get(candidateID);
                    if (other == null || other.isDisposed()) {
                        break;
                    }
                }
                usedAutomationIDs.put(candidateID, this);

            }
            this.automationID = candidateID;
        } else {
            // An explicit ID is stored as given and is not added to usedAutomationIDs.
            this.automationID = automationID;
        }
    }

    /**
     * Starts the search at the given composite, skipping this canvas's own data, and applies the
     * result to this canvas.
     */
    protected void applyAccessControl(Composite parent) {
        ITransAccessControl accessControl = findAccessControl(parent);
        applyAccessControl(accessControl, this);
    }

    /**
     * Acts only when an access control is found and control is a direct child of this canvas; any
     * other control is left as it is.
     */
    public void applyAccessControlToChild(Control control) {
        ITransAccessControl accessControl = findAccessControl();
        if (accessControl == null) {
            return;
        }

        Control[] children = getChildren();
        if (children == null || children.length == 0) {
            return;
        }

        for (Control child : children) {
            if (child == control) {
                control.setVisible(accessControl.isVisible(control));
                control.setEnabled(accessControl.isEnabled(control));
                break;
            }
        }
    }

    protected void applyAccessControl(ITransAccessControl accessControl,
            Control control) {
        if (accessControl == null) {
            return;
        }
        control.setVisible(accessControl.isVisible(control));
        control.setEnabled(accessControl.isEnabled(control));
    }

    public void setAccessControl(ITransAccessControl accessControl) {
        setData(ACCESS_CONTORL_DATA_KEY, accessControl);
    }

    /**
     * Data set on this canvas wins; otherwise the nearest ancestor that has the key supplies it,
     * or null if none does.
     */
    public ITransAccessControl findAccessControl() {
        ITransAccessControl accessControl = (ITransAccessControl) getData(ACCESS_CONTORL_DATA_KEY);
        if (accessControl != null) {
            return accessControl;
        }
        return findAccessControl(getParent());
    }

    protected ITransAccessControl findAccessControl(Composite parent) {
        while (parent != null) {
            ITransAccessControl accessControl = (ITransAccessControl) parent
                    .getData(ACCESS_CONTORL_DATA_KEY);
            if (accessControl != null) {
                return accessControl;
            }
            parent = parent.getParent();
        }
        return null;
    }

    /**
     * With an access control, the tooltip shown is the wrapped text rather than the string passed
     * in.
     */
    @Override
    public void setToolTipText(String string) {
        ITransAccessControl accessControl = findAccessControl();
        if (accessControl == null) {
            super.setToolTipText(string);
        } else {
            super.setToolTipText(accessControl.wrapToolTipText(this, string));
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // Frees the ID so a later canvas can reuse the same number.
        synchronized (usedAutomationIDs) {
            usedAutomationIDs.remove(automationID);
        }
    }

    public String getBaseAutomationID() {
        return automationID;
    }

    /**
     * Example: an ancestor whose data is AutomationRoot("main"), a TransCanvas parent with base ID
     * panel_1, and own ID x_1 give main.panel_1.x_1. Only the immediate parent's base ID is
     * included. The root is matched through the control's plain data, not through a keyed value.
     */
    public String getAutomationID() {
        String prefix = "";
        if (AUTOMATION_PREFIX) {
            Control parent = getParent();
            while (parent != null) {
                if (parent.getData() instanceof AutomationRoot) {
                    prefix = ((AutomationRoot) parent.getData()).getRoot()
                            + ".";
                    break;
                }
                parent = parent.getParent();
            }
        }

        Control parent = getParent();
        if (parent instanceof TransCanvas) {
            return prefix + ((TransCanvas) parent).getBaseAutomationID() + "."
                    + automationID;
        } else {
            return prefix + automationID;
        }
    }

}
