/*
 * Shows a static credits page of three wrapping labels stacked in one column, with 10-pixel
 * margins and 20-pixel gaps between them. It reads and stores no preferences, so init has nothing
 * to prepare.
 */
package com.privavik.eclipse.code.ui.preferences;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ThanksPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	@Override
	public void init(IWorkbench workbench) {
	}

	@Override
	protected Control createContents(Composite parent) {
		
		Composite area = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().spacing(0, 20).margins(10, 10).applyTo(area);
		Label lb = new Label(area, SWT.WRAP);
		// A 300-pixel width hint with -1 height makes the wrapping label compute its height for
		// that width instead of asking for one long line. The same layout data is repeated for
		// each of the three labels.
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.END).hint(300, -1).applyTo(lb);
		lb.setText("CodeMix is made possible by creative engineering (and a bit of magical dust) by the team here at Examplesoft."
				+ " It takes the strongest of wills to undertake creating and maintaining this product!");
		lb = new Label(area, SWT.WRAP);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.END).hint(300, -1).applyTo(lb);
		lb.setText("We would like to thank many projects that are used for gears under the covers including Microsoft's Visual Studio Code open source base (helps make the brains for coding), "
				+ "Make Technology's Chromium SWT widget (no more IE!), many small libraries and of course, Eclipse itself!");
		lb = new Label(area, SWT.WRAP);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.END).hint(300, -1).applyTo(lb);
		lb.setText("CodeMix bundles software with various open source licenses. The most common are the Eclipse Public License and the MIT license. Licenses are bundled alongside and within respective libraries."
				);
		return area;
	}

}
