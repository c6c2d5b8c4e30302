/*
 * Maps a script file's extension to a wsadmin script language, whose lowercase name serves as the
 * language argument.
 */
package com.privavik.eclipse.blue.websphere.adminscript;

import com.privavik.eclipse.blue.websphere.WebSpherePlugin;
import com.privavik.eclipse.core.PrivavikCoreException;

public enum ScriptType {
	JYTHON,
	JACL;

	@Override
	public String toString() {
		return name().toLowerCase();
	}

	public static ScriptType forFileName(String scriptFile) throws PrivavikCoreException {
		// Only the suffix is tested, case-sensitively: run.jacl gives JACL, and .py, .jy and
		// .jython give JYTHON. Anything else, such as RUN.PY, throws.
		if (scriptFile.endsWith(".jacl"))
			return JACL;
		if (!(scriptFile.endsWith(".py") || scriptFile.endsWith(".jy") || scriptFile.endsWith(".jython")))
			throw new PrivavikCoreException(
					"Invalid script extension. Jython scripts should have extension: '.py', '.jy' or '.jython'. Jacl scripts should have extension: '.jacl'.", WebSpherePlugin.getDefault_2(), new String[] { scriptFile });
		return JYTHON;
	}
}
