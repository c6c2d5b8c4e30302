/*
 * JVM preference page for the MyEclipse Tomcat launcher, reusing the Tomcat JVM page with this
 * plugin's singleton as both plugin and preference store. Its JRE selection handler records the
 * chosen name in jdkName and sets the page's error message and validity from it.
 */
package com.privavik.eclipse.easie.tomcat.myeclipse.preference;

import com.privavik.eclipse.core.JavaVMUIUtility;
import com.privavik.eclipse.easie.tomcat.TomcatLauncherPlugin;
import com.privavik.eclipse.easie.tomcat.myeclipse.Messages;
import com.privavik.eclipse.easie.tomcat.myeclipse.MyEclipseTomcatLauncherPlugin;
import com.privavik.eclipse.easie.tomcat.preference.TomcatLauncherJVMPreferencePage;

public class MyEclipseTomcatLauncherJVMPreferencePage extends TomcatLauncherJVMPreferencePage{
	@Override
	public TomcatLauncherPlugin getPlugin() {
		return MyEclipseTomcatLauncherPlugin.getInstance();
	}
	
	@Override
	protected void initPreferenceStore() {
		setPreferenceStore(MyEclipseTomcatLauncherPlugin.getInstance()
				.getPreferenceStore());
	}
	
	@Override
	protected void updateJDKNameFromSelection()
	{
		int index=fJRECombo.getSelectionIndex();
		// With nothing selected, getSelectionIndex gives -1, so jdkName becomes null and the else
		// branch below leaves the page valid.
		jdkName=(index>=0)?fJRECombo.getItem(index):null;
	
		// A selected JRE that JavaVMUIUtility.isJava5 rejects keeps the page invalid until another
		// is chosen; any accepted choice clears the error.
		if (jdkName != null && !JavaVMUIUtility.isJava5(jdkName)) {
			setErrorMessage(Messages.Tomcat6LauncherPlugin_ERROR_VM_VERSION);
			setValid(false);
		}
		else
		{
			setErrorMessage(null);
			setValid(true);			
		}
	}
}
