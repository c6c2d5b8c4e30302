/*
 * JVM preference page for tc Server 6. It reuses the Tomcat page but accepts only JDKs that
 * JavaVMUIUtility reports as Java 5, and takes its error text from the tc Server 6 plugin's
 * bundle.
 */
package com.privavik.eclipse.easie.tcserver6.preference;

import com.privavik.eclipse.core.JavaVMUIUtility;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.tcserver6.TCServer6;
import com.privavik.eclipse.easie.tcserver6.TCServer6LauncherPlugin;
import com.privavik.eclipse.easie.tomcat.preference.TomcatLauncherJVMPreferencePage;

public class TCServer6LauncherJVMPreferencePage extends
		TomcatLauncherJVMPreferencePage {

	protected boolean isValidJDK(String jdkName) {
		return JavaVMUIUtility.isJava5(jdkName);
	}

	protected String getJVMErrorMessage() {
		return TCServer6LauncherPlugin.getInstance().getResourceString(
				"TcServer6_server_error_vm_version"); //$NON-NLS-1$
	}

	protected IAppServer getServer() {
		return TCServer6.getDefault();
	}
}
