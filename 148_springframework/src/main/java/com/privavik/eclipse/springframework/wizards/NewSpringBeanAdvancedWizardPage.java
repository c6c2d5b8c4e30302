/*
 * A second wizard page for a Spring bean that edits the bean's lookup-method and replaced-method
 * entries in two tables. createControl builds both tables, and when an existing bean element is
 * being edited, initData fills them from its children. The tables' custom buttons open modal
 * dialogs, and ReplacedMethodDialog nests an ArgumentListDialog for its argument types; each
 * dialog's getData result becomes a LookupData or ReplacedData row. toXML writes every row back as
 * child elements of the bean element. The method dialogs take the bean class from the basic page
 * for method content assist.
 */
package com.privavik.eclipse.springframework.wizards;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import com.privavik.eclipse.core.util.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.springframework.Messages;
import com.privavik.eclipse.springframework.SpringImages;
import com.privavik.eclipse.springframework.outline.SpringTagUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressWarnings("restriction")
public class NewSpringBeanAdvancedWizardPage extends NewSpringWizardPage {

	private static final String PAGE_NAME = "NewSpringBeanAdvancedWizardPage"; //$NON-NLS-1$
	private static final String PAGE_TITLE = Messages.NewSpringBeanAdvancedWizardPage_title_New_Spring_Bean;
	private static final String PAGE_TITLE_EDIT = Messages.NewSpringBeanWizardPage_title_edit_spring_bean;
	private static final String PAGE_DESC = Messages.NewSpringBeanAdvancedWizardPage_description_Create_Spring_Bean;
	private static final String PAGE_DESC_EDIT = Messages.NewSpringBeanWizardPage_description_edit_existing_bean;

	/**
	 * Advanced controls
	 */
	private ListDialogField lookupList;
	private ListDialogField replacedList;
	/**
	 * Assigned each time a ReplacedMethodDialog builds its area; it is held on the page so
	 * dialogFieldCustomButtonPressed can recognise the argument list's buttons.
	 */
	private ListDialogField replacedArgsList;
	/**
	 * Assigned when an ArgumentListDialog builds its area, so dialogFieldControlPressed can match
	 * its browse button.
	 */
	private StringButtonDialogField argTypeDF;

	/**
	 * Set only by the three-argument constructor; both method dialogs call getBeanClass on it when
	 * they build their areas.
	 */
	private NewSpringBeanWizardPage basicPage;

	public NewSpringBeanAdvancedWizardPage(IJavaProject project) {
		super(PAGE_NAME, PAGE_TITLE, PAGE_DESC, project);
		setImageDescriptor(SpringImages.getImageDescriptor(SpringImages.BEAN_WIZ_ICON));
	}

	/**
	 * A null editElement keeps the page in create mode with the default title and description; a
	 * non-null one switches to the edit texts and is later read by initData.
	 */
	public NewSpringBeanAdvancedWizardPage(IJavaProject project, Element editElement, NewSpringBeanWizardPage basicPage) {
		this(project);
		this.editElement = editElement;
		this.basicPage = basicPage;
		if (editElement != null) {
			setTitle(PAGE_TITLE_EDIT);
			setDescription(PAGE_DESC_EDIT);
		}
	}

	public void createControl(Composite parent) {
		Composite composite = getDialogControl(parent, 3);
		GridLayout gl = (GridLayout) composite.getLayout();
        // Widens the vertical gap between the two tables laid out in the three-column grid.
        gl.verticalSpacing = 50;
        initializeBeansInProject();
		// The two column headers line up with LookupMethodsLabelProvider, which returns the method
		// for column 0 and the bean for the other column.
		lookupList = getListDialogField(composite, Messages.NewSpringBeanAdvancedWizardPage_list_Lookup_methods,
				new LookupMethodsLabelProvider(), 3, getAdapter(), COMMON_LIST_BUTTONS,
                        new ListDialogField.ColumnsDescription(
                                new String[] {Messages.NewSpringBeanAdvancedWizardPage_columnName_Method, Messages.NewSpringBeanAdvancedWizardPage_columnName_Bean}, true));
		lookupList.setDialogFieldListener(getAdapter());
		LayoutUtil.setHorizontalGrabbing(lookupList.getListControl(composite));
		// Three columns: the first two are shared with the lookup table, and the third shows the
		// comma-joined argument types from ReplacedData.getValue.
		replacedList = getListDialogField(composite, Messages.NewSpringBeanAdvancedWizardPage_list_Replaced_methods, 
				new ReplacedMethodsLabelProvider(), 3, getAdapter(), COMMON_LIST_BUTTONS,
                        new ListDialogField.ColumnsDescription(
                                new String[] {Messages.NewSpringBeanAdvancedWizardPage_columnName_Method, Messages.NewSpringBeanAdvancedWizardPage_columnName_Bean, Messages.NewSpringBeanAdvancedWizardPage_columnName_Argument_types}, true));
		replacedList.setDialogFieldListener(getAdapter());
		LayoutUtil.setHorizontalGrabbing(replacedList.getListControl(composite));
		
		// Runs only after both lists exist, because it fills them.
		initData();
		setControl(composite);
	}
	
	/**
	 * Returns at once in create mode; otherwise it loads the lookup-method and replaced-method
	 * children of the edited bean into their tables through initList.
	 */
	private void initData() {
		if (editElement == null)
			return;
		
		Element beanElement = editElement;
		
		initList(beanElement, "lookup-method", lookupList); //$NON-NLS-1$
		initList(beanElement, "replaced-method", replacedList); //$NON-NLS-1$
	}
	
	/**
	 * Picks the dialog by which list raised the event; the boolean passed to invokeDialog is true
	 * only for button index 1, and what each index means comes from the list's button set.
	 */
	protected void dialogFieldCustomButtonPressed(DialogField field, int index) {
		
		if (field == lookupList)
			SpringCommonDialog.invokeDialog(new LookupMethodDialog(getShell()), lookupList, index == 1);
		else if (field == replacedList)
			SpringCommonDialog.invokeDialog(new ReplacedMethodDialog(getShell()), replacedList, index == 1);
		else if (field == replacedArgsList)
			SpringCommonDialog.invokeDialog(new ArgumentListDialog(getShell()), replacedArgsList, index == 1);
	}
	
	/**
	 * Only the argument-type field's button opens the class selection; other fields are ignored.
	 */
	protected void dialogFieldControlPressed(DialogField field) {
		if (field == argTypeDF)
			selectClass((StringButtonDialogField) field, Messages.NewSpringBeanAdvancedWizardPage_message_Argument_type_selection, 
					Messages.NewSpringBeanAdvancedWizardPage_message_Select_argument_type);
	}
	
	/**
	 * One row of the lookup table, kept in step with a lookup-method element: name maps to method
	 * and bean to bean. toString gives, for example, method "createCommand" and bean "cmd" as
	 * "createCommand <cmd>". toXML does not use its parent argument; it returns the new element
	 * without appending it.
	 */
	public static class LookupData implements SpringPropertiesDialog.IXMLGenerator {
		protected String method;
		protected String bean;
		
		public LookupData() {}
		
		public LookupData(String method, String bean) {
			this.method = method;
			this.bean = bean;
		}
		
		public String toString() {
			return method + " <" + bean + ">"; //$NON-NLS-2$ //$NON-NLS-1$ //$NON-NLS-3$
		}
		
		public Element toXML(Document document, Element parent) {
			Element element = document.createElement("lookup-method"); //$NON-NLS-1$
			NewSpringWizardPage.addAttribute(element, "name", method); //$NON-NLS-1$
			NewSpringWizardPage.addAttribute(element, "bean", bean); //$NON-NLS-1$
			return element;
		}
		
		/**
		 * Overwrites both fields from the name and bean attributes of the given element.
		 */
		public void initFromXML(Element elementNode) {
			method = NewSpringWizardPage.getStringAttribute(elementNode, "name"); //$NON-NLS-1$
			bean = NewSpringWizardPage.getStringAttribute(elementNode, "bean"); //$NON-NLS-1$
		}
	}
	
	/**
	 * A modal dialog for one replaced method. It needs a method name and a replacer bean, and it
	 * has an optional list of argument types edited through ArgumentListDialog.
	 */
	public class ReplacedMethodDialog extends SpringCommonDialog {
		
		private StringDialogField replacedMethodDF;
		private ComboDialogField replacedBeanDF;
		
		public ReplacedMethodDialog(Shell parentShell) {
			super(parentShell);
		}
		
		protected Control createDialogArea(Composite parent) {
			setTitle(Messages.NewSpringBeanAdvancedWizardPage_dialog_Replaced_method);
			setMessage(Messages.NewSpringBeanAdvancedWizardPage_message_Specify_replaced_method_data);
			getShell().setText(Messages.NewSpringBeanAdvancedWizardPage_text_Replaced_Method_Wizard);
			
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayout(new GridLayout(3, false));
			GridData gd = new GridData(GridData.FILL_BOTH);
			composite.setLayoutData(gd);
			
			replacedMethodDF = getStringDialogField(composite, Messages.NewSpringBeanAdvancedWizardPage_dialogField_Method, 3);
			LayoutUtil.setHorizontalGrabbing(replacedMethodDF.getTextControl(composite));
			replacedMethodDF.setDialogFieldListener(this);
			
			setupMethodContentAssist(replacedMethodDF);
			// Method suggestions come from the bean class chosen on the basic page, as it stands
			// when this dialog opens.
			updateMethodContentAssist(basicPage.getBeanClass(), 0, Integer.MAX_VALUE, replacedMethodDF.getTextControl(composite));
			
			replacedBeanDF = getComboDialogField(composite, Messages.NewSpringBeanAdvancedWizardPage_dialogField_Bean, 4, projectBeanArray, 3);
			setupBeanIdContentAssist(replacedBeanDF.getComboControl(composite), projectBeanArray);
			replacedBeanDF.setDialogFieldListener(getAdapter());
			replacedBeanDF.setDialogFieldListener(this);
			
			// This rebinds the page-level field to this dialog's list, which is why the page's
			// button handler can reach it.
			replacedArgsList = getListDialogField(composite, Messages.NewSpringBeanAdvancedWizardPage_list_arg_list, new LabelProvider(), 3);
			LayoutUtil.setHorizontalGrabbing(replacedArgsList.getListControl(composite));
			
			// In edit mode editData is the ReplacedData row being edited; its argument list is
			// handed to the table as is.
			if (editData != null) {
				ReplacedData initData = (ReplacedData) editData;
				initStringDF(replacedMethodDF, initData.method);
				initStringDF(replacedBeanDF, initData.bean);
				replacedArgsList.setElements(initData.argTypes);
			}
			
			return composite;
		}
		
		/**
		 * Checks the method first and the bean second, so when both are empty only the method
		 * error is reported; an empty argument list is accepted.
		 */
		protected IStatus validate() {
			IStatus status = OK_STATUS;
			if (Util.isNullOrEmpty(replacedMethodDF.getText()))
				status = new StatusInfo(IStatus.ERROR, Messages.NewSpringBeanAdvancedWizardPage_error_Replaced_method_is_empty);
			else if (Util.isNullOrEmpty(replacedBeanDF.getText()))
				status = new StatusInfo(IStatus.ERROR, Messages.NewSpringBeanAdvancedWizardPage_error_Replaced_bean_is_empty);
			return status;
		}
		
		/**
		 * Builds a new row from the current field values and the argument list's elements each
		 * time it is called.
		 */
		public Object getData() {
			return new ReplacedData(replacedMethodDF.getText(), replacedBeanDF.getText(), replacedArgsList.getElements());
		}
	}
	
	/**
	 * A modal dialog that edits a single argument type; its data is a plain String, used as one
	 * element of replacedArgsList.
	 */
	public class ArgumentListDialog extends SpringCommonDialog {
		
		public ArgumentListDialog(Shell parentShell) {
			super(parentShell);
		}
		
		protected Control createDialogArea(Composite parent) {
			setTitle(Messages.NewSpringBeanAdvancedWizardPage_title_Argument_type);
			setMessage(Messages.NewSpringBeanAdvancedWizardPage_message_Select_argument_type);
			getShell().setText(Messages.NewSpringBeanAdvancedWizardPage_title_Argument_Type_Wizard);
			
			Composite control = new Composite(parent, SWT.NONE);
			control.setLayout(new GridLayout(3, false));
			GridData gd = new GridData(GridData.FILL_BOTH);
			control.setLayoutData(gd);

			
			argTypeDF = createClassSelection(control, Messages.NewSpringBeanAdvancedWizardPage_dialogField_Type, 3);
			LayoutUtil.setHorizontalGrabbing(argTypeDF.getTextControl(control));
			argTypeDF.setDialogFieldListener(this);
			// editData here is the String being edited; null or empty leaves the field blank.
			if (!Util.isNullOrEmpty((String) editData))
				argTypeDF.setText((String) editData);
			
			return control;
		}
		
		public Object getData() {
			return argTypeDF.getText();
		}
		
		/**
		 * An empty field fails at once; otherwise the text is checked by validateClass with the
		 * flag set to true.
		 */
		protected IStatus validate() {
			IStatus status = OK_STATUS;
			if (Util.isNullOrEmpty(argTypeDF.getText()))
				status = new StatusInfo(IStatus.ERROR, Messages.NewSpringBeanAdvancedWizardPage_message_Argument_type_is_empty);
			else 
				status = validateClass(argTypeDF, true, status);
			return status;
		}
	}
	
	/**
	 * A replaced-method row. It reuses the inherited method field for the name attribute and the
	 * bean field for the replacer attribute, and it adds a list of argument-type strings written
	 * as arg-type children.
	 */
	public static class ReplacedData extends LookupData implements SpringPropertiesDialog.IXMLGenerator, SpringPropertiesDialog.IColumnLabelProvider {

		/**
		 * Holds String entries, read back by the casts in toXML and the appends in getValue.
		 */
		private List argTypes;
		
		public ReplacedData() {}
		
		public ReplacedData(String method, String bean, List argTypes) {
			super(method, bean);
			this.argTypes = argTypes;
		}
		
		/**
		 * Entries that are null or empty are skipped. For example, name "compute", replacer "r1"
		 * and types ["String", ""] give one arg-type child, match="String".
		 */
		public Element toXML(Document document, Element parent) {
			Element element = document.createElement("replaced-method"); //$NON-NLS-1$
			NewSpringWizardPage.addAttribute(element, "name", method); //$NON-NLS-1$
			NewSpringWizardPage.addAttribute(element, "replacer", bean); //$NON-NLS-1$
			
			for (Iterator iter = argTypes.iterator(); iter.hasNext();) {
				String argType = (String) iter.next();
				if (!Util.isNullOrEmpty(argType)) {
					Element argElement = document.createElement("arg-type"); //$NON-NLS-1$
					argElement.setAttribute("match", argType); //$NON-NLS-1$
					element.appendChild(argElement);
				}
			}
			return element;
		}
		
		/**
		 * The bracketed suffix appears only when there are argument types, e.g. "compute <r1>
		 * [String,int]"; with none it is just "compute <r1>".
		 */
		public String toString() {
			StringBuffer buffer = new StringBuffer(super.toString());
			if (argTypes.size() > 0) {
				buffer.append(" [");	//$NON-NLS-1$
				buffer.append(getValue());
				buffer.append("]"); //$NON-NLS-1$
			}
			return buffer.toString();
		}
		
		/**
		 * Starts a fresh argTypes list on each call, so repeated calls do not accumulate entries.
		 * It collects each arg-type child in document order.
		 */
		public void initFromXML(Element elementNode) {
			method = NewSpringWizardPage.getStringAttribute(elementNode, "name"); //$NON-NLS-1$
			bean = NewSpringWizardPage.getStringAttribute(elementNode, "replacer"); //$NON-NLS-1$
			argTypes = new ArrayList();
			
			NodeList children = elementNode.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				Node child = children.item(i);
				if (SpringTagUtils.isTypeOf(child, SpringTagUtils.ARG_TYPE)) {
					String match = ((Element)child).getAttribute("match"); //$NON-NLS-1$
					// no match attribute: the type is given as the element's text
					if (Util.isNullOrEmpty(match))
						match = getStringValue((Element)child);
					argTypes.add(match);
				}
			}
		}
		
		public String getSpringType() {
			return "replaced-method"; //$NON-NLS-1$
		}
		/**
		 * Joins the types with a comma and no spaces, e.g. ["String","int"] gives "String,int"; an
		 * empty list gives "".
		 */
		public String getValue() {
			StringBuffer buffer = new StringBuffer();
			if (argTypes.size() > 0) {
				for (int i = 0; i < argTypes.size(); i++) {
					if (i > 0)
						buffer.append(","); //$NON-NLS-1$
					buffer.append(argTypes.get(i));
				}
			}
			return buffer.toString();
		}
	}
	
	/**
	 * Columns 0 and 1 come from the lookup provider; any higher column index shows the joined
	 * argument types.
	 */
	private class ReplacedMethodsLabelProvider extends LookupMethodsLabelProvider implements ITableLabelProvider {
		public String getColumnText(Object element, int columnIndex) {
			ReplacedData data = (ReplacedData) element;
			if (columnIndex <= 1)
				return super.getColumnText(element, columnIndex);
			else
				return data.getValue();
		}
	}
	
	/**
	 * A modal dialog for one lookup method, with the same method content assist and bean combo as
	 * ReplacedMethodDialog but without argument types.
	 */
	public class LookupMethodDialog extends SpringCommonDialog {

		private ComboDialogField lookupBeanDF;
		private StringDialogField lookupMethodDF;
		
		public LookupMethodDialog(Shell parentShell) {
			super(parentShell);
		}
		
		protected Control createDialogArea(Composite parent) {
			setTitle(Messages.NewSpringBeanAdvancedWizardPage_title_Lookup_method);
			setMessage(Messages.NewSpringBeanAdvancedWizardPage_message_Specify_lookup_method_and_bean);
			getShell().setText(Messages.NewSpringBeanAdvancedWizardPage_text_Lookup_Method_Wizard);
			
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayout(new GridLayout(2, false));
			GridData gd = new GridData(GridData.FILL_BOTH);
			composite.setLayoutData(gd);
			lookupMethodDF = getStringDialogField(composite, Messages.NewSpringBeanAdvancedWizardPage_dialogField_Method, 2);
			LayoutUtil.setHorizontalGrabbing(lookupMethodDF.getTextControl(composite));
			lookupMethodDF.setDialogFieldListener(this);
			setupMethodContentAssist(lookupMethodDF);
			updateMethodContentAssist(basicPage.getBeanClass(), 0, Integer.MAX_VALUE, lookupMethodDF.getTextControl(composite));
			// The combo is filled from projectBeanArray, the same array used for the bean-id
			// content assist on the next line.
			lookupBeanDF = getComboDialogField(composite, Messages.NewSpringBeanAdvancedWizardPage_dialogField_Bean, 4, projectBeanArray, 2);
			setupBeanIdContentAssist(lookupBeanDF.getComboControl(composite), projectBeanArray);

			lookupBeanDF.setDialogFieldListener(this);
			
			if (editData != null) {
				LookupData initData = (LookupData) editData;
				initStringDF(lookupMethodDF, initData.method);
				initStringDF(lookupBeanDF, initData.bean);
			}
			
			return composite;
		}
		
		public Object getData() {
			return new LookupData(lookupMethodDF.getText(), lookupBeanDF.getText());
		}
		
		/**
		 * The method is checked before the bean, so at most one error is returned and the method
		 * error takes precedence.
		 */
		protected IStatus validate() {
			IStatus status = OK_STATUS;
			if (Util.isNullOrEmpty(lookupMethodDF.getText()))
				status = new StatusInfo(IStatus.ERROR, Messages.NewSpringBeanAdvancedWizardPage_message_Lookup_method_is_empty);
			else if (Util.isNullOrEmpty(lookupBeanDF.getText()))
				status = new StatusInfo(IStatus.ERROR, Messages.NewSpringBeanAdvancedWizardPage_message_Lookup_bean_is_empty);
			return status;
		}
		
		/**
		 * Only delegates to the superclass, which keeps the inherited change handling.
		 */
		public void dialogFieldChanged(DialogField field) {
			super.dialogFieldChanged(field);
		}
	}
	
	/**
	 * Serves the lookup table and is the base for the replaced table. Column 0 is the method and
	 * any other index falls to the bean; there are no images.
	 */
	private class LookupMethodsLabelProvider extends LabelProvider implements ITableLabelProvider {
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			LookupData data = (LookupData) element;
			if (columnIndex == 0)
				return data.method;
			else
				return data.bean;
		}
	}
	
	/**
	 * Appends the lookup rows before the replaced rows to the bean element built by the basic
	 * page.
	 */
	public void toXML(Document document, Element element) {
		generateListXML(document, element, lookupList);
		generateListXML(document, element, replacedList);
	}

	/**
	 * Intentionally empty: the method dialogs read the bean class from basicPage when they open,
	 * so this page keeps no copy.
	 */
	public void setBeanClass(IType beanClass) {
	}
}
