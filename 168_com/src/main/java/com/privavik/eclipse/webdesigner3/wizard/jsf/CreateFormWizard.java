package com.privavik.eclipse.webdesigner3.wizard.jsf;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizard;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesigner3;
import com.privavik.eclipse.webdesigner3.util.JSPDocumentTLDInfoUtil;
import com.privavik.eclipse.webdesigner3.wizard.IWebdesignerWizard;
import com.privavik.eclipse.webdesigner3.wizard.WizardUtil;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The create form wizard.
 */
public final class CreateFormWizard extends NewCoreWizard implements
		IWebdesignerWizard {
	/**
	 * The Design/Edit system.
	 */
	private WebDesigner3 designer;
	/**
	 * The parameters wizard page.
	 */
	private ParametersWizardPage parametersWizardPage;

	/**
	 * The initial project.
	 */
	private final IWebProject project;
	/**
	 * The HTML text.
	 */
	private String text;

	/**
	 * Constructor.
	 */
	public CreateFormWizard() {
		// The initial project is the one of the top editor.
		this(JSFWizardUtil.getTopEditorProject());
	}

	/**
	 * Constructor.
	 * 
	 * @param project
	 *            The initial project.
	 */
	public CreateFormWizard(final IWebProject project) {
		this.project = project;
		setWindowTitle(Messages.jsf_CreateFormWizard_title);
	}

	/**
	 * Subclasses may override this to produce a different tag in the wrapper div.
	 */
	protected String getTagName() {
		return "form"; //$NON-NLS-1$
	}

	public final void addPages() {
		// The field is kept because finishPage reads attributes and nested elements from this
		// page.
		parametersWizardPage = createAdvancedPage();
		addPage(parametersWizardPage);
	}

	/**
	 * Creates the parameters wizard page.
	 * 
	 * @return The parameters wizard page.
	 */
	protected ParametersWizardPage createAdvancedPage() {
		return new CreateFormWizardPage();
	}

	@Override
	protected final void finishPage(final IProgressMonitor monitor)
			throws InterruptedException, CoreException {
		// wd3_tagname holds prefix:form. For example, prefix "h" gives <div wd3_tagname="h:form"
		// ...>.
		StringBuffer buffer = new StringBuffer("<div wd3_tagname=\""); //$NON-NLS-1$
		// The designer is set only through setDesignEditSystem, and the prefix is resolved from
		// it.
		String tagName = getTagLibPrefix();
		buffer.append(tagName).append(':');
		buffer.append(getTagName() + "\" "); //$NON-NLS-1$
		// Attributes must be appended before ">" so they land inside the opening div.
		parametersWizardPage.appendAttributeValues(buffer);
		buffer.append(">\n"); //$NON-NLS-1$
		Collection tags = parametersWizardPage.getNestedElements();
		Iterator i = tags.iterator();
		// Each nested element goes on its own line, between the opening div and the filler
		// content.
		while (i.hasNext()) {
			tagName = (String) i.next();
			buffer.append(tagName).append("\n");
		}
		WizardUtil.addElementContent(buffer, "<br/><br/><br/><br/><br/>"); //$NON-NLS-1$
		buffer.append("</div>"); //$NON-NLS-1$
		// getHtml returns null until finishPage has run.
		text = buffer.toString();
	}

	/**
	 * Returns the Design/Edit system.
	 * 
	 * @return The Design/Edit system.
	 */
	public WebDesigner3 getDesigner() {
		return designer;
	}

	/**
	 * Returns the initial project;
	 * 
	 * @return The initial project
	 */
	public final IWebProject getProject() {
		return project;
	}

	/**
	 * Returns the tag library prefix.
	 * 
	 * @return The tag library prefix.
	 */
	protected String getTagLibPrefix() {
		return JSPDocumentTLDInfoUtil.getTLDPrefix(designer,
				"http://java.sun.com/jsf/html");
	}

	public void setDesignEditSystem(final WebDesigner3 designer) {
		this.designer = designer;
	}

	@Override
	public String getDescription() {
		return Messages.jsf_CreateFormWizard_description;
	}

	public String getHtml() {
		return text;
	}
}
