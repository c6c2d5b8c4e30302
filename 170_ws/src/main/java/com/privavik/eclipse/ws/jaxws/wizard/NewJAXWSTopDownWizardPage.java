/*
 * Adds JAX-WS options to the inherited web service wizard page. In service mode it shows
 * wrapper-style, MTOM and copy-WSDL checkboxes; in client mode it shows an asynchronous-invocation
 * checkbox; both modes get an external binding file field. The getter methods read those
 * checkboxes and treat a field that was never created as its default, so callers get an answer in
 * either mode. In client mode, updateMissingLibPage collects the two library containers that
 * resolve for the project but are not on its classpath, and hands them to the missing-library
 * page. validate adds an MTOM warning on top of the inherited result unless that result is already
 * an error.
 */
package com.privavik.eclipse.ws.jaxws.wizard;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import com.privavik.eclipse.core.util.ClasspathUtil;
import com.privavik.eclipse.core.util.FileResourceUtils;
import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.core.util.StatusInfo;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.ws.xfire.Messages;
import com.privavik.eclipse.ws.xfire.wizards.MissingLibraryWizardPage;
import com.privavik.eclipse.ws.xfire.wizards.NewWebServiceTopDownWizardPage;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class NewJAXWSTopDownWizardPage extends NewWebServiceTopDownWizardPage {

	private SelectionButtonDialogField jaxWSWrapperDF;
	private SelectionButtonDialogField jaxWSMTOMDF;
	private SelectionButtonDialogField copyWSDLDF;
	private SelectionButtonDialogField asyncDF;

	public NewJAXWSTopDownWizardPage(MissingLibraryWizardPage missingPage,
			int wsRole) {
		super(missingPage, wsRole);
	}

	/**
	 * Only the checkboxes for the current mode are created and the others stay null, which is why
	 * each getter below null-checks its field. The group spans two columns of the parent, and each
	 * child field fills all three of the group's columns.
	 */
	protected void createServiceCustomizationControls(Composite composite) {
		Group jaxWSComposite = new Group(composite, SWT.NONE);
		jaxWSComposite
				.setText(Messages.NewJAXWSTopDownWizardPage_group_service_customization);
		jaxWSComposite.setLayout(new GridLayout(3, false));
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		jaxWSComposite.setLayoutData(gd);

		if(!isClientMode()) {
			// Wrapper style checkbox (on by default)
			jaxWSWrapperDF = new SelectionButtonDialogField(SWT.CHECK);
			jaxWSWrapperDF
					.setLabelText(Messages.NewJAXWSTopDownWizardPage_checkbox_enable_wrapper);
			jaxWSWrapperDF.doFillIntoGrid(jaxWSComposite, 3);
			jaxWSWrapperDF.setSelection(true);
	
			// JAXWS MTOM checkbox
			jaxWSMTOMDF = new SelectionButtonDialogField(SWT.CHECK);
			jaxWSMTOMDF
					.setLabelText(Messages.NewJAXWSTopDownWizardPage_checkbox_enable_mtom);
			jaxWSMTOMDF.doFillIntoGrid(jaxWSComposite, 3);
			// Only the MTOM checkbox notifies the page adapter when it changes, and validate's
			// warning depends on it; the wrapper and copy-WSDL boxes have no listener and are read
			// only through their getters.
			jaxWSMTOMDF.setDialogFieldListener(getAdapter());
	
			// JAXWS copy WSDL checkbox
			copyWSDLDF = new SelectionButtonDialogField(SWT.CHECK);
			copyWSDLDF
					.setLabelText(Messages.NewJAXWSTopDownWizardPage_checkbox_copy_wsdl);
			copyWSDLDF.doFillIntoGrid(jaxWSComposite, 3);
		} else {
			// async checkbox
			asyncDF = new SelectionButtonDialogField(SWT.CHECK);
			asyncDF
					.setLabelText(Messages.NewJAXWSTopDownWizardPage_checkbox_enable_async_invocation);
			asyncDF.doFillIntoGrid(jaxWSComposite, 3);
		}
		// external binding
		externalBindingDF = new StringButtonDialogField(getAdapter());
		externalBindingDF
				.setLabelText(Messages.NewJAXWSTopDownWizardPage_label_binding_customization);
		externalBindingDF
				.setButtonLabel(Messages.NewJAXWSTopDownWizardPage_button_browse);
		externalBindingDF.setDialogFieldListener(getAdapter());
		externalBindingDF.doFillIntoGrid(jaxWSComposite, 3);
		// Lets the text control take the spare row width so the path is not squeezed between label
		// and button.
		LayoutUtil.setHorizontalGrabbing(externalBindingDF
				.getTextControl(jaxWSComposite));
	}

	/**
	 * Left empty so that no servlet controls are added to this page.
	 */
	protected void createServletControls(Composite composite) {
	}

	/**
	 * Builds a single-column group holding only the generate-client checkbox, which notifies the
	 * page adapter when toggled.
	 */
	protected void createGenClientControls(Composite composite) {
		Group group = new Group(composite, SWT.NONE);
		group
				.setText(Messages.NewJAXWSTopDownWizardPage_group_client_generation);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		group.setLayout(new GridLayout());
		group.setLayoutData(gd);

		generateClientDF = new SelectionButtonDialogField(SWT.CHECK);
		generateClientDF
				.setLabelText(Messages.NewJAXWSTopDownWizardPage_checkbox_generate_ws_client);
		generateClientDF.doFillIntoGrid(group, 2);
		generateClientDF.setDialogFieldListener(getAdapter());

	}

	@Override
	protected void updateMissingLibPage(IJavaProject jProject) {
		// Cleared first so each call rebuilds the list from scratch instead of keeping entries
		// from an earlier project.
		missingModules.clear();
		// Service mode or a null project leaves the list empty, and the missing-library page is
		// still told so below.
		if (isClientMode() && jProject != null) {
			String containerId = "melibrary.com.privavik.eclipse.ws.xfire.MYECLIPSE_JAXWS_API"; //$NON-NLS-1$					
			IClasspathContainer container = ClasspathUtil
					.findContainerById(containerId, jProject);
			// A container is reported only when it resolves for the project yet is absent from its
			// classpath; an id that does not resolve is skipped without notice.
			if (container != null
					&& !JavaMetaUtils.isContainerOnClasspath(jProject,
							containerId)) {
				missingModules.add(container);
			}
			// The same check repeats for the second container id, so at most two entries are
			// added.
			containerId = "melibrary.com.privavik.eclipse.ws.xfire.MYECLIPSE_METRO_IMPL";
			container = ClasspathUtil.findContainerById(containerId, jProject);
			if (container != null
					&& !JavaMetaUtils.isContainerOnClasspath(jProject,
							containerId)) {
				missingModules.add(container);
			}			
		}
		missingLibPage.setMissingModules(missingModules);

		// The button refresh is skipped while the wizard container has no current page.
		if (getContainer().getCurrentPage() != null) {
			getContainer().updateButtons();
		}
	}
	
	@Override
	protected IStatus validate() {
		// An inherited error is returned as is. Otherwise, in service mode a selected MTOM box
		// replaces the status with a WS-I compliance warning, and in every other case the
		// inherited status is returned.
		IStatus status = super.validate();
		if (status.getSeverity() == IStatus.ERROR) {
			return status;
		}
		if (!isClientMode() && mtomEnabled()) {
			return new StatusInfo(IStatus.WARNING,
					Messages.NewJAXWSTopDownWizardPage_warning_wsi_compliance);
		}
		return status;
	}
	

	public String getWSFrameworkId() {
		return "com.privavik.eclipse.ws.blue.jaxws";
	}


	/**
	 * False when the checkbox was never created, as in client mode.
	 */
	public boolean mtomEnabled() {
		if (jaxWSMTOMDF != null && jaxWSMTOMDF.isSelected())
			return true;
		return false;
	}


	public boolean copyWSDL() {
		if (copyWSDLDF != null && copyWSDLDF.isSelected())
			return true;
		return false;
	}

	/**
	 * Uses the opposite default to the other getters: a missing checkbox counts as enabled, so
	 * only an explicit deselection in service mode returns false.
	 */
	public boolean wrapperStyleEnabled() {
		if (jaxWSWrapperDF != null && !jaxWSWrapperDF.isSelected())
			return false;
		return true;
	}

	/**
	 * Only client mode creates this box; in service mode this reports false.
	 */
	public boolean asyncInvocationEnabled() {
    	if(asyncDF!=null && asyncDF.isSelected())
    		return true;
    	return false;
    }
	
	/**
	 * Null means no problem. A null or empty path is accepted, and only a non-empty path that
	 * FileResourceUtils cannot find yields an error.
	 */
	protected IStatus validateExternalBinding() {
		String bindingPath = getExternalBinding();
		if (!Util.isNullOrEmpty(bindingPath)) {
			if (!FileResourceUtils.fileExist(bindingPath)) {
				return new StatusInfo(IStatus.ERROR,
						Messages.NewJAXWSTopDownWizardPage_error_file_not_exist);
			}
		}
		return null;

	}

	/**
	 * Returns false for every project, so this page never reports a compliance problem.
	 */
	@Override
	protected boolean isComplianceInvalid(IProject project) {
		return false;
	}
	
}
