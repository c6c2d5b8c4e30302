/*
 * Action that opens the creation wizard for one kind of top-level JSF config element on an XML DOM
 * model. The tag type chosen at construction fixes the icon, the menu text, the undo label and the
 * wizard class. The model is passed in directly or read from an input provider when the action
 * runs. basicRun stops with an error dialog when the config root is invalid. Otherwise it opens a
 * recording on the model, runs the wizard over an OpenedJSFConfig wrapping that model, and closes
 * the recording, so the wizard's edits are grouped under the action's text.
 */
package com.privavik.eclipse.jsf.action;

import com.privavik.eclipse.code.ui.action.LicenseValidatingAction;
import com.privavik.eclipse.core.ui.wizard.WizardUtil;
import com.privavik.eclipse.jsf.Messages;
import com.privavik.eclipse.jsf.core.JSFConfigUtil;
import com.privavik.eclipse.jsf.core.JSFImages;
import com.privavik.eclipse.jsf.core.JSFTagsUtil;
import com.privavik.eclipse.jsf.modeler.model.JSFConfig;
import com.privavik.eclipse.jsf.modeler.model.OpenedJSFConfig;
import com.privavik.eclipse.jsf.wizards.JSFConfigObjectWizard;
import com.privavik.eclipse.jsf.wizards.NewApplicationWizard;
import com.privavik.eclipse.jsf.wizards.NewComponentWizard;
import com.privavik.eclipse.jsf.wizards.NewConverterWizard;
import com.privavik.eclipse.jsf.wizards.NewFactoryWizard;
import com.privavik.eclipse.jsf.wizards.NewLifecycleWizard;
import com.privavik.eclipse.jsf.wizards.NewManagedBeanWizard;
import com.privavik.eclipse.jsf.wizards.NewNavigationRuleWizard;
import com.privavik.eclipse.jsf.wizards.NewReferencedBeanWizard;
import com.privavik.eclipse.jsf.wizards.NewRenderKitWizard;
import com.privavik.eclipse.jsf.wizards.NewValidatorWizard;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IInputProvider;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.eclipse.wst.xml.ui.internal.util.XMLCommonResources;
import org.w3c.dom.Node;

/**
 * Base class for opening wizards
 *
 */
public class OpenWizardAction extends LicenseValidatingAction {
	protected String description;
	protected String undoDescription;
	/**
	 * One of the JSFTagsUtil tag type constants; it is fixed at construction and returned by
	 * getElementType.
	 */
	protected int jsfTagType;
	protected Node parent;

	// either model or inputProvider are set depending on call signature
	private IDOMModel model;
	/**
	 * Read on every getModel call, so it yields the provider's current input rather than a
	 * snapshot.
	 */
	private IInputProvider inputProvider;

	/**
	 * Prefers the model given at construction; otherwise casts the provider's input to IDOMModel.
	 */
	private IDOMModel getModel() {
		if (model != null)
			return model;
		return (IDOMModel) inputProvider.getInput();
	}

	/**
	 * Create a new action that takes its model from the input provider.
	 * 
	 */
	public OpenWizardAction(IInputProvider inputProvider, int theJSFTagType, String imageId) {
		this(theJSFTagType, imageId);
		this.inputProvider = inputProvider;
	}

	public OpenWizardAction(IDOMModel model, int theJSFTagType, String imageId) {
		this(theJSFTagType, imageId);
		this.model = model;
	}

	/**
	 * Shared setup for both public constructors, which then store their own model source.
	 */
	private OpenWizardAction(int theJSFTagType, String imageId) {
        setImageDescriptor(JSFImages.getImageDescriptor(imageId));
		jsfTagType = theJSFTagType;
		// The description is read from the XML UI resources under a fixed key and does not depend
		// on the tag type.
		description = XMLCommonResources.getInstance().getString("_UI_MENU_CDATA_SECTION"); //$NON-NLS-1$

		// set title
		String text = ""; //$NON-NLS-1$
		// Tag types without a case leave the text empty, so the action has no label and an empty
		// undo description.
		switch (jsfTagType) {
        case JSFTagsUtil.APPLICATION_TAG_TYPE:
            text = Messages.OpenWizardAction_title_application;
            break;
        case JSFTagsUtil.FACTORY_TAG_TYPE:
            text = Messages.OpenWizardAction_title_factory;
            break;
		case JSFTagsUtil.COMPONENT_TAG_TYPE:
			text = Messages.OpenWizardAction_title_component;
			break;
		case JSFTagsUtil.CONVERTER_TAG_TYPE:
			text = Messages.OpenWizardAction_title_converter;
			break;
		case JSFTagsUtil.MANAGEDBEAN_TAG_TYPE:
			text = Messages.OpenWizardAction_title_managed_bean;
			break;
        case JSFTagsUtil.NAVRULE_TAG_TYPE:
            text = Messages.OpenWizardAction_title_navigation_rule;
            break;
		case JSFTagsUtil.REFERENCEDBEAN_TAG_TYPE:
			text = Messages.OpenWizardAction_title_referenced_bean;
			break;
        case JSFTagsUtil.RENDERKIT_TAG_TYPE:
            text = Messages.OpenWizardAction_title_renderkit;
            break;
        case JSFTagsUtil.LIFECYCLE_TAG_TYPE:
            text = Messages.OpenWizardAction_title_lifecycle;
            break;
		case JSFTagsUtil.VALIDATOR_TAG_TYPE:
			text = Messages.OpenWizardAction_title_validator;
			break;
		}
		setText(text);
		undoDescription = text;
	}

	public String getUndoDescription() {
		return undoDescription;
	}

	/**
	 * beginNodeAction and endNodeAction bracket the wizard so its model changes form one undo step
	 * labelled with getUndoDescription.
	 */
	public void basicRun() {
		if (!JSFConfigUtil.isConfigRootValid(getModel())) {
			MessageDialog
					.openError(
							PlatformUI.getWorkbench()
									.getActiveWorkbenchWindow().getShell(),
							Messages.OpenWizardAction_title_invalid_document_error_dialog,
							Messages.OpenWizardAction_description_invalid_document_error_dialog);
			return;
		}
		beginNodeAction();
		IWizard wizard = getWizardFor(jsfTagType, new OpenedJSFConfig("", //$NON-NLS-1$
						getModel()));
		openWizard(wizard);
		endNodeAction();
	}

	/**
	 * Subclasses can override this to open the wizard another way; here WizardUtil launches it.
	 */
	protected void openWizard(IWizard theWizard) {
        WizardUtil.launchWizard(theWizard);
	}

	/**
	 * Creates an appropriate wizard according to the <code>theTopLevelTagType</code>
	 * parameter.
	 * 
	 * @param theTopLevelTagType
	 * @param modelAdapter
	 *            the config model
	 */
	protected IWizard getWizardFor(int theTopLevelTagType, JSFConfig modelAdapter) {
		JSFConfigObjectWizard wizard = null;
		// Each supported tag type maps to its own wizard, which receives the config wrapper; any
		// other type falls through and null is returned.
		switch (theTopLevelTagType) {
        case JSFTagsUtil.APPLICATION_TAG_TYPE:
            wizard = new NewApplicationWizard();
            break;
        case JSFTagsUtil.FACTORY_TAG_TYPE:
            wizard = new NewFactoryWizard();
            break;
		case JSFTagsUtil.COMPONENT_TAG_TYPE:
			wizard = new NewComponentWizard();
			break;
		case JSFTagsUtil.CONVERTER_TAG_TYPE:
			wizard = new NewConverterWizard();
			break;
		case JSFTagsUtil.MANAGEDBEAN_TAG_TYPE:
			wizard = new NewManagedBeanWizard();
			break;
        case JSFTagsUtil.NAVRULE_TAG_TYPE:
            wizard = new NewNavigationRuleWizard();
            break;
		case JSFTagsUtil.REFERENCEDBEAN_TAG_TYPE:
			wizard = new NewReferencedBeanWizard();
			break;
        case JSFTagsUtil.RENDERKIT_TAG_TYPE:
            wizard = new NewRenderKitWizard();
            break;
        case JSFTagsUtil.LIFECYCLE_TAG_TYPE:
            wizard = new NewLifecycleWizard();
            break;
		case JSFTagsUtil.VALIDATOR_TAG_TYPE:
			wizard = new NewValidatorWizard();
			break;
		}
		if (wizard != null)
			wizard.setJsfConfig(modelAdapter);
		return wizard;
	}

	/**
	 * Starts recording with this action as requester; it must be matched by endNodeAction on the
	 * same model.
	 */
	public void beginNodeAction() {
		getModel().beginRecording(this, getUndoDescription());
	}

	public void endNodeAction() {
		getModel().endRecording(this);
	}

	public int getElementType() {
		return jsfTagType;
	}

}
