/*
 * Describes a child module of a JEE project: its source kind (project or binary), its virtual
 * reference, its parent project and its module type.
 */
package com.privavik.eclipse.j2eedt.core;

import com.privavik.eclipse.j2eedt.core.version.JEEProjectType;

import org.eclipse.wst.common.componentcore.resources.IVirtualReference;

public interface IJEEModule {

    public static final String WEB_CONTEXT_ROOT = "CONTEXT_ROOT";

    public abstract JEEModuleSource getSource();

    public abstract IVirtualReference getReference();

    public abstract IJEEProject getParentProject();
    
    public abstract JEEProjectType getType();
}
