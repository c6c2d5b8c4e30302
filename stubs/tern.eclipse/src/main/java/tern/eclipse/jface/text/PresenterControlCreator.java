// Stand-in for the Tern JFace plug-in (tern.eclipse), which no registry serves: makes the focused, resizable control that
// shows a completion proposal's HTML help (in a browser where the platform has one, as plain text otherwise).
package tern.eclipse.jface.text;

import org.eclipse.jface.internal.text.html.BrowserInformationControl;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.AbstractReusableInformationControlCreator;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.swt.widgets.Shell;

@SuppressWarnings("restriction")
public class PresenterControlCreator extends AbstractReusableInformationControlCreator {

	@Override
	protected IInformationControl doCreateInformationControl(Shell parent) {
		if (BrowserInformationControl.isAvailable(parent)) {
			return new BrowserInformationControl(parent, JFaceResources.DIALOG_FONT, true);
		}
		return new DefaultInformationControl(parent, true);
	}
}
