package com.privavik.eclipse.webdesigner3.bindings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesigner3;
import com.privavik.eclipse.webdesigner3.WebDesigner3Plugin;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.wst.sse.core.internal.model.ModelManagerImpl;
import org.eclipse.wst.sse.ui.StructuredTextEditor;
import org.eclipse.wst.sse.ui.internal.StructuredTextViewer;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMElement;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.junit.Test;
import org.mozilla.xpcom.nsIDOMCSSStyleDeclaration;
import org.mozilla.xpcom.nsIDOMElement;
import org.mozilla.xpcom.nsIDOMElementCSSInlineStyle;
import org.mozilla.xpcom.nsIDOMEventTarget;
import org.mozilla.xpcom.nsIDOMNode;
import org.mozilla.xpcom.nsIDOMNodeList;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * An h:dataTable of a JSF page on the design page: the binding manager binds it (its prefix is the page's JSF HTML
 * taglib) and the binding renders the bundle's datatable.vm into a well-formed XBL binding that the element's
 * -moz-binding style points at, with the header facet, a cell for each column and the read-only notice.
 */
public class JSFTableBindingTest {

	/** The editor's source page, made without the workbench's editors plug-in: it answers its viewer and no input. */
	static class SourcePage extends StructuredTextEditor {
		StructuredTextViewer viewer;

		public StructuredTextViewer getTextViewer() {
			return viewer;
		}

		public IEditorInput getEditorInput() {
			return (IEditorInput) Proxy.newProxyInstance(IEditorInput.class.getClassLoader(), new Class<?>[] { IEditorInput.class },
					(p, m, a) -> null);
		}
	}

	private final Map<String, String> bindingStyles = new HashMap<>();

	/** A design element of the Mozilla DOM: its tag, attributes and child tags; its -moz-binding goes to bindingStyles. */
	private nsIDOMElement design(String tag, Map<String, String> attributes, String... childTags) {
		nsIDOMNodeList children = (nsIDOMNodeList) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { nsIDOMNodeList.class },
				(p, m, a) -> m.getName().equals("getLength") ? Long.valueOf(childTags.length) : design(childTags[(int) (long) (Long) a[0]], new HashMap<>()));
		nsIDOMCSSStyleDeclaration style = (nsIDOMCSSStyleDeclaration) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { nsIDOMCSSStyleDeclaration.class }, (p, m, a) -> bindingStyles.put(tag, a[0] + ": " + a[1] + " !" + a[2]));
		return (nsIDOMElement) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { nsIDOMElement.class, nsIDOMElementCSSInlineStyle.class, nsIDOMEventTarget.class }, (p, m, a) -> {
					switch (m.getName()) {
					case "getTagName": case "getNodeName": return tag;
					case "getNodeType": return Short.valueOf((short) 1);
					case "getAttribute": return attributes.get(a[0]);
					case "getChildNodes": return children;
					case "getStyle": return style;
					case "queryInterface": return p;
					case "equals": return Boolean.valueOf(p == a[0]);
					case "hashCode": return Integer.valueOf(System.identityHashCode(p));
					default: return null;
					}
				});
	}

	@Test
	public void aDataTableIsRenderedFromItsTemplate() throws Exception {
		File part = new File("168_com/com.privavik.eclipse.webdesigner3");
		Bundle bundle = (Bundle) Proxy.newProxyInstance(Bundle.class.getClassLoader(), new Class<?>[] { Bundle.class }, (p, m, a) -> {
			switch (m.getName()) {
			case "getEntry": return new File(part, (String) a[0]).exists() ? new File(part, (String) a[0]).toURI().toURL() : null;
			case "getSymbolicName": return "com.privavik.eclipse.webdesigner3";
			default: return null;
			}
		});
		new WebDesigner3Plugin().start((BundleContext) Proxy.newProxyInstance(BundleContext.class.getClassLoader(),
				new Class<?>[] { BundleContext.class }, (p, m, a) -> m.getName().equals("getBundle") ? bundle : null));

		IDOMModel model = (IDOMModel) ModelManagerImpl.getInstance().createUnManagedStructuredModelFor("org.eclipse.jst.jsp.core.jspsource");
		model.getStructuredDocument().set("<%@ taglib uri=\"http://java.sun.com/jsf/html\" prefix=\"h\" %>"
				+ "<%@ taglib uri=\"http://java.sun.com/jsf/core\" prefix=\"f\" %>"
				+ "<h:dataTable value=\"#{users}\" var=\"u\" styleClass=\"users\" headerClass=\"head\">"
				+ "<f:facet name=\"header\"><h:outputText value=\"Users\"/></f:facet>"
				+ "<h:column><h:outputText value=\"#{u.name}\"/></h:column><h:column><h:outputText value=\"#{u.mail}\"/></h:column>"
				+ "</h:dataTable>");
		Shell shell = new Shell(Display.getDefault());
		try {
			java.lang.reflect.Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe"); //$NON-NLS-1$
			unsafe.setAccessible(true);
			SourcePage page = (SourcePage) ((sun.misc.Unsafe) unsafe.get(null)).allocateInstance(SourcePage.class);
			page.viewer = new StructuredTextViewer(shell, null, null, false, SWT.NONE);
			page.viewer.setDocument(model.getStructuredDocument());
			WebDesigner3 designer = new WebDesigner3() {
				public StructuredTextEditor getSourceEditor() {
					return page;
				}
			};

			// the design DOM (Mozilla's, mapped to the source elements by the DOM coordinator)
			IDOMElement table = (IDOMElement) model.getDocument().getElementsByTagName("h:dataTable").item(0);
			Map<String, String> tableAttributes = new HashMap<>();
			tableAttributes.put("wd3_tagname", "h:dataTable");
			tableAttributes.put("styleClass", "users");
			tableAttributes.put("headerClass", "head");
			Map<nsIDOMNode, IDOMElement> sourceOf = new HashMap<>();
			Map<IDOMElement, nsIDOMElement> designOf = new HashMap<>();
			String[] tags = { "hdatatable1", "ffacet2", "hcolumn4", "hcolumn6" };
			IDOMElement[] sources = { table, (IDOMElement) table.getChildNodes().item(0), (IDOMElement) table.getChildNodes().item(1),
					(IDOMElement) table.getChildNodes().item(2) };
			for (int i = 0; i < tags.length; i++) {
				nsIDOMElement element = i == 0 ? design(tags[i], tableAttributes) : design(tags[i], new HashMap<>(), "houtputtext" + (i + 2));
				sourceOf.put(element, sources[i]);
				designOf.put(sources[i], element);
			}
			File output = Files.createTempDirectory("bindings").toFile();
			output.deleteOnExit();
			DynamicBindingManager manager = new DynamicBindingManager(designer) {
				public IPath getOutputFolderPath() {
					return new Path(output.getAbsolutePath());
				}

				public IDOMElement getSourceElement(nsIDOMNode theNode) {
					return sourceOf.get(theNode);
				}

				public nsIDOMElement getDesignElement(IDOMElement theElement) {
					return designOf.get(theElement);
				}
			};

			manager.attachBinding(designOf.get(table));

			String style = bindingStyles.get("hdatatable1");
			assertTrue(style, style.matches("-moz-binding: url\\(file:.*/datatable\\d+\\.xml#datatable\\) !important"));
			File bindingFile = new File(URI.create(style.substring("-moz-binding: url(".length(), style.indexOf('#'))));
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document xbl = factory.newDocumentBuilder().parse(bindingFile);
			Element binding = (Element) xbl.getElementsByTagNameNS("http://www.mozilla.org/xbl", "binding").item(0);
			assertEquals("datatable", binding.getAttribute("id"));
			Element htmlTable = (Element) binding.getElementsByTagNameNS("http://www.w3.org/1999/xhtml", "table").item(0);
			assertEquals("users", htmlTable.getAttribute("class"));
			Element header = (Element) htmlTable.getElementsByTagNameNS("http://www.w3.org/1999/xhtml", "th").item(0);
			assertEquals("head 2 ffacet2", header.getAttribute("class") + " " + header.getAttribute("colspan") + " "
					+ ((Element) header.getFirstChild()).getAttribute("includes"));
			NodeList cells = htmlTable.getElementsByTagNameNS("http://www.w3.org/1999/xhtml", "td");
			assertEquals(2, cells.getLength());
			assertEquals("hcolumn4", ((Element) ((Element) cells.item(0)).getElementsByTagName("children").item(0)).getAttribute("includes"));
			assertEquals("hcolumn6", ((Element) ((Element) cells.item(1)).getElementsByTagName("children").item(0)).getAttribute("includes"));
			assertTrue(binding.getTextContent().contains(Messages.DataTableBinding_readonly_message));
		} finally {
			shell.dispose();
		}
	}
}
