// Stand-in for the JavaScript debugger UI of the JavaScript development tools (org.eclipse.wst.jsdt.debug.ui),
// which no registry serves: only the members the parts call.
package org.eclipse.wst.jsdt.debug.internal.ui.eval;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.jface.text.AbstractInformationControl;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IInformationControlExtension2;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Creates the hover that shows a variable of the debugged script: its name and value.
 */
public class ExpressionInformationControlCreator implements IInformationControlCreator {

	public class ExpressionInformationControl extends AbstractInformationControl implements IInformationControlExtension2 {

		private Text text;
		private Object input;

		public ExpressionInformationControl(Shell parentShell, boolean resize) {
			super(parentShell, resize);
			create();
		}

		@Override
		protected void createContent(Composite parent) {
			text = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP);
		}

		public void setInput(Object input) {
			this.input = input;
			String shown = String.valueOf(input);
			if (input instanceof IVariable) {
				IVariable var = (IVariable) input;
				try {
					shown = var.getName() + " = " + var.getValue().getValueString();
				} catch (DebugException e) {
					shown = e.getMessage();
				}
			}
			text.setText(shown);
		}

		public boolean hasContents() {
			return input != null;
		}
	}

	public IInformationControl createInformationControl(Shell parent) {
		return new ExpressionInformationControl(parent, false);
	}
}
