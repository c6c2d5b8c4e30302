/*
 * Narrows the project contract so getArtifactEdit returns an EAR edit.
 */
package com.privavik.eclipse.j2eedt.core;

import org.eclipse.jst.j2ee.componentcore.util.EARArtifactEdit;

public interface IEARProject extends IJEEProject {

    public abstract EARArtifactEdit getArtifactEdit(); 
}
