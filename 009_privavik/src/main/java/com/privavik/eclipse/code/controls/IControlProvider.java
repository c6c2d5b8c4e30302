/*
 * Contract for a content page: it gets its container, builds its SWT control, and says whether to
 * show for an OK status.
 */
package com.privavik.eclipse.code.controls;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public interface IControlProvider {
    
    public Control createControl (Composite parent);

    public void initContainer (IControlContainer container);
    
    public boolean isShowEvenIfOK ();
}
