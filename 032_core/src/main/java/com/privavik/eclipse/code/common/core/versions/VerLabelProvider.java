/*
 * Labels the element equal to lastVer as "Latest (x)", the form unBracket undoes; every other
 * element gets LabelProvider's default text.
 */
package com.privavik.eclipse.code.common.core.versions;

import org.eclipse.jface.viewers.LabelProvider;

public class VerLabelProvider extends LabelProvider {

    protected String lastVer;
    
    public void setLastVer(String lastVer) {
        this.lastVer = lastVer;
    }
    
    @Override
    public String getText(Object element) {
        if (lastVer != null && lastVer.equals(element))
            return "Latest (" + lastVer + ")";
        
        return super.getText(element);
    }
}
