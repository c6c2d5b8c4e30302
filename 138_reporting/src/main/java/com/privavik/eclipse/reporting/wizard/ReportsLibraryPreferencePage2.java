/*
 * Describes the reporting library page as four module sets, each holding a single module, for the
 * inherited library preference page. All four sets share one classpath variable name and the
 * reporting preference store. getModules builds the sets in a fixed order, newest version first,
 * and getReadmePath maps a version string to a readme file under the plug-in's library folder.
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
	private static final String BIRT_2_5 = "2.5";
	private static final String BIRT_2_3 = "2.3";
	private static final String BIRT_2_2 = "2.2";
	
	public ReportsLibraryPreferencePage2() {
		setPreferenceStore(ReportingCore.getDefault().getPreferenceStore());
	}
	
    /**
     * Each call fetches the modules again and builds new ModuleSet objects. The order of the
     * returned list is 2.5.2, 2.5, 2.3 and then 2.2.
     */
    protected List getModules() {
    	
    	ArrayList birt252Libs = new ArrayList();
    	ArrayList birt25Libs = new ArrayList();
    	ArrayList birt23Libs = new ArrayList();
    	ArrayList birt22Libs = new ArrayList();
    	
    	populateJPAModuleLists(birt252Libs, birt25Libs, birt23Libs, birt22Libs);
    	
        List moduleSets = new ArrayList();
        ModuleSet set = new ModuleSet(this, com.privavik.eclipse.reporting.Messages.ReportsLibraryPreferencePage2_moduleset_ME_85_BIRT_252, BIRT_2_5_2, (Module[]) birt252Libs.toArray(new Module[birt252Libs.size()]), "MYECLIPSE_REPORTS_DATA_HOME", ReportingCore.getDefault().getPreferenceStore());
        moduleSets.add(set);
        set = new ModuleSet(this, com.privavik.eclipse.reporting.Messages.ReportsLibraryPreferencePage2_moduleset_ME_80_BIRT_251, BIRT_2_5, (Module[]) birt25Libs.toArray(new Module[birt25Libs.size()]), "MYECLIPSE_REPORTS_DATA_HOME", ReportingCore.getDefault().getPreferenceStore());
        moduleSets.add(set);
        set = new ModuleSet(this, com.privavik.eclipse.reporting.Messages.ReportsLibraryPreferencePage2_moduleset_ME_70_BIRT_231, BIRT_2_3, (Module[]) birt23Libs.toArray(new Module[birt23Libs.size()]), "MYECLIPSE_REPORTS_DATA_HOME", ReportingCore.getDefault().getPreferenceStore());
        moduleSets.add(set);
        set = new ModuleSet(this, com.privavik.eclipse.reporting.Messages.ReportsLibraryPreferencePage2_moduleset_ME_6x_BIRT_220, BIRT_2_2, (Module[]) birt22Libs.toArray(new Module[birt22Libs.size()]), "MYECLIPSE_REPORTS_DATA_HOME", ReportingCore.getDefault().getPreferenceStore());
        moduleSets.add(set);
        
        return moduleSets;
    }
    
    protected void flushModules() {
        ModuleManager.flushModules(ReportingCore.getDefault());
    }

	protected String getReadmeTitle(String version) {
		return Messages.ReportsLibraryPreferencePage2_title_read_me;
	}

	/**
	 * Only "2.3" and "2.2" have their own readme folders. Any other value, including "2.5.2",
	 * "2.5" or null, falls to the 2.5 readme. For example, "2.5.2" resolves to
	 * lib/2.5/license/README.txt.
	 */
	protected IPath getReadmePath(String lib) {
		String append = null;
		if (BIRT_2_3.equals(lib)) {
			append = "2.3/license/README.txt";
		} else if (BIRT_2_2.equals(lib)) {
			append = "2.2/license/README.txt";
		} else {
			append = "2.5/license/README.txt";
		}
        return ReportingCore.getDefault().computeMyEclipseMERLibPath().append(append);
	}

	
	/**
	 * Appends exactly one module to each list, looked up by a fixed id. The first three parameters
	 * accept any List, while the fourth must be an ArrayList.
	 */
	public static void populateJPAModuleLists(List birt252Libs, List birt25Libs,
			List birt23Libs, ArrayList birt22Libs) {
		
        // The returned array is discarded. This call runs before the lookups by id below.
        ModuleManager.getModules(ReportingCore.getDefault());	
		Module birt252Module = ModuleManager.getModule("MER_WEB_2_5_2");
		Module birt25Module = ModuleManager.getModule("MER_WEB_2_5");
		Module birt23Module = ModuleManager.getModule("MER_WEB_2_3");
		Module birt22Module = ModuleManager.getModule("MER_Web");
		
		birt252Libs.add(birt252Module);
		birt25Libs.add(birt25Module);
		birt23Libs.add(birt23Module);
		birt22Libs.add(birt22Module);
	}
	
	
}
