/*
 * A Canvas that always carries an automation id, either given or generated from the calling class
 * plus a counter kept unique in a shared static registry. It builds a dotted automation path from
 * an ancestor's AutomationPrefix and its parent canvas's id. It also applies visibility,
 * enablement and tooltip text from a ViewerSupport stored as widget data on itself or its nearest
 * ancestor. Disposing the canvas frees its id in the registry.
 */
package com.privavik.popup;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class IdentifiedCanvas extends Canvas {

	/**
	 * Widget data key under which a ViewerSupport is stored on this canvas or any ancestor
	 * composite; lookups walk up the parent chain by this key.
	 */
	public static String accessControlKey = "trans.access.control";

	/**
	 * Read once at class load; only the exact string "true" enables prefixes, and an unset
	 * property counts as enabled.
	 */
	public static final boolean automationPrefixEnabled = "true".equals(System
			.getProperty("sdc.automation.prefix", "true"));

	private String automationId;

	/**
	 * Maps generated ids to their canvases so each construction picks a distinct suffix; only
	 * generated ids are added, and an entry whose canvas is disposed may be reused.
	 */
	private static final Map<String, IdentifiedCanvas> registry = new HashMap<String, IdentifiedCanvas>();

	public IdentifiedCanvas(String automationId, Composite parent, int style) {
		super(parent, style);
		setFont(parent.getShell().getFont());
		// Traversal keys are let through only for canvases that can take focus.
		if ((style & SWT.NO_FOCUS) == 0) {
			addListener(SWT.Traverse, new EventAllowListener());
		}

		if (automationId == null) {
			// derive a unique id from the name of the calling class

			String baseName = "unknown";
			// Frames are scanned from index 1 to skip getStackTrace itself, passing over this
			// class, constructor frames and the excluded UI package; the first remaining class
			// whose simple name does not start with "Trans" becomes the base, else it stays
			// "unknown".
			StackTraceElement[] trace = Thread.currentThread()
					.getStackTrace();
			for (int i = 1; i < trace.length; i++) {
				String className = trace[i].getClassName();
				if (!className.equals(getClass().getName())
						&& !trace[i].getMethodName().equals("<init>")
						&& !className
								.startsWith("com.privavik.pulse.client.trans.ui")) {
					int index = className.lastIndexOf('.');
					if (index >= 0)
						className = className.substring(index + 1);
					if (!className.startsWith("Trans")) {
						baseName = className;
						break;
					}
				}
			}
			// Example: a caller com.example.Outer$Inner creating a plain IdentifiedCanvas gives
			// "outer$inner_identifiedcanvas_", which becomes "outer_inner_identifiedcanvas_" after
			// the '$' replacement.
			baseName = baseName.toLowerCase();

			StringBuilder buf = new StringBuilder();
			buf.append(baseName);
			buf.append('_');
			buf.append(getClass().getSimpleName().toLowerCase());
			buf.append('_');
			baseName = buf.toString().replace('$', '_');

			String automationCode = null;
			// Suffixes start at 1 and step past ids held by live canvases, so a second canvas from
			// the same caller gets "_2" while the first is undisposed; the lock covers both the
			// search and the put so two threads cannot claim one id.
			synchronized (registry) {
				int suffix = 1;
				while (true) {
					automationCode = baseName + suffix;
					IdentifiedCanvas candidate = registry.get(automationCode);
					if (candidate == null || candidate.isDisposed()) {
						break;
					}
					++suffix;
				}
				registry.put(automationCode, this);
			}
			this.automationId = automationCode;
		} else {
			this.automationId = automationId;
		}
	}

	/**
	 * Searches from the given composite upward rather than from this canvas's own data, then
	 * applies the result to this canvas.
	 */
	protected void applyAccessControl(Composite composite) {
		ViewerSupport accessControl = findAccessControl(composite);
		applyAccess(accessControl, this);
	}

	/**
	 * Acts only when the argument is a direct child of this canvas; without an access control, or
	 * for any other control, nothing changes.
	 */
	public void applyAccessToChild(Control child) {
		ViewerSupport accessControl = getAccessControl();
		if (accessControl == null)
			return;

		Control controls[] = getChildren();
		if (controls == null || controls.length == 0)
			return;

		for (Control control : controls) {
			if (control == child) {
				child.setVisible(accessControl.isControlVisible(child));
				child.setEnabled(accessControl.isControlEnabled(child));
				break;
			}
		}
	}

	/**
	 * A null access control means no restriction, so the control keeps its current state.
	 */
	protected void applyAccess(ViewerSupport accessControl, Control control) {
	    if (accessControl == null)
	        return;
	    
		control.setVisible(accessControl.isControlVisible(control));
		control.setEnabled(accessControl.isControlEnabled(control));
	}

	public void setAccessControl(ViewerSupport control) {
		setData(accessControlKey, control);
	}

	public ViewerSupport getAccessControl() {
		// a locally set access control takes precedence over the parent's
		ViewerSupport control = (ViewerSupport) getData(accessControlKey);
		if (control != null)
			return control;
		return findAccessControl(getParent());
	}

	/**
	 * Starts at the given composite itself and returns the first ViewerSupport found going up, or
	 * null past the top of the hierarchy.
	 */
	protected ViewerSupport findAccessControl(Composite composite) {
		while (composite != null) {
			ViewerSupport control = (ViewerSupport) composite
					.getData(accessControlKey);
			if (control != null)
				return control;
			composite = composite.getParent();
		}
		return null;
	}

	@Override
	public void setToolTipText(String string) {
		// With an access control present, the shown tooltip is whatever label it returns for this
		// canvas and the requested text.
		ViewerSupport accessControl = getAccessControl();
		if (accessControl == null) {
			super.setToolTipText(string);
		} else {
			super.setToolTipText(accessControl.getWidgetLabel(this, string));
		}
	}

	@Override
	public void dispose() {
		// Frees the id so a later canvas from the same caller can take this suffix again.
		super.dispose();
		synchronized (registry) {
			registry.remove(this.automationId);
		}
	}

	public String getAutomationId() {
		return automationId;
	}

	/**
	 * Example: nearest ancestor whose default data is AutomationPrefix "main", direct parent an
	 * IdentifiedCanvas with id "panel_1", own id "save" gives "main.panel_1.save"; only the direct
	 * parent's id is included, not those of further canvas ancestors.
	 */
	public String getAutomationPath() {
		String prefix = "";
		if (automationPrefixEnabled) {
			Composite parent = getParent();
			while (parent != null) {
				if (parent.getData() instanceof AutomationPrefix) {
					prefix = ((AutomationPrefix) parent.getData()).getPrefix()
							+ ".";
					break;
				}
				parent = parent.getParent();
			}
		}
		Composite parent = getParent();
		if (parent instanceof IdentifiedCanvas) {
			return prefix + ((IdentifiedCanvas) parent).getAutomationId() + "."
					+ automationId;
		} else {
			return prefix + automationId;
		}
	}

	/**
	 * Setting doit makes tab, page, return and escape traversals proceed instead of being left to
	 * the canvas, so keyboard focus can leave it; other traversal kinds keep their default.
	 */
	private final class EventAllowListener implements Listener {
		public void handleEvent(Event event) {
			switch (event.detail) {
			case SWT.TRAVERSE_PAGE_NEXT:
			case SWT.TRAVERSE_PAGE_PREVIOUS:
			case SWT.TRAVERSE_TAB_NEXT:
			case SWT.TRAVERSE_TAB_PREVIOUS:
			case SWT.TRAVERSE_RETURN:
			case SWT.TRAVERSE_ESCAPE:
				event.doit = true;
				break;
			default:
				break;
			}
		}
	}

}
