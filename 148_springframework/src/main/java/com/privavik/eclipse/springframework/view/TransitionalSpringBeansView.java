/*
 * Shows a placeholder view containing a single link. Selecting the link opens the Spring Explorer
 * view in the active workbench page. If that view fails to open, the error is logged through the
 * plugin and not shown to the user.
 */
package com.privavik.eclipse.springframework.view;

import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.springframework.Messages;
import com.privavik.eclipse.springframework.SpringframeworkPlugin;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

public class TransitionalSpringBeansView extends ViewPart {

	public void createPartControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        // FillLayout stretches the link over the whole composite, inside 10-pixel margins.
        FillLayout layout = new FillLayout();
        layout.marginHeight = 10;
        layout.marginWidth = 10;
        composite.setLayout(layout);
        Link link = new Link(composite, SWT.NONE);
        link.setText(Messages.TransitionalSpringBeansView_description_beans_view_na);
        // An SWT Link raises a selection event when any anchor in its text is clicked, so every
        // anchor opens the same view.
        link.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {
					PlatformUIUtil
							.getActivePage()
							.showView(
									"org.springframework.ide.eclipse.ui.navigator.springExplorer"); //$NON-NLS-1$
				} catch (PartInitException e1) {
					SpringframeworkPlugin.getDefault().log(e1);
				}
			}
		});
	}
	/**
	 * setFocus is empty, so no widget takes focus on purpose when the view is activated.
	 */
	public void setFocus() {
	}
}
