package com.privavik.eclipse.webdesigner3.bindings;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.webdesigner3.WebDesigner3;
import com.privavik.eclipse.webdesigner3.WebDesigner3Plugin;
import com.privavik.eclipse.webdesigner3.design.DOMNodeInsertedEvent;
import com.privavik.eclipse.webdesigner3.design.DOMNodeRemovedEvent;
import com.privavik.eclipse.webdesigner3.util.XPCOMUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.Arrays;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.eclipse.core.runtime.IPath;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.mozilla.xpcom.Mozilla;
import org.mozilla.xpcom.nsIDOMElement;
import org.mozilla.xpcom.nsIDOMElementCSSInlineStyle;
import org.mozilla.xpcom.nsIDOMEvent;
import org.mozilla.xpcom.nsIDOMEventListener;
import org.mozilla.xpcom.nsIDOMEventTarget;
import org.mozilla.xpcom.nsIDOMMutationEvent;
import org.mozilla.xpcom.nsIDOMNode;
import org.mozilla.xpcom.nsISupports;

/**
 * Base class for dynamic bindings. Represents an XBL descriptor for a particular JSF element instance.
 */
public abstract class DynamicElementBinding implements nsIDOMEventListener {

	private nsIDOMElement element;

	private DynamicBindingManager bindingManager;

	private static long bindingCount = 1;

	public DynamicElementBinding(nsIDOMElement theElement, DynamicBindingManager theManager) {
		element = theElement;
		bindingManager = theManager;
	}

	public nsIDOMElement getElement() {
		return element;
	}

	public DynamicBindingManager getBindingManager() {
		return bindingManager;
	}

	/**
	 * Attaches a new xbl descriptor and installs the DOM listeners. Returns false if the binding could not be attached.
	 */
	public boolean bind() {
		try {
			attachNewBinding();
		} catch (Exception ex) {
			WebDesigner3Plugin.getDefault().log(ex.getMessage(), ex);
			return false;
		}
		// Listeners are added only after a successful attach. If attaching fails, bind returns
		// false and this binding never receives DOM events.
		addDOMListeners();

		return true;
	}

	protected void attachNewBinding() throws Exception {
		File bindingFile = generateBindingFile(true);

		// attach the binding to our DOM element
		String url = bindingFile.toURI().toASCIIString() + "#" + getBindingId();
		setBindingForElement(element, url);

		// The file has to stay on disk while the binding is loaded from it. Each rebind adds
		// another file until the JVM exits.
		bindingFile.deleteOnExit();
	}

	/**
	 * listens to DOM events occurring on the specified element.
	 */
	protected void addDOMListeners() {
		nsIDOMEventTarget elementTarget = XPCOMUtil.getDOMEventTarget(element);
		// With useCapture false the listener runs in the target and bubbling phases, so mutations
		// in descendants arrive too. Each handler filters them down to this element.
		elementTarget.addEventListener("DOMNodeInserted", this, false);
		elementTarget.addEventListener("DOMNodeRemoved", this, false);
		elementTarget.addEventListener("DOMAttrModified", this, false);
	}

	protected File generateBindingFile(boolean theOverrideExisting) throws Exception {
		IPath outputFolder = bindingManager.getOutputFolderPath();

		StringWriter writer = new StringWriter();

		String tmpl = "wd3/templates/" + getTemplateName() + ".vm"; //$NON-NLS-1$ //$NON-NLS-2$
		Template template = bindingManager.getTemplateEngine().getTemplate(tmpl);
		VelocityContext context = new VelocityContext();
		buildContext(context);

		template.merge(context, writer);

		String result = writer.getBuffer().toString();

		// bindingCount is static and only grows, so each call writes a new file, e.g.
		// "panelgrid1.xml", then "panelgrid2.xml". The binding URL set on the element therefore
		// changes on every rebind.
		File bindingFile = outputFolder.append("/" + getBindingId() + (bindingCount++) + ".xml").toFile(); //$NON-NLS-1$ //$NON-NLS-2$
		ByteArrayInputStream content = new ByteArrayInputStream(result.getBytes("UTF-8")); //$NON-NLS-1$
		// remove existing binding descriptor file if it exists
		if (bindingFile.exists() && theOverrideExisting) {
			bindingFile.delete();
		}
		bindingFile.createNewFile();

		writeFile(bindingFile, content);
		return bindingFile;
	}

	protected void buildContext(VelocityContext theContext) {
		theContext.put("bindingId", getBindingId()); //$NON-NLS-1$
		theContext.put("templateDir", "wd3/templates/"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Returns the name of the velocity template used to generate this binding. This class will append '.vm' to the name to locate the template.
	 */
	protected abstract String getTemplateName();

	/**
	 * Returns the identifier of this binding, used in the binding file name and the binding URL fragment.
	 */
	protected abstract String getBindingId();

	protected static void setBindingForElement(nsIDOMElement theElement, String theBindingUrl) {
		// A null URL leaves the element's current binding untouched.
		if (theBindingUrl == null) {
			return;
		}

		nsIDOMElementCSSInlineStyle elementStyle = XPCOMUtil.getDOMElementCSSInlineStyle(theElement);

		// The "important" priority keeps this inline binding from being replaced by other author
		// style rules.
		elementStyle.getStyle().setProperty("-moz-binding", "url(" + theBindingUrl + ")", "important"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private static void writeFile(File file, ByteArrayInputStream content) throws IOException {
		OutputStream destination = new BufferedOutputStream(new FileOutputStream(file));
		Util.transferStreams(content, destination);
	}

	public void handleEvent(nsIDOMEvent theEvent) {
		String type = theEvent.getType();

		// Failures are logged and swallowed, so a failed rebind does not propagate into event
		// dispatch.
		try {
			if ("DOMNodeInserted".equals(type)) { //$NON-NLS-1$
				handleDOMNodeInsertedEvent(XPCOMUtil.getDOMInsertionEvent(theEvent));
			} else if ("DOMNodeRemoved".equals(type)) { //$NON-NLS-1$
				handleDOMNodeRemovedEvent(XPCOMUtil.getDOMRemovedEvent(theEvent));
			} else if ("DOMAttrModified".equals(type)) { //$NON-NLS-1$
				handleDOMAttrModifiedEvent(XPCOMUtil.getIDOMMutationEvent(theEvent));
			}
		} catch (Exception ex) {
			WebDesigner3Plugin.getDefault().log(ex.getMessage(), ex);
		}
	}

	protected void handleDOMAttrModifiedEvent(nsIDOMMutationEvent theEvent) throws Exception {
		nsIDOMNode attrModifiedDesignNode = XPCOMUtil.getTargetNode(theEvent);

		// Attribute mutation events bubble up from descendants. Only a change on this element
		// itself may cause a rebind.
		if (!attrModifiedDesignNode.equals(element)) {
			return;
		}

		String[] importantAttrs = getRebindAttributeNames();
		// Attribute names are compared case-sensitively against the rebind list.
		if (Arrays.asList(importantAttrs).contains(theEvent.getAttrName())) {
			attachNewBinding();
		}
	}

	protected void handleDOMNodeRemovedEvent(DOMNodeRemovedEvent theEvent) throws Exception {
		nsIDOMNode parentDesignNode = theEvent.getRelatedNode();
		// For DOMNodeRemoved the related node is the parent of the removed node. Only removals of
		// direct children of this element are considered.
		if (!parentDesignNode.equals(element)) {
			return;
		}

		if (shouldRebindForNodeRemoved(theEvent)) {
			attachNewBinding();
		}
	}

	protected void handleDOMNodeInsertedEvent(DOMNodeInsertedEvent theInsertionEvent) throws Exception {
		// only rebind if inserted elements are direct descendants of our jsf component
		nsIDOMNode parentDesignNode = theInsertionEvent.getParentNode();
		if (!parentDesignNode.equals(element)) {
			return;
		}

		if (shouldRebindForNodeInserted(theInsertionEvent)) {
			attachNewBinding();
		}
	}

	/**
	 * Returns an array of attribute names, which if modified, should trigger a rebind.
	 */
	protected abstract String[] getRebindAttributeNames();

	/**
	 * Returns a boolean indicating whether the given inserted node event should trigger a rebind.
	 */
	protected abstract boolean shouldRebindForNodeInserted(DOMNodeInsertedEvent theEvent);

	/**
	 * Returns a boolean indicating whether the given remove node event should trigger a rebind.
	 */
	protected abstract boolean shouldRebindForNodeRemoved(DOMNodeRemovedEvent theEvent);

	/* 
	 * "Standard" QueryInterface implementation.
	 */
	public nsISupports queryInterface(String theArg1) {
		return Mozilla.queryInterface(this, theArg1);
	}

	protected WebDesigner3 getWebDesigner() {
		return bindingManager.getWebDesigner();
	}

	protected IDOMElement getSourceElement(nsIDOMElement theElement) {
		return getBindingManager().getSourceElement(theElement);
	}

	protected nsIDOMElement getDesignElement(IDOMElement theElement) {
		return getBindingManager().getDesignElement(theElement);
	}

	protected String buildChildrenIncludeElement(String theTagName) {
		// XBL <children> element including child nodes with the given (lowercased) tag name
		return "<children includes=\"" + theTagName.toLowerCase() + "\"/>"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
