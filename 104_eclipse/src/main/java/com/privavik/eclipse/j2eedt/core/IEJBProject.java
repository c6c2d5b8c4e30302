/*
 * Narrows the project contract so getArtifactEdit returns an EJB edit.
 */
package com.privavik.eclipse.j2eedt.core;

import org.eclipse.jst.j2ee.ejb.componentcore.util.EJBArtifactEdit;

public interface IEJBProject extends IJEEProject {
    
    public abstract EJBArtifactEdit getArtifactEdit();
}
