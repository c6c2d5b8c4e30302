/*
 * Preference page with three editors: prepend classpath, optional classpath and optional library
 * path. They are bound to the keys PREPEND_CLASSPATH1, OPT_CLASSPATH1 and OPT_LIBRARYPATH1 in a
 * store that the subclass supplies. The editors are created in createContents. performOk and
 * performDefaults use them, so those two need createContents to have run first.
 */
package com.privavik.eclipse.easie.weblogic.preference;

import com.privavik.eclipse.core.ui.preference.ClasspathFieldEditor;
import com.privavik.eclipse.core.ui.preference.PathFieldEditor;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.easie.weblogic.WeblogicLauncherPlugin;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public abstract class WeblogicLauncherClasspathPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	private ClasspathFieldEditor prependClasspath;
	private ClasspathFieldEditor optClasspath;
	private PathFieldEditor optLibraryClasspath;
	protected abstract void initPreferenceStore();
	protected abstract WeblogicLauncherPlugin getPlugin();

	
	public WeblogicLauncherClasspathPreferencePage() {
		super();
		// Runs during construction, so the subclass sets up the page's store before createContents
		// binds any editor to getPreferenceStore().
		initPreferenceStore();
	}
	
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.IPreferencePage#performOk()
	 */
	public boolean performOk() {
		boolean isOK = super.performOk();
		// The editors write to the store only after the base page accepts the OK.
		if (isOK) {
			prependClasspath.store();
			optClasspath.store();
			optLibraryClasspath.store();			
			return true;
		}
		return isOK;
	}
	
	protected void performDefaults() {
		// Default values are loaded into the editors first, and then the base page restores its
		// own defaults.
		prependClasspath.loadDefault();
		optClasspath.loadDefault();
		optLibraryClasspath.loadDefault();
		super.performDefaults();
	}
	
	protected Control createContents(Composite theParent) {
		
		Composite composite = new Composite(theParent, SWT.NONE);
		
		GridLayout gl = new GridLayout();
		gl.numColumns = 1;
		composite.setLayout(gl);
				
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessVerticalSpace = true;
		gd.grabExcessHorizontalSpace = true;
		composite.setLayoutData(gd);
		
		prependClasspath = new ClasspathFieldEditor("PREPEND_CLASSPATH1",getPlugin().getResourceString("prompt.preclasspath"), composite);
		optClasspath = new ClasspathFieldEditor("OPT_CLASSPATH1", getPlugin().getResourceString("prompt.optclasspath"), composite); //$NON-NLS-1$
		optLibraryClasspath = new PathFieldEditor("OPT_LIBRARYPATH1", getPlugin().getResourceString("prompt.optlibrarypath"), composite); //$NON-NLS-1$
		
		initField(prependClasspath);
		initField(optClasspath);
		initField(optLibraryClasspath);
		return composite;
	}
	
	/**
	 * The store and the page must both be set before load(), because load reads the current value
	 * from the store.
	 */
	private void initField(FieldEditor field) {
		field.setPreferenceStore(getPreferenceStore());
		field.setPreferencePage(this);
		field.load();
	}

	/**
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench theWorkbench) {
		vU.B__111164asdlkfjw2asl_23(true, true);
	}

	
	
}
