/*
 * Concrete handler whose hooks return null or do nothing, leaving only the inherited
 * getSortedVersions and checkUseMinor doing work.
 */
package com.privavik.eclipse.code.common.core.versions;

public class VersionHandler extends AbstractVersionHandler {

    @Override
    protected String[] getDefaultVersions() {
        return null;
    }

    @Override
    protected VersionProvider getVersionProvider() {
        return null;
    }

    @Override
    protected void doUpdateVersions(String[] versions) {
        
    }

    @Override
    protected String getLabel() {
        return null;
    }

}
