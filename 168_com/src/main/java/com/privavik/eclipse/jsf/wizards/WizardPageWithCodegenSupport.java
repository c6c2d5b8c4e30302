/*
 * Builds a three-column wizard page with optional project and config pickers above fields that
 * subclasses add, and checks each registered class-name field against the base class it must
 * extend. A typed name that is missing from the Java project, in a field that allows creation, is
 * recorded in classesToGenerate, and performCodeGeneration later creates those classes. The
 * classesToGenerate map is rebuilt on every validation pass and handed to the wizard, so it always
 * matches the latest field contents. Validation returns OK until createControl has finished
 * building the page, so events fired while fields are being created report no errors.
 */
package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.core.IWebProject;
import com.privavik.eclipse.jsf.Messages;
import com.privavik.eclipse.core.ui.contentassist.JavaCompletionProcessor;
import com.privavik.eclipse.jsf.core.JSFCore;
import com.privavik.eclipse.jsf.core.JSFProject;
import com.privavik.eclipse.jsf.modeler.model.JSFConfig;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.eval.IEvaluationContext;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.dialogs.StatusUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ComboDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.LayoutUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringButtonDialogField;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contentassist.ContentAssistHandler;
import org.eclipse.wst.xml.core.internal.provisional.document.IDOMModel;

public abstract class WizardPageWithCodegenSupport extends JSFWizardPage {
	/**
	 * Fully qualified name typed in a field, mapped to the base class the new class must extend;
	 * cleared and refilled by each validateClassNames pass.
	 */
	private final Map/* <String, Class> */classesToGenerate = new HashMap();
	/**
	 * Each registered class-entry field, mapped to its required base class; the keys drive
	 * validation, browse-button enablement and the type chooser.
	 */
	private final Map/* <StringButtonDF, Class> */classPickupControls = new HashMap();
	/**
	 * Configs of the project chosen in projectCombo, in the same order as configsCombo's items;
	 * null until projectSelected runs.
	 */
	private JSFConfig[] configs;
	private ComboDialogField configsCombo;
	/**
	 * Feeds Java content assist in the class fields; hasContext is true only once a Java project
	 * is set, and getContext assumes one is.
	 */
	protected final JavaCompletionProcessor.IContextProvider contextProvider = new JavaCompletionProcessor.IContextProvider() {
		public IEvaluationContext getContext() {
			return getJavaProject().newEvaluationContext();
		}

		public boolean hasContext() {
			if (getJavaProject() != null) {
				return true;
			}
			return false;
		}
	};
	private Object element;
	private JSFConfig modelAdapter;
	private SelectionButtonDialogField openConfigFile;

	/**
	 * Shared by both combos: a projectCombo change reloads the config list, and any other field is
	 * treated as a config change; the whole page is then revalidated.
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
	private ComboDialogField projectCombo;
	private IJavaProject javaProject;

	protected WizardPageWithCodegenSupport(String pageName, String title, String description, Object element) {
		super(pageName, title, description);
		this.element = element;
	}

	protected boolean canBeArrayOrPrimitive(DialogField entryField) {
		return false;
	}

	protected abstract boolean canGenerateClassFor(StringButtonDialogField field);

	/**
	 * Empty text is OK. Otherwise the checks run in order: no project gives a warning, primitive
	 * or array names are checked if allowed, an existing type must extend the target, and a
	 * missing type is recorded for generation when the field allows it. Because it writes
	 * classesToGenerate, it relies on validateClassNames clearing the map first.
	 */
	private IStatus checkClassEntry(StringButtonDialogField field) {
		Class targetClass = (Class) classPickupControls.get(field);
		String name = field.getText();
		if (!Util.isNullOrEmpty(name)) {

			IJavaProject javaProject = getJavaProject();

			if (javaProject != null) {
				// Trimmed so that lookup and the generation key both use the same name.
				name = name.trim();

				if (canBeArrayOrPrimitive(field)) {
					IStatus arrayOrPrimitiveStatus = JSFPageUtil.validatePrimitiveOrArrayEntry(name, javaProject);
					// A null result means the name is neither primitive nor array, so the type
					// lookup still runs.
					if (arrayOrPrimitiveStatus != null) {
						return arrayOrPrimitiveStatus;
					}
				}

				try {
					IType type = javaProject.findType(name);
					if (type != null) {
						return JSFPageUtil.testTypeExtends(type, targetClass, javaProject);
					}
					// another chance is to create a new class here
					if (canGenerateClassFor(field)) {
						// The name was already recorded in this pass, so two fields want the same
						// new class. Example: two fields holding an unknown "a.B" give an error on
						// the second one.
						if (classesToGenerate.containsKey(name)) {
							String msg = JSFPageUtil.format(IWizardStrings.ERROR_CREATING_CLASS_TWICE, name);
							return new StatusInfo(IStatus.ERROR, msg);
						}
						classesToGenerate.put(name, targetClass);
						return JSFPageUtil.validateNewClassName(name);
					}

					String msg = JSFPageUtil.format(IWizardStrings.ERROR_DOES_NOT_EXIST, name);
					return new StatusInfo(IStatus.ERROR, msg);

				} catch (JavaModelException e) {
					JSFCore.getDefault().log("Type lookup failed", e);
					return new StatusInfo(IStatus.ERROR, e.getLocalizedMessage());
				}
			} else {
				return new StatusInfo(IStatus.WARNING, IWizardStrings.WARNING_PROJECT_NOT_SPECIFIED);
			}
		}
		return OK_STATUS;
	}

	protected abstract IStatus childValidate();

	/**
	 * Hook run after all recorded classes are generated, with the same monitor; whatever it
	 * returns is added to the result. By default it adds nothing.
	 */
	protected Collection completeCodegeneration(IProgressMonitor monitor) throws CoreException {
		return Collections.EMPTY_SET;
	}

	protected void configSelected() {
		// The index is -1 when nothing is selected, for example after projectSelected left several
		// configs unchosen; the current config is then kept.
		final int selectionIndex = configsCombo.getSelectionIndex();
		if (selectionIndex < 0)
			return;
		setJSFConfig(configs[selectionIndex]);
	}

	/**
	 * Creates a 60-character field with a browse button and registers it for validation against
	 * targetClazz. If content assist cannot be attached, an error status is shown but the field is
	 * still returned.
	 */
	protected final StringButtonDialogField createClassSelection(Composite parent, String label, Class targetClazz) {
		StringButtonDialogField field = JSFPageUtil.createEditorWithBrowseButton(parent, label, getAdapter(),
				getAdapter(), convertWidthInCharsToPixels(60));

		registerClassEntry(field, targetClazz);
		ContentAssistHandler ch = JSFPageUtil.addJavaClassContentAssist(field.getTextControl(parent), contextProvider);
		if (ch == null) {
			updateStatus(new StatusInfo(IStatus.ERROR, IWizardStrings.ERROR_CONTENT_ASSIST_SETUP));
		}
		return field;
	}

	private void createConfigSelectionCombos(Composite parent) {
		projectCombo = new ComboDialogField(SWT.DROP_DOWN | SWT.READ_ONLY);
		IWebProject[] enabledWebProjects = JSFCore.getJSFEnabledWebProjects();
		// Compares ignoring case first, then by exact case, so names that differ only in case both
		// stay in the set. Example: "web" and "Web" tie ignoring case, then sort as "Web" before
		// "web".
		Set names = new TreeSet(new Comparator() {

			public int compare(Object arg0, Object arg1) {
				String o1 = (String) arg0;
				String o2 = (String) arg1;
				int v = o1.toLowerCase().compareTo(o2.toLowerCase());
				if (v == 0)
					return o1.compareTo(o2);
				return v;
			}
		});
		for (int i = 0; i < enabledWebProjects.length; i++)
			names.add(enabledWebProjects[i].getName());
		projectCombo.setItems((String[]) names.toArray(new String[names.size()]));
		projectCombo.setLabelText(IWizardStrings.PROPERTY_PROJECT);
		projectCombo.doFillIntoGrid(parent, 2);
		projectCombo.setDialogFieldListener(projectAndConfigListener);
		LayoutUtil.setHorizontalGrabbing(projectCombo.getComboControl(parent));
		DialogField.createEmptySpace(parent);

		configsCombo = new ComboDialogField(SWT.DROP_DOWN | SWT.READ_ONLY);
		configsCombo.setLabelText(IWizardStrings.PROPERTY_CONFIG_FILE);
		configsCombo.doFillIntoGrid(parent, 2);
		configsCombo.setDialogFieldListener(projectAndConfigListener);
		LayoutUtil.setHorizontalGrabbing(configsCombo.getComboControl(parent));

		DialogField.createEmptySpace(parent);
		// isOpenEditor reads this checkbox; it starts checked.
		openConfigFile = JSFPageUtil.createCheckbox(parent, new DummyFieldListener(), IWizardStrings.BUTTON_OPEN_CONFIG);
		openConfigFile.setSelection(true);
		createSeparator(parent, 3);

		// Preselects the project and config when the active editor has a DOM model and its file
		// belongs to a JSF project.
		IEditorPart ep = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		if (ep != null) {
			IDOMModel m = ep.getAdapter(IDOMModel.class);
			if (m != null) {
				IEditorInput input = ep.getEditorInput();
				IFile res = (IFile) input.getAdapter(IResource.class);
				IProject project = res.getProject();

				JSFProject jproject = JSFCore.getProject(project.getName());
				if (jproject == null)
					return;

				// OK, it is a JSF document
				JSFConfig cfg = jproject.getConfig(res);
				// select reads configs, which only projectSelected fills, so it relies on
				// selecting the project item having triggered that listener.
				select(jproject, cfg);
			}
		}
	}

	private void select(JSFProject project, JSFConfig config) {
		String[] items = projectCombo.getItems();
		// If no name matches, index stays 0 and the first project is selected.
		int index = 0;
		for (int i = 0; i < items.length; i++) {
			String string = items[i];
			if (project.getName().equals(string)) {
				index = i;
			}
		}
		projectCombo.selectItem(index);
		for (int i = 0; i < configs.length; i++) {
			JSFConfig jsfConfig = configs[i];
			// Configs are matched by name; if none matches, the config combo's selection is left
			// as it was.
			if (jsfConfig.getName().equals(config.getName())) {
				configsCombo.selectItem(i);
				break;
			}
		}
	}

	/**
	 * False until createControl has built all fields; validate returns OK before then, so listener
	 * events from a half-built page report nothing.
	 */
	private boolean isComplete = false;

	public final void createControl(Composite parent) {
		super.createControl(parent);

		initializeDialogUnits(parent);

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(3, false);
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// The combos are built only when no config was preset and the subclass allows choosing
		// one; otherwise projectCombo and configsCombo stay null.
		if (getJSFConfig() == null && isConfigSelectable()) {
			createConfigSelectionCombos(composite);
		}

		createFields(composite);

		// Set before completeControl so that any validation triggered from there runs in full.
		isComplete = true;

		completeControl(composite);
	}

	protected boolean isConfigSelectable() {
		return true;
	}

	protected abstract void createFields(Composite composite);

	protected final void deregisterClassEntry(StringButtonDialogField field) {
		classPickupControls.remove(field);
	}

	protected final void dialogFieldChanged(DialogField field) {
		processFieldChange(field);
		revalidateDialog();
	}

	/**
	 * A browse press on a registered class field opens the type chooser when a project exists and
	 * writes the chosen fully qualified name back. A cancelled choice (null) leaves the text as it
	 * was. Other fields, or no project, go to the subclass.
	 */
	protected final void dialogFieldControlPressed(DialogField field) {
		
		Class targetClass = (Class) classPickupControls.get(field);
		if (targetClass != null && getJavaProject() != null) {
			StringButtonDialogField text = (StringButtonDialogField) field;
			String message = Util.format(Messages.WizardPageWithCodegenSupport_dialog_select_type_message,text.getText());
			IType[] type = new IType[1];
			type[0] = JSFWizardUtil.chooseType(getJSFWizard(), message, message);
			if(type[0]!=null)
			text.setText(type[0].getFullyQualifiedName());
		} else
			fieldControlPressed(field);
	}

	protected abstract void fieldControlPressed(DialogField field);

	protected abstract void fillElement(Object element);

	protected final IType findType(String className) throws JavaModelException {
		IJavaProject javaProject = getJavaProject();
		if (javaProject == null)
			return null;
		return javaProject.findType(className);
	}

	/**
	 * Returns the live map, which the next validation clears and refills.
	 */
	public Map getClassesToGenerate() {
		return classesToGenerate;
	}

	public final Object getElement() {
		return element;
	}

	public JSFConfig getJSFConfig() {
		return modelAdapter;
	}

	public boolean isOpenEditor() {
		if (openConfigFile != null)
			return openConfigFile.isSelected();
		return false;
	}

	/**
	 * Each recorded name is split at its last dot: "com.acme.Bean" gives package "com.acme" and
	 * name "Bean", and "Bean" goes to the default package "". The monitor total is 10 units per
	 * class plus 1. Each class runs on a 10-unit sub-monitor, and completeCodegeneration receives
	 * the parent monitor.
	 */
	public Collection performCodeGeneration(IProgressMonitor monitor, IPackageFragmentRoot sourceFolder)
			throws CoreException, InterruptedException {
		Set modifiedClasses = new HashSet();
		Map classesToGenerate = this.classesToGenerate;
		monitor.beginTask(IWizardStrings.TASK_CODEGEN, classesToGenerate.size() * 10 + 1);
		for (Iterator i = classesToGenerate.keySet().iterator(); i.hasNext();) {
			String classname = (String) i.next();
			Class baseClass = (Class) classesToGenerate.get(classname);
			final String packageName;
			final String name;
			final int pos;
			if ((pos = classname.lastIndexOf('.')) >= 0) {
				packageName = classname.substring(0, pos);
				name = classname.substring(pos + 1);
			} else {
				packageName = "";
				name = classname;
			}
			SubProgressMonitor subMonitor = new SubProgressMonitor(monitor, 10);
			modifiedClasses.add(CodegenUtil.generateClassExtending(sourceFolder, packageName, name, baseClass,
					subMonitor));
		}
		modifiedClasses.addAll(completeCodegeneration(monitor));
		monitor.done();
		return modifiedClasses;
	}

	protected void processFieldChange(DialogField field) {
	}

	/**
	 * Loads the Java project and configs for the chosen name and clears the current config. It
	 * then fills the config combo: a single config is selected automatically and the combo
	 * disabled, while zero or several leave it enabled with nothing selected.
	 */
	protected void projectSelected() {
		int selectionIndex = projectCombo.getSelectionIndex();
		if (selectionIndex < 0)
			return;
		String projectName = projectCombo.getText();

		JSFProject project = JSFCore.getProject(projectName);
		javaProject = project.getWebProject().getJavaProject();
		configs = project.getConfigs();
		String[] cntr = new String[configs.length];
		for (int j = 0; j < configs.length; j++)
			cntr[j] = configs[j].getName();

		// Clears the previous project's config so it cannot stay active while the user picks a new
		// one; setJSFConfig also revalidates.
		setJSFConfig(null);

		configsCombo.setItems(cntr);
		configsCombo.setEnabled(cntr.length != 1);
		if (cntr.length == 1) {
			configsCombo.selectItem(0);
		} else
			configsCombo.selectItem(-1);
	}

	protected final void registerClassEntry(StringButtonDialogField field, Class desiredBaseClass) {
		classPickupControls.put(field, desiredBaseClass);
	}

	protected void resetElement(Object elem) {
	}

	protected final void revalidateDialog() {
		updateStatus(validate());
	}

	public final void setElement(Object element) {
		this.element = element;
	}

	/**
	 * Revalidates right away so the page status reflects the new config or its absence.
	 */
	private void setJSFConfig(JSFConfig cfg) {
		this.modelAdapter = cfg;
		updateStatus(validate());
	}

	/**
	 * In edit mode, the subclass first resets the element, then fillElement writes the field
	 * values into it.
	 */
	protected final void updateEditData() {
		if (isEditor())
			resetElement(element);
		fillElement(element);
	}

	/**
	 * Collects four statuses (config and project choice, class fields, subclass checks, the
	 * config's own validation) and returns the most severe. It also updates browse-button
	 * enablement as a side effect.
	 */
	protected final IStatus validate() {
		if (!isComplete)
			return OK_STATUS;

		final boolean hasJavaProject = getJavaProject() != null;
		updateEnablement(hasJavaProject);

		final IStatus[] status = new IStatus[4];

		if (isConfigSelectable()) {
			if (getJSFConfig() == null)
				status[0] = new StatusInfo(IStatus.ERROR, IWizardStrings.ERROR_NO_CONFIG);
			else if (!hasJavaProject)
				status[0] = new StatusInfo(IStatus.ERROR, IWizardStrings.ERROR_PROJECT_NOT_SELECTED);
			else
				status[0] = OK_STATUS;
		} else {
			status[0] = OK_STATUS;
		}

		status[1] = validateClassNames();
		status[2] = childValidate();
		status[3] = modelAdapter != null ? modelAdapter.validate() : Util.getOKStatus();
		return StatusUtil.getMostSevere(status);
	}

	/**
	 * Browse buttons are usable only with a project, since the type chooser and lookups need one.
	 */
	protected void updateEnablement(boolean hasProject) {
		Set controls = classPickupControls.keySet();
		for (Iterator i = controls.iterator(); i.hasNext();) {
			StringButtonDialogField field = (StringButtonDialogField) i.next();
			field.enableButton(hasProject);
		}
	}

	/**
	 * Rebuilds classesToGenerate from scratch on every pass, so names removed from fields drop
	 * out, and so the duplicate check in checkClassEntry sees only this pass. With no registered
	 * fields the map is just cleared.
	 */
	private IStatus validateClassNames() {
		classesToGenerate.clear();
		int classCount = classPickupControls.size();
		if (classCount > 0) {
			IStatus[] stati = new IStatus[classCount];
			int pos = 0;
			Set controls = classPickupControls.keySet();

			for (Iterator i = controls.iterator(); i.hasNext();) {
				StringButtonDialogField field = (StringButtonDialogField) i.next();
				stati[pos++] = checkClassEntry(field);
			}

			// hand the classes to generate over to the wizard
			if (getWizard() instanceof JSFWizardWithCodegenSupport)
				((JSFWizardWithCodegenSupport) getWizard()).setClassesToGenerate(classesToGenerate);

			return StatusUtil.getMostSevere(stati);
		}

		return OK_STATUS;
	}

	protected static final class DummyFieldListener implements IDialogFieldListener {
		public void dialogFieldChanged(DialogField field) {
			// do nothing
		}
	}

	/**
	 * Presets the project and config; if called with a non-null config before createControl, the
	 * combos are not created.
	 */
	public void initJSFConfig(JSFConfig jsfConfig, IJavaProject javaProject) {
		this.javaProject = javaProject;
		setJSFConfig(jsfConfig);
	}

	public IJavaProject getJavaProject() {
		return javaProject;
	}
}
