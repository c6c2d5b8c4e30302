/*
 * Lets the user set a rule's from-view, its list of navigation cases and a description, and copies
 * these between the form and a NavigationRule. Cases are added or edited through a nested case
 * wizard, started from the list's buttons or by a double-click; the edit button is usable only
 * when exactly one case is selected. On save, resetElement clears the rule's case collection and
 * fillElement appends every listed case. fillElement only appends, so the old cases must be
 * cleared first or they would repeat.
 */
package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.core.ui.util.MultilineTextDialogField;
import com.privavik.eclipse.core.ui.wizard.WizardUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.jsf.facesmodel.IEditableNavigationCase;
import com.privavik.eclipse.jsf.facesmodel.ModelUtil;
import com.privavik.eclipse.jsf.facesmodel.NavigationCase;
import com.privavik.eclipse.jsf.facesmodel.NavigationRule;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page for creating navigation rules.
 */

public class NewNavigationRuleWizardPage extends WizardPageWithCodegenSupport {
	private MultilineTextDialogField description;
	private StringButtonDialogField fromView;
	private ListDialogField navigationCases;

	/**
	 * Supplies the three table columns: to-view, from-action and from-outcome. Null from-values
	 * show as empty text, and any column index past 2 yields null.
	 */
	private static final class NavigationCaseLabelProvider extends LabelProvider implements ITableLabelProvider {
		public Image getColumnImage(final Object columnValue, final int columnIdx) {
			return null;
		}

		public String getColumnText(final Object columnValue, final int columnIdx) {
			final IEditableNavigationCase navigationCase = (IEditableNavigationCase) columnValue;
			
			switch (columnIdx) {
			case 0:
				return navigationCase.getToViewId();
			case 1:
				return JSFPageUtil.emptyIfNull(navigationCase.getFromAction());
			case 2:
				return JSFPageUtil.emptyIfNull(navigationCase.getFromOutcome());
			}
			
			return null;
		}

	}

	/**
	 * Turns null or empty into null so an unset from-view is stored as absent rather than as an
	 * empty string.
	 */
	private static String nullIfEmpty(final String theString) {
		if (Util.isNullOrEmpty(theString)) {
			return null;
		}
		return theString;
	}

	/**
	 * Create mode over a fresh NavigationRule.
	 */
	public NewNavigationRuleWizardPage() {
		super("CreateNavigationRuleWizardPage", //$NON-NLS-1$
				IWizardStrings.PAGE_TITLE_NAVIGATION_RULE,
				IWizardStrings.PAGE_DESC_NAVIGATION_RULE, new NavigationRule());
	}

	/**
	 * Edit mode: the page loads and later rewrites existingRule.
	 */
	public NewNavigationRuleWizardPage(final NavigationRule existingRule) {
		super("CreateNavigationRuleWizardPage", //$NON-NLS-1$
				IWizardStrings.PAGE_TITLE_EDITOR_NAVIGATION_RULE,
				IWizardStrings.PAGE_DESC_EDITOR_NAVIGATION_RULE, existingRule);
	}

	/**
	 * Runs the case wizard for a new case and adds its element to the list when it is non-null;
	 * the rule itself is not touched until fillElement.
	 */
	private void addCase() {
		final NewNavigationCaseWizard caseWizard = new NewNavigationCaseWizard(this.getJavaProject(), this.getJSFConfig());

		WizardUtil.launchWizard(caseWizard);

		final IEditableNavigationCase existingCase = (IEditableNavigationCase) caseWizard.getElement();
		if (existingCase != null) {
			navigationCases.addElement(existingCase);
		}
	}

	protected boolean canGenerateClassFor(final StringButtonDialogField theField) {
		// No code generation possible.
		return false;
	}

	/**
	 * No field here is required, so the page is always valid.
	 */
	protected IStatus childValidate() {
		return OK_STATUS;
	}

	protected void createFields(final Composite theParent) {
		fromView = JSFPageUtil.createEditorWithBrowseButton(theParent, IWizardStrings.PROPERTY_FROM_VIEW_ID, getAdapter(), getAdapter(), convertWidthInCharsToPixels(60));

		navigationCases = JSFPageUtil.createListControl(theParent, getAdapter(), new NavigationCaseLabelProvider(), IWizardStrings.PROPERTY_NAVIGATION_CASES, IWizardStrings.COLUMNS_NAVIGATION_CASE);
		navigationCases.setDialogFieldListener(getAdapter());
		// Sizes the case table to about four text lines.
		LayoutUtil.setHeightHint(navigationCases.getListControl(theParent), convertHeightInCharsToPixels(4));

		description = new MultilineTextDialogField(getAdapter());
		description.setLabelText(IWizardStrings.PROPERTY_DESCRIPTION);
		description.doFillIntoGrid(theParent, 2);
		Text descriptionTextControl = description.getTextControl(theParent);
		LayoutUtil.setHorizontalGrabbing(descriptionTextControl);
		LayoutUtil.setHeightHint(descriptionTextControl, convertHeightInCharsToPixels(4));
	}

	/**
	 * Button 0 of the case list adds a case and button 1 edits the selected one; any other index
	 * is ignored.
	 */
	protected void dialogFieldCustomButtonPressed(final DialogField theField, final int theIndex) {
		if (theField == navigationCases) {
			switch (theIndex) {
			case 0:
				addCase();
				break;
			case 1:
				editCase();
				break;
			}
		}
	}

	protected void dialogFieldDoubleClicked(final DialogField theField) {
		if (theField == navigationCases) {
			editCase();
		}
	}

	protected void dialogFieldListSelectionChanged(final DialogField theField) {
		if (theField == navigationCases) {
			// Keeps the edit button, index 1, usable only for a single selection, matching the
			// check in editCase.
			navigationCases.enableButton(1, navigationCases.getSelectedElements().size() == 1);
		}
	}

	/**
	 * With zero or several cases selected this does nothing; otherwise the selected case goes to
	 * the case wizard, and the list is refreshed and the page revalidated because the case's
	 * values may have changed.
	 */
	private void editCase() {
		final List selection = navigationCases.getSelectedElements();

		if (selection.size() == 1) {
			final IEditableNavigationCase selectedCase = (IEditableNavigationCase) selection.get(0);
			final NewNavigationCaseWizard caseWizard = new NewNavigationCaseWizard(selectedCase, this.getJavaProject(), this.getJSFConfig());
			WizardUtil.launchWizard(caseWizard);
			navigationCases.refresh();
			this.revalidateDialog();
		}
	}

	protected void fieldControlPressed(final DialogField theField) {
		if (theField == fromView) {
			pickFromView(theField);
		}
	}

	/**
	 * Loads the rule into the form; the description is read only when the rule has one, and null
	 * values show as empty text.
	 */
	protected void initializeAsEditor() {
		final NavigationRule scannedRule = (NavigationRule) getElement();

		fromView.setText(JSFPageUtil.emptyIfNull(scannedRule.getFromViewId()));
		navigationCases.setElements(scannedRule.getNavigationCases());
		description.setText(JSFPageUtil.emptyIfNull(ModelUtil.hasDescriptions(scannedRule) ? ModelUtil.getFirstDescription(scannedRule) : null));
	}

	private IWebProject getWebProject() {
		final IJavaProject javaProject = getJavaProject();
		
		if (javaProject != null) {
			return J2EECore.getDefault().getWebProject(javaProject.getProject());
		}

		return null;
	}

	/**
	 * Same flow as for to-view on the case page: does nothing without a web project, preselects
	 * the named file if it exists, and writes back a slash-prefixed path relative to the web root.
	 */
	private void pickFromView(final DialogField theField) {
		final IWebProject webProject = getWebProject();
		
		if (webProject != null) {
			final IPath rootPath = webProject.getFullWebRootPath();
			final IContainer root = ResourcesPlugin.getWorkspace().getRoot().getFolder(rootPath);
			final String selection = fromView.getText();
			List initial;

			if (!Util.isNullOrEmpty(selection)) {
				// A leading slash is dropped because findMember expects a path relative to the
				// root: "/pages/a.jsp" becomes "pages/a.jsp".
				final IResource selectedFile = root.findMember(selection.startsWith("/") ? selection.substring(1) : selection); //$NON-NLS-1$
				initial = selectedFile != null ? Collections.singletonList(selectedFile) : Collections.emptyList();
			} else {
				initial = Collections.emptyList();
			}

			final IFile selectedFile = JSFPageUtil.pickFile(root, initial, new WebMetaInfFilter());

			if (selectedFile != null) {
				final IPath selectedPath = selectedFile.getProjectRelativePath();
				final IPath rootRelativePath = root.getProjectRelativePath();
				// With root WebContent and file WebContent/pages/a.jsp, one segment is removed,
				// and the text becomes /pages/a.jsp.
				final IPath displayPath = selectedPath.removeFirstSegments(rootRelativePath.segmentCount());

				((StringButtonDialogField) theField).setText(new StringBuffer("/").append(displayPath.toString()).toString()); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Empties the rule's case collection through its iterator, so fillElement, which only appends,
	 * does not duplicate cases the rule already holds.
	 */
	protected void resetElement(final Object theElement) {
		final NavigationRule ruleToBeUpdated = (NavigationRule) theElement;
		JSFPageUtil.clearIterator(ruleToBeUpdated.getNavigationCases().iterator());
	}

	protected void fillElement(final Object theElement) {
		final NavigationRule ruleToBeUpdated = (NavigationRule) theElement;

		ModelUtil.updateFirstDescription(ruleToBeUpdated, description.getText());
		// An empty from-view is stored as null.
		ruleToBeUpdated.setFromViewId(nullIfEmpty(fromView.getText()));

		// Each list element is cast to NavigationCase, so the list must hold only that class.
		final List newCaseList = navigationCases.getElements();
		final Iterator iter = newCaseList.iterator();

		while (iter.hasNext()) {
			final NavigationCase navigationCase = (NavigationCase) iter.next();

			ruleToBeUpdated.addNavigationCase(navigationCase);
		}
	}

	protected void updateEnablement(final boolean theEnabled) {
		// Enables or disables the from-view browse button together with the page's other controls.
		fromView.enableButton(theEnabled);
		super.updateEnablement(theEnabled);
	}
}
