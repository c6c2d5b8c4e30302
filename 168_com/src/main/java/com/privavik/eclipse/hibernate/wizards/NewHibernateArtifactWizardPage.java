/*
 * Collects the settings for generating Hibernate mapping files, Java data objects and DAOs: the
 * source folder and package, which artifacts to generate, the DAO style (basic, Spring or JNDI)
 * with its own inputs, and an optional custom template folder. createControl builds the dialog
 * fields. init then restores the choices from the plugin preference store and resolves a source
 * root; updatePackageFragmentRoot and loadProjectProperties read the Hibernate project's settings,
 * fill the DAO combos and pick the preferred DAO type. Field events go through
 * typePageChangeControlPressed and typePageDialogFieldChanged and are checked by validate. The
 * wizard reads the results through the public getters, and savePageSettings writes the choices
 * back.
 */
package com.privavik.eclipse.hibernate.wizards;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.ui.HibernateLocationSelectionDialog;
import com.privavik.eclipse.hibernate.util.HibernateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchParticipant;
import org.eclipse.jdt.core.search.SearchPattern;
import org.eclipse.jdt.core.search.TypeDeclarationMatch;
import org.eclipse.jdt.core.search.TypeReferenceMatch;
import org.eclipse.jdt.internal.core.JavaProject;
import org.eclipse.jdt.internal.corext.refactoring.CollectingSearchRequestor;
import org.eclipse.jdt.internal.corext.util.JavaModelUtil;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.wizards.TypedElementSelectionValidator;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogFieldGroup;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.Separator;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jdt.ui.StandardJavaElementContentProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.dialogs.SelectionDialog;
import org.springframework.ide.eclipse.beans.core.BeansCorePlugin;
import org.springframework.ide.eclipse.beans.core.internal.model.BeansProject;
import org.springframework.ide.eclipse.core.SpringCoreUtils;

@SuppressWarnings("restriction")
public class NewHibernateArtifactWizardPage extends NewHibernateWizardPage {

    protected static String PAGE_NAME = "NEW_HIBERNATE_NEW_MAPPING";

    /**
     * Common prefix of every preference key below; saveBoolean, loadBoolean, loadText and saveText
     * also put prefPrefix in front of the whole key.
     */
    public static final String RE_PREFIX = "com.privavik.eclipse.hibernate.";

    /**
     * Simple, unqualified type name that initializeBaseDAOCombo searches for with an exact match,
     * once for its implementors and once for its declaration, within the selected Java project.
     */
    public static final String BASIC_DAO_BASE_INTERFACE = "IBaseHibernateDAO";

    public static final String BASIC_DAO_BASE_CLASS = "BaseHibernateDAO";

    /**
     * BASIC_DAO, SPRING_DAO and JNDI_DAO are button indexes in daoRadioDF, in the order
     * createControl passes the labels. updateDAORadio relies on them being 0, 1 and 2 for its
     * modulo-3 arithmetic.
     */
    public static final int BASIC_DAO = 0;

    public static final int SPRING_DAO = 1;

    public static final int JNDI_DAO = 2;

    public static final String HIBERNATE_RE_FOLDER = RE_PREFIX + "JAVA_FOLDER";

    public static final String HIBERNATE_RE_PACKAGE = RE_PREFIX + "JAVA_PACKAGE";

    public static final String HIBERNATE_RE_GEN_MAPPING = RE_PREFIX + "GEN_MAPPING";

    public static final String HIBERNATE_RE_UPDATE_CONFIG = RE_PREFIX + "UPDATE_CONFIG";

    public static final String HIBERNATE_RE_GEN_POJO = RE_PREFIX + "GEN_POJO";

    public static final String HIBERNATE_RE_GEN_ABSTRACT = RE_PREFIX + "GEN_ABSTRACT";

    public static final String HIBERNATE_RE_GEN_DAO = RE_PREFIX + "GEN_DAO";

    public static final String HIBERNATE_RE_GEN_PRECISE_FINDBY_DAO = RE_PREFIX + "GEN_PRECISE_FINDBY_DAO";

    public static final String HIBERNATE_RE_USE_TEMPLATES = RE_PREFIX + "USE_TEMPLATES";

    public static final String HIBERNATE_RE_TEMPLATE_FOLDER = RE_PREFIX + "TEMPLATE_FOLDER_4.1.1";

    /**
     * Left indent in pixels (GridData.horizontalIndent) for controls that depend on a checkbox
     * above them.
     */
    public static final int INDENT = 30;

    protected StringButtonDialogField javaFolderDF;

    protected StringButtonDialogField javaPackageDF;

    private SelectionButtonDialogField genMappingDF;

    protected SelectionButtonDialogField updateConfigDF;

    protected SelectionButtonDialogField genPOJODF;

    protected SelectionButtonDialogField abstractClassDF;

    private StringButtonDialogField baseClassDF;

    protected SelectionButtonDialogField genDAODF;

    protected SelectionButtonDialogField genPreciseFindByDAODF;

    protected SelectionButtonDialogField useTemplatesDF;

    protected StringButtonDialogField templateDirDF;

    /**
     * Source root last applied by updatePackageFragmentRoot; the package browse dialog uses it as
     * its input, so before any root is applied that dialog has no input.
     */
    private IPackageFragmentRoot activePFR;

    protected Composite daoComposite;

    private Composite basicDAOComposite;

    private Composite jndiDAOComposite;

    protected Composite springDAOComposite;

    /**
     * Shows one of the three DAO-specific composites; switchDAOComposite changes its topControl.
     */
    protected StackLayout daoLayout;

    protected SelectionButtonDialogFieldGroup daoRadioDF;

    private StringDialogField jndiPathDF;

    protected ComboDialogField springConfigsDF;

    protected ComboDialogField sFactoryDF;

    /**
     * True only when the project has the Spring nature and at least one Spring config file was
     * found. It decides whether the Spring radio button can be enabled and whether a stored Spring
     * DAO file is honoured.
     */
    protected boolean springProject;

    /** Put before each preference key this page stores (the EJB3/JPA pages keep their own settings: "EJB3_", "JPA_"). */
    protected String prefPrefix = "";

    /**
     * Fully qualified name of Spring's HibernateDaoSupport class for Hibernate 3 or Hibernate 2,
     * set per project in loadProjectProperties.
     */
    private String hibernateDaoImport;

    /**
     * Session factory id read from the project and used only to preselect sFactoryDF;
     * getSessionFactoryId works from the combo text instead.
     */
    private String sessionFactoryId;

    /**
     * Source root given by setSelectedProject or setSelectedPackage, kept so that init can apply
     * it when it runs after those calls.
     */
    private IPackageFragmentRoot packageFragmentRoot;

    /** The package that setSelectedPackage gave (null: the stored one). */
    private String selectedPackage;

    /**
     * Last DAO kind chosen, either read from the project settings or taken from the radio buttons;
     * updateDAORadio uses it to restore the selection when DAO generation is turned back on.
     */
    protected int preferredDAO;

    /**
     * Filled by HibernateUtils.getSessionFactoryIds. The page looks it up both ways: by session
     * factory id to get the text to display, and by the displayed combo text to get the id.
     */
    protected HashMap sFactoryMap = new HashMap();

    /**
     * Null until a project has been loaded, so that showHib2HBMWarning stays silent before the
     * Hibernate version is known.
     */
    private Boolean hibernate3;

    /**
     * Reset each time a project is loaded, so the Hibernate 2 warning appears at most once per
     * project.
     */
    private boolean hib2hbmWarningShown;

    private ComboDialogField basicDAOBaseClassDF;

    private SelectionButtonDialogField basicDAONewBaseDF;

    /**
     * First declaration of the base DAO interface found in the project, or null if there is none.
     * It is passed to the new-base-DAO wizard.
     */
    private IType existingBasicDAOIF;

    public NewHibernateArtifactWizardPage(HibernateProject theHibProject) {
        super(PAGE_NAME, theHibProject);
        setTitle(Messages.NewHibernateArtifactWizardPage_dialog_title_hibernate_mapping_artifact_generation);
        setDescription(Messages.NewHibernateArtifactWizardPage_dialog_description_generate_mapping_java_classes);
    }

    /**
     * Builds a three-column grid. Dependent fields are attached to their checkboxes with
     * attachDialogField or attachDialogFields, so they are enabled only while the checkbox is
     * selected. The values shown here are defaults that init later replaces.
     */
    public void createControl(Composite parent) {
        // Must come before any convertWidthInCharsToPixels call, because it sets up the font
        // metrics that conversion uses.
        initializeDialogUnits(parent);

        // Set up top composite
        final int nColumns = 3;
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(nColumns, false));

        // mapping/java label
        Label label = new Label(composite, SWT.NONE);
        label.setText(Messages.NewHibernateArtifactWizardPage_label_generate_mapping_java_classes);
        LayoutUtil.setHorizontalSpan(label, nColumns);

        // java folder
        javaFolderDF = new StringButtonDialogField(getAdapter());
        javaFolderDF.setLabelText(Messages.NewHibernateArtifactWizardPage_label_java_src_folder);
        javaFolderDF.setButtonLabel(Messages.common_button_browse);
        javaFolderDF.doFillIntoGrid(composite, nColumns);
        // The folder can be changed only through the Browse dialog, which keeps the text a real
        // source root path that getOutputFolder can parse.
        javaFolderDF.getTextControl(composite).setEditable(false);
        javaFolderDF.setDialogFieldListener(getAdapter());

        // java package
        javaPackageDF = new StringButtonDialogField(getAdapter());
        javaPackageDF.setLabelText(Messages.NewHibernateArtifactWizardPage_label_java_package);
        javaPackageDF.setButtonLabel(Messages.common_button_browse);
        javaPackageDF.doFillIntoGrid(composite, nColumns);
        LayoutUtil.setHorizontalGrabbing(javaPackageDF.getTextControl(composite));
        javaPackageDF.setDialogFieldListener(getAdapter());

        Separator sep = new Separator(SWT.SEPARATOR | SWT.HORIZONTAL);
        sep.doFillIntoGrid(composite, nColumns);

        // HBM files
        genMappingDF = new SelectionButtonDialogField(SWT.CHECK);
        genMappingDF.setLabelText(Messages.NewHibernateArtifactWizardPage_check_update_hbm_for_each_table);
        genMappingDF.doFillIntoGrid(composite, nColumns);
        genMappingDF.setDialogFieldListener(getAdapter());

        updateConfigDF = new SelectionButtonDialogField(SWT.CHECK);
        updateConfigDF.setLabelText(Messages.NewHibernateArtifactWizardPage_check_update_config_file_with_mapping_location);
        updateConfigDF.doFillIntoGrid(composite, nColumns);
        // Selected before it is attached, so it starts checked whenever mapping generation is on.
        updateConfigDF.setSelection(true);

        genMappingDF.attachDialogField(updateConfigDF);
        genMappingDF.setSelection(true);
        genMappingDF.setDialogFieldListener(getAdapter());
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalIndent = INDENT;
        gd.horizontalSpan = nColumns;
        updateConfigDF.getSelectionButton(composite).setLayoutData(gd);

        sep = new Separator(SWT.SEPARATOR | SWT.HORIZONTAL);
        sep.doFillIntoGrid(composite, nColumns);

        // POJO generation
        genPOJODF = new SelectionButtonDialogField(SWT.CHECK);
        genPOJODF.setLabelText(Messages.NewHibernateArtifactWizardPage_check_java_data_ojbect);
        genPOJODF.doFillIntoGrid(composite, nColumns);
        genPOJODF.setSelection(true);
        genPOJODF.setDialogFieldListener(getAdapter());

        abstractClassDF = new SelectionButtonDialogField(SWT.CHECK);
        abstractClassDF.setLabelText(Messages.NewHibernateArtifactWizardPage_check_create_abstract_class);
        abstractClassDF.doFillIntoGrid(composite, nColumns);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalIndent = INDENT;
        gd.horizontalSpan = nColumns;
        abstractClassDF.getSelectionButton(composite).setLayoutData(gd);

        // A nested composite with zero margins lets the base class field keep three columns of its
        // own while being indented as a whole under the POJO checkbox.
        Composite temp = new Composite(composite, SWT.NONE);
        GridLayout gl = new GridLayout(nColumns, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        temp.setLayout(gl);

        baseClassDF = new StringButtonDialogField(getAdapter());
        baseClassDF.setLabelText(Messages.NewHibernateArtifactWizardPage_check_create_base_persistent_class);
        baseClassDF.setButtonLabel(Messages.common_button_browse);
        baseClassDF.doFillIntoGrid(temp, nColumns);
        LayoutUtil.setHorizontalGrabbing(baseClassDF.getTextControl(temp));
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalIndent = INDENT;
        gd.horizontalSpan = nColumns;

        temp.setLayoutData(gd);

        genPOJODF.attachDialogFields(new DialogField[] { abstractClassDF, baseClassDF });

        sep = new Separator(SWT.SEPARATOR | SWT.HORIZONTAL);
        sep.doFillIntoGrid(composite, nColumns);

        // DAO generation
        genDAODF = new SelectionButtonDialogField(SWT.CHECK);
        genDAODF.setLabelText(Messages.NewHibernateArtifactWizardPage_check_java_data_access_object);
        genDAODF.doFillIntoGrid(composite, nColumns);
        genDAODF.setDialogFieldListener(getAdapter());

        temp = new Composite(composite, SWT.NONE);
        gl = new GridLayout(nColumns, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalIndent = INDENT;
        gd.horizontalSpan = nColumns;
        temp.setLayoutData(gd);
        temp.setLayout(gl);

        genPreciseFindByDAODF = new SelectionButtonDialogField(SWT.CHECK);
        genPreciseFindByDAODF.setLabelText(Messages.NewHibernateArtifactWizardPage_check_generate_precise_methods);
        genPreciseFindByDAODF.doFillIntoGrid(temp, nColumns);

        // The label order sets the button indexes that BASIC_DAO, SPRING_DAO and JNDI_DAO refer
        // to.
        daoRadioDF = new SelectionButtonDialogFieldGroup(SWT.RADIO, new String[] { Messages.NewHibernateArtifactWizardPage_radio_basic_dao,
                        Messages.NewHibernateArtifactWizardPage_check_spring_dao,
                        Messages.NewHibernateArtifactWizardPage_check_jndi_dao }, nColumns);
        daoRadioDF.setLabelText(Messages.NewHibernateArtifactWizardPage_label_dao_type);
        daoRadioDF.doFillIntoGrid(temp, nColumns);
        daoRadioDF.setDialogFieldListener(getAdapter());

        // DAO specific composite
        daoComposite = new Composite(composite, SWT.NONE);
        daoLayout = new StackLayout();
        daoComposite.setLayout(daoLayout);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalIndent = INDENT;
        gd.horizontalSpan = nColumns;
        daoComposite.setLayoutData(gd);

        // basic dao
        basicDAOComposite = new Composite(daoComposite, SWT.NONE);
        gl = new GridLayout(3, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        basicDAOComposite.setLayout(gl);

        // Read-only, so the base DAO can only be picked from what initializeBaseDAOCombo found or
        // added through the New button.
        basicDAOBaseClassDF = new ComboDialogField(SWT.READ_ONLY);
        basicDAOBaseClassDF.setLabelText(Messages.NewHibernateArtifactWizardPage_label_base_class);
        basicDAOBaseClassDF.doFillIntoGrid(basicDAOComposite, 2);
        basicDAOBaseClassDF.setDialogFieldListener(getAdapter());
        LayoutUtil.setHorizontalGrabbing(basicDAOBaseClassDF.getComboControl(basicDAOComposite));

        basicDAONewBaseDF = new SelectionButtonDialogField(SWT.PUSH);
        basicDAONewBaseDF.setLabelText(Messages.common_button_new);
        basicDAONewBaseDF.doFillIntoGrid(basicDAOComposite, 1);
        basicDAONewBaseDF.setDialogFieldListener(getAdapter());

        // jndi dao
        jndiDAOComposite = new Composite(daoComposite, SWT.NONE);
        gl = new GridLayout(2, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        jndiDAOComposite.setLayout(gl);

        jndiPathDF = new StringDialogField();
        jndiPathDF.setLabelText(Messages.NewHibernateArtifactWizardPage_label_enter_jndi_path);
        jndiPathDF.doFillIntoGrid(jndiDAOComposite, 2);
        LayoutUtil.setHorizontalGrabbing(jndiPathDF.getTextControl(jndiDAOComposite));
        jndiPathDF.setDialogFieldListener(getAdapter());

        // spring dao
        springDAOComposite = new Composite(daoComposite, SWT.NONE);
        gl = new GridLayout(2, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        springDAOComposite.setLayout(gl);

        springConfigsDF = new ComboDialogField(SWT.DROP_DOWN | SWT.READ_ONLY);
        springConfigsDF.setLabelText(Messages.NewHibernateArtifactWizardPage_label_spring_config_file);
        springConfigsDF.doFillIntoGrid(springDAOComposite, 2);
        LayoutUtil.setHorizontalGrabbing(springConfigsDF.getComboControl(springDAOComposite));
        springConfigsDF.setDialogFieldListener(getAdapter());

        sFactoryDF = new ComboDialogField(SWT.DROP_DOWN | SWT.READ_ONLY);
        sFactoryDF.setLabelText(Messages.NewHibernateArtifactWizardPage_label_sf_id);
        sFactoryDF.doFillIntoGrid(springDAOComposite, 2);
        sFactoryDF.setDialogFieldListener(getAdapter());

        // The Spring inputs are shown first; updateDAORadio switches to the right composite once a
        // project is loaded.
        daoLayout.topControl = springDAOComposite;

        // daoRadioDF is not attached to genDAODF; updateDAORadio enables or disables it together
        // with the DAO checkbox.
        genDAODF.attachDialogFields(new DialogField[] { basicDAOBaseClassDF, basicDAONewBaseDF, jndiPathDF, springConfigsDF,
                        sFactoryDF, genPreciseFindByDAODF });

        // custom templates
        sep = new Separator(SWT.SEPARATOR | SWT.HORIZONTAL);
        sep.doFillIntoGrid(composite, nColumns);

        useTemplatesDF = new SelectionButtonDialogField(SWT.CHECK);
        useTemplatesDF.setLabelText(Messages.NewHibernateArtifactWizardPage_check_use_custom_templates);
        useTemplatesDF.doFillIntoGrid(composite, nColumns);
        useTemplatesDF.setDialogFieldListener(getAdapter());

        temp = new Composite(composite, SWT.NONE);
        gl = new GridLayout(nColumns, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        temp.setLayout(gl);
        templateDirDF = new StringButtonDialogField(getAdapter());
        templateDirDF.setLabelText(Messages.NewHibernateArtifactWizardPage_label_template_directory);
        templateDirDF.setButtonLabel(Messages.common_button_browse);
        templateDirDF.doFillIntoGrid(temp, nColumns);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        // Gives the template path field a preferred width of 30 average characters, converted to
        // pixels.
        gd.widthHint = convertWidthInCharsToPixels(30);
        templateDirDF.getTextControl(temp).setLayoutData(gd);
        templateDirDF.setDialogFieldListener(getAdapter());

        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalIndent = INDENT;
        gd.horizontalSpan = nColumns;

        temp.setLayoutData(gd);

        useTemplatesDF.attachDialogField(templateDirDF);

        setControl(composite);
    }

    /**
     * Checks in a fixed order: project, package name, template folder, the inputs of the chosen
     * DAO type, and finally that at least one of mapping, POJO or DAO generation is on. Most
     * errors return at once. A template folder error is only stored, so a later DAO error or the
     * final check can replace it. A package warning is kept unless the template check overrides
     * it.
     */
    private IStatus validate() {
        IStatus status = OK_STATUS, pStatus;
        IJavaProject jProject = getJavaProject();
        // Without a Java project the package field is disabled, because the package browser and
        // package validation both need one.
        if (jProject == null) {
            javaPackageDF.setEnabled(false);
            return new StatusInfo(IStatus.ERROR, Messages.NewHibernateArtifactWizardPage_error_hibernate_project_not_selected);
        } else
            javaPackageDF.setEnabled(true);
        // package field validation
        String packageFragment = javaPackageDF.getText();
        // An empty package is allowed but warned about, since the files would go into the default
        // package.
        if (Util.isNullOrEmpty(packageFragment))
            status = new StatusInfo(IStatus.WARNING, Messages.NewHibernateArtifactWizardPage_warning_files_default_package);
        else {
            pStatus = JavaConventions.validatePackageName(packageFragment);
            // OK severity matches no case and leaves status unchanged.
            switch (pStatus.getSeverity()) {

            case IStatus.ERROR:
                return pStatus;
            case IStatus.WARNING:
                status = pStatus;
                break;
            }
        }
        // templates path
        if (useTemplatesDF.isSelected()) {
            String templateFolder = templateDirDF.getText();
            if (!Util.isNullOrEmpty(templateFolder)) {
                // check if file exists
                File temp = new File(templateFolder);
                if (!temp.exists()) {
                    status = new StatusInfo(IStatus.ERROR, Messages.NewHibernateArtifactWizardPage_error_template_folder_not_exist);
                }
            }
        }
        // dao
        if (getDAO()) {
            if (daoRadioDF.isSelected(BASIC_DAO)) {
                if (basicDAOBaseClassDF.getSelectionIndex() < 0) {
                    return new StatusInfo(IStatus.ERROR, Messages.NewHibernateArtifactWizardPage_error_basic_dao_class_not_selected);
                }
            } else if (daoRadioDF.isSelected(JNDI_DAO)) {
                if (Util.isNullOrEmpty(jndiPathDF.getText())) {
                    return new StatusInfo(IStatus.ERROR, Messages.NewHibernateArtifactWizardPage_error_jndi_lookup_path_empty);
                }
            } else {
                // spring
                if (Util.isNullOrEmpty(springConfigsDF.getText()) || springConfigsDF.getSelectionIndex() < 0) {
                    return new StatusInfo(IStatus.ERROR, Messages.NewHibernateArtifactWizardPage_error_spring_config_not_selected);
                }
                if (Util.isNullOrEmpty(sFactoryDF.getText()) || sFactoryDF.getSelectionIndex() < 0) {
                    return new StatusInfo(IStatus.ERROR, Messages.NewHibernateArtifactWizardPage_error_dao_sf_not_selected);
                }
            }
        }
        // The update-config and abstract-class options do not count: with all three main
        // checkboxes cleared there is nothing to generate. This is also the error state that
        // disableAllGen leads to.
        if (!genMappingDF.isSelected() && !genPOJODF.isSelected() && !genDAODF.isSelected()) {
            return ERROR_STATUS;
        }
        return status;
    }

    /**
     * Handles the Browse buttons. The folder and package browsers share one selection dialog and
     * differ only in input, title and validator. The base class browser uses a JDT type dialog
     * limited to the project. The template browser uses a native directory dialog.
     */
    public void typePageChangeControlPressed(DialogField field) {
        if (field == javaFolderDF || field == javaPackageDF) {

            JavaElementLabelProvider labelProvider = new JavaElementLabelProvider(JavaElementLabelProvider.SHOW_DEFAULT);
            StandardJavaElementContentProvider contentProvider = new StandardJavaElementContentProvider();

            HibernateLocationSelectionDialog dialog = new HibernateLocationSelectionDialog(null,
                    labelProvider,
                    contentProvider,
                    new HibernateLocationSelectionDialog.HibernateTypedViewerFilter(
                            new Class[] { IPackageFragment.class }));

            // Folder browsing starts from the whole Java model and accepts a source root or a
            // package. Package browsing starts from activePFR and accepts only packages.
            if (field == javaFolderDF) {
                dialog.setInput(JavaCore.create(Util.getWorkspaceRoot()));
                dialog.setTitle(Messages.NewHibernateArtifactWizardPage_dialog_title_java_source_folder);
                dialog.setMessage(Messages.NewHibernateArtifactWizardPage_dialog_message_select_java_source_folder_or_pkg);
                dialog.setValidator(new TypedElementSelectionValidator(new Class[] { IPackageFragmentRoot.class,
                        IPackageFragment.class }, false));
            } else {
                dialog.setInput(activePFR);
                dialog.setTitle(Messages.NewHibernateArtifactWizardPage_dialog_title_output_package);
                dialog.setMessage(Messages.NewHibernateArtifactWizardPage_dialog_message_select_pkg_for_generation);
                dialog.setValidator(new TypedElementSelectionValidator(new Class[] { IPackageFragment.class }, false));
            }

            dialog.setAllowMultiple(false);

            if (dialog.open() == Window.OK) {
                Object elements = dialog.getFirstResult();
                // A chosen package always fills the package field. When the folder was being
                // browsed, the package is replaced by its parent root, so one pick sets both the
                // folder and the package.
                if (elements instanceof IPackageFragment) {
                    IPackageFragment pf = (IPackageFragment) elements;
                    javaPackageDF.setTextWithoutUpdate(pf.getElementName());
                    if (field == javaFolderDF) {
                        Object parent = pf.getParent();
                        if (parent instanceof IPackageFragmentRoot)
                            elements = parent;
                    }
                }

                if (elements instanceof IPackageFragmentRoot) {
                    // Loads a new source root, which reloads all project-dependent settings in
                    // loadProjectProperties before the page is validated again.
                    updatePackageFragmentRoot((IPackageFragmentRoot) elements, true);
                }
                updateStatus(validate());
            }

        } else if (field == baseClassDF) {
            try {
                SelectionDialog dialog = JavaUI.createTypeDialog(null, null,
                        SearchEngine.createJavaSearchScope(new IJavaElement[] { getJavaProject() }), 2, false,
                        "*"); //$NON-NLS-1$
                dialog.setTitle(Messages.NewHibernateArtifactWizardPage_dialog_title_base_persistence_class);
                dialog.setMessage(Messages.NewHibernateArtifactWizardPage_dialog_message_base_persistence_class);
                if (dialog.open() == Window.OK) {
                    // Only single selection was requested, so the first result is the chosen type.
                    IType element = (IType) dialog.getResult()[0];
                    baseClassDF.setText(element.getFullyQualifiedName());
                }
            } catch (JavaModelException e) {
                HibernateCore.getDefault().log("Could not create type search dialog", e); //$NON-NLS-1$
            }
        } else if (field == templateDirDF) {
            DirectoryDialog dirDialog = new DirectoryDialog(getShell());
            dirDialog.setText(Messages.NewHibernateArtifactWizardPage_dialog_title_select_template_directory);
            dirDialog.setMessage(Messages.NewHibernateArtifactWizardPage_dialog_message_select_directory_with_templates);
            String tDir = dirDialog.open();
            // The dialog returns null when cancelled, and the current path is then kept.
            if (tDir != null) {
                templateDirDF.setText(tDir);
            }
        }

    }

    /**
     * Shows the root's workspace-relative path (for example "/proj/src"), reloads the settings of
     * the project that owns it, and then records it as activePFR. The validate argument is not
     * read.
     */
    private void updatePackageFragmentRoot(IPackageFragmentRoot pfr, @SuppressWarnings("unused")
    boolean validate) {
        javaFolderDF.setTextWithoutUpdate(pfr.getResource().getFullPath().toString());
        loadProjectProperties(pfr.getJavaProject().getProject());
        activePFR = pfr;
    }

    /**
     * Reads the Hibernate project's stored settings and fills the page from them. DAO generation
     * needs Hibernate 3, and it is checked when any stored DAO setting is non-empty. The DAO kind
     * is chosen by priority: a stored base DAO class, then a Spring DAO file (only in a Spring
     * project), then a JNDI path, and otherwise Spring for Spring projects and basic for the rest.
     * At the end the wizard is told that the project changed.
     */
    private void loadProjectProperties(IProject project) {
        HibernateProject prj = getHibernateProject();
        prj.setProject(project);
        // Re-enables the project's load policy so that the getters below read the settings of the
        // project just set.
        prj.enableLoadPolicy(); // reenable load policy
        String baseClass = prj.getBasePersistenceClass();
        if (baseClass == null)
            baseClass = ""; //$NON-NLS-1$
        boolean hib3 = HibernateUtils.isHibernate3Project(prj);
        hibernate3 = Boolean.valueOf(hib3);
        hib2hbmWarningShown = false;
        showHib2HBMWarning();
        // check if there is spring nature
        springProject = SpringCoreUtils.isSpringProject(project);
        if (springProject) {
            sessionFactoryId = prj.getSessionFactoryId();
            // load spring config files list
            BeansProject beansProject = (BeansProject) BeansCorePlugin.getModel().getProject(project);
            springConfigsDF.setItems(NewHibernateSpringSupportWizardPage.getSpringConfigs(springConfigsDF.getComboControl(null), beansProject));
            // When the only entry is the "no configs" marker, the page treats the project as
            // non-Spring, which disables the Spring radio button in updateDAORadio.
            if (NewHibernateSpringSupportWizardPage.NO_CONFIGS_FOUND.equals(springConfigsDF.getItems()[0])) {
                springConfigsDF.selectItem(0);
                springProject = false;
            } else {
                List sfIds = HibernateUtils.getSessionFactoryIds(beansProject, sFactoryMap, hib3);
                sFactoryDF.setItems((String[]) sfIds.toArray(new String[sfIds.size()]));
            }
        }
        String baseDaoClass = prj.getBaseDaoClass();
        String springDaoFile = prj.getSpringDaoFile();
        String jndiPath = prj.getJndiPath();
        enableGenDAO(hib3);
        if (!hib3) {
            genDAODF.setSelection(false);
        } else {
            // Example: a Hibernate 3 project with a stored JNDI path "java:/hib" and no base DAO
            // class or Spring file gives true, and the JNDI branch below then makes JNDI_DAO
            // preferred.
            genDAODF.setSelection(!(Util.isNullOrEmpty(springDaoFile) && Util.isNullOrEmpty(jndiPath) && Util.isNullOrEmpty(baseDaoClass)));
        }
        // The Spring support class differs by Hibernate major version; getHibernateDaoImport
        // returns this only when Spring DAOs are chosen.
        hibernateDaoImport = hib3 ? "org.springframework.orm.hibernate3.support.HibernateDaoSupport" //$NON-NLS-1$
                : "org.springframework.orm.hibernate.support.HibernateDaoSupport"; //$NON-NLS-1$
        baseClassDF.setTextWithoutUpdate(baseClass);

        initializeBaseDAOCombo(prj);

        if (!Util.isNullOrEmpty(baseDaoClass)) {
            setComboText(basicDAOBaseClassDF, baseDaoClass);
            preferredDAO = BASIC_DAO;
        } else if (!Util.isNullOrEmpty(springDaoFile) && springProject) {
            // spring
            springConfigsDF.setText(springDaoFile);
            // The DAO's own session factory id takes precedence over the project's. An id with no
            // entry in sFactoryMap falls back to the first combo item.
            sessionFactoryId = prj.getDaoSFId();
            if (Util.isNullOrEmpty(sessionFactoryId))
                sessionFactoryId = prj.getSessionFactoryId();
            String display = null;
            if (!Util.isNullOrEmpty(sessionFactoryId)) {
                display = (String) sFactoryMap.get(sessionFactoryId);
            }
            if (display != null)
                sFactoryDF.setText(display);
            else
                sFactoryDF.selectItem(0);
            preferredDAO = SPRING_DAO;
        } else if (!Util.isNullOrEmpty(jndiPath)) {
            // jndi dao
            jndiPathDF.setText(jndiPath);
            preferredDAO = JNDI_DAO;
        } else
            preferredDAO = springProject ? SPRING_DAO : BASIC_DAO;

        // Makes sure both Spring combos have a selection even when no Spring DAO was stored, so
        // that validate and getSessionFactoryId see a concrete value.
        if (springConfigsDF.getSelectionIndex() == -1)
            springConfigsDF.selectItem(0);
        if (sFactoryDF.getSelectionIndex() == -1)
            sFactoryDF.selectItem(0);
        updateDAORadio(preferredDAO);

        ((NewHibernateMappingWizard) getWizard()).projectChanged();
    }

    private void showHib2HBMWarning() {
        // warn once when mapping generation is selected for a Hibernate 2 project
        if (hibernate3 != null && !hibernate3.booleanValue() && !hib2hbmWarningShown && genMappingDF.isSelected()) {
            MessageDialog.openWarning(null, Messages.HibernateUtils_dialog_warning_title,
                    Messages.NewHibernateArtifactWizardPage_dialog_warning_message_hibernate_2_project_selected);
            hib2hbmWarningShown = true;
        }
    }

    /**
     * Searches the current project twice. The first search finds implementors of the base DAO
     * interface; their fully qualified names become the combo items, and each IType is stored as
     * combo data under its name. The second search finds the interface's declaration and keeps the
     * first match. If the first search finds nothing or fails, a single default entry is added, so
     * the combo always has at least one item and item 0 can be selected.
     */
    private void initializeBaseDAOCombo(HibernateProject prj) {
        IJavaProject javaProject = Util.getJavaProject(prj.getProject());
        SearchPattern referencePattern = SearchPattern.createPattern(BASIC_DAO_BASE_INTERFACE, IJavaSearchConstants.TYPE,
                IJavaSearchConstants.IMPLEMENTORS, SearchPattern.R_EXACT_MATCH);
        IJavaSearchScope scope = SearchEngine.createJavaSearchScope(new IJavaElement[] { javaProject });
        SearchEngine engine = new SearchEngine();

        CollectingSearchRequestor requestor = new CollectingSearchRequestor();

        SearchParticipant participants[] = { SearchEngine.getDefaultSearchParticipant() };
        List baseDAOs = new ArrayList();
        Combo combo = basicDAOBaseClassDF.getComboControl(null);
        try {
            engine.search(referencePattern, participants, scope, requestor, null);
            for (Iterator iter = requestor.getResults().iterator(); iter.hasNext();) {
                TypeReferenceMatch match = (TypeReferenceMatch) iter.next();
                IType element = (IType) match.getElement();
                String fqn = element.getFullyQualifiedName();
                baseDAOs.add(fqn);
                combo.setData(fqn, element);
            }
        } catch (Exception e) {
            HibernateCore.getDefault().log("Could not find implementors of " + BASIC_DAO_BASE_INTERFACE, e); //$NON-NLS-1$
        }
        if (baseDAOs.size() == 0)
            baseDAOs.add(Messages.NewHibernateArtifactWizardPage_text_default_base_dao);

        SearchPattern declarationPattern = SearchPattern.createPattern(BASIC_DAO_BASE_INTERFACE, IJavaSearchConstants.TYPE,
                IJavaSearchConstants.DECLARATIONS, SearchPattern.R_EXACT_MATCH);
        existingBasicDAOIF = null;
        try {
            CollectingSearchRequestor declarationRequestor = new CollectingSearchRequestor();
            engine.search(declarationPattern, participants, scope, declarationRequestor, null);
            List results = declarationRequestor.getResults();
            if (results != null && results.size() > 0) {
                TypeDeclarationMatch match = (TypeDeclarationMatch) results.get(0);
                existingBasicDAOIF = (IType) match.getElement();
            }
        } catch (Exception e) {
            // no existing base interface is used
        }
        basicDAOBaseClassDF.setItems((String[]) baseDAOs.toArray(new String[baseDAOs.size()]));
        basicDAOBaseClassDF.selectItem(0);
    }

    public void typePageCustomButtonPressed(@SuppressWarnings("unused")
    DialogField field, @SuppressWarnings("unused")
    int index) {

    }

    /**
     * Reacts to changes in the fields and always ends by validating again. A radio change derives
     * preferredDAO, checking basic first, then Spring, with JNDI as the fallback, and shows the
     * matching composite. The DAO checkbox refreshes the radio group. The mapping checkbox may
     * trigger the Hibernate 2 warning. The New button runs a nested wizard and, if it finishes
     * with OK, rebuilds the combo and selects the new class.
     */
    public void typePageDialogFieldChanged(DialogField field) {
        if (field == daoRadioDF) {
            preferredDAO = daoRadioDF.isSelected(BASIC_DAO) ? BASIC_DAO : daoRadioDF.isSelected(SPRING_DAO) ? SPRING_DAO : JNDI_DAO;
            switchDAOComposite(preferredDAO);
        } else if (field == genDAODF) {
            updateDAORadio(preferredDAO);
        } else if (field == genMappingDF) {
            showHib2HBMWarning();
        } else if (field == basicDAONewBaseDF) {
            NewHibernateBasicDAOWizard wizard = new NewHibernateBasicDAOWizard(getHibernateProject(), existingBasicDAOIF);
            WizardDialog dialog = new WizardDialog(getShell(), wizard);
            if (dialog.open() == Window.OK) {
                // The combo is rebuilt first so that the class just created is among its items
                // before setComboText selects it.
                initializeBaseDAOCombo(getHibernateProject());
                String fqn = wizard.getBasicDAOBaseClass();
                setComboText(basicDAOBaseClassDF, fqn);
            }
        }
        updateStatus(validate());
    }

    /**
     * Sets the combo to the given text. If the item the combo actually has selected differs, the
     * field is reset to that item, so the field never shows a value outside the list. The combo
     * must have a selection when this runs.
     */
    private void setComboText(ComboDialogField field, String text) {
        field.setText(text);
        // fall back to the item the combo actually selected
        String temp = field.getItems()[field.getSelectionIndex()];
        if (!text.equals(temp))
            field.setText(temp);
    }

    /**
     * Switches the visible DAO composite. layout() is needed for the stack to show the new top
     * control, and an unknown type leaves the current one visible.
     */
    protected void switchDAOComposite(int daoType) {
        switch (daoType) {
        case BASIC_DAO:
            daoLayout.topControl = basicDAOComposite;
            break;
        case SPRING_DAO:
            daoLayout.topControl = springDAOComposite;
            break;
        case JNDI_DAO:
            daoLayout.topControl = jndiDAOComposite;
            break;
        default:
            break;
        }
        daoComposite.layout();
    }

    /**
     * Disabling also clears the checkbox, so getDAO then reports false even if the checkbox would
     * later be enabled again.
     */
    protected void enableGenDAO(boolean enable) {
        genDAODF.setEnabled(enable);
        if (!enable) {
            genDAODF.setSelection(false);
        }
    }

    /**
     * Used when no usable source folder is known. Clearing the three main checkboxes makes
     * validate fail its final check until the user selects something.
     */
    private void disableAllGen() {
        enableGenDAO(false);

        genMappingDF.setSelection(false);
        genPOJODF.setSelection(false);
    }

    /**
     * The radio group is enabled only while DAO generation is both enabled and selected. In a
     * non-Spring project the Spring button is always disabled, and any preferred value other than
     * BASIC_DAO selects JNDI. In a Spring project the buttons change only while the group is
     * enabled.
     */
    private void updateDAORadio(int preferredDAO) {
        boolean enable = genDAODF.isEnabled() & genDAODF.isSelected();
        daoRadioDF.setEnabled(enable);
        if (!springProject) {
            daoRadioDF.setSelection(BASIC_DAO, (preferredDAO == BASIC_DAO));
            daoRadioDF.setSelection(JNDI_DAO, (preferredDAO != BASIC_DAO));
            daoRadioDF.setSelection(SPRING_DAO, false);
            daoRadioDF.getSelectionButton(SPRING_DAO).setEnabled(false);
            switchDAOComposite(preferredDAO);
        } else {
            if (enable) {
                daoRadioDF.getSelectionButton(SPRING_DAO).setEnabled(true);
                if (preferredDAO >= 0) {
                    // Selects the preferred button and clears the other two by wrapping around the
                    // three indexes; for example, preferred 2 (JNDI) clears (2+1)%3 = 0 and
                    // (2+2)%3 = 1.
                    daoRadioDF.setSelection(preferredDAO, true);
                    daoRadioDF.setSelection((preferredDAO + 1) % 3, false);
                    daoRadioDF.setSelection((preferredDAO + 2) % 3, false);
                    // Fired by hand so that preferredDAO, the visible composite and the page
                    // status follow the new selection.
                    typePageDialogFieldChanged(daoRadioDF);
                }
            }
        }
    }

    public void listAdapterSelectionChanged(DialogField field) {

    }

    public String getBaseClass() {
        return baseClassDF.getText().trim();
    }

    public String getPackage() {
        return javaPackageDF.getText();
    }

    public boolean generateAbstractClasses() {
        return abstractClassDF.isSelected();
    }

    public String getTemplatesPath() {
        // Returns null unless custom templates are enabled and a path was entered; the path is
        // trimmed first.
        String templateFolder = templateDirDF.getText().trim();
        if (!Util.isNullOrEmpty(templateFolder) && useTemplatesDF.isSelected())
            return templateFolder;
        else
            return null;
    }

    public boolean generateHBM() {
        return genMappingDF.isSelected();
    }

    public boolean generatePOJO() {
        return genPOJODF.isSelected();
    }

    /**
     * Requires the checkbox to be both enabled and selected, because loadProjectProperties
     * disables DAO generation for projects that are not Hibernate 3.
     */
    public boolean getDAO() {
        if (genDAODF.isEnabled() && genDAODF.isSelected())
            return true;
        return false;
    }

    /**
     * Returns an empty string rather than null when JNDI DAOs are not being generated.
     */
    public String getJNDIPath() {
        if (daoRadioDF.isSelected(JNDI_DAO) && getDAO())
            return jndiPathDF.getText();
        return ""; //$NON-NLS-1$
    }

    public String getHibernateDaoImport() {
        // Depends only on the radio selection, not on getDAO.
        if (daoRadioDF.isSelected(SPRING_DAO))
            return hibernateDaoImport;
        return null;
    }

    public boolean getGeneratePreciseFindBy() {
        return genPreciseFindByDAODF.isSelected();
    }

    public IFile getDaoBeanFile() {
        if (daoRadioDF.isSelected(SPRING_DAO) && getDAO())
            return getProject().getFile(springConfigsDF.getText());
        return null;
    }

    public String getBaseDaoClass() {
        if (daoRadioDF.isSelected(BASIC_DAO) && getDAO())
            return basicDAOBaseClassDF.getText();
        return null;
    }

    public String getSessionFactoryId() {
        // Maps the displayed combo text back to a session factory id; text with no entry in
        // sFactoryMap gives null.
        return (String) sFactoryMap.get(sFactoryDF.getText());
    }

    /**
     * Interprets the folder text that updatePackageFragmentRoot wrote. For example, "/proj/src"
     * has two segments and resolves to a folder, while "/proj" has one segment and resolves to the
     * project itself.
     */
    public IContainer getOutputFolder() {
        Path outputPath = new Path(javaFolderDF.getText());
        IContainer resource;
        if (outputPath.segmentCount() > 1) {
            IFolder folder = Util.getWorkspaceRoot().getFolder(outputPath);
            resource = folder;
        } else {
            IProject project = Util.getWorkspaceRoot().getProject(javaFolderDF.getText());
            resource = project;
        }
        return resource;
    }

    public boolean updateConfiguration() {
        return updateConfigDF.isSelected();
    }

    /**
     * Must run after createControl. The checkbox states are restored first, because resolving a
     * source root then overrides some of them: loadProjectProperties sets the DAO checkbox from
     * the project's settings, and disableAllGen clears them. A root from setSelectedProject or
     * setSelectedPackage wins over the stored folder. A package from setSelectedPackage wins over
     * the stored package. The page is complete unless validation reports an error.
     */
    void init() {
        final IPreferenceStore store = HibernateCore.getDefault().getPreferenceStore();
        loadBoolean(store, HIBERNATE_RE_GEN_MAPPING, genMappingDF);
        loadBoolean(store, HIBERNATE_RE_UPDATE_CONFIG, updateConfigDF);
        loadBoolean(store, HIBERNATE_RE_GEN_POJO, genPOJODF);
        loadBoolean(store, HIBERNATE_RE_GEN_ABSTRACT, abstractClassDF);
        loadBoolean(store, HIBERNATE_RE_GEN_DAO, genDAODF);
        loadBoolean(store, HIBERNATE_RE_GEN_PRECISE_FINDBY_DAO, genPreciseFindByDAODF);
        loadBoolean(store, HIBERNATE_RE_USE_TEMPLATES, useTemplatesDF);

        if (packageFragmentRoot != null)
            updatePackageFragmentRoot(packageFragmentRoot, false);
        else {
            String temp = store.getString(prefPrefix + HIBERNATE_RE_FOLDER);
            if (!Util.isNullOrEmpty(temp)) {
                final Path resPath = new Path(temp);
                final IContainer resource;
                // A one-segment path names a project, which may itself be the source root; a
                // longer path names a folder.
                if (resPath.segmentCount() == 1)
                    resource = Util.getWorkspaceRoot().getProject(temp);
                else
                    resource = Util.getWorkspaceRoot().getFolder(resPath);

                IJavaElement javaElement = JavaCore.create((IResource) resource);
                if (javaElement != null) {
                    IPackageFragmentRoot pfRoot = null;
                    // For a project the root is the project resource itself; for any other element
                    // the enclosing package fragment root is looked up.
                    if (!(javaElement instanceof JavaProject)) {
                        pfRoot = JavaModelUtil.getPackageFragmentRoot(javaElement);
                    } else {
                        pfRoot = ((JavaProject) javaElement).getPackageFragmentRoot((IResource) resource);
                    }
                    updatePackageFragmentRoot(pfRoot, false);
                } else {
                    // the stored folder has no Java context
                    disableAllGen();
                }

            } else {
                // With no stored folder and no selected root there is no output location, so
                // generation is switched off.
                disableAllGen();
            }
        }
        loadText(store, HIBERNATE_RE_PACKAGE, javaPackageDF);
        if (selectedPackage != null)
            javaPackageDF.setTextWithoutUpdate(selectedPackage);
        loadText(store, HIBERNATE_RE_TEMPLATE_FOLDER, templateDirDF);

        setPageComplete(validate().getSeverity() != IStatus.ERROR);
    }

    /**
     * Only the folder, the package, the checkboxes and the template folder are stored here.
     * DAO-specific inputs are not saved; loadProjectProperties reads them from the Hibernate
     * project.
     */
    public void savePageSettings() {
        final IPreferenceStore store = HibernateCore.getDefault().getPreferenceStore();
        saveText(store, HIBERNATE_RE_FOLDER, javaFolderDF);
        saveText(store, HIBERNATE_RE_PACKAGE, javaPackageDF);
        saveBoolean(store, HIBERNATE_RE_GEN_MAPPING, genMappingDF);
        saveBoolean(store, HIBERNATE_RE_UPDATE_CONFIG, updateConfigDF);
        saveBoolean(store, HIBERNATE_RE_GEN_POJO, genPOJODF);
        saveBoolean(store, HIBERNATE_RE_GEN_ABSTRACT, abstractClassDF);
        saveBoolean(store, HIBERNATE_RE_GEN_DAO, genDAODF);
        saveBoolean(store, HIBERNATE_RE_GEN_PRECISE_FINDBY_DAO, genPreciseFindByDAODF);
        saveBoolean(store, HIBERNATE_RE_USE_TEMPLATES, useTemplatesDF);
        saveText(store, HIBERNATE_RE_TEMPLATE_FOLDER, templateDirDF);
    }

    protected void saveBoolean(IPreferenceStore store, String key, SelectionButtonDialogField field) {
        store.setValue(prefPrefix + key, field.isSelected());
    }

    protected void loadBoolean(IPreferenceStore store, String key, SelectionButtonDialogField field) {
        field.setSelection(store.getBoolean(prefPrefix + key));
    }

    /**
     * An empty stored value leaves the field unchanged, so the defaults from createControl remain.
     * The text is set without firing change events.
     */
    private void loadText(IPreferenceStore store, String key, StringButtonDialogField field) {
        String temp = store.getString(prefPrefix + key);
        if (!Util.isNullOrEmpty(temp)) {
            field.setTextWithoutUpdate(temp);
        }
    }

    private void saveText(IPreferenceStore store, String key, StringDialogField field) {
        store.setValue(prefPrefix + key, field.getText());
    }

    /**
     * Picks the first source-kind root of the project. If the controls already exist it is applied
     * at once; otherwise init applies it. If no source root exists the field stays null, and init
     * falls back to the stored folder. If the root lookup fails, the error is logged and the
     * previous root is kept, because the null assignment comes after the call that can fail.
     */
    public void setSelectedProject(HibernateProject selected) {
        try {
            IPackageFragmentRoot[] packageFragmentRoots = JavaCore.create(selected.getProject()).getPackageFragmentRoots();
            packageFragmentRoot = null;
            for (int i = 0; i < packageFragmentRoots.length; i++) {
                IPackageFragmentRoot root = packageFragmentRoots[i];
                if (root.getKind() == IPackageFragmentRoot.K_SOURCE) {
                    packageFragmentRoot = root;
                    break;
                }
            }
            if (javaFolderDF != null && packageFragmentRoot != null) {
                updatePackageFragmentRoot(packageFragmentRoot, true);
            }
        } catch (JavaModelException e) {
            HibernateCore.getDefault().log(e);
        }
    }

    /**
     * Uses the given source root and package (null: the stored one). If the page controls exist,
     * the fields update now; otherwise init applies them later.
     */
    public void setSelectedPackage(IPackageFragmentRoot root, String packageName) {
        packageFragmentRoot = root;
        selectedPackage = packageName;
        if (javaFolderDF != null) {
            updatePackageFragmentRoot(root, true);
            if (packageName != null)
                javaPackageDF.setTextWithoutUpdate(packageName);
        }
    }

    /**
     * This page has no annotation option: it generates mapping files.
     */
    public boolean generateAnnotations() {
        return false;
    }

    /**
     * Null when no declaration of the base DAO interface was found in the current project.
     */
    public IType getExistingBasicDAOIF() {
        return existingBasicDAOIF;
    }
}
