// Stand-in for WTP's J2EE tools (outside code that no registry serves): only the members the parts call.
package org.eclipse.jst.j2ee.componentcore.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jst.j2ee.application.Application;
import org.eclipse.jst.j2ee.application.Module;
import org.eclipse.wst.common.componentcore.ArtifactEdit;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.componentcore.internal.util.ComponentUtilities;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualReference;
import org.w3c.dom.Document;

/**
 * An edit session on an EAR: its META-INF/application.xml (when it has one) and the context roots
 * of its web modules.
 */
public class EARArtifactEdit extends ArtifactEdit {
	private final IVirtualComponent component;
	private Document document;
	private boolean loaded;

	protected EARArtifactEdit(IVirtualComponent component, boolean forWrite) {
		super(component.getProject(), forWrite);
		this.component = component;
	}

	/** Null unless the project is an EAR. */
	public static EARArtifactEdit getEARArtifactEditForRead(IProject project) {
		IVirtualComponent component = ComponentCore.createComponent(project);
		return component instanceof EARVirtualComponent ? new EARArtifactEdit(component, false) : null;
	}

	public static EARArtifactEdit getEARArtifactEditForWrite(IVirtualComponent component) {
		return component instanceof EARVirtualComponent ? new EARArtifactEdit(component, true) : null;
	}

	private IFile descriptor() {
		return component.getRootFolder().getFile("META-INF/application.xml").getUnderlyingFile();
	}

	/** Null when the EAR has no readable application.xml. */
	public Application getApplication() {
		if (!loaded) {
			loaded = true;
			IFile file = descriptor();
			if (file != null && file.exists()) {
				try (InputStream in = file.getContents(true)) {
					DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
					f.setNamespaceAware(true);
					f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
					document = f.newDocumentBuilder().parse(in);
				} catch (Exception e) {
					document = null;
				}
			}
		}
		return document == null ? null : new Application(document.getDocumentElement());
	}

	private Module webModule(IProject module) {
		Application application = getApplication();
		if (application == null) {
			return null;
		}
		for (IVirtualReference ref : component.getReferences()) {
			IVirtualComponent target = ref.getReferencedComponent();
			if (target != null && !target.isBinary() && module.equals(target.getProject())) {
				Module m = application.getModule(ref.getArchiveName(), null);
				return m != null && m.isWebModule() ? m : null;
			}
		}
		return null;
	}

	/** The context root in application.xml, else the web module's own one. */
	public String getWebContextRoot(IProject webProject) {
		Module m = webModule(webProject);
		if (m != null && m.getContextRoot() != null) {
			return m.getContextRoot();
		}
		return ComponentUtilities.getServerContextRoot(webProject);
	}

	public void setWebContextRoot(IProject webProject, String contextRoot) {
		Module m = webModule(webProject);
		if (m != null) {
			m.setContextRoot(contextRoot);
		}
		ComponentUtilities.setServerContextRoot(webProject, contextRoot);
	}

	public void saveIfNecessary(IProgressMonitor monitor) {
		if (isReadOnly() || document == null) {
			return;
		}
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			t.transform(new DOMSource(document), new StreamResult(out));
			descriptor().setContents(new ByteArrayInputStream(out.toByteArray()), true, true, monitor);
		} catch (Exception e) {
			throw new IllegalStateException("Cannot write application.xml of " + getProject().getName(), e);
		}
	}
}
