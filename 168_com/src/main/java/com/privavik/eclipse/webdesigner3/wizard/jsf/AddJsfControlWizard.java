/*
 * Base wizard for inserting a JSF component. It shows a component properties page, any pages a
 * subclass adds, and then a parameters page; on finish it turns their values into one tag, stored
 * as html, and stores the window title as the description. setDesignEditSystem must be called
 * before finishing, because the tag prefix lookup reads the designer. addPages must also have run,
 * because finishPage reads both pages. getHtml and getDescription return null until finishPage
 * completes.
 */
package com.privavik.eclipse.webdesigner3.wizard.jsf;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizard;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.webdesigner3.DOMCoordinatorUtils;
import com.privavik.eclipse.webdesigner3.WebDesigner3;
import com.privavik.eclipse.webdesigner3.util.JSPDocumentTLDInfoUtil;
import com.privavik.eclipse.webdesigner3.wizard.IWebdesignerWizard;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This is the base Wizard class for the JSF control wizards.
 * 
 */
public abstract class AddJsfControlWizard extends NewCoreWizard
		implements IWebdesignerWizard {

	/**
	 * Null until setDesignEditSystem is called.
	 */
	private WebDesigner3 designer;

	private ComponentPropertiesWizardPage mainPage;

	private ParametersWizardPage parametersWizardPage;

	private final IWebProject project;

	private String description;

	private String html;

	public AddJsfControlWizard(String title, IWebProject project) {
		this.project = project;
		setWindowTitle(title);
	}

	/**
	 * This is a hook for subclasses to add their own wizard pages.
	 */
	protected void addAdditionalPages() {
	}

	/**
	 * Final so the page order stays fixed: properties page first, subclass pages in between,
	 * parameters page last. The parameters page also takes the first page's image, which is null
	 * when that page has none.
	 */
	public final void addPages() {
		mainPage = createControlPage();
		addPage(mainPage);
		addAdditionalPages();
		parametersWizardPage = createAdvancedPage();
		parametersWizardPage.setImageDescriptor(mainPage.getImageDescriptor());
		addPage(parametersWizardPage);
	}

	/**
	 * Create the "Advanced" tab of the wizard. Subclasses can override to
	 * customize the "advanced" page.
	 * 
	 * @return ParametersWizardPage
	 */
	protected ParametersWizardPage createAdvancedPage() {
		return new ParametersWizardPage(true);
	}

	protected abstract ComponentPropertiesWizardPage createControlPage();

	protected final void finishPage(IProgressMonitor monitor)
			throws InterruptedException, CoreException {
		// With nested tags the result is the start tag and its attributes, ">", a newline, each
		// nested tag on its own line, then </designTag>; with no nested tags the tag ends in "/>".
		StringBuffer xml = new StringBuffer("<");

		String originalTagName = getTagName();
		String tldPrefix = getTagLibPrefix();
		// designTag combines the prefix and the local name and is reused for the closing tag, so
		// the opening and closing names always match.
		String designTag = DOMCoordinatorUtils.createTagName( tldPrefix, originalTagName );
		xml.append(DOMCoordinatorUtils.createStartDesignTag(designTag, tldPrefix, originalTagName));

		mainPage.appendAttributeValues(xml);
		parametersWizardPage.appendAttributeValues(xml);

		List childTags = getNestedTags();
		if (!childTags.isEmpty()) {
			xml.append(">\n");
			Iterator i = childTags.iterator();
			while (i.hasNext()) {
				String tag = (String) i.next();
				xml.append(tag).append("\n");
			}
			xml.append("</").append(designTag).append(">");
		} else {
			xml.append("/>");
		}
		description = getWindowTitle();
		this.html = xml.toString();
	}

	public WebDesigner3 getDesigner() {
		return designer;
	}

	/**
	 * The main page's elements come before the parameters page's elements, and every entry must be
	 * a String because finishPage casts each one.
	 */
	private List getNestedTags() {
		List nestedTags = new LinkedList();
		nestedTags.addAll(mainPage.getNestedElements());
		nestedTags.addAll(parametersWizardPage.getNestedElements());
		return nestedTags;
	}

	public final IWebProject getProject() {
		return project;
	}

	/**
	 * Return the prefix for the TLD
	 * 
	 * @return String
	 */
	protected String getTagLibPrefix() {
		// Returns the prefix for the standard JSF HTML taglib URI; subclasses for other taglibs
		// override this.
		String prefix = JSPDocumentTLDInfoUtil.getTLDPrefix(designer,
				"http://java.sun.com/jsf/html"); //$NON-NLS-1$
		return prefix;
	}

	/**
	 * Return the localName for the tag
	 * 
	 * @return String
	 */
	protected abstract String getTagName();

	public void setDesignEditSystem(WebDesigner3 designer) {
		this.designer = designer;
	}

	public final String getHtml() {
		return html;
	}

	public final String getDescription() {
		return description;
	}

}
