// Stand-in for the SWT colour widgets library (served by no registry): picks a colour; hands on to SWT's colour dialog.
package net.jeeeyul.swtend.ui;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ColorPicker {

	private HSB selection = new HSB();

	public HSB getSelection() {
		return selection;
	}

	public void setSelection(HSB selection) {
		this.selection = selection != null ? selection : new HSB();
	}

	/** Shows the dialog over the active shell; Window.OK with the chosen colour kept, else Window.CANCEL. */
	public int open() {
		Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
		Shell active = display.getActiveShell();
		Shell shell = active != null ? active : new Shell(display);
		ColorDialog dialog = new ColorDialog(shell);
		dialog.setRGB(selection.toRGB());
		RGB rgb = dialog.open();
		if (active == null)
			shell.dispose();
		if (rgb == null)
			return Window.CANCEL;
		selection = new HSB(rgb);
		return Window.OK;
	}
}
