/*
 * Advanced wizard page for an input component that sets either a value-change listener or an
 * action listener, depending on the listenertype passed to the constructor. That number, 0 or 1,
 * indexes each of the parallel arrays below. It therefore picks the method caption, the list
 * caption, the JSF interface checked during validation and the element name of the nested tags.
 * childCreateControl builds a processing radio group, a listener-method text field and a list of
 * listener classes. The list's Add button leads to addListener, childValidate checks each listed
 * class against the project's Java model, and childGetChildNestedElements turns each class into a
 * nested listener tag.
 */
package com.privavik.eclipse.webdesigner3.wizard.jsf;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.webdesigner3.DOMCoordinatorUtils;
import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesigner3Plugin;
import com.privavik.eclipse.webdesigner3.wizard.WizardUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public final class InputComponentAdvancedWizardPage extends ParametersWizardPage {

	/**
	 * These are the values listenertype may take, and each is an index into the caption, element
	 * and interface arrays; any other number makes childCreateControl throw
	 * ArrayIndexOutOfBoundsException when it reads the captions.
	 */
	protected final static int VALUE_CHANGE_LISTENER = 0;
	protected final static int ACTION_LISTENER = 1;

	private static final String DIALOG_PROMPT = Messages.InputComponentAdvancedWizardPage_message_listener_selection_dialog;
	private static final String DIALOG_TITLE = Messages.InputComponentAdvancedWizardPage_title_listener_selection_dialog;
	/**
	 * The four arrays are parallel: index 0 holds the value-change entries and index 1 the action
	 * entries, so a new entry must sit at the same position in each array.
	 */
	private static final String[] LISTENER_ELEMENTS = new String[] { "valueChangeListener", "actionListener" };
	private static final String[] LISTENERS = new String[] {"javax.faces.event.ValueChangeListener", "javax.faces.event.ActionListener"};
	private static final String[] METHOD_CAPTIONS = new String[] { 
		Messages.InputComponentAdvancedWizardPage_label_value_change_listener_method,
		Messages.InputComponentAdvancedWizardPage_label_action_listener_method }; 
	private static final String[] LISTENERS_CAPTIONS = new String[] { 
		Messages.InputComponentAdvancedWizardPage_label_value_change_listeners,
		Messages.InputComponentAdvancedWizardPage_label_action_listeners }; 
	/**
	 * Radio group in which button 1 marks immediate processing.
	 */
	private SelectionButtonDialogFieldGroup immediate;
	private StringDialogField listener;
	private ListDialogField listeners;
	/**
	 * Set once in the constructor, so a page only ever handles one kind of listener.
	 */
	private final int listenertype;
	

	/**
	 * listenertype must be VALUE_CHANGE_LISTENER or ACTION_LISTENER.
	 */
	public InputComponentAdvancedWizardPage(int listenertype) {
		super(true);
		this.listenertype = listenertype;
	}

	/**
	 * Asks the user for a listener class and adds it to the list if not yet present.
	 */
	private void addListener()
	{
		// With a project, the user picks a type from its Java project through
		// JSFWizardUtil.chooseType and that type's fully qualified name is used; without one, a
		// text dialog takes whatever is typed. A null type, or a dialog closed without OK, leaves
		// this null, and then nothing is added.
		String listenerClass = null;
		if (getProject() != null) {
			IType type = JSFWizardUtil.chooseType(
				getProject().getJavaProject(),
				getWizard().getContainer(),
				DIALOG_TITLE,
				DIALOG_PROMPT);
			if (type != null)
				listenerClass = type.getFullyQualifiedName();
		} else {
			// No validator is given, so the dialog returns whatever text was entered, empty or
			// not.
			InputDialog dialog = new InputDialog(null, DIALOG_TITLE, DIALOG_PROMPT, "", null); //$NON-NLS-1$
			if (dialog.open() == InputDialog.OK)
				listenerClass = dialog.getValue();			
		}
		// The contains check keeps duplicates out, so choosing a class that is already listed does
		// nothing.
		if (listenerClass != null && !listeners.getElements().contains(listenerClass))
			listeners.addElement(listenerClass);
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.webdesigner3.wizard.jsf.ParametersWizardPage#childAppendAttributeValues(java.lang.StringBuffer)
	 */
	protected void childAppendAttributeValues(StringBuffer xml) {
		// Any listener type other than VALUE_CHANGE_LISTENER writes the method field under the
		// actionListener attribute.
		if(getListenerType() == VALUE_CHANGE_LISTENER)
			JSFWizardUtil.appendAttribute(xml, listener, "valueChangeListener");
		else
			JSFWizardUtil.appendAttribute(xml, listener, "actionListener");  //$NON-NLS-1$
		// Only button 1, immediate processing, writes immediate="true"; the default choice writes
		// nothing.
		if(immediate.isSelected(1))
			WizardUtil.addAttribute(xml, "immediate", "true"); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.webdesigner3.wizard.jsf.ParametersWizardPage#childCreateControl(org.eclipse.swt.widgets.Composite)
	 */
	protected void childCreateControl(Composite parent) {
		immediate = 
			new SelectionButtonDialogFieldGroup(
			SWT.RADIO,
			new String[] {
				Messages.InputComponentAdvancedWizardPage_radio_default_processing,
				Messages.InputComponentAdvancedWizardPage_radio_immediate_processing }, 
				2);
		immediate.setLabelText(Messages.InputComponentAdvancedWizardPage_label_processing);
		immediate.setDialogFieldListener(getAdapter());
		immediate.doFillIntoGrid(parent, 3);
		// This call enables button 0; it does not select it.
		immediate.enableSelectionButton(0, true);
		// The caption index is the listener type, so type 0 labels the field as a value-change
		// listener method and type 1 labels it as an action listener method.
		listener = JSFWizardUtil.createTextField(parent, METHOD_CAPTIONS[getListenerType()], getAdapter());
		// Button 0 is Add and button 1 is Remove; the plain LabelProvider shows each entry by its
		// string, which here is the class name.
		listeners = new ListDialogField(
			getAdapter(),
			new String[] {
				Messages.InputComponentAdvancedWizardPage_button_add,
				Messages.InputComponentAdvancedWizardPage_button_remove },
			new LabelProvider());
		listeners.setLabelText(LISTENERS_CAPTIONS[getListenerType()]);
		// Button 1 is registered as the remove button, so the list removes entries itself, while
		// Add is left to childDialogFieldCustomButtonPressed.
		listeners.setRemoveButtonIndex(1);
		listeners.doFillIntoGrid(parent, 3);
		listeners.setDialogFieldListener(getAdapter());
		// The table fills the width and gets a preferred height of three text lines.
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.heightHint = convertHeightInCharsToPixels(3);
		listeners.getTableViewer().getControl().setLayoutData(data);		
		createSeparator(parent, 3);
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.webdesigner3.wizard.jsf.ParametersWizardPage#childDialogFieldCustomButtonPressed(org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField, int)
	 */
	protected void childDialogFieldCustomButtonPressed(
		DialogField field,
		int button) {
		// Only the list's Add button is handled; presses on other fields or buttons are ignored
		// here.
		if(field == listeners && button == 0)
			addListener();
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.webdesigner3.wizard.jsf.ParametersWizardPage#childGetChildNestedElements()
	 */
	protected Collection childGetChildNestedElements() {
		// Produces one nested tag for each listed class, in list order; an empty list gives an
		// empty collection.
		List l = listeners.getElements();
		Collection xmls = new ArrayList(l.size());
		Iterator iter = l.iterator();
		while (iter.hasNext()) {
			String listener = (String) iter.next();
			xmls.add(listenerToXML(listener));
		}
		return xmls;
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.webdesigner3.wizard.jsf.ParametersWizardPage#childValidate()
	 */
	protected IStatus childValidate() {
		return listnersValidate();
	}

	
	/**
	 * @return Returns the listenertype.
	 */
	private int getListenerType() {
		return listenertype;
	}
	
	/**
	 * @return the web project of the owning wizard, or null if the wizard has none
	 */
	protected final IWebProject getProject() {
		// Only an AddJsfControlWizard supplies a project. Any other wizard, or none, yields null,
		// which sends addListener to the text dialog and makes listnersValidate accept every
		// class.
		IWizard w = getWizard();
		if(w instanceof AddJsfControlWizard)
			return ((AddJsfControlWizard)w).getProject();
		return null;
	}

	/**
	 * Builds the nested listener tag for the given listener class.
	 */
	private String listenerToXML(String l) {
		// The element name comes from the listener type, and DOMCoordinatorUtils builds both the
		// tag name and the start tag text. A type attribute holding the class is then added, and
		// the element is closed with an explicit end tag; for class a.B the result ends in
		// type="a.B"></ followed by the tag name and >.
		String element = LISTENER_ELEMENTS[getListenerType()];
		String tag = DOMCoordinatorUtils.createTagName(getTLDPrefix(), element);
		StringBuffer buffer = new StringBuffer("<"); //$NON-NLS-1$
		buffer.append(DOMCoordinatorUtils.createStartDesignTag(tag, getTLDPrefix(), element)); //$NON-NLS-1$
		buffer.append(" type=\"").append(l).append("\"></"); //$NON-NLS-1$
		buffer.append(tag).append(">"); //$NON-NLS-1$
		return buffer.toString();
	}

	/**
	 * Checks that every listed class exists, is concrete and implements the JSF listener interface.
	 */
	private IStatus listnersValidate() {
		List listenerClasses = listeners.getElements();
		// An empty list needs no lookup, so it is always valid.
		if (listenerClasses.size() == 0)
			return OK_STATUS;
		IWebProject project = getProject();
		// without a project the classes cannot be looked up
		if (project == null)
			return OK_STATUS;
		try {
			IJavaProject javaProject = project.getJavaProject();
			// The JSF interface itself must be found in the project; if it is missing the result
			// is a warning, because no listed class can be checked against it.
			IType listenerType = javaProject.findType(LISTENERS[getListenerType()]);
			if (listenerType == null)
				return new StatusInfo(StatusInfo.WARNING, Util.format(Messages.InputComponentAdvancedWizardPage_warning_jsf_listener_class_not_found, LISTENERS[getListenerType()])); 
			Iterator i = listenerClasses.iterator();
			// Classes are checked in list order, and the first failing class decides the status.
			// The checks run in this order: class not found, then abstract class or interface,
			// then a class whose supertypes do not include the listener interface.
			while (i.hasNext()) {
				String clazz = (String) i.next();
				IType l = javaProject.findType(clazz);
				if (l == null)
					return new StatusInfo(StatusInfo.ERROR, Util.format(Messages.InputComponentAdvancedWizardPage_error_user_class_not_found, clazz)); 
				if (Flags.isAbstract(l.getFlags()) || Flags.isInterface(l.getFlags()))
					return new StatusInfo(StatusInfo.ERROR, Util.format(Messages.InputComponentAdvancedWizardPage_error_not_concrete_class, clazz));
				// A supertype hierarchy includes all superclasses and superinterfaces, so a class
				// that implements the interface only through a parent still passes.
				ITypeHierarchy hierarchy = l.newSupertypeHierarchy(null);
				if (!hierarchy.contains(listenerType)) {
					return new StatusInfo(StatusInfo.ERROR, Util.format(Messages.InputComponentAdvancedWizardPage_error_does_not_implement, clazz, listenerType.getFullyQualifiedName())); 				}
			}
			return OK_STATUS;
		} catch (JavaModelException e) {
			// A Java model failure is logged and reported as an internal error instead of being
			// passed to the caller.
			WebDesigner3Plugin.getDefault().log("Failed to find class", e); //$NON-NLS-1$
			return new StatusInfo(
				StatusInfo.ERROR,
				Messages.InputComponentAdvancedWizardPage_error_internal_error); 
		}
	}

}
