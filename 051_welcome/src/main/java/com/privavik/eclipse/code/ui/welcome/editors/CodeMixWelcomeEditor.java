/*
 * Read-only editor shown after installation. It thanks the user, states the trial or license
 * status, offers a "Back to Coding" button that closes the editor, and shows a down arrow under
 * "Or something new?". init stores the input, and createPartControl then builds the widgets and
 * allocates a cursor and colors that dispose releases. openWelcome is the static way to open the
 * editor. dispose reopens it asynchronously when the always.show.welcome system property is
 * "true".
 */
package com.privavik.eclipse.code.ui.welcome.editors;

import com.privavik.eclipse.code.core.common.PrivavikProduct;
import com.privavik.eclipse.code.ui.welcome.CodeWelcomePlugin;
import com.privavik.eclipse.code.ui.welcome.internal.DownArrow;
import com.privavik.eclipse.code.ui.welcome.internal.RoundedFlatButton;
import com.privavik.eclipse.code.ui.welcome.view.ThemeUtil;
import com.privavik.eclipse.code.ui.welcome.view.UIHelper;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;

public class CodeMixWelcomeEditor extends EditorPart {

	/**
	 * Editor id passed to openEditor by openWelcome.
	 */
	public static final String ID = "com.privavik.eclipse.code.ui.welcome.editors.CodeMixWelcomeEditor";
	
	protected Cursor handCursor;
	/**
	 * Either a color created here from the dev-style RGB or a borrowed parent or system color;
	 * ownsBackground records which one it is.
	 */
	private Color background;
	/**
	 * True only when initBackground allocated the color, which means dispose must free it;
	 * borrowed colors must not be disposed here.
	 */
	private boolean ownsBackground;
	
	IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code.ui.welcome");
	private CodeMixWelcomeEditorInput input;
	private Composite body;
	private Color whiteColor;
	private Color blackColor;
	
	@Override
	public void createPartControl(Composite parent) {
		// Must run first, because every widget below is given the background color.
		initBackground(parent);
		// The cursor and the two colors are allocated here and freed in dispose, so dispose relies
		// on createPartControl having run.
		handCursor = new Cursor(Display.getCurrent(), SWT.CURSOR_HAND);
		whiteColor = new Color(Display.getCurrent(), 255, 255, 255);
		blackColor = new Color(Display.getCurrent(), 0, 0, 0);
		
		body = UIHelper.getInstance().createComposite(parent, SWT.BORDER, background);
		GridLayoutFactory.fillDefaults().margins(0, 0).applyTo(body);
		
		Composite center = UIHelper.getInstance().createComposite(body, SWT.NONE, background);
		// Two columns: the labels and the arrow span both, while the button and "Or something
		// new?" share one row.
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(2).spacing(0, 0).applyTo(center);
		GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, true).applyTo(center);
		
		Label thankyouLabel = new Label(center, SWT.CENTER);
		thankyouLabel.setData("skip.css.background", "true");
		thankyouLabel.setBackground(background);
		// ANGULAR_IDE gets its own name in the greeting; every other product is called CodeMix.
		String product = PrivavikProduct.getCurrentProduct() == PrivavikProduct.ANGULAR_IDE ? "Angular IDE" : "CodeMix";
		thankyouLabel.setText("Thank you for installing " + product);
		thankyouLabel.setFont(UIHelper.getInstance().getThankYouFont());
		GridDataFactory gd = GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, false).span(2, 1);
		// Pads the measured text width by 20 pixels; for example, text measuring 300 pixels gets a
		// 320-pixel hint.
		gd.hint(thankyouLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT).x + 20, SWT.DEFAULT);
		thankyouLabel.setLayoutData(gd.create());

		
		// These are the trial texts by default and are replaced only when the current product is
		// MYECLIPSE.
		String message1 = "Your 45 day trial is now active";
		String message2 = "$29 USD/year or $5/month USD";
		if (PrivavikProduct.getCurrentProduct() == PrivavikProduct.MYECLIPSE) {
			message1 = "CodeMix is now active in your MyEclipse installation";
			message2 = "Included for free with your MyEclipse license";
		}
		Label trialLabel = new Label(center, SWT.NONE);
		trialLabel.setData("skip.css.background", "true");
		trialLabel.setBackground(background);
		trialLabel.setText(message1);
		trialLabel.setFont(UIHelper.getInstance().getLoadingBoldFont());
		trialLabel.setLayoutData(GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, false).span(2, 1).create());
		
		Label pricingLabel = new Label(center, SWT.NONE);
		pricingLabel.setData("skip.css.background", "true");
	    pricingLabel.setText(message2);
		pricingLabel.setBackground(background);
		pricingLabel.setFont(UIHelper.getInstance().getNormalFont());
		pricingLabel.setLayoutData(GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, false).span(2, 1).create());
		
		RoundedFlatButton button = new RoundedFlatButton(center, SWT.NONE);
		button.setFont(UIHelper.getInstance().getBackToCodingFont());
		button.setText("Back to Coding");
		// The 48-pixel top indent matches the label in the next cell, so both sit at the same
		// height; the hint pads the measured size by 20 wide and 5 high.
		gd = GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).indent(0, 48).grab(true, false);
		Point buttonSize = button.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		gd.hint(buttonSize.x + 20, buttonSize.y + 5);
		button.setLayoutData(gd.create());
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Closes this editor without asking to save; it assumes an active window and page
				// exist.
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeEditor(CodeMixWelcomeEditor.this, false);
			}
		});
		
		Label somethingNewLabel = new Label(center, SWT.CENTER);
		somethingNewLabel.setData("skip.css.background", "true");
		somethingNewLabel.setBackground(background);
		somethingNewLabel.setText("Or something new?");
		somethingNewLabel.setFont(UIHelper.getInstance().getOrSomthingFont());
		// Aligned right in the second column so it sits level with the button in the first column.
		GridDataFactory glf = GridDataFactory.swtDefaults().align(SWT.RIGHT, SWT.CENTER).indent(0, 48).grab(true, false);
		glf.hint(somethingNewLabel.computeSize(-1, -1).x + 20, SWT.DEFAULT);
		somethingNewLabel.setLayoutData(glf.create());

		DownArrow arrow = new DownArrow(center, SWT.NONE);
		// Spans both columns and grabs the remaining space, with a height hint of 64 pixels.
		arrow.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).span(2, 1).grab(true, true).hint(SWT.DEFAULT, 64).create());
	}

	@Override
	public void setFocus() {
	}
	
	/**
	 * A dev-style theme RGB wins and gives an owned color; otherwise the parent's background is
	 * used if it is dark, else the display's white system color.
	 */
	private void initBackground(Composite parent) {
		RGB bgRGB = ThemeUtil.getInstance().getBackgroundFromDevStyle();
		if (bgRGB != null) {
			background = new Color(parent.getDisplay(), bgRGB);
			ownsBackground = true;
		}
		else {
			Color parentBackground =  parent.getBackground();
			background = ThemeUtil.isDarkColor(parentBackground) ? parentBackground : parent.getDisplay().getSystemColor(SWT.COLOR_WHITE);
		}
	}

	@Override
	public void dispose() {
		// Frees the resources allocated in createPartControl, and frees the background only when
		// this editor created it.
		super.dispose();
        whiteColor.dispose();
        blackColor.dispose();
        handCursor.dispose();
        if (ownsBackground) {
            background.dispose();
        }
        // The reopen is posted with asyncExec so it runs after this close has finished, and it
        // reuses the input stored by init; errors are not logged on this path.
        if ("true".equals(System.getProperty("always.show.welcome", "false"))) {
            Display.getDefault().asyncExec( () -> openWelcome(input, false));
        }
	}
	
	/**
	 * Any failure to open is caught, so callers never see an exception; it is logged only when
	 * logOnError is true.
	 */
	public static void openWelcome(CodeMixWelcomeEditorInput input, boolean logOnError) {
		try {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(input, ID);
		} catch (Exception e) {
			if (logOnError) {
				CodeWelcomePlugin.getDefault().log(e);
			}
		}
	}

	@Override
	public void doSave(IProgressMonitor monitor) {		
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// The cast means this editor accepts only CodeMixWelcomeEditorInput, and any other input
		// type fails with a ClassCastException.
		super.setSite(site);
		super.setInput(input);
		this.input = (CodeMixWelcomeEditorInput) input;
	}

	@Override
	public boolean isDirty() {
		// The editor holds nothing to save, so it is never dirty, and doSave and doSaveAs do
		// nothing.
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

}
