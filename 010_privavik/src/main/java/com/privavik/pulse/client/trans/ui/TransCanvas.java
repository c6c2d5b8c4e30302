/*
 * SWT canvas base for trans widgets that gives each instance an automation ID and applies an
 * access-control policy found in the widget tree. Without an explicit ID, the constructor walks
 * the call stack to name the creating class. It then registers the first unused "caller_class_N"
 * in a static map shared by all canvases and guarded by a lock, and dispose removes the entry so
 * the number can be reused. getAutomationID prefixes the base ID with the nearest AutomationRoot's
 * root and with a parent canvas's base ID. The access policy is stored as widget data and resolved
 * from this canvas up through its parents.
 */
package com.privavik.pulse.client.trans.ui;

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
	 * Widget data key under which setAccessControl stores the policy and under which the find
	 * methods look it up.
	 */
	public static String ACCESS_CONTORL_DATA_KEY="trans.access.control";
	private String automationID;
		
	/**
	 * Read once when the class loads; prefixing stays on unless the property is set to something
	 * other than "true".
	 */
	public final static boolean AUTOMATION_PREFIX = "true".equals(System.getProperty("sdc.automation.prefix", "true"));
	/**
	 * Forces doit to true for page, tab, escape and return traversal so that the traversal
	 * proceeds; other details, such as arrow traversal, keep whatever doit SWT set.
	 */
	private final class TraverseListener implements Listener {
		public void handleEvent(Event e) {
			switch (e.detail) {
				case SWT.TRAVERSE_PAGE_NEXT:
				case SWT.TRAVERSE_PAGE_PREVIOUS:
				// Traverse actions
				case SWT.TRAVERSE_TAB_NEXT:
				case SWT.TRAVERSE_TAB_PREVIOUS:
				// Shell actions
				case SWT.TRAVERSE_ESCAPE:
				case SWT.TRAVERSE_RETURN:
					e.doit = true;
			}
		}
	}

	// see TransCanvas.getAutomationID() and TransCanvas.getBaseAutomationID() 
	private static final Map<String, TransCanvas> usedAutomationIDs = new HashMap<String, TransCanvas>();
	
	public TransCanvas(String automationID, Composite parent, int style) {
		super(parent, style);
		// Takes the shell's font rather than the parent's.
		setFont(parent.getShell().getFont());
		
		// Only canvases that can take focus (no SWT.NO_FOCUS in the style) get the traverse listener.
		if ((style & SWT.NO_FOCUS) == 0) {
			addListener(SWT.Traverse, new TraverseListener());			
		}
		if (automationID == null) {			
			String caller = "unknown";
			// Index 1 skips the getStackTrace frame. Frames of the runtime class, constructor
			// frames and frames from the trans.ui package are passed over, and the first remaining
			// class whose simple name does not start with "Trans" becomes the caller; if none
			// qualifies, "unknown" is kept.
			StackTraceElement[] stack = Thread.currentThread().getStackTrace();
			for (int i = 1; i < stack.length; i++) {
				String className = stack[i].getClassName();
				if (!className.equals(getClass().getName()) && 
					!stack[i].getMethodName().equals("<init>") &&
					!className.startsWith("com.privavik.pulse.client.trans.ui")) {
					int loc = className.lastIndexOf('.');
					String shortName;
					if (loc >= 0) {
						shortName = className.substring(loc+1);
					} else {
						shortName = className;
					}
					if (!shortName.startsWith("Trans")) {
						caller = shortName;
						break;
					}
				}
			}
			// Example: caller "Outer$Inner" and class TransClickableLabel give
			// "outer$inner_transclickablelabel_", which the next line turns into
			// "outer_inner_transclickablelabel_"; the loop then appends the first free number,
			// such as 1.
			String candidateBase = caller.toLowerCase() +"_" + getClass().getSimpleName().toLowerCase() + "_";
			candidateBase = candidateBase.replace('$', '_');
			String candidateID = null;
			// The lock makes lookup and registration one step for threads creating canvases at the
			// same time.
			synchronized (usedAutomationIDs) {
				// Counts up from 1 and takes a number whose previous owner is absent or disposed,
				// so a recreated widget can receive the same ID as the one it replaces.
				for (int i = 1; ; i++) {
					candidateID = candidateBase + i;
					TransCanvas other = usedAutomationIDs.get(candidateID);
					if (other == null || other.isDisposed()) {
						break;
					}
				}
				usedAutomationIDs.put(candidateID, this); // holds instance while 1st instance is not disposed
			}
			this.automationID = candidateID;
		} else {
			// An explicit ID is used as given and is not entered in the map.
			this.automationID = automationID;			
		}
	}

	/**
	 * Resolves the policy starting at the given composite, skipping this canvas's own data, and
	 * applies it to this canvas; with no policy found, the canvas is left unchanged.
	 */
	protected void applyAccessControl(Composite parent) {
		ITransAccessControl accessControl = findAccessControl(parent);
		applyAccessControl(accessControl, TransCanvas.this);
	}

	/**
	 * Acts only when control is a direct child of this canvas; for any other control, or when no
	 * policy is found, nothing changes.
	 */
	public void applyAccessControlToChild(Control control) {
		ITransAccessControl accessControl = findAccessControl();
		if (accessControl == null) {
			return;
		}

		Control children[] = getChildren();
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
	
	protected void applyAccessControl(
			ITransAccessControl accessControl, Control control) {
		if (accessControl == null) {
			return;
		}
		
		control.setVisible(accessControl.isVisible(control));
		control.setEnabled(accessControl.isEnabled(control));
	}
	
	public void setAccessControl(ITransAccessControl accessControl) {
		this.setData(ACCESS_CONTORL_DATA_KEY, accessControl);
	}

	/**
	 * Checks this canvas's own data first, then each ancestor in turn; returns null if none of
	 * them holds a policy.
	 */
	public ITransAccessControl findAccessControl() {
		ITransAccessControl accessControl = (ITransAccessControl)this.getData(ACCESS_CONTORL_DATA_KEY);
		if (accessControl != null) {
			return accessControl;
		}
		
		return findAccessControl(this.getParent());
	}

	protected ITransAccessControl findAccessControl(Composite parent) {
		while(parent != null) {
			ITransAccessControl accessControl = (ITransAccessControl)parent.getData(ACCESS_CONTORL_DATA_KEY);
			if (accessControl != null) {
				return accessControl;
			}
			parent = parent.getParent();
		}
		return null;
	}
	
	/**
	 * With a policy present, the tooltip shown is whatever wrapToolTipText returns for this
	 * canvas.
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
		// Removing the entry frees the number for the next canvas with the same caller and class,
		// and the static map stops referencing this canvas.
		super.dispose();
		synchronized (usedAutomationIDs) {
			usedAutomationIDs.remove(automationID);
		}
	}

    public String getBaseAutomationID() {
        return automationID;
    }
	
    /**
     * Example: AutomationRoot "dlg", parent canvas base ID "page_transcanvas_1" and own ID
     * "x_translabel_2" give "dlg.page_transcanvas_1.x_translabel_2". Only the direct parent's base
     * ID is used, never its full ID, and the root is taken from the nearest ancestor whose default
     * data (not keyed data) is an AutomationRoot.
     */
    public String getAutomationID() {
    	// check root for a new prefix
    	String prefix = "";
    	// When AUTOMATION_PREFIX is false, the root search is skipped and the prefix stays empty.
    	if (AUTOMATION_PREFIX) {
	    	Composite parent = getParent();
	    	while (parent != null) {
	    		if (parent.getData() instanceof AutomationRoot) {
	    			prefix = ((AutomationRoot) parent.getData()).getRoot() + ".";
	    			break;
	    		}
	    		parent = parent.getParent();
	    	}
    	}
    	
    	Composite parent = getParent();
    	if (parent instanceof TransCanvas) {
    		return prefix+((TransCanvas)parent).getBaseAutomationID() + "." + this.automationID;
    	} else {
    		return prefix+automationID;
    	} 
    }
}
