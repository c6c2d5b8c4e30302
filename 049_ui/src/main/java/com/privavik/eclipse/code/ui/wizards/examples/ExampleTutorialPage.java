/*
 * Builds a wizard page with a centered block of name/value rows, a wrapping description and one
 * action button with a web icon. Clicking the button calls the IExampleActionDelegate's invoke,
 * puts the returned text on the button and disables it. A UI job re-enables it three seconds
 * later, and the delegate may also call reenableButton once its work starts. Under the Eclipse
 * dark theme the page repaints backgrounds so a light parent does not show through.
 */
package com.privavik.eclipse.code.ui.wizards.examples;

import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.extensions.UIHelper;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.WebIcon;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.progress.UIJob;

public class ExampleTutorialPage extends WizardPage {
	/**
	 * Width hint and minimum width for the wrapping description. Without a width hint, an SWT.WRAP
	 * label asks for its whole text on one line.
	 */
	protected static final int MIN_WIDTH = 300;
	private String description;
	private String buttonName;
	private Field[] fields;
	
	/**
	 * SWT rejects subclasses of its widgets in checkSubclass, so the empty override is what allows
	 * this Label subclass, used for field names.
	 */
	private static final class UnstyledLabel extends Label {
		private UnstyledLabel(Composite parent, int style) {
			super(parent, style);
		}
		protected void checkSubclass() {
			//never complain about our styled label
		}
	}

	/**
	 * One row of the info block: the name is right-aligned in the left column and the value
	 * left-aligned in the right column.
	 */
	public static final class Field {
		private String name, value;
		public Field(String name, String value) {
			this.name = name;
			this.value = value;
		}
	}

	private String buttonIcon;
	private IconColor buttonColor = IconColor.green;
	private Button actionButton;
	private IExampleActionDelegate actionDelegate;
	private Color defaultDarkBackground;
	private GridData descriptionGridData;
	
	public ExampleTutorialPage(String pageName, IExampleActionDelegate actionDelegate, String description, 
			String buttonName, String buttonIcon, IconColor buttonColor, Field... fields) {
		super(pageName);
		this.actionDelegate = actionDelegate;
		this.description = description;
		this.buttonName = buttonName;
		this.fields = fields;
		this.buttonIcon = buttonIcon;
		this.buttonColor = buttonColor;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createControl(Composite parent) {
		
		// Returns early so a repeated call does not build a second set of widgets under the
		// parent.
		if (getControl() != null) { // already created: early exit
			return;
		}

		UIHelper helper = UIHelper.getInstance();
		
		// Only a light parent is replaced with the fixed dark grey; a parent that is already dark
		// keeps its own colour.
		if(PlatformUIUtil.isEclipseDarkTheme() && !isDarkBackground(parent.getBackground())) {
			parent.setBackground(getDefaultDarkBackgroundColor(Display.getCurrent()));
		}

		Composite body = helper.createComposite(parent, SWT.NULL, null);
		GridLayoutFactory
				.fillDefaults()
				.numColumns(2)
				.equalWidth(true)
				.spacing(2, 0)
				.applyTo(body);

		Composite innerbody = helper.createComposite(body, SWT.NULL, null);
		GridLayoutFactory
				.fillDefaults()
				.numColumns(2)
				.equalWidth(true)
				.spacing(2, 0)
				.applyTo(innerbody);
		
		// The inner block spans both outer columns and is centered both ways, so the content sits
		// in the middle of the page.
		GridData gd = GridDataFactory.fillDefaults()
				.align(SWT.CENTER, SWT.CENTER)
				.grab(true, true)
				.span(2, 1)
				.create();
		
		innerbody.setLayoutData(gd);

		if(PlatformUIUtil.isEclipseDarkTheme()) {
			body.setBackground(parent.getBackground());
			innerbody.setBackground(parent.getBackground());
		}
		
		// A null array skips the rows. A varargs call with no fields yields an empty array and
		// likewise adds none.
		if(this.fields != null) {
			Color fieldNameColor;
			if(PlatformUIUtil.isEclipseDarkTheme()) {
				fieldNameColor = Display.getDefault().getSystemColor(SWT.COLOR_GRAY);
			} else {
				fieldNameColor = Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY);
			}
			for(Field next : this.fields) {
				Label name = new UnstyledLabel(innerbody, SWT.LEFT);
				name.setText(next.name);
				name.setData("skip.css.background", "true"); // NON-NLS-1
				name.setFont(parent.getFont());
				name.setForeground(fieldNameColor);
				GridDataFactory.fillDefaults()
						.align(SWT.END, SWT.TOP)
						.indent(0, 2)
						.applyTo(name);
				Label value = new Label(innerbody, SWT.LEFT);
				value.setText(next.value);
				value.setData("skip.css.background", "true"); // NON-NLS-1
				value.setFont(parent.getFont());
				GridDataFactory.fillDefaults()
				.align(SWT.BEGINNING, SWT.TOP)
				.indent(0, 2)
				.applyTo(value);
				
				if(PlatformUIUtil.isEclipseDarkTheme()) {
					name.setBackground(parent.getBackground());
					value.setBackground(parent.getBackground());
				}
			}
		}

		Label descriptionLabel = new Label(innerbody, SWT.WRAP);
		descriptionLabel.setText(this.description);
		descriptionLabel.setFont(parent.getFont());
		descriptionLabel.setData("skip.css.background", "true"); // NON-NLS-1
		descriptionGridData = GridDataFactory.fillDefaults()
				.hint(MIN_WIDTH, SWT.DEFAULT)
				.minSize(MIN_WIDTH, SWT.DEFAULT)
				.span(2, 1)
				.indent(0, 4)
				.create();
		descriptionLabel.setLayoutData(descriptionGridData);
		
		if(PlatformUIUtil.isEclipseDarkTheme()) {
			descriptionLabel.setBackground(parent.getBackground());
		}
		actionButton = new Button(innerbody, SWT.FLAT);
		actionButton.setText(this.buttonName);
		// The image is an OS resource that garbage collection does not free, so the dispose
		// listener releases it along with the button.
		final Image buttonImage = WebIcon.lookupByID(this.buttonIcon, false).createImage(this.buttonColor, 14);
		actionButton.setImage(buttonImage);
		actionButton.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				buttonImage.dispose();
			}
		});
		Point buttonSize = actionButton.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// Adds 5 pixels of slack to the computed width; for example, a computed width of 96
		// becomes a hint of 101.
		buttonSize.x += 5;
		GridDataFactory.fillDefaults()
				.hint(buttonSize)
				.align(SWT.CENTER, SWT.END)
				.grab(false, true)
				.indent(0, 12)
				.span(2, 1)
				.applyTo(actionButton);
		actionButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(!actionButton.isDisposed() && actionButton.isEnabled()) {
					String workingTitle = actionDelegate.invoke();
					// invoke can close the wizard shell and dispose this button, so the button's
					// state is checked again before it is changed.
					if(!actionButton.isDisposed() && actionButton.isEnabled()) {
						actionButton.setText(workingTitle);
						actionButton.setEnabled(false);
						UIJob delayReenable = new UIJob("Reenable") {
							public IStatus runInUIThread(IProgressMonitor monitor) {
								reenableButton();
								return Status.OK_STATUS;
							}
						};
						delayReenable.setSystem(true);
						// A system job stays out of the progress views. After 3000 ms it restores
						// the label even if the delegate never calls reenableButton.
						delayReenable.schedule(3000);
					}
				}
			}
		});
		
		setControl(body);
	}
	
	/**
	 * Created on first use and reused on later calls.
	 */
	private Color getDefaultDarkBackgroundColor(Display display) {
		if(defaultDarkBackground == null) {
			defaultDarkBackground = new Color(display, 45, 45, 45);
		}
		return defaultDarkBackground;
	}

	private boolean isDarkBackground(Color background) {
		RGB rgb = background.getRGB();
		// Averages the three channels. The 45,45,45 fallback averages 45 and counts as dark, white
		// averages 255, and exactly 127 is not dark.
		int intensity = (rgb.red + rgb.green + rgb.blue) / 3;
		if (intensity < 127) {
			return true;
		}
		return false;
	}

	/**
	 * Requires createControl to have run, since actionButton is only assigned there; a disposed
	 * button is ignored.
	 */
	void reenableButton() {
		if(!actionButton.isDisposed()) {
			actionButton.setText(buttonName);
			actionButton.setEnabled(true);
		}
	}
}
