/*
 * JVM preference page for the Tomcat7 server that accepts a JDK only when JavaVMUIUtility.isJava6
 * approves its name, and otherwise reports the localized VM version message.
 */
package com.privavik.eclipse.easie.tomcat7.preference;

import com.privavik.eclipse.core.JavaVMUIUtility;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.tomcat.preference.TomcatLauncherJVMPreferencePage;
import com.privavik.eclipse.easie.tomcat7.Messages;
import com.privavik.eclipse.easie.tomcat7.Tomcat7;

public class Tomcat7LauncherJVMPreferencePage extends
		TomcatLauncherJVMPreferencePage {

	@Override
	protected boolean isValidJDK(String jdkName) {
		return JavaVMUIUtility.isJava6(jdkName);
	}

	@Override
	protected IAppServer getServer() {
		return Tomcat7.getDefault();
	}

	@Override
	protected String getJVMErrorMessage() {
		// Text loaded by Messages from its bundle.
		return Messages.Tomcat7LauncherPlugin_ERROR_VM_VERSION;
	}

}
