/*
 * Event carrying the new true/false state of a RadioGroupViewer, together with the viewer that
 * raised it.
 */
package com.privavik.eclipse.hibernate.ui;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Event;

public class RadioChangeEvent extends Event {
	private RadioGroupViewer _viewer;
	public boolean state;
	
	public RadioChangeEvent(RadioGroupViewer viewer, boolean newState){
		this._viewer=viewer;
		this.state=newState;
	}
	
	public Viewer getViewer() {
		return _viewer;
	}

}
