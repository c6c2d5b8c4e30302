/*
 * Label provider for the XML outline that, while the Struts 2 outline style is on, replaces the
 * text and icon of known Struts 2 config elements with compact labels built from their attributes
 * and body text. Any element it does not recognise, any non-element, and everything when the style
 * is off fall through to the wrapped default provider. The mode is read at construction and again
 * only when updateOutlineMode() is called, so a caller toggling the style must call it before the
 * viewer relabels.
 */
package com.privavik.eclipse.struts2.editor;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.struts2.action.Struts2OutlineStyleAction;
import com.privavik.eclipse.struts2.core.Messages;
import com.privavik.eclipse.struts2.core.Struts2Core;
import com.privavik.eclipse.struts2.wizard.Struts2Tags;

import java.text.MessageFormat;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.w3c.dom.Element;

public class Struts2OutlineLabelProvider extends LabelProvider {

	/**
	 * Wrapped provider used for everything this class does not label itself.
	 */
	private final ILabelProvider defaultLabelProvider;
	/**
	 * Cached copy of the outline style toggle; getText and getImage read only this value.
	 */
	private boolean struts2Mode;
	
	public Struts2OutlineLabelProvider(ILabelProvider defaultLabelProvider) {
		this.defaultLabelProvider = defaultLabelProvider;
		updateOutlineMode();
	}

	public void updateOutlineMode()
	{
		struts2Mode = Struts2OutlineStyleAction.isStruts2Mode();
	}
	
	/**
	 * Labels are chosen by element name in a fixed order; the name/value check runs first because
	 * both param and constant share that form.
	 */
	public String getText(Object element) {
		if(struts2Mode && element instanceof Element) {
			Element node = (Element) element;
			String nodeName = node.getNodeName();

			// handle this first as multiple nodes are eligible
			if (isNameValueElement(node))
				return getNameValueLabel(node);

			else if ("package".equals(nodeName)) {
				String name = Struts2Tags.getAttrValue(node,
						"name");
				String path = Struts2Tags.getAttrValue(node,
						"namespace");
				String ext = Struts2Tags.getAttrValue(node,
						"extends");
				// For example, name "admin", namespace "/admin" and extends "struts-default" give
				// "admin /admin (struts-default)"; the parenthesised part is dropped when extends
				// is empty.
				return name + " " + path //$NON-NLS-1$
						+ (Util.isNullOrEmpty(ext) ? "" : (" (" + ext + ")")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			}
			else if ("action".equals(nodeName)) {
				String name = Struts2Tags.getAttrValue(node,
						"name");
				String cls = Struts2Tags.getAttrValue(node,
						"class");
				String method = Struts2Tags.getAttrValue(node,
						"method");
				// With allowEmptyClass true, an action without a class is labelled by its name
				// alone; for example, name "login", class "LoginAction" and method "execute" give
				// "login [LoginAction] #execute".
				StringBuilder label = getNameClassLabel(name, cls, true);
				if (!Util.isNullOrEmpty(method))
					label.append(" #").append(method); //$NON-NLS-1$
				return label.toString();
			} 
			else if ("result".equals(nodeName)) {
				String name = Struts2Tags.getAttrValue(node,
						"name");
				// A missing name and type take the Struts 2 defaults "success" and "dispatcher".
				if (Util.isNullOrEmpty(name))
					name = "success";
				
				String type = Struts2Tags.getAttrValue(node,
						"type");
				if (Util.isNullOrEmpty(type))
					type = "dispatcher";
				
				// get the text inside to find the name of the page
				String value = Struts2Tags.getNodeText(node).trim();
				
				// The body text is trimmed of surrounding whitespace; for example, an empty result
				// with body "/ok.jsp" is shown as "success [dispatcher] /ok.jsp".
				StringBuilder label = getNameClassLabel(name, type, true);
				label.append(" ").append(value); //$NON-NLS-1$
				
				return label.toString();
			}
			else if ("exception-mapping".equals(nodeName)) {
				String result = Struts2Tags.getAttrValue(node,
						"result");

				// now the exception mapping, we just need the exception attribute
				// we take care of name part separately
				String cls = Struts2Tags.getAttrValue(node,
						"exception");

				String name = Struts2Tags.getAttrValue(node,
						"name");
				// The result name goes in front, the exception class in brackets and then the
				// mapping's own name in parentheses; for example, "error [java.lang.Exception]
				// (ex1)".
				StringBuilder label = getNameClassLabel(result, cls, false);
				if (!Util.isNullOrEmpty(name))
					label.append(" (").append(name).append(")"); //$NON-NLS-1$ //$NON-NLS-2$
				
				return label.toString();
			}
			else if ("include".equals(nodeName)) {
				return getSingleAttrLabel(node, "file");
			}
			else if (isNameClassElement(node))
				return getNameClassLabel(node);
			
			else if ("global-results".equals(nodeName)) {
				return "Global Results"; //$NON-NLS-1$
			}
			else if ("global-exception-mappings".equals(nodeName)) {
				return "Global Exception Mappings"; //$NON-NLS-1$
			}
			else if ("interceptors".equals(nodeName)) {
				return "Interceptors"; //$NON-NLS-1$
			}
			else if ("result-types".equals(nodeName)) {
				return "Result Types"; //$NON-NLS-1$
			}
			else if ("interceptor-stack".equals(nodeName)) {
				return getSingleAttrLabel(node, "name");
			}
			else if ("interceptor-ref".equals(nodeName)) {
				return getSingleAttrLabel(node, "name");
			}
			else if ("default-interceptor-ref".equals(nodeName)) {
				// The three default-* references fill a localized message with the single
				// referenced attribute value.
				return MessageFormat.format(
						Messages.Struts2OutlineLabelProvider_default_interceptor_msg,
						getSingleAttrLabel(node, "name"));

			}
			else if ("default-action-ref".equals(nodeName)) {
				return MessageFormat.format(
						Messages.Struts2OutlineLabelProvider_default_action_msg,
						getSingleAttrLabel(node, "name"));

			}
			else if ("default-class-ref".equals(nodeName)) {
				return MessageFormat.format(
						Messages.Struts2OutlineLabelProvider_default_cls_msg,
						getSingleAttrLabel(node, "class"));

			}
			
		}
		return defaultLabelProvider.getText(element);
	}
	
	/**
	 * Icons are looked up through the plugin by path; names not listed, such as global-results,
	 * fall through to the default provider.
	 */
	public Image getImage(Object element) {
		if(struts2Mode && element instanceof Element) {
			Element node = (Element) element;
			String nodeName = node.getNodeName();
			if ("struts".equals(nodeName)) {
				return Struts2Core.getDefault().getImage("icons/obj16/struts.gif");
			} 
			else if ("package".equals(nodeName)) {
				return Struts2Core.getDefault().getImage("icons/obj16/package.gif");
			} 
			else if ("action".equals(nodeName)) {
				return Struts2Core.getDefault().getImage("icons/obj16/action.gif");
			} 
			else if ("result".equals(nodeName)) {
				return Struts2Core.getDefault().getImage("icons/obj16/result.gif");
			}
			else if ("exception-mapping".equals(nodeName)) {
				return Struts2Core.getDefault().getImage("icons/obj16/exception.gif");
			}
			else if ("param".equals(nodeName)) {
				return Struts2Core.getDefault().getImage("icons/obj16/param.gif");
			}
			else if ("include".equals(nodeName)) {
				return Struts2Core.getDefault().getImage("icons/obj16/include.gif");
			}
			else if ("bean".equals(nodeName)) {
				return Struts2Core.getDefault().getImage("icons/obj16/bean.gif");
			}
			else if ("constant".equals(nodeName)) {
				return Struts2Core.getDefault().getImage("icons/obj16/constant.png");
			}
			else if ("interceptor".equals(nodeName)) {
				return Struts2Core.getDefault().getImage("icons/obj16/interceptor.gif");
			}
			else if ("interceptor-ref".equals(nodeName)) {
				return Struts2Core.getDefault().getImage("icons/obj16/interceptor-ref.gif");
			}
			else if ("interceptor-stack".equals(nodeName)) {
				return Struts2Core.getDefault().getImage("icons/obj16/interceptor-stack.gif");
			}
		}
			
		return defaultLabelProvider.getImage(element);
	}

	private boolean isNameValueElement(Element element) {
		String nodeName = element.getNodeName();
		return ("param".equals(nodeName) || "constant"
				.equals(nodeName));
	}

	/**
	 * Elements of these names, which getText checks after the include case, share the plain "name
	 * [class]" form with the brackets always present.
	 */
	private boolean isNameClassElement(Element element) {
		String nodeName = element.getNodeName();
		return ("bean".equals(nodeName)
				|| "result-type".equals(nodeName) || "interceptor".equals(nodeName));
	}

	/**
	 * A param holds its value in body text and may lack a name, while a constant holds both in
	 * attributes; for example, constant name "struts.devMode" and value "true" give struts.devMode
	 * "true".
	 */
	private String getNameValueLabel(Element element) {
		String name = Struts2Tags.getAttrValue(element,  "name");
		// need to capture the value from inside the element
		String value;
		if("param".equals(element.getNodeName())) {
			// default name if needed
			if(Util.isNullOrEmpty(name))
				name = "<default>";
			value = Struts2Tags.getNodeText(element).trim();
		}
		else
			value = Struts2Tags.getAttrValue(element,  "value");
		return name + " \"" + value + "\""; //$NON-NLS-1$  //$NON-NLS-2$
	}

	// get label of a single attribute element
	private String getSingleAttrLabel(Element element, String attrName) {
		return Struts2Tags.getAttrValue(element, attrName);
	}

	private String getNameClassLabel(Element element) {
		return getNameClassLabel(Struts2Tags.getAttrValue(element, "name"),
				Struts2Tags.getAttrValue(element, "class"), false).toString();
	}

	/**
	 * Returns the builder rather than a string so callers can append suffixes; the brackets are
	 * omitted only when allowEmptyClass is set and cls is null or empty.
	 */
	private StringBuilder getNameClassLabel(String name, String cls, boolean allowEmptyClass) {
		StringBuilder sb = new StringBuilder();
		sb.append(name);
		if(allowEmptyClass && Util.isNullOrEmpty(cls))
			return sb;
		sb.append(" ["); //$NON-NLS-1$
		sb.append(cls);
		sb.append("]"); //$NON-NLS-1$
		return sb;
	}
}
