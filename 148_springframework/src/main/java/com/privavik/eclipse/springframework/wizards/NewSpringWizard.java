/*
 * Base for wizards that write generated bean elements into a Spring XML config file. In create
 * mode, finishPage appends each element returned by toXML under the reference element or the
 * document root; in editor mode it replaces the element from getEditElement with the first element
 * from toXML. The XML model either comes from the constructor or is loaded lazily from the config
 * node's file and then cached. Each set of changes sits between beginRecording and endRecording on
 * the model.
 */
package com.privavik.eclipse.springframework.wizards;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizard;
import com.privavik.eclipse.springhibernate.configuration.SpringBeansConfigFile;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.wst.sse.core.internal.format.IStructuredFormatProcessor;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMDocument;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.eclipse.wst.xml.core.internal.provisional.format.FormatProcessorXML;
import org.springframework.ide.eclipse.beans.core.internal.model.AbstractBeansConfig;
import org.springframework.ide.eclipse.beans.core.model.IBeansProject;
import org.springframework.ide.eclipse.core.SpringCore;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;

public abstract class NewSpringWizard extends NewCoreWizard {
	protected AbstractBeansConfig configNode;
	protected IJavaProject javaProject;
	protected Element refElement;
	protected boolean editor;
	protected SpringBeansConfigFile configFile;
	protected Object editData;
	protected IDOMModel model;
	protected boolean spring2Config;

	/**
	 * The model is loaded later from this node's config file.
	 */
	public NewSpringWizard(AbstractBeansConfig configNode,
			String windowTitle) {
		super();
		this.configNode = configNode;
		setWindowTitle(windowTitle);
	}

	/**
	 * Supplies an already open model; in create mode new elements go under ref, and in editor mode
	 * ref is the element replaced.
	 */
	public NewSpringWizard(IJavaProject javaProject,
			IDOMModel model, Element ref, String windowTitle) {
		super();
		this.javaProject = javaProject;
		this.model = model;
		this.refElement = ref;
		setWindowTitle(windowTitle);
	}

	public void setEditor(boolean editor) {
		this.editor = editor;
	}

	@Override
	public void addPages() {
		super.addPages();
		setupEditor();
	}

	/**
	 * In editor mode with a model from the constructor, the constructor's ref element is kept;
	 * otherwise the config file is opened and the subclass picks the element to edit. Because this
	 * runs from addPages, setEditor must be called before pages are added.
	 */
	protected void setupEditor() {
		if (editor) {
			if (model != null)
				return;
			IFile cFile = configNode.getConfigFile();
			configFile = new SpringBeansConfigFile(cFile, true);
			refElement = getEditElement();
		}
	}

	/**
	 * Opens the config file on first use and caches the model.
	 */
	protected IDOMModel getModel() {
		if (model != null)
			return model;
		if (configFile == null) {
			configFile = new SpringBeansConfigFile(configNode.getConfigFile(),
					true);
		}
		model = configFile.getXMLModel();
		return model;
	}

	@Override
	protected void finishPage(IProgressMonitor pMon)
			throws InterruptedException, CoreException {
		if (!editor) {
			model = getModel();
			model.beginRecording(this);
			// insert elements into XML file
			Document document = model.getDocument();
			// get dom document and convert model object into XML
			Element[] elements = toXML(document);
			// get DOM document root element and update XML model
			Element parentElement = refElement != null ? refElement : getDocumentRoot(document);
			// Each element is formatted right after it is appended.
			for (int i = 0; i < elements.length; i++) {
				parentElement.appendChild(elements[i]);
				format(elements[i]);
			}
			// declare the p namespace on the root element (only if the
			// selection uses the p namespace)
			if (isSpring2Config() && isPNamespaceSelection()) {
				// check whether the root already declares xmlns:p
				Element parent = getDocumentRoot(document);
				if (parent != null) {
					// The attribute is added only when missing, so an existing declaration is left
					// unchanged.
					boolean hasPnamespaceAttr = parent.hasAttribute("xmlns:p"); //$NON-NLS-1$
					if (!hasPnamespaceAttr) {
						parent.setAttribute(
								"xmlns:p", "http://www.springframework.org/schema/p"); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
			
			model.endRecording(this);
			return;
		}
		// Editor mode may have opened only the config file in setupEditor, so the model is loaded
		// here.
		if (model == null)
			model = configFile.getXMLModel();
		model.beginRecording(this);
		Document document = model.getDocument();
		// Only the first generated element is used, and replaceChild keeps it at the edited
		// element's position.
		Element newElement = toXML(document)[0];
		refElement.getParentNode().replaceChild(newElement, refElement);
		format(newElement);
		model.endRecording(this);
	}

	/**
	 * An empty document gets a new beans root element so there is always a parent to append to.
	 */
	private Element getDocumentRoot(Document document) {
		Element documentElement = document.getDocumentElement();
		if (documentElement == null) {
			documentElement = document.createElement("beans"); //$NON-NLS-1$
			document.appendChild(documentElement);
		}
		return documentElement;
	}

	protected void format(Element element) {

		// run the formatter processor
		try {
			// A formatting failure is logged and does not stop the finish.
			IStructuredFormatProcessor formatProcessor = new FormatProcessorXML();
			formatProcessor.formatNode(element);
		} catch (Exception e) {
			SpringCore.log(e.getMessage(), e);
		}
	}

	/**
	 * finishPage uses the returned array directly, so a subclass that finishes must return the
	 * elements to insert.
	 */
	protected Element[] toXML(Document document) {
		return null;
	}

	protected Element getEditElement() {
		return null;
	}

	/**
	 * Derived once from the project of the config node's parent, then cached.
	 */
	protected IJavaProject getJavaProject() {
		if (javaProject == null) {
			javaProject = JavaCore.create(((IBeansProject) configNode
					.getElementParent()).getProject());
		}
		return javaProject;
	}
	
	/**
	 * Helper method to determine whether the config is a spring 2+ style config.
	 * @return true unless the document uses the Spring bean DTD
	 */
	protected boolean isSpring2Config() {
		IDOMDocument doc = getModel().getDocument();
		DocumentType dt = doc.getDoctype();
		if (dt != null) {
			// Only the Spring bean DTD public id gives false; any other doctype, or none, counts
			// as Spring 2 style.
			return !"-//SPRING//DTD BEAN//EN".equals(dt.getPublicId()); //$NON-NLS-1$
		}
		// if no doctype then assume Spring 2 style configuration
		return true;
	}
	
	/**
	 * finishPage adds the p namespace declaration only when this and isSpring2Config are both
	 * true.
	 */
	protected boolean isPNamespaceSelection() {
		// ONLY Subclasses that require checking the p namespace support should override
		return false;
	}
}
