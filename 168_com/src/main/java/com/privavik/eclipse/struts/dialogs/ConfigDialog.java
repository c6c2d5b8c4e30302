package com.privavik.eclipse.struts.dialogs;

import com.privavik.eclipse.struts.Messages;

import java.util.ArrayList;
import java.util.List;

import org.easystruts.struts.config.ConfigWriter;
import org.easystruts.struts.config.ExceptionConfig;
import org.easystruts.struts.config.FormPropertyConfig;
import org.easystruts.struts.config.ForwardConfig;
import org.easystruts.struts.config.SetPropertyConfig;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Hosts a single ConfigDialogPage. In multi mode each OK ("Add") accepts one config and opens a
 * fresh dialog; the second button ends the sequence.
 */
public class ConfigDialog extends Dialog {

	private ConfigDialogPage page;
	/**
	 * Set only by OK or by the multi-mode finish button. Without it, getConfig throws
	 * CancelPressedException.
	 */
	private boolean okPressed = false;
	private boolean multi = false;
	private boolean useCloseButton = false;
	
	// finish constant
	public static final int FINISH = 5432;
	
	private ConfigDialog(Shell parentShell, ConfigDialogPage page, boolean multi) {
		super(parentShell);
		this.page = page;
		this.multi = multi;
		
		page.setDialog(this);
	}
	
	/**
	 * Closes without setting okPressed, so a later getConfig call throws CancelPressedException.
	 */
	protected void cancelPressed()
	{
		close();
	}

	/**
	 * @see org.eclipse.jface.window.Window#createContents(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createContents( Composite parent ) {	
		Control ctrl = super.createContents(parent);
		
		// Runs after super.createContents has created the button bar, so the page can set button
		// enablement.
		page.updateButtons();

		return ctrl;
	}


	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea( Composite parent ) {
		page.createControl(parent);

		return page.getControl();
	}

	/**
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	protected void okPressed() {
		okPressed = true;

		// Must run before super.okPressed, which closes the dialog and disposes the page's
		// controls.
		page.update();

		super.okPressed();
	}

	/**
	 * Returns the config object that was set via the dialog.
	 * 
	 * @return ConfigWriter
	 * @throws CancelPressedException
	 */
	public ConfigWriter getConfig() throws CancelPressedException {
		if(okPressed)
			return page.getConfig();

		throw new CancelPressedException();
	}

	/**
	 * Shows the dialog with the appropriate configuration dialog page.
	 * Returns the list of newly created configurations.
	 * @param parentShell
	 * @param config
	 * @param multiInput
	 * @param listDialogField
	 * @param editMode
	 * @return List
	 * @throws CancelPressedException
	 */
	public static List show(Shell parentShell,ConfigWriter config,
						boolean multiInput,ListDialogField listDialogField,
						boolean editMode) throws CancelPressedException {

		ConfigDialogPage page = newPageInstance(config,listDialogField,editMode);
		return show(parentShell,page,multiInput,listDialogField);
	}
	
	public static List show(Shell parentShell,ConfigDialogPage page,
			    boolean multiInput,ListDialogField listDialogField) throws CancelPressedException {
		
		// keep the old title
		Image bakImage = parentShell.getImage();
		// Saved so the parent shell's image and text can be restored in the finally block and when
		// page creation fails.
		String bakText = parentShell.getText();
		
		// Only a page already attached to a dialog gets its title set on that dialog's shell.
		if (page.getDialog()!=null)
			page.getDialog().getShell().setText(page.getTitle());

		ConfigWriter config = page.getConfig();
		// These four config kinds show a Close button instead of Cancel.
		boolean shouldUseCloseBtn = config instanceof FormPropertyConfig ||
									config instanceof ForwardConfig ||
									config instanceof ExceptionConfig ||
									config instanceof SetPropertyConfig;
		List configs = new ArrayList();
		
		try {
			ConfigDialog dlg = new ConfigDialog(parentShell,page,multiInput);
			dlg.setUseCloseButton(shouldUseCloseBtn);
			if(multiInput) {
				org.eclipse.jface.window.Window.setDefaultImage(page.getImage());
				int code = dlg.open();
				// Each OK adds the entered config to listDialogField (refreshed at once) or,
				// without one, to the returned list. The dialog then reopens on a new instance of
				// the same config class. Any other return code, such as FINISH, ends the loop.
				while(code == Window.OK) {
					if(listDialogField != null) {
						listDialogField.addElement(dlg.getConfig());
						listDialogField.refresh();
					}
					else
						configs.add(dlg.getConfig());
					// create new config
					try {
						// Needs an accessible no-argument constructor on the config class. A
						// failure restores the parent shell and is rethrown as a RuntimeException
						// carrying only the message.
						page = newPageInstance(config.getClass().newInstance(),listDialogField,false);
					}
					catch (Exception e) {
						// reset image and text to old title
						parentShell.setText(bakText);
						parentShell.setImage(bakImage);
						// throw exception
						throw new RuntimeException(e.getMessage());
					}
					dlg = new ConfigDialog(parentShell,page,multiInput);
					shouldUseCloseBtn = config instanceof FormPropertyConfig ||
										config instanceof ForwardConfig ||
										config instanceof ExceptionConfig ||
										config instanceof SetPropertyConfig;
					dlg.setUseCloseButton(shouldUseCloseBtn);
					org.eclipse.jface.window.Window.setDefaultImage(page.getImage());
					code = dlg.open();
				}
			}
			else {
				org.eclipse.jface.window.Window.setDefaultImage(page.getImage());
				int code = dlg.open();
				if(code == Window.OK) {
					configs.add(dlg.getConfig());
				}
			}
		}
		catch (RuntimeException rE) {
			// re-throw the exception
			throw rE;
		}
		catch (CancelPressedException cpE) {
			// re-throw the cancel
			throw cpE;
		}
		finally {
            // reset image and text to old title
			parentShell.setText(bakText);
			parentShell.setImage(bakImage);
		}
		return configs;
	}

	/**
	 * Returns a new appropriate dialog page according to the config parameter.
	 * @param config
	 * @return
	 */
	public static ConfigDialogPage newPageInstance(ConfigWriter config,ListDialogField listDialogField,boolean editMode) {
				
		ConfigDialogPage page = null;
		
		if( config instanceof FormPropertyConfig ) {
			page = new FormPropertyDialogPage((FormPropertyConfig)config,
											   listDialogField,editMode);
		} else if( config instanceof ForwardConfig ) {
			page = new ForwardDialogPage((ForwardConfig)config,
										  listDialogField,editMode);
		} else if( config instanceof ExceptionConfig ) {
			page = new ExceptionDialogPage((ExceptionConfig)config,
											listDialogField,editMode);
		} else if( config instanceof SetPropertyConfig ) {
			page = new SetPropertyDialogPage((SetPropertyConfig)config,
											listDialogField,editMode);
		}       
		else
			// All other Configs: No dialog page for you!
			throw new IllegalArgumentException("No dialog page for ".concat(config.getClass()
					.toString()).concat("."));

		return page;
	}
	
	protected void createButtonsForButtonBar(Composite parent) {
		// OK is labelled "Add" and is the default button.
		createButton(parent,Window.OK,Messages.StrutsPlugin_common_button_add,true);
		
		Button cancelBtn = null;
		if(multi) {
			// In multi mode this button has FINISH_ID and the Cancel label. Both listener methods
			// keep the page's current values and return FINISH, which ends the loop in show.
			cancelBtn = createButton(parent,IDialogConstants.FINISH_ID,IDialogConstants.CANCEL_LABEL,false);
			cancelBtn.addSelectionListener(new SelectionListener() {
				public void widgetSelected( SelectionEvent e ) {
					setReturnCode(ConfigDialog.FINISH);
					okPressed = true;
					page.update();
					close();
				}
				public void widgetDefaultSelected( SelectionEvent e ) {
					setReturnCode(ConfigDialog.FINISH);
					okPressed = true;
					page.update();
					close();
				}			
			});
		}
		
		// we need a cancel button
		if(!multi)
			cancelBtn = createButton(parent,Window.CANCEL,IDialogConstants.CANCEL_LABEL,false);
		
		// in case of a close button we need to change the button text
		if(useCloseButton())
			cancelBtn.setText(Messages.StrutsPlugin_common_button_close);
	}

	/**
	 * Returns the cancel/close button.
	 * @return
	 */
	public Button getCancelButton() {
		// In multi mode no button has the CANCEL id, so this returns null.
		return super.getButton(Window.CANCEL);
	}
	
	/**
	 * Returns the ok button.
	 * @return
	 */
	public Button getOKButton() {
		return super.getButton(Window.OK);
	}
	
	/**
	 * Returns whether to use a close button instead of a cancel button.
	 * @return
	 */
	public boolean useCloseButton() {
		return useCloseButton;
	}
	
	/**
	 * Set whether to use a close button instead of a cancel button.
	 * @param aBool
	 */
	public void setUseCloseButton(boolean aBool) {
		useCloseButton = aBool;
	}			
}
