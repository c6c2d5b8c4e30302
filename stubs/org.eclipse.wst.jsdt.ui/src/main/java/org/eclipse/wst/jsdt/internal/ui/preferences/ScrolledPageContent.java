// Stand-in for the JavaScript development tools UI (org.eclipse.wst.jsdt.ui), which no registry serves: the scrolled body of
// a settings page; a control made aware of it scrolls into view when it takes the focus.
package org.eclipse.wst.jsdt.internal.ui.preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.SharedScrolledComposite;

public class ScrolledPageContent extends SharedScrolledComposite {

	public ScrolledPageContent(Composite parent) {
		super(parent, SWT.V_SCROLL | SWT.H_SCROLL);
		setExpandHorizontal(true);
		setExpandVertical(true);
		setContent(new Composite(this, SWT.NONE));
	}

	public Composite getBody() {
		return (Composite) getContent();
	}

	public void adaptChild(Control child) {
		child.addListener(SWT.FocusIn, e -> showControl(child));
	}
}
