// Stand-in for the Tern JFace plug-in (tern.eclipse), which no registry serves: makes the hover that shows a completion
// proposal's HTML help; taking the focus turns it into the presenter's control.
package tern.eclipse.jface.text;

import org.eclipse.jface.internal.text.html.BrowserInformationControl;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.AbstractReusableInformationControlCreator;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.editors.text.EditorsUI;

@SuppressWarnings("restriction")
public class HoverControlCreator extends AbstractReusableInformationControlCreator {

	private final IInformationControlCreator presenterControlCreator;
	private final boolean showAffordance;

	/** showAffordance: the hover's status line says how to give it the focus. */
	public HoverControlCreator(IInformationControlCreator presenterControlCreator, boolean showAffordance) {
		this.presenterControlCreator = presenterControlCreator;
		this.showAffordance = showAffordance;
	}

	@Override
	protected IInformationControl doCreateInformationControl(Shell parent) {
		String status = showAffordance ? EditorsUI.getTooltipAffordanceString() : null;
		if (BrowserInformationControl.isAvailable(parent)) {
			return new BrowserInformationControl(parent, JFaceResources.DIALOG_FONT, status) {
				@Override
				public IInformationControlCreator getInformationPresenterControlCreator() {
					return presenterControlCreator;
				}
			};
		}
		return new DefaultInformationControl(parent, status) {
			@Override
			public IInformationControlCreator getInformationPresenterControlCreator() {
				return presenterControlCreator;
			}
		};
	}
}
