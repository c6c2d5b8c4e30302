/*
 * Labels each version by its plain text, except the element equal to lastVer, which it shows as
 * "Latest (ver)". No version is marked while lastVer is null.
 */
package com.privavik.eclipse.modernweb.common.ui.common;

import org.eclipse.jface.viewers.LabelProvider;

public class VerLabelProvider extends LabelProvider {

    protected String lastVer;

    public void setLastVer(String lastVer) {
        this.lastVer = lastVer;
    }

    @Override
    public String getText(Object element) {
        if (lastVer != null && lastVer.equals(element)) {
            return AbstractVerSelectionController.LATEST_VER + " (" + lastVer + ")";
        } else {
            return super.getText(element);
        }
    }
}
