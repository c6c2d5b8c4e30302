/*
 * Shared base for JavaScript debug model elements: it holds the debug target, answers Eclipse
 * adapter queries from it, and sends debug events through the platform DebugPlugin. Subclasses run
 * browser calls either on the SWT UI thread through syncCommunicate or on the calling thread
 * through protect. Both turn any Throwable into an ERROR status instead of rethrowing it. The
 * remaining helpers read values from the Mozilla jsd debugger service: they map type codes to
 * names, collect a value's properties, and dump a value tree to standard output.
 */
package com.privavik.javascript.debug.model;

import com.privavik.javascript.debug.JSDebugPlugin;
import com.privavik.javascript.debug.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.swt.widgets.Display;
import org.mozilla.xpcom.Mozilla;
import org.mozilla.xpcom.jsdIDebuggerService;
import org.mozilla.xpcom.jsdIProperty;
import org.mozilla.xpcom.jsdIValue;
import org.mozilla.xpcom.nsIServiceManager;

public abstract class JSDebugElement extends PlatformObject implements IDebugElement {
    /**
     * Stored as IDebugTarget, but the constructor only accepts JSDebugTarget, so the cast in
     * getJSDebugTarget holds for any target set here.
     */
    private IDebugTarget debugTarget;

    protected JSDebugElement(JSDebugTarget target) {
        debugTarget= target;
    }

    public IDebugTarget getDebugTarget() {
        return debugTarget;
    }

    public ILaunch getLaunch() {
        return getDebugTarget().getLaunch();
    }

    /**
     * Four adapter types are answered from this element, its target and its launch; any other type
     * falls through to PlatformObject, which asks the registered adapter factories.
     */
    public Object getAdapter(Class adapter) {
        if (adapter == IDebugElement.class)
        {
            return this;
        }
        if (adapter == IDebugTarget.class)
        {
            return getDebugTarget();
        }
        if (adapter == ILaunch.class)
        {
            return getLaunch();
        }
        if (adapter == IProcess.class)
        {
            return getDebugTarget().getProcess();
        }
        return super.getAdapter(adapter);
    }

    public void fireEvent(DebugEvent event) {
        // Each event is sent in a one-element array, so listeners get it as its own set rather
        // than batched with other events.
        DebugPlugin.getDefault().fireDebugEventSet(new DebugEvent[] { event });
    }

    public void fireChangeEvent(int detail) {
        fireEvent(new DebugEvent(this, DebugEvent.CHANGE, detail));
    }

    public void fireCreationEvent() {
        fireEvent(new DebugEvent(this, DebugEvent.CREATE));
    }

    public void fireResumeEvent(int detail) {
        fireEvent(new DebugEvent(this, DebugEvent.RESUME, detail));
    }

    public void fireSuspendEvent(int detail) {
        fireEvent(new DebugEvent(this, DebugEvent.SUSPEND, detail));
    }

    public void fireTerminateEvent() {
        fireEvent(new DebugEvent(this, DebugEvent.TERMINATE));
    }

    public String getModelIdentifier() {
        return "com.privavik.javascript.debug"; //$NON-NLS-1$
    }

    public JSDebugTarget getJSDebugTarget() {
        return (JSDebugTarget) getDebugTarget();
    }

    public jsdIDebuggerService getDebuggerService() {
        return getJSDebugTarget().getDebuggerService();
    }

    /**
     * syncExec blocks the caller until the runnable has finished on the UI thread. The failure is
     * carried out through a one-slot array because the anonymous class can only capture final
     * locals.
     */
    protected IStatus syncCommunicate(final Runnable runnable) {
        final IStatus[] status = new IStatus[1];

        Display display = Display.getDefault();

        display.syncExec(new Runnable() {
            public void run() {
                try {
                    runnable.run();
                } catch (Throwable e) {
                    // A throw becomes an ERROR status with code 101 that wraps the exception; it
                    // is logged only when DEBUG is on.
                    status[0] = createStatus(e);

                    if (JSDebugPlugin.DEBUG) {
                        JSDebugPlugin
                                .log(
                                        "An exception occured during browser communication", e); //$NON-NLS-1$
                    }
                }
            }
        });

        // An empty slot means the runnable returned normally, which gives OK_STATUS.
        return status[0] == null ? Status.OK_STATUS : status[0];
    }

    /**
     * Same status rule as syncCommunicate, but it runs on the calling thread with no switch to the
     * UI thread, and it prints the stack trace instead of logging it.
     */
    protected IStatus protect(Runnable runnable) {
        try {
            runnable.run();
        } catch (Throwable t) {
            if (JSDebugPlugin.DEBUG) {
                t.printStackTrace();
            }

            return createStatus(t);
        }

        return Status.OK_STATUS;
    }

    protected IStatus createStatus(Throwable t) {
        return new Status(IStatus.ERROR, "com.privavik.javascript.debug", //$NON-NLS-1$
                101, "Exception on UI thread", t); //$NON-NLS-1$
    }

    public nsIServiceManager getServiceManager() {
        return Mozilla.getInstance().getServiceManager();
    }

    /**
     * recurse limits the depth and tab sets the indent. For example, with recurse 1 an object's
     * properties are printed, then each property value's own properties one tab deeper, but no
     * further.
     */
    public void printProperties(jsdIValue value, int recurse, int tab) {
        if (value == null) {
            return;
        }
        System.out.println("Printing properties for " + value); //$NON-NLS-1$
        // jsd type codes: 3 = function, 5 = object
        switch ((int) value.getJsType()) {
        // Code 3 breaks out to the function printout after the switch; every other code returns
        // early, objects only after listing their properties.
        case 3:
            break;
        case 5:
            printTab(tab);
            System.out.println(value + " is an object"); //$NON-NLS-1$

            // The XPCOM call returns the property array and its count through one-element out
            // arrays.
            long[] ccount = new long[1];
            jsdIProperty[][] props = new jsdIProperty[1][];
            value.getProperties(props, ccount);
            int count = (int) ccount[0];
            jsdIProperty[] properties = props[0];
            if (count > 0)
                for (int i = 0; i < count; i++) {
                    jsdIProperty property = properties[i];
                    String name = property.getName().getStringValue();
                    jsdIValue subValue = property.getValue();
                    String val = subValue.getStringValue();

                    printTab(tab + 1);
                    System.out.println(name + "=" + val); //$NON-NLS-1$
                    // Each nested call gets a depth one lower, so the recursion stops once recurse
                    // reaches zero.
                    if (recurse > 0)
                        printProperties(subValue, recurse - 1, tab + 1);
                }
            return;
        default:
            return;
        }
        // Reached only for a function value.
        printTab(tab);
        System.out.println(value + " is a function"); //$NON-NLS-1$
        printTab(tab + 1);
        System.out.println("function name: " + value.getJsFunctionName()); //$NON-NLS-1$
    }

    private void printTab(int tab) {
        for (int i = 0; i < tab; i++) {
            System.out.print('\t');
        }
    }

    /**
     * A null reference and jsd code 4 both give "null"; any code not listed gives the localized
     * unknown-type text.
     */
    protected String getTypeName(jsdIValue value) {
        if (value == null)
            return "null"; //$NON-NLS-1$

        int type = (int) value.getJsType();

        // jsd value type codes
        switch (type) {
        case 6:
            return "String"; //$NON-NLS-1$
        case 1:
            return "double"; //$NON-NLS-1$
        case 2:
            return "int"; //$NON-NLS-1$
        case 0:
            return "boolean"; //$NON-NLS-1$
        case 7:
            return "void"; //$NON-NLS-1$
        case 3:
            return "function"; //$NON-NLS-1$
        case 4:
            return "null"; //$NON-NLS-1$
        case 5:
            return "Object"; //$NON-NLS-1$
        default:
            return Messages.JSDebugElement_unknownType_text;
        }
    }

    /**
     * Returns a new raw list of jsdIProperty, empty when the value is null.
     */
    protected List getProperties(jsdIValue value) {
        List propertyList = new ArrayList();

        if (value == null) {
            return propertyList;
        }

        jsdIProperty[][] propertyArray = new jsdIProperty[1][];
        long[] cnt = new long[1];
        value.getProperties(propertyArray, cnt);
        jsdIProperty[] properties = propertyArray[0];
        int count = (int) cnt[0];
        // The count from the out parameter, not the array length, bounds the copy.
        if (count > 0)
            for (int i = 0; i < count; i++) {
                jsdIProperty property = properties[i];
                propertyList.add(property);
            }

        return propertyList;
    }
}
