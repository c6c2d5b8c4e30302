package com.privavik.eclipse.j2eedt.facet;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The model of a new Java EE project: a faceted project that must target a runtime, since the
 * runtime supplies the Java EE libraries the project builds against.
 */
public class MEJeeFacetProjectCreationDataModelProvider extends MEFacetProjectCreationDataModelProvider {

    /** The error a Java EE project model gives while it targets no runtime. */
    public static final IStatus NO_RUNTIME_SELECTED = new Status(IStatus.ERROR,
            "com.privavik.eclipse.jee.common.core", "No target runtime is selected.");

    @Override
    public IStatus validate(String propertyName) {
        if (FACET_RUNTIME.equals(propertyName) && getProperty(FACET_RUNTIME) == null) {
            return NO_RUNTIME_SELECTED;
        }
        return super.validate(propertyName);
    }
}
