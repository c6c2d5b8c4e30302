/*
 * Collects the connection details for a datasource, either a JDBC driver or a JNDI lookup, and
 * turns them into Spring bean XML elements. The constructor's mode sets the title and decides
 * which optional widgets exist, and createControl builds them with the JDBC and JNDI panels
 * stacked on one composite. When an existing bean element is being edited, initData reads its
 * property children back into the fields. Field events go through dialogFieldChanged, which fills
 * fields from a chosen connection profile, swaps panels, picks a dialect and revalidates. Most
 * getters, and toXML, read whichever panel is on top of the stack.
 */
package com.privavik.eclipse.springhibernate.wizard;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.springhibernate.Messages;
import com.privavik.eclipse.springhibernate.configuration.SpringBeansConfigFile;
import com.privavik.eclipse.springhibernate.configuration.SpringHibernateUtils;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.utils.HibernateDialectUtils;
import com.privavik.eclipse.sqlexplorer.utils.IConnectionProfile;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;

import net.sourceforge.dorlaria.fw.sql.ISQLDriver;

import org.apache.xerces.util.XMLChar;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jdt.ui.IJavaElementSearchConstants;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.SelectionDialog;
import org.eclipse.wst.xml.core.internal.document.TextImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NewSpringDatasourceWizardPage extends NewCoreWizardPage {

	private static final String PAGE_NAME = "NewSpringDatasourceWizardPage"; //$NON-NLS-1$

	private static final String PAGE_TITLE = Messages.NewSpringDatasourceWizardPage_title_New_Spring_DataSource;

	private static final String PAGE_DESC = Messages.NewSpringDatasourceWizardPage_description_Create_Spring_DataSource;

	/**
	 * Indexes of the two radio buttons in dataSourceRadioDF, in the order the labels are passed to
	 * the group.
	 */
	private static final int JDBC_BUTTON = 0;

	private static final int JNDI_BUTTON = 1;

	/**
	 * Page modes: they choose the title, whether the specify-details checkbox and bean id field
	 * exist, and whether the dialect, JNDI URL and context factory fields are built (not in
	 * SPRING_STANDALONE_MODE).
	 */
	public static final int PURE_HIBERNATE_MODE = 0;

	public static final int SPRING_STANDALONE_MODE = 1;

	public static final int HIBERNATE_SPRING_WIZARD_MODE = 2;

	/**
	 * Bean classes that toXML writes and that initData uses to tell JDBC, credential-adapter and
	 * JNDI beans apart.
	 */
	public static final String BASIC_DATASOURCE = "org.apache.commons.dbcp.BasicDataSource"; //$NON-NLS-1$

	public static final String UC_DATASOURCE = "org.springframework.jdbc.datasource.UserCredentialsDataSourceAdapter"; //$NON-NLS-1$

	public static final String JNDI_DATASOURCE = "org.springframework.jndi.JndiObjectFactoryBean"; //$NON-NLS-1$
	
	private SelectionButtonDialogFieldGroup dataSourceRadioDF;

	private Composite stackComposite;

	/**
	 * The top control of this layout is the page's record of the active panel; validate and the
	 * URL, username, password and dialect getters all branch on it.
	 */
	private StackLayout stackLayout;

	private Composite jdbcComposite;

	private ComboDialogField profileComboDF;

	private StringDialogField jdbcURLDF;

	private StringButtonDialogField jdbcDriverDF;

	private StringDialogField jdbcUsernameDF;

	private StringDialogField jdbcPasswordDF;

	private SelectionButtonDialogField jdbcCopyDriverDF;

	private Composite jndiComposite;

	private StringDialogField dataSourceDF;

	private StringButtonDialogField contextFactoryDF;

	private StringDialogField jndiURLDF;

	private StringDialogField jndiUsernameDF;

	private StringDialogField jndiPasswordDF;

	/**
	 * Width, in pixels, applied to the first label of each block so the columns line up; computed
	 * in createControl.
	 */
	private int labelWidth;

	private StringDialogField beanIdDF;

	private IJavaProject javaProject;

	/**
	 * One of the three mode constants, fixed at construction.
	 */
	private int mode;

	private SelectionButtonDialogField specifyDetailsDF;

	private Composite pageComposite;

	private HibernateDialectDialogField jdbcDialectComboDF;

	private HibernateDialectDialogField jndiDialectComboDF;

	/**
	 * Lazily built dialect list whose index 0 is an empty entry; reset to null when the Hibernate
	 * version changes.
	 */
	private String[] hibernateDialects;

	/**
	 * Driver class most recently filled in from a connection profile; the copy-driver checkbox
	 * stays enabled only while the driver field still equals it.
	 */
	private String driverClassName;

	private boolean hibernate3;

	/**
	 * Bean being edited, or null for a new one; only the element constructor sets it.
	 */
	private Element editElement;

	/**
	 * Bean holding the real datasource settings, and the credentials adapter wrapping it; either
	 * may stay null. toXML reuses the target's id when both are known.
	 */
	private Element dsTarget;

	private Element ucDSElement;

	/**
	 * Editing constructor: always uses SPRING_STANDALONE_MODE, so the bean id field exists when
	 * initData fills it.
	 */
	public NewSpringDatasourceWizardPage(IJavaProject javaProject,
			Element refElement) {
		this(javaProject, SPRING_STANDALONE_MODE);
		this.editElement = refElement;
	}

	public NewSpringDatasourceWizardPage(IJavaProject javaProject, int mode) {
		this(javaProject, mode, true);
	}

	/**
	 * Sets title and description by mode and keeps the project and Hibernate version for the
	 * dialect widgets; the page starts incomplete until createControl validates it.
	 */
	public NewSpringDatasourceWizardPage(IJavaProject javaProject, int mode,
			boolean hibernate3) {
		super(PAGE_NAME);
		if (mode == PURE_HIBERNATE_MODE) {
			setTitle(Messages.NewSpringDatasourceWizardPage_title_Hibernate_Support_for_MyEclipse);
			setDescription(Messages.NewSpringDatasourceWizardPage_description_Specify_Hibernate_database_connection_details); 
		} else if (mode == HIBERNATE_SPRING_WIZARD_MODE) {
			setTitle(Messages.NewSpringDatasourceWizardPage_title_Spring_Hibernate_Support_for_MyEclipse); 
			setDescription(Messages.NewSpringDatasourceWizardPage_description_Specify_new_Spring_DataSource_connection_details); 
		} else {
			setTitle(PAGE_TITLE);
			setDescription(PAGE_DESC);
		}
		this.javaProject = javaProject;
		this.mode = mode;
		this.hibernate3 = hibernate3;
		setPageComplete(false);
	}

	/**
	 * Builds the widgets in a fixed order: the optional checkbox, bean id and radio group, then
	 * both panels, then initData, which writes into the panel fields and may switch the top panel,
	 * then the first validation. Mode example: PURE_HIBERNATE_MODE gets the checkbox but no bean
	 * id; SPRING_STANDALONE_MODE gets no checkbox, so the details are always used.
	 */
	public void createControl(Composite parent) {
		Composite parentComposite = getDialogControl(parent, 3);

		// Valid only because getDialogControl has already initialised dialog units for this
		// parent.
		this.labelWidth = convertWidthInCharsToPixels(14);

		if (this.mode == PURE_HIBERNATE_MODE
				|| this.mode == HIBERNATE_SPRING_WIZARD_MODE) {
			this.specifyDetailsDF = new SelectionButtonDialogField(SWT.CHECK);
			if (this.mode == PURE_HIBERNATE_MODE) {
				this.specifyDetailsDF
						.setLabelText(Messages.NewSpringDatasourceWizardPage_text_Specify_database_connection_details); 
			} else if (this.mode == HIBERNATE_SPRING_WIZARD_MODE) {
				this.specifyDetailsDF
						.setLabelText(Messages.NewSpringDatasourceWizardPage_text_Specify_Spring_datasource_connection_details); 
			}

			this.specifyDetailsDF.doFillIntoGrid(parentComposite, 3);
			this.specifyDetailsDF.setSelection(true);
			this.specifyDetailsDF.setDialogFieldListener(getAdapter());
			// In the checkbox modes the fields sit in a nested composite under the checkbox;
			// otherwise they share the outer one.
			this.pageComposite = getDialogControl(parentComposite, 3);
		} else {
			this.pageComposite = parentComposite;
		}

		if (this.mode != PURE_HIBERNATE_MODE) {
			this.beanIdDF = getStringDialogField(this.pageComposite, Messages.NewSpringDatasourceWizardPage_text_Bean_Id, 3); 
			this.beanIdDF.setDialogFieldListener(getAdapter());
		}

		this.dataSourceRadioDF = new SelectionButtonDialogFieldGroup(SWT.RADIO,
				new String[] { Messages.NewSpringDatasourceWizardPage_radio_Use_JDBC_Driver, Messages.NewSpringDatasourceWizardPage_radio_Use_JNDI_DataSource }, 2); 
		this.dataSourceRadioDF.setLabelText(Messages.NewSpringDatasourceWizardPage_label_DataSource); 
		this.dataSourceRadioDF.doFillIntoGrid(this.pageComposite, 3);
		this.dataSourceRadioDF.setDialogFieldListener(getAdapter());
		GridData gd = new GridData();
		gd.widthHint = this.labelWidth;
		this.dataSourceRadioDF.getLabelControl(pageComposite).setLayoutData(gd);

		this.stackComposite = new Composite(this.pageComposite, SWT.NONE);
		this.stackLayout = new StackLayout();
		this.stackComposite.setLayout(this.stackLayout);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		this.stackComposite.setLayoutData(gd);
		createJDBCComposite(this.stackComposite);
		createJNDIComposite(this.stackComposite);
		// The JDBC panel is shown by default; initData may replace it with the JNDI panel.
		this.stackLayout.topControl = this.jdbcComposite;

		// The checkbox enables or disables every listed field, so unchecking it greys out the
		// whole form. Only the checkbox modes get here, and there the dialect, URL and factory
		// fields exist. The bean id is prepended only when it was created, which excludes
		// PURE_HIBERNATE_MODE.
		if (this.specifyDetailsDF != null) {
			DialogField[] attachedFields = { this.dataSourceRadioDF,
					this.profileComboDF, this.jdbcURLDF, this.jdbcDriverDF,
					this.jdbcUsernameDF, this.jdbcPasswordDF,
					this.jdbcCopyDriverDF, this.dataSourceDF,
					this.contextFactoryDF, this.jndiURLDF, this.jndiUsernameDF,
					this.jndiPasswordDF, this.jdbcDialectComboDF,
					this.jndiDialectComboDF };
			if (this.beanIdDF != null) {
				DialogField[] tAttachedFields = new DialogField[attachedFields.length + 1];
				tAttachedFields[0] = this.beanIdDF;
				System.arraycopy(attachedFields, 0, tAttachedFields, 1,
						attachedFields.length);
				attachedFields = tAttachedFields;
			}
			this.specifyDetailsDF.attachDialogFields(attachedFields);
		}
		initData();

		setPageComplete(validate().isOK());
		setControl(parentComposite);
		// The copy-driver option starts disabled. It is turned on only by choosing a profile or by
		// typing the profile's driver class back.
		this.jdbcCopyDriverDF.setEnabled(false);
	}

	/**
	 * Loads the fields from editElement by collecting property name/value pairs into pMap. Any
	 * class other than BASIC_DATASOURCE counts as JNDI. For a credentials adapter the map is
	 * extended with its target bean's properties. For a plain JNDI bean every bean in the document
	 * is scanned for an adapter whose targetDataSource names this bean; its properties and id then
	 * take over. In both cases dsTarget and ucDSElement record the pair so toXML can keep the
	 * target's id.
	 */
	private void initData() {
		if (editElement == null)
			return;
		HashMap pMap = new HashMap();
		updateProperties(editElement, pMap);
		String beanId = editElement.getAttribute("id"); //$NON-NLS-1$
		initStringDF(this.beanIdDF, beanId);
		String dsClass = getStringAttribute(editElement, "class"); //$NON-NLS-1$
		boolean jndiDS = !BASIC_DATASOURCE.equals(dsClass);

		if (jndiDS) {
			if (UC_DATASOURCE.equals(dsClass)) {
				this.ucDSElement = editElement;
				String dsBeanId = (String) pMap.get("targetDataSource"); //$NON-NLS-1$
				if (!Util.isNullOrEmpty(dsBeanId)) {
					Node dsNode = SpringBeansConfigFile.getBeanXMLNode(
							editElement.getOwnerDocument(), dsBeanId, false);
					if (dsNode != null) {
						// Target properties are put after the adapter's, so a name present in both
						// keeps the target's value.
						updateProperties((Element) dsNode, pMap);
						this.dsTarget = (Element) dsNode;
					}
				}
			} else {
				this.dsTarget = editElement;
				NodeList beans = editElement.getOwnerDocument()
						.getElementsByTagName("bean"); //$NON-NLS-1$
				for (int i = 0; i < beans.getLength(); i++) {
					Element bean = (Element) beans.item(i);
					if (UC_DATASOURCE.equals(bean.getAttribute("class"))) { //$NON-NLS-1$
						HashMap map = new HashMap();
						updateProperties(bean, map);
						if (beanId.equals(map.get("targetDataSource"))) { //$NON-NLS-1$
							// Adapter values such as username and password overwrite the JNDI
							// bean's own values of the same name.
							pMap.putAll(map);
							this.ucDSElement = bean;
							initStringDF(
									this.beanIdDF, bean.getAttribute("id")); //$NON-NLS-1$
							break;
						}
					}
				}
			}
		} else {
			this.dsTarget = editElement;
		}

		// Both buttons are set explicitly because setting one radio selection does not clear the
		// other here.
		dataSourceRadioDF.setSelection(JDBC_BUTTON, !jndiDS);
		dataSourceRadioDF.setSelection(JNDI_BUTTON, jndiDS);
		if (!jndiDS) {
			this.stackLayout.topControl = this.jdbcComposite;
			initStringDF(this.jdbcDriverDF,
					(String) pMap.get("driverClassName")); //$NON-NLS-1$
			initStringDF(this.jdbcURLDF,
					(String) pMap.get("url")); //$NON-NLS-1$
			initStringDF(this.jdbcUsernameDF,
					(String) pMap.get("username")); //$NON-NLS-1$
			initStringDF(this.jdbcPasswordDF,
					(String) pMap.get("password")); //$NON-NLS-1$
		} else {
			this.stackLayout.topControl = this.jndiComposite;
			initStringDF(this.dataSourceDF,
					(String) pMap.get("jndiName")); //$NON-NLS-1$
			initStringDF(this.jndiUsernameDF,
					(String) pMap.get("username")); //$NON-NLS-1$
			initStringDF(this.jndiPasswordDF,
					(String) pMap.get("password")); //$NON-NLS-1$
		}
	}

	/**
	 * Adds one map entry per direct property child element, keyed by its name attribute and valued
	 * by parsePropertyNode; a repeated name keeps the last value.
	 */
	private void updateProperties(Element element, HashMap pMap) {
		NodeList children = element.getChildNodes();
		if (children != null) {
			for (int i = 0; i < children.getLength(); i++) {
				Node child = children.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					if ("property".equals(child.getNodeName())) { //$NON-NLS-1$
						String pName = getStringAttribute((Element) child,
								"name"); //$NON-NLS-1$
						pMap.put(pName, parsePropertyNode((Element) child));
					}
				}
			}
		}
	}

	/**
	 * Builds the JDBC panel: profile combo, copy-driver checkbox, URL, driver class with a browse
	 * button, username, password, and the dialect combo outside SPRING_STANDALONE_MODE. Only the
	 * profile, copy and driver fields notify the page; URL and credential edits do not trigger
	 * validation.
	 */
	private void createJDBCComposite(Composite composite) {
		this.jdbcComposite = new Composite(composite, SWT.NONE);
		LayoutUtil.setHorizontalGrabbing(this.jdbcComposite);
		GridLayout gl = new GridLayout(3, false);
		gl.marginWidth = 0;
		this.jdbcComposite.setLayout(gl);

		this.profileComboDF = new ComboDialogField(SWT.DROP_DOWN | SWT.READ_ONLY);
		this.profileComboDF.setItems(SpringHibernateUtils
				.getConnectionProfiles());
		this.profileComboDF
				.setLabelText(Messages.NewSpringDatasourceWizardPage_label_DB_profile);
		this.profileComboDF.doFillIntoGrid(this.jdbcComposite, 3);
		LayoutUtil.setHorizontalGrabbing(this.profileComboDF
				.getComboControl(this.jdbcComposite));
		this.profileComboDF.setDialogFieldListener(getAdapter());
		GridData gd = new GridData();
		gd.widthHint = this.labelWidth;
		this.profileComboDF.getLabelControl(jdbcComposite)
				.setLayoutData(gd);

		// An empty first cell, so the checkbox starts under the input column of the three-column
		// grid.
		DialogField.createEmptySpace(this.jdbcComposite);
		this.jdbcCopyDriverDF = new SelectionButtonDialogField(SWT.CHECK);
		this.jdbcCopyDriverDF
				.setLabelText(Messages.NewSpringDatasourceWizardPage_label_Copy_DB_Profile_JDBC_Driver_Jar_s_to_project_and_add_to_classpath); 
		this.jdbcCopyDriverDF.doFillIntoGrid(this.jdbcComposite, 2);
		this.jdbcCopyDriverDF.setSelection(true);
		this.jdbcCopyDriverDF.setEnabled(false);
		this.jdbcCopyDriverDF.setDialogFieldListener(getAdapter());
		gd = new GridData();
		gd.horizontalIndent = 15;
		gd.horizontalSpan = 2;
		this.jdbcCopyDriverDF.getSelectionButton(jdbcComposite)
				.setLayoutData(gd);

		this.jdbcURLDF = getStringDialogField(this.jdbcComposite,
				Messages.NewSpringDatasourceWizardPage_label_Connect_URL, 3); 
		this.jdbcDriverDF = getStringButtonDialogField(this.jdbcComposite,
				Messages.NewSpringDatasourceWizardPage_label_Driver_Class, Messages.NewSpringDatasourceWizardPage_button_Browse, 3); 
		this.jdbcDriverDF.setDialogFieldListener(getAdapter());
		LayoutUtil.setHorizontalGrabbing(this.jdbcDriverDF
				.getTextControl(this.jdbcComposite));
		this.jdbcUsernameDF = getStringDialogField(this.jdbcComposite,
				Messages.NewSpringDatasourceWizardPage_label_Username, 3); 
		this.jdbcPasswordDF = getStringDialogField(this.jdbcComposite,
				Messages.NewSpringDatasourceWizardPage_label_Password, 3); 
		// Masks password input on screen only; the text is still read and written in plain form.
		this.jdbcPasswordDF.getTextControl(this.jdbcComposite).setEchoChar('*');

		if (this.mode != SPRING_STANDALONE_MODE) {
			this.jdbcDialectComboDF = getDialectComboDialogField(
					this.jdbcComposite, Messages.NewSpringDatasourceWizardPage_label_Dialect, SWT.DROP_DOWN | SWT.READ_ONLY, 
					getHibernateDialects(), 3);
		}
	}

	/**
	 * Builds the JNDI panel: datasource name, and outside SPRING_STANDALONE_MODE a URL field and
	 * context factory browser, then username, password and a dialect combo. Only the datasource
	 * name notifies the page.
	 */
	private void createJNDIComposite(Composite composite) {
		this.jndiComposite = new Composite(composite, SWT.NONE);
		LayoutUtil.setHorizontalGrabbing(this.jndiComposite);
		GridLayout gl = new GridLayout(3, false);
		gl.marginWidth = 0;
		this.jndiComposite.setLayout(gl);

		this.dataSourceDF = getStringDialogField(
				this.jndiComposite, Messages.NewSpringDatasourceWizardPage_label_DataSource, 3); 
		GridData gd = new GridData();
		gd.widthHint = this.labelWidth;
		this.dataSourceDF.getLabelControl(jndiComposite)
				.setLayoutData(gd);
		this.dataSourceDF.setDialogFieldListener(getAdapter());
		LayoutUtil.setHorizontalGrabbing(this.dataSourceDF
				.getTextControl(this.jndiComposite));
		if (this.mode != SPRING_STANDALONE_MODE) {
			this.jndiURLDF = getStringDialogField(
					this.jndiComposite, Messages.NewSpringDatasourceWizardPage_label_Connect_URL, 3); 
			this.contextFactoryDF = getStringButtonDialogField(
					this.jndiComposite, Messages.NewSpringDatasourceWizardPage_label_Factory, Messages.NewSpringDatasourceWizardPage_button_Browse, 3); 
			LayoutUtil.setHorizontalGrabbing(this.contextFactoryDF
					.getTextControl(this.jndiComposite));
		}
		this.jndiUsernameDF = getStringDialogField(
				this.jndiComposite, Messages.NewSpringDatasourceWizardPage_label_Username, 3); 
		this.jndiPasswordDF = getStringDialogField(
				this.jndiComposite, Messages.NewSpringDatasourceWizardPage_label_Password, 3); 
		this.jndiPasswordDF.getTextControl(this.jndiComposite).setEchoChar('*');
		if (this.mode != SPRING_STANDALONE_MODE) {
			this.jndiDialectComboDF = getDialectComboDialogField(
					this.jndiComposite, Messages.NewSpringDatasourceWizardPage_label_Dialect, SWT.DROP_DOWN | SWT.READ_ONLY, 
					getHibernateDialects(), 3);
		}
	}

	/**
	 * Returns the first problem found, or OK_STATUS. Nothing is checked while the details checkbox
	 * is cleared. The bean id is checked first, then the active panel: JDBC needs a driver class
	 * and, unless the profile's driver jars are to be copied, that class must be found on the
	 * project's classpath; JNDI needs a datasource name.
	 */
	private IStatus validate() {
		IStatus status = OK_STATUS;
		if (!specifyConnectionDetails()) {
			return status;
		}
		if (this.beanIdDF != null) {
			IStatus beanStatus = NewSpringDatasourceWizardPage
					.validateRequiredBeanId(
							this.beanIdDF.getText(),
							null,
							Messages.NewSpringDatasourceWizardPage_error_Bean);
			if (beanStatus != null) {
				return beanStatus;
			}
		}
		if (this.stackLayout.topControl == this.jdbcComposite) {
			if (Util.isNullOrEmpty(this.jdbcDriverDF.getText())) {
				return new StatusInfo(IStatus.ERROR,
						Messages.NewSpringDatasourceWizardPage_error_Driver_class_is_Empty);
			}
			// When the jars will be copied the class cannot be on the classpath yet, so the lookup
			// is skipped.
			if (!this.jdbcCopyDriverDF.isEnabled()
					|| !this.jdbcCopyDriverDF.isSelected()) {
				try {
					if (this.javaProject.findType(jdbcDriverDF.getText()) == null) {
						return new StatusInfo(
								IStatus.ERROR,
								Messages.NewSpringDatasourceWizardPage_error_Driver_class_could_not_be_located_on_the_project_s_classpath);
					}
				} catch (Exception e) {
					// a failed lookup does not block the page
				}
			}
		} else if (Util.isNullOrEmpty(this.dataSourceDF.getText())) {
			return new StatusInfo(IStatus.ERROR,
					Messages.NewSpringDatasourceWizardPage_error_DataSource_is_Empty);
		}
		return status;
	}

	/**
	 * Resolves the driver through the plugin's driver model using the profile's driver identifier;
	 * returns null for no profile.
	 */
	private ISQLDriver getProfileDriver(IConnectionProfile profile) {
		if (profile == null) {
			return null;
		}
		return SQLExplorerPlugin.getDefault().getDriverModel()
				.getDriver(profile.getDriverIdentifier());
	}

	/**
	 * Called when the target project or Hibernate version changes. Projects are compared by
	 * reference. On a version change the cached list is rebuilt and each combo's new index is
	 * computed from its old selection before setItems replaces the items, then selected; the
	 * combos are told of the new project in every case.
	 */
	public void updateProjectDetails(boolean hib3, IJavaProject javaProject) {
		if (this.javaProject == javaProject && hib3 == this.hibernate3) {
			return;
		}

		if (hib3 != this.hibernate3) {
			this.hibernateDialects = null;
			boolean wasHib3 = this.hibernate3;
			this.hibernate3 = hib3;
			getHibernateDialects();

			if (this.jdbcDialectComboDF != null) {
				int idx = getNewIndex(this.jdbcDialectComboDF, wasHib3);
				jdbcDialectComboDF.setItems(this.hibernateDialects);
				jdbcDialectComboDF.selectItem(idx);
			}
			if (this.jndiDialectComboDF != null) {
				int idx = getNewIndex(this.jndiDialectComboDF, wasHib3);
				jndiDialectComboDF.setItems(this.hibernateDialects);
				jndiDialectComboDF.selectItem(idx);
			}
		}
		this.javaProject = javaProject;
		if (this.jndiDialectComboDF != null)
			this.jndiDialectComboDF.updateProjectDetails(hib3, javaProject);
		if (this.jdbcDialectComboDF != null)
			this.jdbcDialectComboDF.updateProjectDetails(hib3, javaProject);
	}

	/**
	 * Forwards the library paths to whichever dialect combos exist; in SPRING_STANDALONE_MODE
	 * there are none and the call does nothing.
	 */
	public void setSupportLibPaths(List paths) {
		if (this.jndiDialectComboDF != null) {
			this.jndiDialectComboDF.setSupportLibPaths(paths);
		}
		if (this.jdbcDialectComboDF != null) {
			this.jdbcDialectComboDF.setSupportLibPaths(paths);
		}

	}

	/**
	 * Maps a selection across a version switch; index 0 is the empty entry. From the Hibernate 3
	 * list, 5 becomes 4 and 2 becomes 0, an empty choice; 0 and 1 stay. To the Hibernate 3 list, 3
	 * becomes 4 while 0 and 1 stay.
	 */
	private int getNewIndex(ComboDialogField df, boolean wasHib3) {
		int index = df.getSelectionIndex();
		if (wasHib3) {
			if (index > 2) {
				index--;
			} else if (index == 2) {
				index = 0;
			}
		} else if (index > 1) {
			index++;
		}
		return index;
	}

	/**
	 * Example: with three dialects from HibernateDialectUtils the result has four entries, the
	 * first empty, so no dialect can be chosen.
	 */
	private String[] getHibernateDialects() {
		if (this.hibernateDialects == null) {

			String[] dialects = HibernateDialectUtils
					.getHibernateDialects(hibernate3);
			this.hibernateDialects = new String[dialects.length + 1];
			this.hibernateDialects[0] = ""; //$NON-NLS-1$
			System.arraycopy(dialects, 0, this.hibernateDialects, 1,
					dialects.length);
		}
		return this.hibernateDialects;
	}

	/**
	 * Reacts to field edits, then always revalidates. Choosing a profile, or rechecking the
	 * enabled details checkbox, copies the profile's URL, credentials and driver class into the
	 * JDBC fields and resolves a dialect; the copy option is enabled only when a profile was
	 * found. The radio group swaps the visible panel, and driver edits re-resolve the dialect and
	 * update the copy option.
	 */
	protected void dialogFieldChanged(DialogField field) {
		if (field == profileComboDF ||
				(field == specifyDetailsDF && specifyDetailsDF.isEnabled())) {
			int selectionIdx = profileComboDF.getSelectionIndex();
			// No selection gives index -1, which leads to a null profile here.
			String selected = selectionIdx >= 0 ? profileComboDF.getComboControl(null).getItem(selectionIdx) : null;
			IConnectionProfile profile = Util.isNullOrEmpty(selected) ? null : SpringHibernateUtils.getConnectionProfile(selected);
			if (profile != null) {
				jdbcURLDF.setText(profile.getUrl());
				jdbcUsernameDF.setText(profile.getUserName());
				jdbcPasswordDF.setText(profile.getPassword());
				
				ISQLDriver driver = getProfileDriver(profile);
				driverClassName = (driver != null) ? driver.getDriverClassName() : "";
				jdbcDriverDF.setText(driverClassName);
				updateDialect(jdbcDriverDF.getText());
			}
			jdbcCopyDriverDF.setEnabled(profile != null);
		} else if (field == this.dataSourceRadioDF) {
			if (isJDBCDriverChosen()) {
				stackLayout.topControl = jdbcComposite;
			} else {
				stackLayout.topControl = jndiComposite;
			}
			// The stack composite must be laid out again for the new top control to show.
			stackComposite.layout();
		} else if (field == jdbcDriverDF) {
			updateDialect(jdbcDriverDF.getText());

			// Example: a profile filled in a driver class and the user then edited it, so the
			// texts differ and copying that profile's jars is disabled.
			boolean enable = !Util.isNullOrEmpty(driverClassName) && jdbcDriverDF.getText()
					.equals(driverClassName);
			jdbcCopyDriverDF.setEnabled(enable);
		}

		updateStatus(validate());
	}

	/**
	 * Class objects cached once for all pages, so each interface is loaded only on the first
	 * browse.
	 */
	static Class driverClass;
	static Class contextFactoryClass;

	/**
	 * Handles the browse buttons: opens a type dialog limited to implementations of the JDBC
	 * driver or JNDI context factory interface and copies the chosen class name into the field. A
	 * chosen driver also updates the dialect; setText also fires the field listener.
	 */
	protected void dialogFieldControlPressed(DialogField field) {
		if (jdbcDriverDF == field) {
			Shell shell = getShell();
			Class c;
			if (driverClass == null) {
				try {
					driverClass = c = Class.forName("java.sql.Driver"); //$NON-NLS-1$
				} catch (ClassNotFoundException e) {
					throw new java.lang.NoClassDefFoundError(e.getMessage());
				}
			} else
				c = driverClass;
			IType driver = selectImplementationClass(shell, c.getName(), 
					Messages.NewSpringDatasourceWizardPage_message_Select_JDBC_Driver, 
					Messages.NewSpringDatasourceWizardPage_message_Select_a_JDBC_Driver_implementation);

			if (driver != null) {
				jdbcDriverDF.setText(driver.getFullyQualifiedName());
				updateDialect(driver.getFullyQualifiedName());
			}
		} else if (contextFactoryDF == field) {
			Shell shell = getShell();
			Class c;
			if (contextFactoryClass == null) {
				try {
					contextFactoryClass = c = Class
							.forName("javax.naming.spi.InitialContextFactory"); //$NON-NLS-1$
				} catch (ClassNotFoundException e) {
					throw new java.lang.NoClassDefFoundError(e.getMessage());
				}
			} else
				c = contextFactoryClass;

			IType ctxFactory = selectImplementationClass(shell, c.getName(), 
					Messages.NewSpringDatasourceWizardPage_message_Select_Initial_Context_Factory, 
					Messages.NewSpringDatasourceWizardPage_message_Select_a_JNDI_InitialContextFactory_implementation);
			if (ctxFactory != null) {
				contextFactoryDF.setText(ctxFactory.getFullyQualifiedName());
			}
		}
	}

	/**
	 * Sets the JDBC dialect combo only when a dialect resolves for the driver and is one of its
	 * items, so an unknown driver leaves the current choice. It does nothing when no dialect combo
	 * exists.
	 */
	private void updateDialect(String driverClass) {
		if (jdbcDialectComboDF == null)
			return;
		String dialect = HibernateDialectUtils.resolveDialect(driverClass);
		if (!Util.isNullOrEmpty(dialect)
				&& jdbcDialectComboDF.getComboControl(null).indexOf(dialect) != -1) {
			jdbcDialectComboDF.setText(dialect);
		}
	}

	protected void dialogFieldCustomButtonPressed(DialogField field,
			int buttonIndex) {
	}

	protected void dialogFieldDoubleClicked(DialogField field) {
	}

	protected void dialogFieldListSelectionChanged(DialogField field) {
	}

	/**
	 * True when there is no details checkbox (SPRING_STANDALONE_MODE) or when it is checked.
	 */
	public boolean specifyConnectionDetails() {
		if (this.specifyDetailsDF != null && !this.specifyDetailsDF.isSelected())
			return false;
		return true;
	}

	/**
	 * Whether the configuration should have Hibernate update the schema. This page offers no such
	 * choice, so it is never asked for.
	 */
	public boolean enableAutoGenDDL() {
		return false;
	}

	public boolean isJDBCDriverChosen() {
		if (this.dataSourceRadioDF != null
				&& this.dataSourceRadioDF.isSelected(JDBC_BUTTON))
			return true;
		return false;
	}

	/**
	 * Jars are copied only when details are used, the JDBC panel is selected and the copy checkbox
	 * is both enabled and checked.
	 */
	public boolean copyJdbcDrivers() {
		if (specifyConnectionDetails() && isJDBCDriverChosen()
				&& this.jdbcCopyDriverDF.isEnabled()
				&& this.jdbcCopyDriverDF.isSelected())
			return true;
		return false;
	}

	public String getBeanId() {
		return this.beanIdDF.getText();
	}
	
	public String getDriver() {
		return this.jdbcDriverDF.getText();
	}

	public String getFactoryClass() {
		return this.contextFactoryDF.getText();
	}

	public String getURL() {
		if (this.stackLayout.topControl == this.jdbcComposite)
			return this.jdbcURLDF.getText();
		return this.jndiURLDF.getText();
	}

	public String getUsername() {
		if (this.stackLayout.topControl == this.jdbcComposite)
			return this.jdbcUsernameDF.getText();
		return this.jndiUsernameDF.getText();
	}

	public String getPassword() {
		if (this.stackLayout.topControl == this.jdbcComposite)
			return this.jdbcPasswordDF.getText();
		return this.jndiPasswordDF.getText();
	}

	public String getDataSource() {
		return this.dataSourceDF.getText();
	}

	public String getDialect() {
		if (this.stackLayout.topControl == this.jdbcComposite)
			return this.jdbcDialectComboDF.getText();
		return this.jndiDialectComboDF.getText();
	}

	public String getProfile() {
		return this.profileComboDF.getText();
	}
	
	public Element getDSTarget() {
		return this.dsTarget;
	}

	public Element getUCDSElement() {
		return this.ucDSElement;
	}
	

	/**
	 * True when a username or password is given; for a JNDI datasource that is exactly when toXML
	 * returns two elements.
	 */
	public boolean isMultiElement() {
		if (Util.isNullOrEmpty(getUsername())
				&& Util.isNullOrEmpty(getPassword()))
			return false;
		return true;
	}

	/**
	 * Builds one of three shapes. JDBC gives a single BASIC_DATASOURCE bean. JNDI without
	 * credentials gives a single JNDI_DATASOURCE bean. JNDI with credentials gives a JNDI target
	 * bean plus a UC_DATASOURCE bean under the page's bean id that references it. Example: id "ds"
	 * with a username and no edited pair yields "dstarget" then "ds". The target comes first in
	 * the returned array.
	 */
	public Element[] toXML(Document document) {
		Element element = document.createElement("bean"); //$NON-NLS-1$

		String beanId = getBeanId();
		element.setAttribute("id", beanId); //$NON-NLS-1$
		String username = getUsername();
		String password = getPassword();
		if (isJDBCDriverChosen()) {
			element.setAttribute("class", BASIC_DATASOURCE); //$NON-NLS-1$
			addProperty(document, element, "driverClassName", getDriver()); //$NON-NLS-1$
			addProperty(document, element, "url", getURL()); //$NON-NLS-1$
			addProperty(document, element, "username", username); //$NON-NLS-1$
			addProperty(document, element, "password", password); //$NON-NLS-1$
			return new Element[] { element };
		}
		if (Util.isNullOrEmpty(username) && Util.isNullOrEmpty(password)) {
			element.setAttribute("class", JNDI_DATASOURCE); //$NON-NLS-1$
			addProperty(document, element, "jndiName", getDataSource()); //$NON-NLS-1$
			return new Element[] { element };
		}

		Element targetBean = document.createElement("bean"); //$NON-NLS-1$
		String targetBeanId;
		// When editing an existing adapter and target pair, the target keeps its id so other
		// references to it stay valid.
		if (this.dsTarget != null && this.ucDSElement != null) {
			targetBeanId = this.dsTarget.getAttribute("id"); //$NON-NLS-1$
		} else {
			targetBeanId = beanId + "target"; //$NON-NLS-1$
		}
		targetBean.setAttribute("id", targetBeanId); //$NON-NLS-1$
		targetBean.setAttribute("class", JNDI_DATASOURCE); //$NON-NLS-1$
		addProperty(document, targetBean, "jndiName", getDataSource()); //$NON-NLS-1$

		element.setAttribute("class", UC_DATASOURCE); //$NON-NLS-1$
		element.appendChild(getPropertyElement(document, "targetDataSource", //$NON-NLS-1$
				targetBeanId, true));
		addProperty(document, element, "username", username); //$NON-NLS-1$
		addProperty(document, element, "password", password); //$NON-NLS-1$

		return new Element[] { targetBean, element };
	}

	/**
	 * Appends a prop element with a key attribute and text content to a props element; an empty
	 * value writes nothing.
	 */
	public static void addProp(Document document, Element propsElement,
			String key, String value) {
		if (Util.isNullOrEmpty(value))
			return;

		Element element = document.createElement("prop"); //$NON-NLS-1$
		element.setAttribute("key", key); //$NON-NLS-1$
		element.appendChild(document.createTextNode(value));
		propsElement.appendChild(element);
	}

	/**
	 * Empty values are skipped, so a blank username or password produces no property at all.
	 */
	public static void addProperty(Document document, Element element,
			String name, String value) {
		if (Util.isNullOrEmpty(value))
			return;
		element.appendChild(getPropertyElement(document, name, value, false));
	}

	protected StringButtonDialogField getStringButtonDialogField(
			Composite parent, String label, String buttonLabel, int nColumns) {
		StringButtonDialogField dialogField = new StringButtonDialogField(
				getAdapter());
		dialogField.setLabelText(label);
		dialogField.setButtonLabel(buttonLabel);
		dialogField.doFillIntoGrid(parent, nColumns);
		return dialogField;
	}

	/**
	 * Initialising dialog units here is what lets createControl convert character widths to pixels
	 * afterwards.
	 */
	protected Composite getDialogControl(Composite parent, int nColumns) {
		initializeDialogUnits(parent);
		// create composite
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(nColumns, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		return composite;
	}

	/**
	 * Uses the project and Hibernate version held at call time; updateProjectDetails keeps them
	 * current later.
	 */
	protected HibernateDialectDialogField getDialectComboDialogField(
			Composite parent, String label, int flags, String[] items,
			int nColumns) {
		HibernateDialectDialogField comboDF = new HibernateDialectDialogField(
				flags, javaProject, hibernate3);
		comboDF.setLabelText(label);
		if (items != null) {
			comboDF.setItems(items);
		}
		comboDF.doFillIntoGrid(parent, nColumns);
		return comboDF;
	}

	protected ComboDialogField getComboDialogField(Composite parent,
			String label, int flags, String[] items, int nColumns) {
		ComboDialogField comboDF = new ComboDialogField(flags);
		comboDF.setLabelText(label);
		if (items != null) {
			comboDF.setItems(items);
		}
		comboDF.doFillIntoGrid(parent, nColumns);
		return comboDF;
	}

	protected StringDialogField getStringDialogField(Composite parent, String label,
			int nColumns) {
		StringDialogField dialogField = new StringDialogField();
		dialogField.setLabelText(label);
		dialogField.doFillIntoGrid(parent, nColumns);
		return dialogField;
	}

	/**
	 * With refValue the value becomes a ref element's bean attribute, for example a property
	 * targetDataSource containing a ref to bean "dstarget"; otherwise it becomes the text of a
	 * value element.
	 */
	public static Element getPropertyElement(Document document, String name,
			String value, boolean refValue) {
		Element pElement = document.createElement("property"); //$NON-NLS-1$
		pElement.setAttribute("name", name); //$NON-NLS-1$

		if (refValue) {
			Element rElement = document.createElement("ref"); //$NON-NLS-1$
			rElement.setAttribute("bean", value); //$NON-NLS-1$
			pElement.appendChild(rElement);
		} else {
			Element vElement = document.createElement("value"); //$NON-NLS-1$
			vElement.appendChild(document.createTextNode(value));
			pElement.appendChild(vElement);
		}
		return pElement;
	}

	/**
	 * Gives the attribute value, with null turned into an empty string.
	 */
	protected static String getStringAttribute(Element element, String attribute) {
		String value = element.getAttribute(attribute);
		return value != null ? value : ""; //$NON-NLS-1$
	}

	/**
	 * A null value leaves the field untouched; setTextWithoutUpdate fills it without notifying the
	 * page's listener.
	 */
	protected static void initStringDF(StringDialogField field, String value) {
		if (value != null) {
			field.setTextWithoutUpdate(value);
		}
	}

	/**
	 * Skips text and comment nodes and any element named exclude; returns null when no element
	 * remains.
	 */
	private static Element getFirstElementChild(Element parent, String exclude) {
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node instanceof Element && !node.getNodeName().equals(exclude)) {
				return (Element) nodes.item(i);
			}
		}
		return null;
	}

	/**
	 * Reads a property's value in this order: ref attribute, value attribute, then the first child
	 * element other than description. A value child gives its trimmed text; any other child gives
	 * its bean, then local, then parent attribute, and the parent attribute is returned even when
	 * empty.
	 */
	protected String parsePropertyNode(Element propertyNode) {
		String ref = propertyNode.getAttribute("ref"); //$NON-NLS-1$
		if (ref != null) {
			return ref;
		}
		String value = propertyNode.getAttribute("value"); //$NON-NLS-1$
		if (value != null) {
			return value;
		}
		Element child = getFirstElementChild(propertyNode, "description"); //$NON-NLS-1$
		if (child != null) {
			if ("value".equals(child.getNodeName())) { //$NON-NLS-1$
				return getStringValue(child);
			}
			String temp = child.getAttribute("bean"); //$NON-NLS-1$
			if (!Util.isNullOrEmpty(temp)) {
				return temp;
			}
			temp = child.getAttribute("local"); //$NON-NLS-1$
			if (!Util.isNullOrEmpty(temp)) {
				return temp;
			}
			temp = child.getAttribute("parent"); //$NON-NLS-1$
			return temp;
		}
		return null;
	}

	/**
	 * Only a first child of the XML editor's text node type counts; any other first child, or
	 * none, gives an empty string.
	 */
	public static String getStringValue(Element element) {
		Object child = element.getFirstChild();
		if (!(child instanceof TextImpl))
			return ""; //$NON-NLS-1$
		String value = ((TextImpl) child).getNodeValue();
		return value != null ? value.trim() : ""; //$NON-NLS-1$
	}

	/**
	 * Returns the first type picked in the dialog, or null on cancel, an empty result or a Java
	 * model error. The search is limited to the hierarchy of parentInterface as found in this
	 * project.
	 */
	protected IType selectImplementationClass(Shell shell,
			String parentInterface, String title, String message) {
		try {
			SelectionDialog dialog = JavaUI.createTypeDialog(
					shell, new ProgressMonitorDialog(shell),
					parentInterface != null ? SearchEngine.createHierarchyScope(javaProject.findType(parentInterface)) : null,
					IJavaElementSearchConstants.CONSIDER_CLASSES, false, "*"); //$NON-NLS-1$
			dialog.setTitle(title);
			dialog.setMessage(message);
			if (dialog.open() == SelectionDialog.CANCEL) {
				return null;
			}
			Object[] types = dialog.getResult();
			if (types == null || types.length == 0)
				return null;

			return (IType) types[0];
		} catch (JavaModelException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns null when the id is acceptable, or an error status naming objectName. An empty id
	 * passes only when a name is given; a non-empty id must be a valid XML Name, so "1ds" fails
	 * because a name cannot start with a digit.
	 */
	public static IStatus validateRequiredBeanId(String id,
			String name, String objectName) {
		if (Util.isNullOrEmpty(id)) {
			if (Util.isNullOrEmpty(name)) {
				return new StatusInfo(IStatus.ERROR, MessageFormat.format(
						Messages.NewSpringDatasourceWizardPage_error_id_is_empty, objectName));
			}
		} else if (!XMLChar.isValidName(id)) {
			return new StatusInfo(IStatus.ERROR,
					MessageFormat.format(
							Messages.NewSpringDatasourceWizardPage_error_id_is_invalid, objectName));
		}
		return null;
	}

}
