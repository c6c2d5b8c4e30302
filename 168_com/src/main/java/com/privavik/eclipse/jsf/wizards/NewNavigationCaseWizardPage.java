/*
 * Builds the form for creating or editing one JSF navigation case and copies values between its
 * fields and the case object given to the parent page. createFields lays out from-action,
 * from-outcome, to-view with a browse button, a redirect checkbox and a description.
 * initializeAsEditor loads an existing case into these fields, and fillElement writes them back. A
 * press on the to-view button reaches selectToView, which opens a file picker rooted at the web
 * project's web root and stores the choice as a root-relative path with a leading slash. In flow
 * designer mode the to-view field is disabled, and childValidate requires only to-view.
 */
package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.core.ui.util.MultilineTextDialogField;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.jsf.facesmodel.IEditableNavigationCase;
import com.privavik.eclipse.jsf.facesmodel.ModelUtil;
import com.privavik.eclipse.jsf.facesmodel.NavigationCase;

import java.util.Collections;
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
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.swt.widgets.Composite;

/**
 * Wizard page for creating navigation cases.
 */

public final class NewNavigationCaseWizardPage extends WizardPageWithCodegenSupport {
	private StringButtonDialogField toView;
	private StringDialogField fromOutcome;
	private StringDialogField fromAction;
	private MultilineTextDialogField description;
	private SelectionButtonDialogField redirect;
	/**
	 * Set only by the two-argument constructor; when true, createFields disables the to-view
	 * field.
	 */
	private boolean isFlowDesignerMode;

	/**
	 * Maps null to an empty string so unset model values can be passed to setText; any non-null
	 * string, even an empty one, comes back unchanged.
	 */
	private static String notNull(String theString) {
		if (theString == null) {
			return ""; // NON-NLS-1
		}
		return theString;
	}

	/**
	 * Create mode: the page fills a fresh NavigationCase, and flow designer mode stays false.
	 */
	public NewNavigationCaseWizardPage() {
		super("CreateNavigationCaseWizardPage", //$NON-NLS-1$
				IWizardStrings.PAGE_TITLE_NAVIGATION_CASE,
				IWizardStrings.PAGE_DESC_NAVIGATION_CASE, new NavigationCase());
	}

	/**
	 * Edit mode for an existing case, outside flow designer mode.
	 */
	public NewNavigationCaseWizardPage(IEditableNavigationCase existingCase) {
		this(existingCase, false);
	}

	/**
	 * isFDEditMode is kept so createFields can lock the to-view field while the other fields stay
	 * editable.
	 */
	public NewNavigationCaseWizardPage(IEditableNavigationCase existingCase, boolean isFDEditMode) {
		super("CreateNavigationCaseWizardPage", //$NON-NLS-1$
				IWizardStrings.PAGE_TITLE_EDITOR_NAVIGATION_CASE,
				IWizardStrings.PAGE_DESC_EDITOR_NAVIGATION_CASE, existingCase);
		this.isFlowDesignerMode = isFDEditMode;
	}

	protected boolean canGenerateClassFor(StringButtonDialogField theField) {
		return false;
	}

	/**
	 * Only to-view is required; from-action and from-outcome may both be left empty.
	 */
	protected IStatus childValidate() {
		return JSFPageUtil.testRequiredField(toView, IWizardStrings.FIELD_TO_VIEW);
	}

	protected void createFields(Composite theParent) {
		fromAction = JSFPageUtil.createTextField(theParent, IWizardStrings.PROPERTY_FROM_ACTION, getAdapter());
		fromOutcome = JSFPageUtil.createTextField(theParent, IWizardStrings.PROPERTY_FROM_OUTCOME, getAdapter());
		// 60 is the field width in characters, converted to pixels for the dialog font.
		toView = JSFPageUtil.createEditorWithBrowseButton(theParent, IWizardStrings.PROPERTY_TO_VIEW, getAdapter(), getAdapter(), convertWidthInCharsToPixels(60));
		toView.setEnabled(!isFlowDesignerMode());
		
		// Inserts an empty cell in the parent's grid before the checkbox.
		DialogField.createEmptySpace(theParent);
		redirect = JSFPageUtil.createCheckbox(theParent, getAdapter(), IWizardStrings.PROPERTY_REDIRECT);

		description = new MultilineTextDialogField(getAdapter());
		description.setLabelText(IWizardStrings.PROPERTY_DESCRIPTION);
		// Spans two grid columns; the height hint below sizes it to about four text lines.
		description.doFillIntoGrid(theParent, 2);
		LayoutUtil.setHeightHint(description.getTextControl(theParent), convertHeightInCharsToPixels(4));
	}

	protected void fieldControlPressed(DialogField theField) {
		if (theField == toView) {
			selectToView();
		}
	}

	/**
	 * Does nothing when no web project is found; otherwise it preselects the file currently named
	 * in to-view if that file exists.
	 */
	private void selectToView() {
		IWebProject	webProject = getWebProject();
		
		if (webProject != null) {
			IPath rootPath = webProject.getFullWebRootPath();
			IContainer root = ResourcesPlugin.getWorkspace().getRoot().getFolder(rootPath);
			String selection = toView.getText();
			List	initial;
			
			if (!Util.isNullOrEmpty(selection)) {
				// findMember takes a path relative to the container, so a leading slash is
				// dropped: "/pages/a.jsp" is looked up as "pages/a.jsp".
				IResource selectedFile = root.findMember(selection.startsWith("/") ? selection.substring(1) : selection); //$NON-NLS-1$
				// A text that names no existing file gives an empty initial selection rather than
				// an error.
				initial = selectedFile != null ? Collections.singletonList(selectedFile) : Collections.emptyList();
			} else {
				initial = Collections.emptyList();
			}
			
			IFile selectedFile = JSFPageUtil.pickFile(root, initial, new WebMetaInfFilter());

			// On null the to-view text is left as it was.
			if (selectedFile != null) {
				IPath selectedPath = selectedFile.getProjectRelativePath();
				IPath rootRelativePath = root.getProjectRelativePath();
				// Strips the web root's own segments: with root WebContent and file
				// WebContent/pages/a.jsp, one segment goes, leaving pages/a.jsp, which is shown as
				// /pages/a.jsp.
				IPath displayPath = selectedPath.removeFirstSegments(rootRelativePath.segmentCount());
				
				toView.setText(new StringBuffer("/").append(displayPath.toString()).toString()); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Returns null when there is no Java project, so callers check before use.
	 */
	private IWebProject getWebProject() {
		IJavaProject	javaProject = getJavaProject();
		
		if (javaProject != null) {
			return J2EECore.getDefault().getWebProject(javaProject.getProject());
		}
		
		return null;
	}

	/**
	 * Null model values become empty text, so no field is given null.
	 */
	protected void initializeAsEditor() {
		IEditableNavigationCase navigationCase = (IEditableNavigationCase) getElement();

		fromAction.setText(notNull(navigationCase.getFromAction()));
		fromOutcome.setText(notNull(navigationCase.getFromOutcome()));
		description.setText(notNull(ModelUtil.getFirstDescription(navigationCase)));
		toView.setText(notNull(navigationCase.getToViewId()));
		redirect.setSelection(navigationCase.isRedirect());
	}

	protected void fillElement(Object theElement) {
		IEditableNavigationCase navigationCase = (IEditableNavigationCase) theElement;

		// Reset the from-action and from-outcome in case one of
		// them was previously specified and is now empty.
		navigationCase.setFromAction(null);
		navigationCase.setFromOutcome(null);

		// Trimming first means a value of only spaces counts as empty, and the property stays
		// null.
		String fromOutcomeText = fromOutcome.getText().trim();
		if (!Util.isNullOrEmpty(fromOutcomeText)) {
			navigationCase.setFromOutcome(fromOutcomeText);
		}
		
		String fromActionText = fromAction.getText().trim();
		if (!Util.isNullOrEmpty(fromActionText)) {
			navigationCase.setFromAction(fromActionText);
		}
		
		// to-view is stored trimmed but never set to null, unlike the two from-fields.
		navigationCase.setToViewId(toView.getText().trim());
		ModelUtil.updateFirstDescription(navigationCase, description.getText());
		navigationCase.setRedirect(redirect.isSelected());
	}

	protected boolean isConfigSelectable() {
		return false;
	}
	
	public boolean isFlowDesignerMode() {
		return isFlowDesignerMode;
	}

	protected void updateEnablement(boolean theEnabled) {
		// toView is null until createFields runs, so this guard lets enablement change before the
		// controls exist.
		if (toView != null) {
			toView.enableButton(theEnabled);
		}
		super.updateEnablement(theEnabled);
	}
}
