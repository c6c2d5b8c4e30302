package com.privavik.eclipse.code.angular.ui;

import org.eclipse.jface.viewers.LabelProvider;

public class VerLabelProvider extends LabelProvider {
	
    // keeps track of last/latest available version (which is shown with special decoration)
    protected String lastVer;
    
	public void setLastVer(String lastVer) {
		this.lastVer = lastVer;
	}

	@Override
	public String getText(Object element) {
		// Only the element equal to lastVer is decorated, e.g. "Latest (1.2.3)"; with lastVer null
		// every label is plain.
		if (lastVer != null && lastVer.equals(element)) {
			return new StringBuilder(AbstractVerSelectionController.LATEST_VER)
					.append(" (").append(lastVer).append(")").toString();
		} else {
			return super.getText(element);			
		}					
	}

}
