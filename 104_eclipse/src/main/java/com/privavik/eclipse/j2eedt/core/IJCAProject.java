/*
 * Narrows the project contract so getArtifactEdit returns a connector edit.
 */
package com.privavik.eclipse.j2eedt.core;

import org.eclipse.jst.j2ee.jca.modulecore.util.ConnectorArtifactEdit;

public interface IJCAProject extends IJEEProject {

    public abstract ConnectorArtifactEdit getArtifactEdit();
}
