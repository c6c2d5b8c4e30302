/*
 * Narrows the project contract so getArtifactEdit returns an application client edit.
 */
package com.privavik.eclipse.j2eedt.core;

import org.eclipse.jst.j2ee.applicationclient.componentcore.util.AppClientArtifactEdit;

public interface IAppClientProject extends IJEEProject {

	public abstract AppClientArtifactEdit getArtifactEdit();
}
