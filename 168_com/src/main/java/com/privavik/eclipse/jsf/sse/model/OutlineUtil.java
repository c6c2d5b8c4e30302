/*
 * Supports the faces-config XML outline: it classifies DOM elements, picks an edit wizard for a
 * node's tag type and builds the list of wizard-opening actions. The main path is
 * openWizardAsEditor, which starts an undo recording, re-parses the element's source into a config
 * object, and passes it through createWizard to getWizardForNode and then to openWizard.
 * isEditableNode accepts exactly the fifteen tag types that getWizardForNode maps to a wizard. The
 * two getWizardActions overloads build the same ten actions with codes 2 through 11 and differ
 * only in the input they bind to.
 */
package com.privavik.eclipse.jsf.sse.model;

import com.privavik.eclipse.core.ui.wizard.WizardUtil;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.jsf.Messages;
import com.privavik.eclipse.jsf.action.OpenWizardAction;
import com.privavik.eclipse.jsf.core.JSFConfigUtil;
import com.privavik.eclipse.jsf.core.JSFCore;
import com.privavik.eclipse.jsf.core.JSFTagsUtil;
import com.privavik.eclipse.jsf.facesmodel.ConfigHolder;
import com.privavik.eclipse.jsf.facesmodel.DigesterEditConfigUnmarshaller;
import com.privavik.eclipse.jsf.modeler.model.JSFConfig;
import com.privavik.eclipse.jsf.modeler.model.OpenedJSFConfig;
import com.privavik.eclipse.jsf.wizards.EditAttributeWizard;
import com.privavik.eclipse.jsf.wizards.EditManagedPropertyWizard;
import com.privavik.eclipse.jsf.wizards.EditNavigationCaseWizard;
import com.privavik.eclipse.jsf.wizards.EditPropertyWizard;
import com.privavik.eclipse.jsf.wizards.EditRendererWizard;
import com.privavik.eclipse.jsf.wizards.JSFConfigEditableWizard;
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

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IInputProvider;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.wst.xml.core.internal.document.ElementImpl;
import org.eclipse.wst.xml.core.internal.document.NodeImpl;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Every member is static, so callers use the class directly rather than through an instance.
 */
public final class OutlineUtil {

	/**
	 * Element names that isClass reports as holding a class name; the array only seeds
	 * CLASS_NAME_ELEMENTS.
	 */
	private static final String[] CLASS_NAME_TAGS = {
		"action-listener", //$NON-NLS-1$
		"navigation-handler", //$NON-NLS-1$
		"view-handler", //$NON-NLS-1$
		"state-manager", //$NON-NLS-1$
		"variable-resolver", //$NON-NLS-1$
		"property-resolver", //$NON-NLS-1$
		"application-factory", //$NON-NLS-1$
		"faces-context-factory", //$NON-NLS-1$
		"lifecycle-factory", //$NON-NLS-1$
		"render-kit-factory", //$NON-NLS-1$
		"attribute-class", //$NON-NLS-1$
		"component-class", //$NON-NLS-1$
		"phase-listener", //$NON-NLS-1$
		"managed-bean-class", //$NON-NLS-1$
		"property-class", //$NON-NLS-1$
		"key-class", //$NON-NLS-1$
		"value-class", //$NON-NLS-1$
		"referenced-bean-class", //$NON-NLS-1$
		"render-kit-class", //$NON-NLS-1$
		"renderer-class", //$NON-NLS-1$
		"validator-class", //$NON-NLS-1$
		"converter-class" //$NON-NLS-1$
		};
		
		/**
		 * Matching is by exact, case-sensitive string comparison, so adding a name to
		 * CLASS_NAME_TAGS is all it takes for isClass to accept that element.
		 */
		private static final Set CLASS_NAME_ELEMENTS = new TreeSet(Arrays.asList(CLASS_NAME_TAGS));
		
		/**
		 * Element names whose content isFileName treats as a view path; only from-view-id and
		 * to-view-id qualify.
		 */
		private static final String[] FILE_NAME_TAGS = {
			"from-view-id", //$NON-NLS-1$
			"to-view-id" //$NON-NLS-1$
			};
	private static final Set FILE_NAME_ELEMENTS = new TreeSet(Arrays.asList(FILE_NAME_TAGS));
	
	/**
	 * theNode must be a NodeImpl, or the cast throws ClassCastException. Tag types not listed in
	 * the switch leave the wizard null, and null is returned. The same model adapter is given to
	 * every wizard built here, so they all work against the node's open document.
	 */
	public static IWizard getWizardForNode(Node theNode, Object theEditSubject){
		/* Direct hard-coded mapping from the node's tag type to its wizard. */
		
		IDOMModel model = ((NodeImpl) theNode).getModel();
		// The adapter wraps the structured model of the node's own document, so wizard edits go to
		// the editor's live DOM.
		JSFConfig modelAdapter = new OpenedJSFConfig("", model);
		
		JSFConfigEditableWizard wizard = null;
		int topLevelTagType = JSFTagsUtil.getTagType(theNode);
		// The Java project comes from the active editor and is used only by the five Edit*
		// wizards.
		IJavaProject project = JSFConfigUtil.getJavaProjectFormActiveEditor();
		
		// The holder pairs the subject being edited with its DOM node, so a wizard can read one
		// and write back to the other.
		ConfigHolder configHolder = new ConfigHolder(theEditSubject, (NodeImpl)theNode);
		
		// The ten top-level types get a New* wizard built from the holder alone. The five nested
		// types (managed property, property, attribute, renderer, navigation case) get Edit*
		// wizards that also take the project and the adapter.
		switch(topLevelTagType){
		
		case JSFTagsUtil.APPLICATION_TAG_TYPE:
			wizard = new NewApplicationWizard(configHolder);
			break;
		case JSFTagsUtil.FACTORY_TAG_TYPE:
			wizard = new NewFactoryWizard(configHolder);
			break;
		case JSFTagsUtil.COMPONENT_TAG_TYPE:
			wizard = new NewComponentWizard(configHolder);
			break;
		case JSFTagsUtil.CONVERTER_TAG_TYPE:
			wizard = new NewConverterWizard(configHolder);
			break;
		case JSFTagsUtil.MANAGEDBEAN_TAG_TYPE:
			wizard = new NewManagedBeanWizard(configHolder);
			break;
		case JSFTagsUtil.NAVRULE_TAG_TYPE:
			wizard = new NewNavigationRuleWizard(configHolder);
			break;
		case JSFTagsUtil.REFERENCEDBEAN_TAG_TYPE:
			wizard = new NewReferencedBeanWizard(configHolder);
			break;
		case JSFTagsUtil.RENDERKIT_TAG_TYPE:
			wizard = new NewRenderKitWizard(configHolder);
			break;
		case JSFTagsUtil.LIFECYCLE_TAG_TYPE:
			wizard = new NewLifecycleWizard(configHolder);
			break;
		case JSFTagsUtil.VALIDATOR_TAG_TYPE:
			wizard = new NewValidatorWizard(configHolder);
			break;
		case JSFTagsUtil.MANAGEDPROPERTY_TAG_TYPE:
			wizard = new EditManagedPropertyWizard(configHolder, project, modelAdapter);
			break;
		case JSFTagsUtil.PROPERTY_TAG_TYPE:
			wizard = new EditPropertyWizard(configHolder, project, modelAdapter);
			break;
		case JSFTagsUtil.ATTRIBUTE_TAG_TYPE:
			wizard = new EditAttributeWizard(configHolder, project, modelAdapter);
			break;
		case JSFTagsUtil.RENDERER_TAG_TYPE:
			wizard = new EditRendererWizard(configHolder, project, modelAdapter);
			break;
		case JSFTagsUtil.NAVIGATION_CASE_TAG_TYPE:
			wizard = new EditNavigationCaseWizard(configHolder, project, modelAdapter);
			break;
		}			
		
		// instanceof is false for null, so an unmapped tag type skips this step. Wizards whose
		// constructors don't take the adapter receive it here through the setter.
		if(wizard instanceof JSFConfigObjectWizard){
			((JSFConfigObjectWizard)wizard).setJsfConfig(modelAdapter);
		}
				
		return wizard;
	}
	
	/**
	 * For example, an element named "managed-bean-class" returns true and one named "managed-bean"
	 * returns false.
	 */
	public static boolean isClass(Element element){
		return CLASS_NAME_ELEMENTS.contains(element.getNodeName());
	}
	
	/**
	 * Lets callers test a node before asking getWizardForNode. If this returns false, that method
	 * would return null for the same node.
	 */
	public static final boolean isEditableNode(Node node){
		int tagType = JSFTagsUtil.getTagType(node);
		
		switch(tagType){
		
		case JSFTagsUtil.APPLICATION_TAG_TYPE:
		case JSFTagsUtil.FACTORY_TAG_TYPE:
		case JSFTagsUtil.COMPONENT_TAG_TYPE:
		case JSFTagsUtil.CONVERTER_TAG_TYPE:
		case JSFTagsUtil.MANAGEDBEAN_TAG_TYPE:
		case JSFTagsUtil.NAVRULE_TAG_TYPE:
		case JSFTagsUtil.REFERENCEDBEAN_TAG_TYPE:
		case JSFTagsUtil.RENDERKIT_TAG_TYPE:
		case JSFTagsUtil.LIFECYCLE_TAG_TYPE:
		case JSFTagsUtil.VALIDATOR_TAG_TYPE:
		case JSFTagsUtil.MANAGEDPROPERTY_TAG_TYPE:
		case JSFTagsUtil.PROPERTY_TAG_TYPE:
		case JSFTagsUtil.ATTRIBUTE_TAG_TYPE:
		case JSFTagsUtil.RENDERER_TAG_TYPE:
		case JSFTagsUtil.NAVIGATION_CASE_TAG_TYPE:
			return true;
		}
		
		return false;
	}
	
	/**
	 * A protected hook that only delegates to WizardUtil.launchWizard.
	 */
	protected static void openWizard(IWizard theWizard){
		WizardUtil.launchWizard(theWizard);
	}
	
	/**
	 * A protected hook that openWizardAsEditor calls instead of calling getWizardForNode directly.
	 */
	protected static IWizard createWizard(Node theNode, Object theEditSubject){

		return getWizardForNode(theNode, theEditSubject);
	}

	public static void openWizardAsEditor(ElementImpl element){
		// Starts recording on the element's model, labelled with the node name, so the wizard's
		// DOM edits form one undoable step. endRecording runs after the try block whether or not
		// an Exception was caught, so the recording is closed on both paths.
		element.getModel().beginRecording(element, Util.format(Messages.OutlineUtil_description_edit_node, element.getNodeName()));
		
		IWizard wizard = null;
		
		try{
			// The element's own markup is re-parsed, so the wizard edits an object built from the
			// current text rather than a cached one.
			String xmlFrag = element.getSource();
			DigesterEditConfigUnmarshaller builder = new DigesterEditConfigUnmarshaller(null);
			Object result = builder.getFacesConfigElement(xmlFrag);
			ConfigHolder config = new ConfigHolder(result, element);
			// The parsed result taken back out of the holder becomes the edit subject, and
			// getWizardForNode wraps it in its own holder with the same element.
			wizard = createWizard(element, config.getConfig());
			openWizard(wizard);
		}
		catch(Exception ex){
			// Any Exception from parsing, building or launching the wizard is logged and reported
			// as invalid XML in an error dialog with no parent shell.
			JSFCore.getDefault().log("Unable to locate and parse config", ex); //$NON-NLS-1$
			MessageDialog.openError(null, Messages.OutlineUtil_title_invalid_xml_error_dialog, Messages.OutlineUtil_error_invalid_xml);
		}
		element.getModel().endRecording(element);

	}

	/**
	 * True only for from-view-id and to-view-id elements, matched by exact node name.
	 */
	public static boolean isFileName(Element element) {
		return FILE_NAME_ELEMENTS.contains(element.getNodeName());
	}
	
	/**
	 * Builds a new list on each call, holding ten actions in a fixed order with codes 2 through
	 * 11, each paired with its icon path. The LinkedList keeps that insertion order for whoever
	 * renders the actions.
	 */
	public static Collection getWizardActions(IDOMModel model){
		
		Collection wizardActions = new LinkedList();
		
		OpenWizardAction openApplicationWizard =
			new OpenWizardAction(model, 2,
					"icons/obj16/application.gif"); //$NON-NLS-1$
		wizardActions.add(openApplicationWizard);
				

		OpenWizardAction openFactoryWizard =
			new OpenWizardAction(model, 3,
					"icons/obj16/factory.gif"); //$NON-NLS-1$
		wizardActions.add(openFactoryWizard);	
		
		OpenWizardAction openComponentWizard =
			new OpenWizardAction(model, 4,
					"icons/obj16/component.gif"); //$NON-NLS-1$
		wizardActions.add(openComponentWizard);
		
		OpenWizardAction openConverterWizard =
			new OpenWizardAction(model, 5,
					"icons/obj16/converter.gif"); //$NON-NLS-1$
		wizardActions.add(openConverterWizard);
		
		OpenWizardAction openManagedBeanWizard =
			new OpenWizardAction(model, 6,
					"icons/obj16/bean.gif"); //$NON-NLS-1$
		wizardActions.add(openManagedBeanWizard);
		
		OpenWizardAction openNavigationRuleWizard =
			new OpenWizardAction(model, 7,
					"icons/obj16/navrule.gif"); //$NON-NLS-1$
		wizardActions.add(openNavigationRuleWizard);
		
		OpenWizardAction openReferencedBeanWizard =
			new OpenWizardAction(model, 8,
					"icons/obj16/referenced_bean.gif"); //$NON-NLS-1$
		wizardActions.add(openReferencedBeanWizard);
		
		OpenWizardAction openRenderKitWizard =
			new OpenWizardAction(model, 9,
					"icons/obj16/renderkit.gif"); //$NON-NLS-1$
		wizardActions.add(openRenderKitWizard);
		
		OpenWizardAction openLifecycleWizard =
			new OpenWizardAction(model, 10,
					"icons/obj16/lifecycle.gif"); //$NON-NLS-1$
		wizardActions.add(openLifecycleWizard);
		
		OpenWizardAction openValidatorWizard =
			new OpenWizardAction(model, 11,
					"icons/obj16/validate.gif"); //$NON-NLS-1$
		wizardActions.add(openValidatorWizard);
		
		return wizardActions;
	}

	/**
	 * Mirrors the IDOMModel overload action for action, with the same codes, icons and order, but
	 * binds each action to the input provider. A change to one list usually needs the same change
	 * in the other.
	 */
	public static Collection getWizardActions(IInputProvider inputProvider){
	
		Collection wizardActions = new LinkedList();
		
		OpenWizardAction openApplicationWizard =
			new OpenWizardAction(inputProvider, 2,
					"icons/obj16/application.gif"); //$NON-NLS-1$
		wizardActions.add(openApplicationWizard);
				

		OpenWizardAction openFactoryWizard =
			new OpenWizardAction(inputProvider, 3,
					"icons/obj16/factory.gif"); //$NON-NLS-1$
		wizardActions.add(openFactoryWizard);	
		
		OpenWizardAction openComponentWizard =
			new OpenWizardAction(inputProvider, 4,
					"icons/obj16/component.gif"); //$NON-NLS-1$
		wizardActions.add(openComponentWizard);
		
		OpenWizardAction openConverterWizard =
			new OpenWizardAction(inputProvider, 5,
					"icons/obj16/converter.gif"); //$NON-NLS-1$
		wizardActions.add(openConverterWizard);
		
		OpenWizardAction openManagedBeanWizard =
			new OpenWizardAction(inputProvider, 6,
					"icons/obj16/bean.gif"); //$NON-NLS-1$
		wizardActions.add(openManagedBeanWizard);
		
		OpenWizardAction openNavigationRuleWizard =
			new OpenWizardAction(inputProvider, 7,
					"icons/obj16/navrule.gif"); //$NON-NLS-1$
		wizardActions.add(openNavigationRuleWizard);
		
		OpenWizardAction openReferencedBeanWizard =
			new OpenWizardAction(inputProvider, 8,
					"icons/obj16/referenced_bean.gif"); //$NON-NLS-1$
		wizardActions.add(openReferencedBeanWizard);
		
		OpenWizardAction openRenderKitWizard =
			new OpenWizardAction(inputProvider, 9,
					"icons/obj16/renderkit.gif"); //$NON-NLS-1$
		wizardActions.add(openRenderKitWizard);
		
		OpenWizardAction openLifecycleWizard =
			new OpenWizardAction(inputProvider, 10,
					"icons/obj16/lifecycle.gif"); //$NON-NLS-1$
		wizardActions.add(openLifecycleWizard);
		
		OpenWizardAction openValidatorWizard =
			new OpenWizardAction(inputProvider, 11,
					"icons/obj16/validate.gif"); //$NON-NLS-1$
		wizardActions.add(openValidatorWizard);
		
		return wizardActions;
	}
}
