/*
 * Splash shown at a screen point during startup that adds a bottom row naming the workspace being
 * opened and, for some products, a product name.
 */
package com.privavik.eclipse.startup.splash;

import com.privavik.eclipse.code.core.common.PrivavikProduct;
import com.privavik.eclipse.startup.dialogs.custom.ColorProvider;
import com.privavik.eclipse.startup.dialogs.custom.UIHelper;
import com.privavik.eclipse.startup.model.WorkspaceDataProvider;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.internal.ide.ChooseWorkspaceData;

public class StartupSplashDialog extends BasicSplashDialog {

	private ChooseWorkspaceData data;
	
	public StartupSplashDialog(Display display, Point center, ChooseWorkspaceData data, String title) {
		super(display, center);
		this.data = data;
		// Replaces the inherited default title; it is read later, when the contents are built, so
		// assigning it after super still takes effect.
		this.title = title;
	}

	protected Label createBottomLabelControls(Composite rightComposite,FormToolkit toolkit) {
		Composite con = toolkit.createComposite(rightComposite);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(con);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		con.setLayout(layout);
		
		Label lbl = UIHelper.createRegularLabel(con, toolkit, "");
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.BOTTOM).grab(true, false).applyTo(lbl);
		// Without workspace data the label stays empty; otherwise it shows the selected workspace
		// or, when none is selected, the provider's default, so a selection of /work gives
		// "Opening /work".
		if (data != null) {
			String worksp = data.getSelection();
			
			if (worksp == null) {
				worksp = WorkspaceDataProvider.getDefaultWorkspace(data);
			}
			
			lbl.setText("Opening " + worksp);
			new UIHelper.LabelTrimmer(lbl);
		}
		
		// At most one product name is shown, right-aligned in the second column. The third product
		// is named only when running as a standalone IDE, and other products get no second label.
		String productName = null;
		if (PrivavikProduct.DEVSTYLE.equals(PrivavikProduct.getCurrentProduct())) {
			productName = "DevStyle";
		} else if (PrivavikProduct.MYECLIPSE.equals(PrivavikProduct.getCurrentProduct())) {
			productName = "MyEclipse";
		} else if (PrivavikProduct.isStandaloneIDE() && PrivavikProduct.ANGULAR_IDE.equals(PrivavikProduct.getCurrentProduct())) {
			productName = "Angular IDE";
		}
		
		if (productName != null) {
			Label devStyleLabel = UIHelper.createRegularLabel(con, toolkit, productName);
			devStyleLabel.setForeground(ColorProvider.getInstance().getColor("DEVSTYLE_LABEL"));
			GridDataFactory.swtDefaults().grab(false, false).align(SWT.END,SWT.BOTTOM).applyTo(devStyleLabel);
		}
	
		// Returns the workspace label even when it was left empty.
		return lbl;
	}
}
