/*
 * A child module backed by a workspace project. It adds access to that project, removal from the
 * parent, an editable archive name, named string properties, and whether the module deploys
 * merged.
 */
package com.privavik.eclipse.j2eedt.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IJEEProjectModule extends IJEEModule {

    public abstract IJEEProject getModuleProject();
    
    public abstract void remove( IProgressMonitor monitor ) throws CoreException;
    
    public abstract String getArchiveName();
    
    public abstract void setArchiveName( final String value ) throws CoreException;
        
    public abstract String getProperty(String propName);
    
    public abstract void setProperty(String propName, String propValue, IProgressMonitor monitor);
    
    public abstract boolean deployMerged();

}
