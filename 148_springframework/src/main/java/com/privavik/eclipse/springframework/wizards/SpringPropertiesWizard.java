/*
 * Wizard hosting a single SpringPropertiesDialog page to create or edit a property value, either
 * for a config file or as a nested editor inside another dialog. performFinish and performCancel
 * record whether the user finished, and getData returns the page's data only after a finish, which
 * lets nested callers tell finish from cancel. finishPage writes to the file only when the wizard
 * is in editor or standalone mode; otherwise the caller collects the result through getData. toXML
 * builds the elements to write, with a separate path for Spring 2 configs.
 */
package com.privavik.eclipse.springframework.wizards;

import com.privavik.eclipse.springframework.Messages;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.springframework.ide.eclipse.beans.core.internal.model.AbstractBeansConfig;
import org.springframework.ide.eclipse.beans.core.model.IBeanProperty;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Wizard for creating or editing a bean property value.
 */
public class SpringPropertiesWizard extends NewSpringWizard {

	protected SpringPropertiesDialog wizardPage;
	protected String title;
	protected String message;
	protected int type;
	private boolean finished;
	protected boolean standalone;

	/**
	 * refElement is set only when editData is itself a DOM element; other edit data reaches the
	 * page unchanged.
	 */
	public SpringPropertiesWizard(AbstractBeansConfig configNode, String title, String windowTitle, String message, Object editData, int type) {
		super(configNode, windowTitle);
		this.title = title;
		this.message = message;
		this.editData = editData;
		this.type = type;
		this.refElement = editData instanceof Element ? (Element) editData : null;
	}

	public SpringPropertiesWizard(IJavaProject javaProject, IDOMModel model, String title, String windowTitle, String message, Object editData, int type) {
		super(javaProject, model, (Element) (editData instanceof Element ? editData : null), windowTitle);
		this.title = title;
		this.message = message;
		this.editData = editData;
		this.type = type;
	}

	/**
	 * Constructor used by nested dialogs, with no XML model.
	 */
	public SpringPropertiesWizard(IJavaProject javaProject, String title, String windowTitle, String message, Object editData, int type) {
		this(javaProject, null, title, windowTitle, message, editData, type);
	}

	@Override
	public void addPages() {
		super.addPages();

		// A standalone wizard starts from an empty page; otherwise an element being edited takes
		// precedence over raw edit data.
		Object tempEditData;
		if (standalone) {
			tempEditData = null;
		} else {
			tempEditData = refElement != null ? refElement : editData;
		}

		wizardPage = new SpringPropertiesDialog(this.getJavaProject(), title, message, tempEditData, type);
		this.addPage(wizardPage);
	}

	@Override
	protected void finishPage(IProgressMonitor pMon) throws InterruptedException, CoreException {
		// In other modes nothing is written here, and the result stays available through getData.
		if (editor || standalone) {
			super.finishPage(pMon);
		}
	}

	@Override
	public boolean performFinish() {
		finished = true;
		return super.performFinish();
	}

	@Override
	public boolean performCancel() {
		finished = false;
		return super.performCancel();
	}

	/**
	 * Returns null before finish and after cancel, so callers keep their previous value.
	 */
	public Object getData() {
		if (finished) {
			return wizardPage.getData();
		} else {
			return null;
		}
	}

	@Override
	protected Element getEditElement() {
		Element element;
		String beanId = ((IBeanProperty) editData).getElementParent().getElementName();
		String propertyName = ((IBeanProperty) editData).getElementName();
		element = (Element) configFile.getPropertyNode(beanId, propertyName);
		if (element == null) {
			MessageDialog.openWarning(this.getShell(), 
					Messages.SpringPropertiesWizard_message_Warning,
					Messages.SpringPropertiesWizard_message_Could_not_locate_property_in_XML_file
					);
		}
		return element;
	}

	@Override
	protected Element[] toXML(Document document) {
		// In a Spring 2 config, the property data is written against the bean element; when toXML
		// returns that same element, nothing new needs inserting and the array is empty.
		if (isSpring2Config()) {
			SpringPropertiesDialog.PropertyData propertyData = (SpringPropertiesDialog.PropertyData) wizardPage.getData();
			propertyData.isSpring2Config(true);
			Element beanElement = refElement;
			Element element = propertyData.toXML(document, beanElement);
			if (element == beanElement) {
				return new Element[0];
			} else {
				return new Element[] { element };
			}
		} else {
			Element element = wizardPage.getData().toXML(document, null);
			return new Element[] { element };
		}
	}

	/**
	 * This must be called before addPages to have any effect on the page's starting data.
	 */
	public void setStandalone(boolean b) {
		this.standalone = b;
	}
}
