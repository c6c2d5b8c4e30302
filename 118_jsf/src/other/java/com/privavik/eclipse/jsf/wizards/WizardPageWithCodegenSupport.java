/*
 * Base for wizard pages that take Java class names in text fields with browse buttons, check them
 * against a selected Java project, and record names of classes that do not exist yet so they can
 * be generated. Each registered class field maps to the base Class its type must extend.
 * validate() combines the project/config check, the class-name checks, the subclass's
 * childValidate() and the selected JSFConfig's own validate(), and reports the most severe status.
 * Optional project and config combos let the user pick a project, which loads its Java project and
 * config list, and then a config, which is stored and revalidated. Until createControl has built
 * the fields, validate() only returns OK.
 */
package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.core.portability.wizard.ComboDialogField;
import com.privavik.eclipse.core.portability.wizard.DialogField;
import com.privavik.eclipse.core.portability.wizard.IDialogFieldListener;
import com.privavik.eclipse.core.portability.wizard.LayoutUtil;
import com.privavik.eclipse.core.portability.wizard.SelectionButtonDialogField;
import com.privavik.eclipse.core.portability.wizard.StatusInfo;
import com.privavik.eclipse.core.portability.wizard.StatusUtil;
import com.privavik.eclipse.core.portability.wizard.StringButtonDialogField;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.jsf.Messages;
import com.privavik.eclipse.jsf.contentassist.JavaCompletionProcessor;
import com.privavik.eclipse.jsf.core.JSFCore;
import com.privavik.eclipse.jsf.core.JSFProject;
import com.privavik.eclipse.jsf.modeler.model.JSFConfig;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.eval.IEvaluationContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contentassist.ContentAssistHandler;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;

/** 
 * Abstract class that provides base for wizards that can generate new classes. 
 * It also tracks config file selection.
 */
public abstract class WizardPageWithCodegenSupport extends JSFWizardPage {
    
    /**
     * Listener that ignores every change; it is given to the open-config checkbox, whose state is
     * only read back through isOpenEditor.
     */
    protected static final class DummyFieldListener implements
            IDialogFieldListener {
        
        public void dialogFieldChanged(DialogField field) {}
        
    }

    /**
     * Project used for type lookup, browsing and completion. It is null until a project is chosen
     * or initJSFConfig supplies one. While it is null the browse buttons are disabled and class
     * entries only warn.
     */
    private IJavaProject javaProject;
    /**
     * Maps each entered name that is not an existing type but may be generated to its base Class.
     * It is cleared and rebuilt on every validation, so it reflects only the last validate() call.
     */
    private final Map classesToGenerate = new HashMap();
    /**
     * Maps each registered class-entry field to the base Class its type must extend. Its keys
     * drive validation, browse-button enablement and the type chooser.
     */
    private final Map classPickupControls = new HashMap();
    
    /**
     * JSF element this page fills; updateEditData hands it to resetElement and fillElement.
     */
    private Object element;
    
    private SelectionButtonDialogField openConfigFile;
    
    private JSFConfig modelAdapter;
    /**
     * Configs of the project last chosen in the project combo, index-aligned with the items of
     * configsCombo.
     */
    private JSFConfig[] configs;

    private ComboDialogField configsCombo, projectCombo;
    /**
     * Both combos share this listener. A project change reloads the config list, any other field
     * counts as a config change, and the page is revalidated in either case.
     */
    private IDialogFieldListener projectAndConfigListener = new IDialogFieldListener() {
        public void dialogFieldChanged(DialogField field) {
            if (field == projectCombo)
                projectSelected();
            else
                configSelected();
            revalidateDialog();
        }
    }; 

    /**
     * Returns the currently selected configuration
     */
    public JSFConfig getJSFConfig() {
        return modelAdapter;
    }

    /**
     * Sets the currently selected configuration and revalidates the page
     * 
     * @param adapter
     *            model adapter to show as selected
     */
    private void setJSFConfig(JSFConfig adapter) {
        modelAdapter = adapter;
        // Revalidates immediately, so a null config shows its error at once when configs are
        // selectable.
        updateStatus(validate());
    }

    /**
     * Returns status of the group of controls
     */
    protected final IStatus validate() {
        // Before createControl finishes, the combos and class fields may not exist yet, so an
        // unfinished page reports OK.
        if (!isComplete)
            return OK_STATUS;
        // Type lookup needs a Java project, so its presence both enables the browse buttons and
        // decides the project error.
        boolean enableDependentControls = getJavaProject() != null;
        
        updateEnablement(enableDependentControls);
        // Four slots: project/config, class names, subclass checks and config model. getMostSevere
        // keeps the worst, so a WARNING from a class entry is outweighed by any ERROR in another
        // slot.
        IStatus[] status = new IStatus[4];
        if (isConfigSelectable()) {
            if (getJSFConfig() == null)
                status[0] = new StatusInfo(IStatus.ERROR, IWizardStrings.ERROR_NO_CONFIG);
            else if (!enableDependentControls)
                status[0] = new StatusInfo(IStatus.ERROR, IWizardStrings.ERROR_PROJECT_NOT_SELECTED);
            else 
                status[0] = OK_STATUS;
        } else
            status[0] = OK_STATUS;
        status[1] = validateClassNames();
        status[2] = childValidate();
        // Without a config there is no model to check, so slot 3 is OK.
        if (modelAdapter != null)
            status[3] = modelAdapter.validate();
        else
            status[3] = Util.getOKStatus();
        return StatusUtil.getMostSevere(status);
    }
    
    /**
     * Enables or disables the browse buttons of the registered class
     * selection controls.
     */
    protected void updateEnablement(boolean enableDependentControls) {
        Set controls = classPickupControls.keySet();
        for (Iterator i = controls.iterator(); i.hasNext();) {
            final StringButtonDialogField cntrl = (StringButtonDialogField) i
                    .next();
            cntrl.enableButton(enableDependentControls);
        }
    }
    
    /**
     * Return child validation result. This method is called by
     * this.validate().
     */
    protected abstract IStatus childValidate(); 
    
    /**
     * Subclasses return true for fields that also accept primitive or array type names; such
     * values go through validatePrimitiveOrArrayEntry before the type lookup.
     */
    protected boolean canBeArrayOrPrimitive(DialogField field) {
        return false;
    }
    
    private IStatus validateClassNames() {
        // Clearing first drops names that were removed or corrected since the last pass, and lets
        // the duplicate check in checkClassEntry see only names from this pass.
        classesToGenerate.clear();
        int count = classPickupControls.size();
        if (count > 0) {
            // Holds one status per registered field; only the most severe is kept, so the map's
            // iteration order does not affect the result.
            IStatus[] status = new IStatus[count];
            int i = 0;
            for (Iterator controls = classPickupControls.keySet().iterator(); controls.hasNext();) {
                final StringButtonDialogField cntrl = (StringButtonDialogField) controls.next();
                status[i++] = checkClassEntry(cntrl);
            }
            return StatusUtil.getMostSevere(status);
        } else {
            return OK_STATUS;
        }
    }

    private IStatus checkClassEntry(final StringButtonDialogField control) {
        // An existing type must extend this field's base class. A missing type is accepted only if
        // the subclass allows generation and no earlier field in this pass claimed the same name.
        // Example: two generatable fields both hold the new name X; the first records X and gets
        // the name-format check, and the second gets the created-twice error.
        Class baseClass = (Class) classPickupControls.get(control);
        String value = control.getText();
        // An empty entry is valid here and is not recorded for generation.
        if (Util.isNullOrEmpty(value))
            return OK_STATUS;
        IJavaProject projectToWorkWith = getJavaProject();
        if (projectToWorkWith != null) {
            value = value.trim();
            // A non-null status from the primitive/array check ends the check; null lets the value
            // fall through to the class lookup.
            if (canBeArrayOrPrimitive(control)) {
                IStatus status = JSFPageUtil.validatePrimitiveOrArrayEntry(value, projectToWorkWith);
                if (status != null)
                    return status;
            }
            // check if class exists, if not - see if generation is allowed and validate new name
            try {
                IType type = projectToWorkWith.findType(value);
                if (type != null)
                    return JSFPageUtil.testTypeExtends(type, baseClass, projectToWorkWith);
                if (canGenerateClassFor(control)) {
                    if (classesToGenerate.containsKey(value)) {
                        String errorMessage = JSFPageUtil.format(IWizardStrings.ERROR_CREATING_CLASS_TWICE, value);
                        return new StatusInfo(IStatus.ERROR, errorMessage);
                    }
                    classesToGenerate.put(value, baseClass);
                    return JSFPageUtil.validateNewClassName(value);
                }
                else {
                    String errorMessage = JSFPageUtil.format(IWizardStrings.ERROR_DOES_NOT_EXIST, value);
                    return new StatusInfo(IStatus.ERROR, errorMessage);
                }
            } catch (JavaModelException e) {
                // A failed lookup is logged and shown as an error status rather than thrown out of
                // validation.
                JSFCore.getDefault().log("Type lookup failed", e);
                return new StatusInfo(IStatus.ERROR, e.getLocalizedMessage());
            }
        }
        else {
            // With no project no lookup is possible, so a non-empty entry gets a warning instead
            // of an error.
            return new StatusInfo(IStatus.WARNING, IWizardStrings.WARNING_PROJECT_NOT_SPECIFIED);
        }
    }
    
    protected abstract boolean canGenerateClassFor(StringButtonDialogField control);
    
    protected void configSelected() {
        // A negative index means nothing is selected, and the current config is kept.
        int index = configsCombo.getSelectionIndex();
        if (index >= 0)
            setJSFConfig(configs[index]);
    }

    protected void projectSelected() {
        int index = projectCombo.getSelectionIndex();
        if (index >= 0) {
            String name = projectCombo.getText();
            // Looks up the project by the combo's text; its Java project replaces the one used for
            // type lookup.
            JSFProject project = JSFCore.getProject(name);
            javaProject = project.getWebProject().getJavaProject();
            configs = project.getConfigs();
            String[] names = new String[configs.length];
            for (int i = 0; i < configs.length; i++) {
                names[i] = configs[i].getName();
            }
            // The old config belongs to the previous project, so it is cleared before the config
            // combo is refilled.
            setJSFConfig(null);
            configsCombo.setItems(names);
            // With exactly one config, that config is selected and the combo is disabled; with
            // none or several, the combo stays enabled and starts with no selection.
            configsCombo.setEnabled(names.length != 1);
            if (names.length == 1)
                configsCombo.selectItem(0);
            else
                configsCombo.selectItem(-1);
        }
    }

    protected final StringButtonDialogField createClassSelection(Composite parent, String prompt, Class baseClass) {
        // Builds a text field 60 characters wide whose browse and change events go to the page
        // adapter. The field is registered against baseClass so that validation and browsing cover
        // it. It also gets Java class completion driven by contextProvider. If completion setup
        // fails, an error status is shown but the field is still returned.
        StringButtonDialogField control = JSFPageUtil.createEditorWithBrowseButton(parent, prompt, getAdapter(), 
                                                                                   getAdapter(), convertWidthInCharsToPixels(60));
        registerClassEntry(control, baseClass);
        ContentAssistHandler handler = JSFPageUtil.addJavaClassContentAssist(control.getTextControl(parent), contextProvider);
        if (handler == null)
            updateStatus(new StatusInfo(IStatus.ERROR, IWizardStrings.ERROR_CONTENT_ASSIST_SETUP));
        return control;
    }

    protected final IType findType(String className) throws JavaModelException {
        IJavaProject project = getJavaProject();
        // Returns null without a project, so callers must handle a missing type either way.
        if (project == null)
            return null;
        return project.findType(className);
    }

    protected void processFieldChange(DialogField theField) {}
    
    protected abstract void fieldControlPressed(DialogField theField);

    protected final void dialogFieldControlPressed(DialogField theField) {
        // A registered class field with a project set opens the type chooser. Any other field, or
        // a class field while no project is set, is passed to fieldControlPressed.
        Class baseClass = (Class) classPickupControls.get(theField);
        if (baseClass != null && getJavaProject() != null) {
            StringButtonDialogField control = (StringButtonDialogField) theField;
            String title = com.privavik.eclipse.core.util.Util.format(Messages.WizardPageWithCodegenSupport_dialog_select_type_message, control.getText());
            IType type = JSFWizardUtil.chooseType(getJSFWizard(), title, title);
            // When the chooser gives back no type, the text is left unchanged.
            if (type != null)
                control.setText(type.getFullyQualifiedName());
        } else
            fieldControlPressed(theField);
    }

    protected void resetElement(Object element) {}
    
    /**
     * Fills in JSF element appropriately
     * @param element
     */
    protected abstract void fillElement(Object element);

    protected final void revalidateDialog() {
        updateStatus(validate());
    }

    protected final void dialogFieldChanged(DialogField theField) {
        // The subclass reacts first, so its state is current when validation runs.
        processFieldChange(theField);
        revalidateDialog();
    }

    protected final void updateEditData() {
        // In editor mode the element is reset before fillElement writes the page values into it.
        if (isEditor())
            resetElement(element);
        fillElement(element);
    }

    protected final void deregisterClassEntry(StringButtonDialogField entry) {
        classPickupControls.remove(entry);
    }

    protected final void registerClassEntry(StringButtonDialogField entry, Class baseClass) {
        classPickupControls.put(entry, baseClass);
    }

    protected WizardPageWithCodegenSupport(String name, String title, String description, Object element) {
        super(name, title, description);
        this.element = element;
    }

    /**
     * Initialize oneself to a given config file
     * @param jsfConfig
     * @param javaProject
     *            Java project the page works with
     */
    public void initJSFConfig(JSFConfig jsfConfig, IJavaProject javaProject) {
        this.javaProject = javaProject;
        setJSFConfig(jsfConfig);
    }

    protected abstract void createFields(Composite parent);
    
    /**
     * Completion context for class fields. hasContext reports whether a project is set, and
     * getContext builds a new evaluation context from that project, so it should only be called
     * when hasContext is true.
     */
    protected final JavaCompletionProcessor.IContextProvider contextProvider = new JavaCompletionProcessor.IContextProvider() {
        public IEvaluationContext getContext() {
            return getJavaProject()
                    .newEvaluationContext();
        }
        public boolean hasContext() {
            if (getJavaProject() != null)
                return true;
            return false;
        }
    };

    /**
     * Set at the end of createControl; until then validate returns OK without touching any
     * control.
     */
    private boolean isComplete = false;
    
    /**
     * Selects the project entry whose name matches project, falling back to the first entry. It
     * then selects the first config in configs whose name matches config's name, and leaves
     * configsCombo unchanged if none matches.
     */
    private void select(JSFProject project, JSFConfig config) {
        String[] names = projectCombo.getItems();
        int selectedProject = 0;
        for (int i = 0; i < names.length; i++) {
            final String name = names[i];
            if (project.getName().equals(name))
                selectedProject = i;
        }
        projectCombo.selectItem(selectedProject);
        for (int i = 0; i < configs.length; i++) {
            JSFConfig c = configs[i];
            if (c.getName().equals(config.getName())) {
                configsCombo.selectItem(i);
                break;
            }
        }
    }
    
    public final void createControl(Composite parent) {
        super.createControl(parent);
        initializeDialogUnits(parent);
        Composite composite = new Composite(parent, SWT.NONE);
        // Three-column grid: each labeled field spans two columns and the third column holds a
        // button or empty space.
        composite.setLayout(new GridLayout(3, false));
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        // The combos are built only when no config was supplied beforehand, for example through
        // initJSFConfig, and the page allows choosing one.
        if (getJSFConfig() == null && isConfigSelectable())
            createConfigSelectionCombos(composite);
        createFields(composite);
        // Set only after subclasses have created their fields, so validations triggered during
        // construction return OK.
        isComplete = true;
        completeControl(composite);
    }

    protected boolean isConfigSelectable() {
        return true;
    }
    
    /**
     * By default nothing is generated, and an empty set is returned.
     */
    protected Collection completeCodegeneration(IProgressMonitor monitor)
            throws CoreException {
        return Collections.EMPTY_SET;
    }

    private void createConfigSelectionCombos(Composite parent) {
        projectCombo = new ComboDialogField(SWT.BORDER | SWT.READ_ONLY);
        IWebProject[] projects = JSFCore.getJSFEnabledWebProjects();
        // Sorts names case-insensitively and breaks ties case-sensitively, so names that differ
        // only in case both stay in the set. For example, "web", "Web" and "Admin" sort as Admin,
        // Web, web.
        Set projectNames = new TreeSet(new Comparator() {
            public int compare(Object o1, Object o2) {
                String s1 = (String) o1;
                String s2 = (String) o2;
                int result = s1.toLowerCase().compareTo(s2.toLowerCase());
                if (result == 0)
                    return s1.compareTo(s2);
                return result;
            }
        });
        for (int i = 0; i < projects.length; i++) {
            projectNames.add(projects[i].getName());
        }
        String[] names = (String[]) projectNames.toArray(new String[projectNames.size()]);
        projectCombo.setItems(names);
        projectCombo.setLabelText(IWizardStrings.PROPERTY_PROJECT);
        // Each combo spans two columns, and createEmptySpace fills the third column.
        projectCombo.doFillIntoGrid(parent, 2);
        projectCombo.setDialogFieldListener(projectAndConfigListener);
        LayoutUtil.setHorizontalGrabbing(projectCombo.getComboControl(parent));

        DialogField.createEmptySpace(parent);
        
        configsCombo = new ComboDialogField(SWT.BORDER | SWT.READ_ONLY);
        configsCombo.setLabelText(IWizardStrings.PROPERTY_CONFIG_FILE);
        configsCombo.doFillIntoGrid(parent, 2);
        configsCombo.setDialogFieldListener(projectAndConfigListener);
        LayoutUtil.setHorizontalGrabbing(configsCombo.getComboControl(parent));

        DialogField.createEmptySpace(parent);
        openConfigFile = JSFPageUtil.createCheckbox(parent, new DummyFieldListener(), IWizardStrings.BUTTON_OPEN_CONFIG);
        // The checkbox starts checked; isOpenEditor reads its state back.
        openConfigFile.setSelection(true);
        createSeparator(parent, 3);
        
        IEditorPart editor = PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow().getActivePage().getActiveEditor();
        if (editor != null) {
            IDOMModel domModel = (IDOMModel) editor.getAdapter(IDOMModel.class);
            if (domModel != null) {
                IFile file = (IFile) editor.getEditorInput().getAdapter(IResource.class);
                //we are inside a text editor
                JSFCore.getProject(file.getProject().getName());
            }
        }
    }

    public final Object getElement() {
        return element;
    }

    public final void setElement(Object element) {
        this.element = element;
    }

    /**
     * @return a Map from class name to base Class of the classes being
     *         generated
     */
    public Map getClassesToGenerate() {
        // Returns the live map, which the next validate() clears and refills.
        return classesToGenerate;
    }
    
    public boolean isOpenEditor() {
        // The checkbox exists only when the combos were built; otherwise this returns false.
        if (openConfigFile != null)
            return openConfigFile.isSelected();
        return false;
    }

	public IJavaProject getJavaProject() {
		return javaProject;
	}
}
