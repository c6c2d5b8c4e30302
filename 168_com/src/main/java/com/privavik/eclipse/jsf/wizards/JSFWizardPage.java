package com.privavik.eclipse.jsf.wizards;

import com.privavik.eclipse.core.ui.wizard.NewCoreWizardPage;
import com.privavik.eclipse.jsf.Messages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.dialogs.StatusInfo;
import org.eclipse.jdt.internal.ui.dialogs.StatusUtil;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.Separator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * This file contains the abstract class <code>JSFWizardPage</code>, the base
 * page of the JSF wizards.
 * 
 * In addition to the attributes of the <code>NewCoreWizardPage</code> class,
 * this class introduces additional attributes and actions shared by the JSF
 * wizard pages.
 * 
 */
public abstract class JSFWizardPage extends NewCoreWizardPage {  

	/**
	 * Label text for the default supertype.
	 */
	public final static String DEFAULT_SUPERTYPE_TEXT = Messages.JSFWizardPage_label_default;

    /**
     * Status with no error, used as the default result of validation.
     */
    public static final StatusInfo OK_STATUS = new StatusInfo();    

	/**
	 * variables to determine the dimensions of the tab pane.
	 */
	public static final int TAB_PAGE_MARGIN_HT = 15;
	public static final int TAB_PAGE_MARGIN_WIDTH = 15;
	
	/**
	 * Flags whether the page is visible; status line updates are only
	 * applied while it is.
	 */
	private boolean fPageVisible;

	protected abstract void initializeAsEditor();

	/**
	 * Updates the text fields of the textual controls in the page with
	 * information from the edited JSF artifacts.
	 *  
	 */
	protected abstract void updateEditData();

	/**
	 * Constructor for <code>JSFWizardPage</code>.
	 * 
	 * @param pageName
     *            name of this page.
	 * @param title
     *            the user visible title of this page.
	 * @param description
     *            the description about the purpose of this page.
	 */
	protected JSFWizardPage(String pageName, String title, String description) {
		super(pageName);

		setTitle(title); // page title
		setDescription(description);
		// Stays false until setVisible(true). Before that, updateStatus only sets page
		// completeness and shows no message.
		fPageVisible = false;
	}

    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizardPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite theParent) {
        // Subclasses build their controls after this and then call completeControl. Dialog units
        // must be initialized before the pixel conversions in getMaxFieldWidth and
        // createSeparator.
        initializeDialogUnits(theParent);
    }
    
    protected void completeControl(Composite control) {
        // Edit data is loaded before setControl and validate, so the first validation sees it.
        if ( isEditor() ) {
            initializeAsEditor();
        }
        setControl(control);
        
        IStatus status = validate();
        // In editor mode the status is shown, but the page always starts incomplete, whatever
        // validate returned.
        if ( isEditor() ) {
            StatusUtil.applyToStatusLine(this, status);
            setPageComplete(false);
        } else {
            // updateStatus sets completeness from the status. The status line is applied here
            // directly because the page is not yet visible.
            if ( doInitialValidate() ) {
                updateStatus(status);
                StatusUtil.applyToStatusLine(this, status);
            } else {
                // Without initial validation, only completeness is set and no message is shown.
                setPageComplete(status.isOK());
            }
        }
    }
    
    /**
     * Ensures an inital validation of the page.
     * 
     * Subclasses can override this method returning true in order to have the
     * page error image be set to "error" when the wizard page is created.
     * Typically, subclasses that override this method when returning true will
     * make the first call to updateStatus() with a parameter that represents
     * an error so that the update of the error image will occur. However,
     * if updateStatus() is called with a parameter that signifies no error,
     * then the image will not be updated.  Subsequent changes of status to
     * "no error" will change the error image.
     * 
     * @return true => enforces the setting of the "error" icon at the
     * time this page is created.  Default behavior, which is to return false,
     * leaves the error image blank when the page is created.  However, note
     * that disabling the "finish" button at page creation is not configurable
     * and must be handled by subclasses as appropriate.
     * 
     *  @see #updateStatus, #validate
     */
    protected boolean doInitialValidate() {
    	return false;
    }

    /**
     * Validates the page entries.
     * 
     * Subclasses can override this method to validate the particular controls.
     * 
     * Validation is normally done when a change in the page's control content is
     * made on the page.  Invoking completeControl() implies invoking validate().
     * Subclasses that choose to override validate() must, at its end, call
     * updateStatus(status) with the global status of the page as a parameter. Doing so
     * ensures that:
     * - the relevant error will be displayed at the error status line of their page when
     *   the wizard appears,
     * - if the wizard has "next" and "back" buttons, the "finish" button will be
     *   immediately enabled or disabled at page creation time according to the error
     *   status, and
     * - a relevant error message will be displayed at each change of status as
     *   the user enters data into the controls of the page.
     *   
     *  If a subclass chooses to override validate() without modifying the contents
     *  of the controls contained in the wizard page, then it must also ensure that
     *  validation takes place and the error status line is correctly set at the end
     *  of the part of the wizard flow that enables clicking the "finish" button.
     *  
     * @return IStatus returns the page status.
     * @see #updateStatus, #doInitialValidate, #completeControl
     */
    protected IStatus validate() {
    	return OK_STATUS;
    }
    
    /**
     * Returns the wizard.
     * @see getWizard
     * @return JSFWizard returns the associated JSF wizard for this page.
     */
    protected JSFWizard getJSFWizard() {
        // Assumes the page was added to a JSFWizard. Any other wizard causes a ClassCastException
        // here and in isEditor.
        return (JSFWizard) getWizard();
    }
    
    public boolean isEditor() {
        return getJSFWizard().isEditor();
    }
    
    /**
	 * Call back method for DialogField
	 * @param status
	 */
	protected void updateStatus(IStatus[] status) {
		// The most severe status decides both the message and completeness.
		updateStatus(StatusUtil.getMostSevere(status));
	}
	
	protected void updateStatus(IStatus status) {
		// Only ERROR blocks completion. Warnings and info still let the page finish.
		boolean pageComplete = !status.matches(IStatus.ERROR);
		setPageComplete(pageComplete);
		if(fPageVisible) {
			StatusUtil.applyToStatusLine(this, status);
		}
	}

	/**
	 * Overridden method from DialogPage
	 * This call back indicates if the page has become visible.
	 * 
	 */
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Recorded after super.setVisible, so later updateStatus calls reach the status line only
		// while the page is shown.
		fPageVisible = visible;
	}
	
	protected void closeWizard() {
		// The shell is closed before the wizard is disposed.
		this.getWizard().getContainer().getShell().close();
		this.getWizard().dispose();
	}
    
	/**
	 * Invoked when a button in a DialogField is pushed. 
	 * 
	 * @param field
	 */
	protected void dialogFieldControlPressed(DialogField field) {
		
	}
	
	/**
	 * Invoked when a custom button in an editor field is pressed.
	 * 
	 * @param field
	 * @param index
	 */	
	protected void dialogFieldCustomButtonPressed(DialogField field, int index){
		
	}
	
	/**
	 * Invoked when the selection in a ListDialogField changes.
	 * 
	 * @param field
	 */
	protected void dialogFieldListSelectionChanged(DialogField field) {
		
	}
	
	/**
	 * Invoked when a ListDialogField is modified.
	 * 
	 * @param field
	 */
	protected void dialogFieldChanged(DialogField field) {

	}


	
	/**
	 * Invoked by ListDialogField when an item is double-clicked.
	 * 
	 * @param field
	 */
	protected void dialogFieldDoubleClicked(DialogField field) {

	}
	
	/**
	 * Gets the maximum field width, specified in multiples of pixels.
	 * 
	 * @return int returns the maximum field width.
	 */
	protected int getMaxFieldWidth() {
		// Sixty average characters of the page font, converted to pixels.
		return convertWidthInCharsToPixels(60);
	}
	
    /**
     * Gets the maximum field width, specified in characters.
     * 
     * @param maxChars maximum allowed characters
     * @return int returns max. width
     */
	protected int getMaxFieldWidth(int maxChars) {
		return convertWidthInCharsToPixels(maxChars);
	}
	
	/**
	 * Adds a separator label to the composite.
	 * 
	 * @param theContainer the containing composite
	 * @param theColSpan number of column spaces to include in row
	 */
	protected void createSeparator(Composite theContainer, int theColSpan) {
	    Separator separator = new Separator(SWT.SEPARATOR | SWT.HORIZONTAL);
	    // The separator is one character line high.
	    separator.doFillIntoGrid(theContainer,theColSpan,
                convertHeightInCharsToPixels(1));
	}
}
