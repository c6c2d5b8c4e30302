package com.privavik.eclipse.j2eedt.core;

/**
 * Utility JavaEE project.
 */
public interface IUtilityProject extends IJEEProject {   
}
