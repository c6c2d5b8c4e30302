/*
 * Preference page for the reporting library modules. It offers four module sets from newest to
 * oldest BIRT, each holding the single module looked up by id, and gives each version a readme
 * path.
 */
package com.privavik.eclipse.reporting.wizard;

import com.privavik.eclipse.core.librarymgmt.MELibraryPreferencePage2;
import com.privavik.eclipse.core.librarymgmt.Module;
import com.privavik.eclipse.core.librarymgmt.ModuleManager;
import com.privavik.eclipse.reporting.Messages;
import com.privavik.eclipse.reporting.core.ReportingCore;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;

public class ReportsLibraryPreferencePage2 extends MELibraryPreferencePage2 {

    private static final String BIRT_2_5_2 = "2.5.2";
    private static final String BIRT_2_5 = "2.5"; //$NON-NLS-1$
    private static final String BIRT_2_3 = "2.3"; //$NON-NLS-1$ 
	private static final String BIRT_2_2 = "2.2"; //$NON-NLS-1$
	
	public ReportsLibraryPreferencePage2() {
		setPreferenceStore(ReportingCore.getDefault().getPreferenceStore());
	}

	/**
	 * Each set pairs a label and version key with its one module, the same data-home variable and
	 * the reporting plugin's preference store.
	 */
	protected List getModules() {

		ArrayList birt252Libs = new ArrayList();
		ArrayList birt25Libs= new ArrayList();
		ArrayList birt23Libs = new ArrayList();
		ArrayList birt22Libs = new ArrayList();
		populateJPAModuleLists(birt252Libs, birt25Libs, birt23Libs, birt22Libs);
		List moduleSets = new ArrayList();
		ModuleSet set = new ModuleSet(
				this,
				"MyEclipse 8.5 / BIRT 2.5.2", BIRT_2_5_2, (Module[]) birt252Libs.toArray(new Module[birt252Libs.size()]), "MYECLIPSE_REPORTS_DATA_HOME", //$NON-NLS-1$ //$NON-NLS-2$
				ReportingCore.getDefault().getPreferenceStore());
		
		moduleSets.add(set);
		set = new ModuleSet(
				this,
				"MyEclipse 8.0 / BIRT 2.5.1", BIRT_2_5, (Module[]) birt25Libs.toArray(new Module[birt25Libs.size()]), "MYECLIPSE_REPORTS_DATA_HOME", //$NON-NLS-1$ //$NON-NLS-2$
				ReportingCore.getDefault().getPreferenceStore());
		moduleSets.add(set);
		set = new ModuleSet(this,"MyEclipse 7.0 / BIRT 2.3.1", BIRT_2_3, (Module[]) birt23Libs.toArray(new Module[birt23Libs.size()]), "MYECLIPSE_REPORTS_DATA_HOME",  //$NON-NLS-1$ //$NON-NLS-2$
		ReportingCore.getDefault().getPreferenceStore());
		
		moduleSets.add(set);
		set = new ModuleSet(this,"MyEclipse 6.x / BIRT 2.2.0",BIRT_2_2, (Module[]) birt22Libs.toArray(new Module[birt22Libs.size()]), "MYECLIPSE_REPORTS_DATA_HOME", //$NON-NLS-1$ //$NON-NLS-2$
		ReportingCore.getDefault().getPreferenceStore()); 
		
		moduleSets.add(set);
		return moduleSets;
	}

	protected void flushModules() {
		ModuleManager.flushModules(ReportingCore.getDefault());
	}

	protected String getReadmeTitle(String lib) {
		return Messages.ReportsLibraryPreferencePage2_title_read_me;
	}

	/**
	 * Only "2.3" and "2.2" have their own readme; every other key, including "2.5.2" and "2.5",
	 * uses 2.5/license/README.txt.
	 */
	protected IPath getReadmePath(String lib) {
		String readmeRelativePath = null;
			if (BIRT_2_3.equals(lib)) {
				readmeRelativePath = "2.3/license/README.txt";
			}
			else if (BIRT_2_2.equals(lib)) {
				readmeRelativePath = "2.2/license/README.txt";
			} else  {
				readmeRelativePath = "2.5/license/README.txt";
			} 
		return ReportingCore.getDefault()
		.computeMyEclipseMERLibPath()
		.append(readmeRelativePath);
	}
	
	/**
	 * getModules is called first so the reporting plugin's modules are loaded before getModule
	 * looks each one up by id; each list receives exactly one entry.
	 */
	public static void populateJPAModuleLists(List birt252Libs, List birt25Libs, List birt23Libs, ArrayList birt22Libs) {
		ModuleManager.getModules(
					ReportingCore.getDefault());
		Module birt252Module = ModuleManager.getModule("MER_WEB_2_5_2");

		Module birt25Module = ModuleManager.getModule("MER_WEB_2_5"); //$NON-NLS-1$
		Module birt23Module = ModuleManager.getModule("MER_WEB_2_3"); //$NON-NLS-1$
		Module birt22Module = ModuleManager.getModule("MER_Web"); //$NON-NLS-1$

		
		birt252Libs.add(birt252Module);
		
		birt25Libs.add(birt25Module);
		birt23Libs.add(birt23Module);
		birt22Libs.add(birt22Module);
		
	}
}
