// Stand-in for WTP's component core (outside code that no registry serves): only the members the parts call.
// The component file of a project, .settings/org.eclipse.wst.common.component: one wb-module with
// its wb-resource mappings (deploy-path to source-path), dependent-module references and
// property elements.
package org.eclipse.wst.common.componentcore.internal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class ComponentFile {
	public static final String PATH = ".settings/org.eclipse.wst.common.component";
	private static final String PLUGIN_ID = "org.eclipse.wst.common.modulecore";

	private final IProject project;
	private final Document document;

	private ComponentFile(IProject project, Document document) {
		this.project = project;
		this.document = document;
	}

	/**
	 * Null when the project is closed or has no component file.
	 */
	public static ComponentFile read(IProject project) {
		if (project == null || !project.isAccessible()) {
			return null;
		}
		IFile file = project.getFile(PATH);
		if (!file.exists()) {
			return null;
		}
		try (InputStream in = file.getContents(true)) {
			return new ComponentFile(project, DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in));
		} catch (Exception e) {
			return null;
		}
	}

	public IProject getProject() {
		return project;
	}

	/**
	 * The project's wb-module element, or null.
	 */
	public Element getModule() {
		NodeList modules = document.getElementsByTagName("wb-module");
		return modules.getLength() > 0 ? (Element) modules.item(0) : null;
	}

	public List<Element> children(String name) {
		List<Element> result = new ArrayList<Element>();
		Element module = getModule();
		if (module != null) {
			for (Node n = module.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && name.equals(((Element) n).getTagName())) {
					result.add((Element) n);
				}
			}
		}
		return result;
	}

	public Element addChild(String name) {
		Element element = document.createElement(name);
		getModule().appendChild(element);
		return element;
	}

	public void save(IProgressMonitor monitor) throws CoreException {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			t.transform(new DOMSource(document), new StreamResult(out));
			project.getFile(PATH).setContents(new ByteArrayInputStream(out.toByteArray()), true, true, monitor);
		} catch (CoreException e) {
			throw e;
		} catch (Exception e) {
			throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, "Cannot write " + PATH + " of " + project.getName(), e));
		}
	}
}
