/*
 * Receives both SWT widget events and JFace page-change events through one object, and takes no
 * action on either.
 */
package com.privavik.webclipse.core;

import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class WebclipseIconInjector implements Listener, IPageChangedListener {

    @Override
    public void pageChanged(PageChangedEvent event) {
    }

    @Override
    public void handleEvent(Event event) {
    }

}
