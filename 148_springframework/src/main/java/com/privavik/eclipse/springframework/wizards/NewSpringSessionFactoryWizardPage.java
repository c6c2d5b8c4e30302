package com.privavik.eclipse.springframework.wizards;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage;
import com.privavik.eclipse.core.util.StatusInfo;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.springframework.Messages;
import com.privavik.eclipse.springhibernate.wizard.HibernateDialectDialogField;
import com.privavik.eclipse.springhibernate.wizard.NewSpringDatasourceWizardPage;
import com.privavik.eclipse.sqlexplorer.utils.HibernateDialectUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Page of the Hibernate SessionFactory wizards: a Spring LocalSessionFactoryBean with its bean id,
 * the data source it references, the database dialect, an optional Hibernate configuration file,
 * its mapping resources and further Hibernate properties. Given an existing bean element, the page
 * edits that bean.
 */
public class NewSpringSessionFactoryWizardPage extends NewCoreWizardPage {

	public static final String SESSION_FACTORY_CLASS = "org.springframework.orm.hibernate3.LocalSessionFactoryBean"; //$NON-NLS-1$

	private static final String DIALECT_PROPERTY = "hibernate.dialect"; //$NON-NLS-1$

	private static final String FILE_PREFIX = "file:"; //$NON-NLS-1$

	private static final int LIST_ADD = 0;

	private static final int PROPS_EDIT = 1;

	private final IJavaProject javaProject;

	private final StringDialogField beanIdDF;

	private final ComboDialogField dataSourceDF;

	private final HibernateDialectDialogField dialectDF;

	private final SelectionButtonDialogField useConfigFileDF;

	private final StringButtonDialogField configFileDF;

	private final ListDialogField mappingsDF;

	private final ListDialogField propertiesDF;

	/**
	 * Creates a bean that references the data source defined on dataSourcePage; its wizard hands
	 * the page's bean id and dialect on (setDataSourceBeanId, setDialect) when this page is shown.
	 */
	public NewSpringSessionFactoryWizardPage(IJavaProject javaProject,
			NewSpringDatasourceWizardPage dataSourcePage) {
		this(javaProject, (Element) null);
	}

	/** Edits refElement (a LocalSessionFactoryBean) when it is given, else creates a new bean. */
	public NewSpringSessionFactoryWizardPage(IJavaProject javaProject, Element refElement) {
		super(Messages.NewSpringSessionFactoryWizardPage_0);
		this.javaProject = javaProject;
		if (refElement != null) {
			setTitle(Messages.NewSpringSessionFactoryWizardPage_title_edit_sessionFactory);
			setDescription(Messages.NewSpringSessionFactoryWizardPage_desc_edit_sessionFactory);
		} else {
			setTitle(Messages.NewSpringSessionFactoryWizardPage_title_New_Spring_Hibernate_SessionFactory);
			setDescription(Messages.NewSpringSessionFactoryWizardPage_description_Create_a_Spring_Hibernate_LocalSessionFactoryBean_definition);
		}

		beanIdDF = new StringDialogField();
		beanIdDF.setLabelText(Messages.NewSpringSessionFactoryWizardPage_dialogField_Bean_Id);
		beanIdDF.setText("sessionFactory"); //$NON-NLS-1$
		beanIdDF.setDialogFieldListener(getAdapter());

		dataSourceDF = new ComboDialogField(SWT.DROP_DOWN);
		dataSourceDF.setLabelText(Messages.NewSpringSessionFactoryWizardPage_combo_DataSourceId);
		dataSourceDF.setDialogFieldListener(getAdapter());

		dialectDF = new HibernateDialectDialogField(SWT.DROP_DOWN, javaProject, true);
		dialectDF.setLabelText(Messages.NewSpringSessionFactoryWizardPage_combo_DB_Dialect);
		dialectDF.setItems(HibernateDialectUtils.getHibernateDialects(true));

		useConfigFileDF = new SelectionButtonDialogField(SWT.CHECK);
		useConfigFileDF.setLabelText(Messages.NewSpringSessionFactoryWizardPage_dialgField_Reference_existing_hibernate_config_file);
		useConfigFileDF.setDialogFieldListener(getAdapter());

		configFileDF = new StringButtonDialogField(getAdapter());
		configFileDF.setLabelText(Messages.NewSpringSessionFactoryWizardPage_title_Hibernate_Configuration_File);
		configFileDF.setButtonLabel(Messages.NewSpringSessionFactoryWizardPage_button_Browse);
		configFileDF.setDialogFieldListener(getAdapter());
		configFileDF.setEnabled(false);
		useConfigFileDF.attachDialogField(configFileDF);

		mappingsDF = new ListDialogField(new ListAdapter(),
				new String[] { Messages.NewSpringBeanWizardPage_listItem_Add,
						Messages.NewSpringBeanWizardPage_listItem_Remove }, new LabelProvider());
		mappingsDF.setLabelText(Messages.NewSpringSessionFactoryWizardPage_listItem_Mapping_Resources);
		mappingsDF.setRemoveButtonIndex(1);

		propertiesDF = new ListDialogField(new ListAdapter(),
				new String[] { Messages.NewSpringBeanWizardPage_listItem_Add,
						Messages.NewSpringBeanWizardPage_listItem_Edit,
						Messages.NewSpringBeanWizardPage_listItem_Remove }, new PropertyLabelProvider());
		propertiesDF.setTableColumns(new ListDialogField.ColumnsDescription(new String[] {
				Messages.NewSpringSessionFactoryWizardPage_listItem_Name,
				Messages.NewSpringSessionFactoryWizardPage_listItem_Value }, true));
		propertiesDF.setRemoveButtonIndex(2);

		if (refElement != null) {
			initData(refElement);
		}
		setPageComplete(false);
	}

	public void createControl(Composite parent) {
		initializeDialogUnits(parent);
		CTabFolder folder = new CTabFolder(parent, SWT.BORDER);
		folder.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite bean = newTab(folder, Messages.NewSpringSessionFactoryWizardPage_text_Bean, 3);
		beanIdDF.doFillIntoGrid(bean, 3);
		LayoutUtil.setHorizontalGrabbing(beanIdDF.getTextControl(null));
		dataSourceDF.doFillIntoGrid(bean, 3);
		dialectDF.doFillIntoGrid(bean, 3);

		Composite config = newTab(folder, Messages.NewSpringSessionFactoryWizardPage_text_Hibernate_Config, 3);
		useConfigFileDF.doFillIntoGrid(config, 3);
		configFileDF.doFillIntoGrid(config, 3);
		LayoutUtil.setHorizontalGrabbing(configFileDF.getTextControl(null));
		mappingsDF.doFillIntoGrid(config, 3);
		LayoutUtil.setHorizontalGrabbing(mappingsDF.getListControl(null));

		Composite props = newTab(folder, Messages.NewSpringSessionFactoryWizardPage_tabItem_Properties, 3);
		propertiesDF.doFillIntoGrid(props, 3);
		LayoutUtil.setHorizontalGrabbing(propertiesDF.getListControl(null));

		folder.setSelection(0);
		setControl(folder);
		updateStatus(validate());
	}

	private static Composite newTab(CTabFolder folder, String text, int nColumns) {
		CTabItem item = new CTabItem(folder, SWT.NONE);
		item.setText(text);
		Composite composite = new Composite(folder, SWT.NONE);
		composite.setLayout(new GridLayout(nColumns, false));
		item.setControl(composite);
		return composite;
	}

	/** Reads the bean id, the references and the properties of an existing session factory bean. */
	private void initData(Element bean) {
		beanIdDF.setText(bean.getAttribute("id")); //$NON-NLS-1$
		NodeList children = bean.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (!(node instanceof Element) || !"property".equals(node.getNodeName())) { //$NON-NLS-1$
				continue;
			}
			Element property = (Element) node;
			String name = property.getAttribute("name"); //$NON-NLS-1$
			if ("dataSource".equals(name)) { //$NON-NLS-1$
				String ref = property.getAttribute("ref"); //$NON-NLS-1$
				Element refChild = firstChild(property, "ref"); //$NON-NLS-1$
				dataSourceDF.setText(!Util.isNullOrEmpty(ref) || refChild == null ? ref
						: refChild.getAttribute("bean")); //$NON-NLS-1$
			} else if ("configLocation".equals(name)) { //$NON-NLS-1$
				String location = propertyValue(property);
				if (location.startsWith(FILE_PREFIX)) {
					location = location.substring(FILE_PREFIX.length());
				}
				useConfigFileDF.setSelection(true);
				configFileDF.setText(location);
			} else if ("mappingResources".equals(name)) { //$NON-NLS-1$
				Element list = firstChild(property, "list"); //$NON-NLS-1$
				for (Iterator it = elements(list, "value").iterator(); it.hasNext();) { //$NON-NLS-1$
					mappingsDF.addElement(text((Element) it.next()));
				}
			} else if ("hibernateProperties".equals(name)) { //$NON-NLS-1$
				Element props = firstChild(property, "props"); //$NON-NLS-1$
				for (Iterator it = elements(props, "prop").iterator(); it.hasNext();) { //$NON-NLS-1$
					Element prop = (Element) it.next();
					String key = prop.getAttribute("key"); //$NON-NLS-1$
					if (DIALECT_PROPERTY.equals(key)) {
						dialectDF.setText(text(prop));
					} else {
						propertiesDF.addElement(new String[] { key, text(prop) });
					}
				}
			}
		}
	}

	private static Element firstChild(Element parent, String name) {
		List list = elements(parent, name);
		return list.isEmpty() ? null : (Element) list.get(0);
	}

	private static List elements(Element parent, String name) {
		List result = new ArrayList();
		if (parent != null) {
			NodeList nodes = parent.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				if (nodes.item(i) instanceof Element && name.equals(nodes.item(i).getNodeName())) {
					result.add(nodes.item(i));
				}
			}
		}
		return result;
	}

	private static String text(Element element) {
		String value = element.getTextContent();
		return value == null ? "" : value.trim(); //$NON-NLS-1$
	}

	private static String propertyValue(Element property) {
		String value = property.getAttribute("value"); //$NON-NLS-1$
		if (!Util.isNullOrEmpty(value)) {
			return value;
		}
		Element child = firstChild(property, "value"); //$NON-NLS-1$
		return child == null ? "" : text(child); //$NON-NLS-1$
	}

	public void setDataSourceBeanId(String id) {
		dataSourceDF.setText(id == null ? "" : id); //$NON-NLS-1$
	}

	/** Sets the dialect (a label of HibernateDialectUtils or a dialect class name). */
	public void setDialect(String dialect) {
		dialectDF.setText(dialect);
	}

	public String getBeanId() {
		return beanIdDF.getText().trim();
	}

	/**
	 * The LocalSessionFactoryBean: its configLocation (a file: location, as the Spring Hibernate
	 * support writes it), the dataSource reference, hibernateProperties with the dialect's class
	 * and the other properties, then the mapping resources. Empty values give no property.
	 */
	public Element toXML(Document document) {
		Element bean = document.createElement("bean"); //$NON-NLS-1$
		bean.setAttribute("id", getBeanId()); //$NON-NLS-1$
		bean.setAttribute("class", SESSION_FACTORY_CLASS); //$NON-NLS-1$
		String configFile = configFileDF.getText().trim();
		if (useConfigFileDF.isSelected() && configFile.length() > 0) {
			NewSpringDatasourceWizardPage.addProperty(document, bean, "configLocation", FILE_PREFIX + configFile); //$NON-NLS-1$
		}
		String dataSource = dataSourceDF.getText().trim();
		if (dataSource.length() > 0) {
			bean.appendChild(NewSpringDatasourceWizardPage.getPropertyElement(document, "dataSource", dataSource, true)); //$NON-NLS-1$
		}
		Element props = document.createElement("props"); //$NON-NLS-1$
		String dialect = dialectDF.getText().trim();
		if (dialect.length() > 0) {
			NewSpringDatasourceWizardPage.addProp(document, props, DIALECT_PROPERTY,
					HibernateDialectUtils.getHibernateDialectClassName(dialect, true));
		}
		for (Iterator it = propertiesDF.getElements().iterator(); it.hasNext();) {
			String[] prop = (String[]) it.next();
			NewSpringDatasourceWizardPage.addProp(document, props, prop[0], prop[1]);
		}
		if (props.hasChildNodes()) {
			Element property = document.createElement("property"); //$NON-NLS-1$
			property.setAttribute("name", "hibernateProperties"); //$NON-NLS-1$ //$NON-NLS-2$
			property.appendChild(props);
			bean.appendChild(property);
		}
		List mappings = mappingsDF.getElements();
		if (!mappings.isEmpty()) {
			Element property = document.createElement("property"); //$NON-NLS-1$
			property.setAttribute("name", "mappingResources"); //$NON-NLS-1$ //$NON-NLS-2$
			Element list = document.createElement("list"); //$NON-NLS-1$
			for (Iterator it = mappings.iterator(); it.hasNext();) {
				Element value = document.createElement("value"); //$NON-NLS-1$
				value.appendChild(document.createTextNode((String) it.next()));
				list.appendChild(value);
			}
			property.appendChild(list);
			bean.appendChild(property);
		}
		return bean;
	}

	/**
	 * The first problem: an invalid bean id (error), a referenced configuration file that is not
	 * given or not in the project (error), a blank data source id (warning, unless the
	 * configuration file is referenced, which may define the connection).
	 */
	IStatus validate() {
		IStatus status = NewSpringDatasourceWizardPage.validateRequiredBeanId(getBeanId(), null,
				Messages.NewSpringSessionFactoryWizardPage_text_Bean);
		if (status != null) {
			return status;
		}
		if (useConfigFileDF.isSelected()) {
			String configFile = configFileDF.getText().trim();
			if (configFile.length() == 0) {
				return new StatusInfo(IStatus.ERROR, Messages.NewSpringSessionFactoryWizardPage_warning_Config_file_not_specified);
			}
			if (javaProject.getProject().findMember(configFile) == null) {
				return new StatusInfo(IStatus.ERROR, configFile + ": " //$NON-NLS-1$
						+ Messages.NewSpringSessionFactoryWizardPage_warning_does_not_exist_in_current_project);
			}
		} else if (dataSourceDF.getText().trim().length() == 0) {
			return new StatusInfo(IStatus.WARNING, Messages.NewSpringSessionFactoryWizardPage_warning_DataSource_id_is_blank);
		}
		return OK_STATUS;
	}

	/**
	 * A mapping resource is given by its classpath name: the file's path below the source folder
	 * that holds it, or its project path when no source folder does.
	 */
	String toMappingResource(IResource resource) {
		IPath path = resource.getFullPath();
		try {
			IClasspathEntry[] entries = javaProject.getRawClasspath();
			for (int i = 0; i < entries.length; i++) {
				if (entries[i].getEntryKind() == IClasspathEntry.CPE_SOURCE
						&& entries[i].getPath().isPrefixOf(path)) {
					return path.removeFirstSegments(entries[i].getPath().segmentCount()).toString();
				}
			}
		} catch (JavaModelException e) {
			// no build path: the project path is used
		}
		return resource.getProjectRelativePath().toString();
	}

	/** Adds a mapping resource; one already in the list is refused with the returned message. */
	String addMapping(String resource) {
		if (mappingsDF.getElements().contains(resource)) {
			return MessageFormat.format("{0}: {1}", resource, //$NON-NLS-1$
					Messages.NewSpringSessionFactoryWizardPage_error_is_already_in_the_mappings_list);
		}
		mappingsDF.addElement(resource);
		return null;
	}

	private IResource selectResource(String title, String message) {
		IProject project = javaProject.getProject();
		ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(getShell(),
				new WorkbenchLabelProvider(), new WorkbenchContentProvider());
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setInput(project);
		dialog.setAllowMultiple(false);
		if (dialog.open() != Window.OK || !(dialog.getFirstResult() instanceof IResource)) {
			return null;
		}
		return (IResource) dialog.getFirstResult();
	}

	protected void dialogFieldControlPressed(DialogField field) {
		if (field == configFileDF) {
			IResource file = selectResource(Messages.NewSpringSessionFactoryWizardPage_title_Hibernate_Configuration_File,
					Messages.NewSpringSessionFactoryWizardPage_message_Select_hibernate_configuration_file);
			if (file instanceof IFile) {
				configFileDF.setText(file.getProjectRelativePath().toString());
			}
		}
	}

	protected void dialogFieldCustomButtonPressed(DialogField field, int index) {
		if (field == mappingsDF && index == LIST_ADD) {
			IResource resource = selectResource(Messages.NewSpringSessionFactoryWizardPage_title_Mapping_Resorces,
					Messages.NewSpringSessionFactoryWizardPage_message_Select_mapping_file_folder_or_JAR);
			if (resource != null && !(resource instanceof IContainer && resource.getType() == IResource.PROJECT)) {
				String error = addMapping(toMappingResource(resource));
				if (error != null) {
					MessageDialog.openError(getShell(), Messages.NewSpringSessionFactoryWizardPage_title_Mapping_Resorces, error);
				}
			}
		} else if (field == propertiesDF) {
			List selected = propertiesDF.getSelectedElements();
			String[] old = index == PROPS_EDIT && selected.size() == 1 ? (String[]) selected.get(0) : null;
			if (index == PROPS_EDIT && old == null) {
				return;
			}
			PropertyDialog dialog = new PropertyDialog(getShell(), old);
			if (dialog.open() == Window.OK) {
				if (old != null) {
					propertiesDF.replaceElement(old, dialog.property);
				} else {
					propertiesDF.addElement(dialog.property);
				}
			}
		}
	}

	protected void dialogFieldChanged(DialogField field) {
		if (getControl() != null) {
			updateStatus(validate());
		}
	}

	protected void dialogFieldListSelectionChanged(DialogField field) {
		if (field == propertiesDF) {
			propertiesDF.enableButton(PROPS_EDIT, propertiesDF.getSelectedElements().size() == 1);
		}
	}

	protected void dialogFieldDoubleClicked(DialogField field) {
		if (field == propertiesDF) {
			dialogFieldCustomButtonPressed(field, PROPS_EDIT);
		}
	}

	private class ListAdapter implements IListAdapter {
		public void customButtonPressed(ListDialogField field, int index) {
			dialogFieldCustomButtonPressed(field, index);
		}

		public void selectionChanged(ListDialogField field) {
			dialogFieldListSelectionChanged(field);
		}

		public void doubleClicked(ListDialogField field) {
			dialogFieldDoubleClicked(field);
		}
	}

	private static class PropertyLabelProvider extends LabelProvider implements ITableLabelProvider {
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			return ((String[]) element)[columnIndex];
		}
	}

	/** Name and value of one Hibernate configuration property. */
	private static class PropertyDialog extends Dialog {
		private final StringDialogField nameDF = new StringDialogField();
		private final StringDialogField valueDF = new StringDialogField();
		private final boolean edit;
		String[] property;

		PropertyDialog(Shell shell, String[] old) {
			super(shell);
			edit = old != null;
			nameDF.setLabelText(Messages.NewSpringSessionFactoryWizardPage_listItem_Name);
			valueDF.setLabelText(Messages.NewSpringSessionFactoryWizardPage_listItem_Value);
			if (edit) {
				nameDF.setText(old[0]);
				valueDF.setText(old[1]);
			}
		}

		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			shell.setText(Messages.NewSpringSessionFactoryWizardPage_title_Hibernate_Configuration_property);
		}

		protected Control createDialogArea(Composite parent) {
			Composite composite = (Composite) super.createDialogArea(parent);
			composite.setLayout(new GridLayout(2, false));
			org.eclipse.swt.widgets.Label label = new org.eclipse.swt.widgets.Label(composite, SWT.NONE);
			label.setText(edit ? Messages.NewSpringSessionFactoryWizardPage_message_Edit_Configuration_property
					: Messages.NewSpringSessionFactoryWizardPage_message_New_Configuration_property);
			label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			nameDF.doFillIntoGrid(composite, 2);
			valueDF.doFillIntoGrid(composite, 2);
			LayoutUtil.setWidthHint(nameDF.getTextControl(null), convertWidthInCharsToPixels(40));
			return composite;
		}

		protected void okPressed() {
			if (nameDF.getText().trim().length() == 0) {
				return;
			}
			property = new String[] { nameDF.getText().trim(), valueDF.getText().trim() };
			super.okPressed();
		}
	}
}
