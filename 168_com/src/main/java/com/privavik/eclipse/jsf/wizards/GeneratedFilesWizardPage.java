package com.privavik.eclipse.jsf.wizards;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

/**
 * The second page of a JSF config wizard that generates code: lists the classes to generate
 * (class name -> base class) and lets the user pick the project's source folder they go to, and
 * whether the generated classes open in editors.
 */
public class GeneratedFilesWizardPage extends WizardPage {

	private Map filesToGenerate = new TreeMap();

	private final java.util.List sourceFolders = new ArrayList();

	private Combo sourceFolderCombo;

	private List filesList;

	private Button openModifiedClasses;

	public GeneratedFilesWizardPage() {
		super("generatedFiles"); //$NON-NLS-1$
		setTitle("Generated Classes"); //$NON-NLS-1$
		setDescription("Choose the source folder of the classes to generate."); //$NON-NLS-1$
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		new Label(composite, SWT.NONE).setText("Source folder:"); //$NON-NLS-1$
		sourceFolderCombo = new Combo(composite, SWT.READ_ONLY);
		sourceFolderCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Label label = new Label(composite, SWT.NONE);
		label.setText("Classes to generate:"); //$NON-NLS-1$
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		filesList = new List(composite, SWT.BORDER | SWT.V_SCROLL);
		filesList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		openModifiedClasses = new Button(composite, SWT.CHECK);
		openModifiedClasses.setText("Open generated classes in editors"); //$NON-NLS-1$
		openModifiedClasses.setSelection(true);
		openModifiedClasses.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		setControl(composite);
		showFiles();
		refreshSourceFolders();
	}

	/** The class name -> base class map the main page collected. */
	public void setFilesToGenerate(Map map) {
		filesToGenerate = new TreeMap(map);
		showFiles();
	}

	private void showFiles() {
		if (filesList == null)
			return;
		filesList.removeAll();
		for (Iterator i = filesToGenerate.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			Class base = (Class) entry.getValue();
			filesList.add(entry.getKey() + (base != null ? " (" + base.getName() + ")" : "")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/** Reads the source folders of the wizard's Java project again (the main page may have changed it). */
	public void refreshSourceFolders() {
		sourceFolders.clear();
		IJavaProject project = getWizard() instanceof JSFWizardWithCodegenSupport
				? ((JSFWizardWithCodegenSupport) getWizard()).getJavaProject() : null;
		if (project != null) {
			try {
				IPackageFragmentRoot[] roots = project.getPackageFragmentRoots();
				for (int i = 0; i < roots.length; i++)
					if (roots[i].getKind() == IPackageFragmentRoot.K_SOURCE)
						sourceFolders.add(roots[i]);
			} catch (JavaModelException e) {
				setErrorMessage(e.getMessage());
			}
		}
		if (sourceFolderCombo == null)
			return;
		sourceFolderCombo.removeAll();
		for (Iterator i = sourceFolders.iterator(); i.hasNext();)
			sourceFolderCombo.add(((IPackageFragmentRoot) i.next()).getPath().makeRelative().toString());
		if (!sourceFolders.isEmpty())
			sourceFolderCombo.select(0);
		setPageComplete(!sourceFolders.isEmpty());
		if (sourceFolders.isEmpty())
			setErrorMessage("The project has no source folder."); //$NON-NLS-1$
	}

	/** The chosen source folder; null when the project has none. */
	public IPackageFragmentRoot getSourceFolder() {
		int index = sourceFolderCombo != null ? sourceFolderCombo.getSelectionIndex() : 0;
		return index >= 0 && index < sourceFolders.size() ? (IPackageFragmentRoot) sourceFolders.get(index) : null;
	}

	public boolean isOpenModifiedClasses() {
		return openModifiedClasses != null && openModifiedClasses.getSelection();
	}
}
