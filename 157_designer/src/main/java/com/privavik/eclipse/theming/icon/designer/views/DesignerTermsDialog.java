/*
 * A modal dialog that shows fixed submission terms in a wrapping, scrolling text box, with Agree
 * and Continue and Cancel buttons. open stores a callback, builds the shell and blocks in its own
 * event loop until the shell is disposed. Both buttons close the shell and then run the stored
 * callback. Only Agree first sets the agreed flag, so the callback tells the two choices apart by
 * reading getTheAgreedFlag.
 */
package com.privavik.eclipse.theming.icon.designer.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Submission terms dialog
 */
public class DesignerTermsDialog extends Dialog {
  /**
   * False until Agree is pressed. Cancel leaves it unchanged, and only the setter can clear it.
   */
  private boolean theAgreedFlag;


  /**
   * Terms text shown in the dialog. Blank lines separate its three paragraphs.
   */
  private static final String TERMS_STRING =
      "You acknowledge as part of this Design submission that Vendorsoft may freely distribute this icon Design as part of the Darkest Dark plug-in and products that include said plugin.\n\n"+
      "In addition that any icon Designs you submit through this service have no license restriction and are free to be distributed.\n\n"+
      "Finally, the original icon will be sent up with the design to be used as part of the moderation process.";


	private Button okButton;
	
  /**
   * Set by open. The button handlers run it after closing the shell.
   */
  private Runnable afterDisposeCheck;


  public DesignerTermsDialog(Shell parentShell) {
		super(parentShell, SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL
				| SWT.CLOSE);
	}

	/**
	 * Opens the dialog
	 */
	public void open(Runnable afterDisposeCodeFragment) {

	  // Stored before the shell is built. The button handlers read this field only when clicked.
	  this.afterDisposeCheck = afterDisposeCodeFragment;

		Display display = getParent().getDisplay();
		Shell shell = new Shell(getParent(), SWT.APPLICATION_MODAL);
		shell.setText(getText());
		createContents(shell);
		// A fixed 400 by 280 size is used rather than packing, so the long terms text wraps and
		// scrolls instead of widening the shell.
		shell.setSize( 400, 280 );

		// Center it on the parent shell
		Rectangle bounds = getParent().getBounds(), rect = shell.getBounds();
		// Centers with that fixed size. For example, a parent at x=0 and 800 wide gives x = (800 -
		// 400) / 2 = 200.
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;

		shell.setLocation(x, y);
		shell.open();
		shell.forceFocus();

		// Blocks open until a button, or the window close, disposes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

	}

	/**
	 * Creates the contents of the dialog
	 * 
	 * @param parent
	 *            Shell
	 */
	private void createContents(final Shell parent) {

	  GridLayout grid = new GridLayout();

		grid.marginBottom = 10;
		grid.marginLeft = 10;
		grid.marginRight = 10;
		grid.marginTop = 10;
		parent.setLayout(grid);
		AdaptStyle.setBackground(parent);

	  // Multi-line, wrapping and vertically scrolling. It fills all the space above the button
	  // row.
	  StyledText theTermsTextField =
	        new StyledText( parent, SWT.BORDER|SWT.MULTI|SWT.WRAP|SWT.V_SCROLL );

	  theTermsTextField.setText( TERMS_STRING );
    GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);

    theTermsTextField.setLayoutData( data );

		Composite buttons = new Composite( parent, SWT.NULL );
		AdaptStyle.setBackground(buttons);
		data = new GridData();
		data.horizontalAlignment = GridData.CENTER;
		data.verticalAlignment = GridData.CENTER;
		grid = new GridLayout(2, false);
		grid.horizontalSpacing = 90;
		grid.verticalSpacing = 10;
		grid.marginBottom = 10;
		grid.marginLeft = 10;
		grid.marginRight = 10;
		grid.marginTop = 10;
		buttons.setLayout(grid);
		buttons.setLayoutData(data);

		// Show the "Agree and Continue" button
		okButton = new Button(buttons, SWT.PUSH);
		okButton.setText( "Agree and Continue");
		data = new GridData();
		okButton.setLayoutData(data);
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
			  // The flag is set before the close and the callback, so the callback already sees
			  // true.
			  theAgreedFlag = true;
				parent.close();
				// Runs inside this click handler after the shell is closed. The event loop in open
				// ends once the handler returns.
				afterDisposeCheck.run();
			}
		});

		Button laterButton = new Button(buttons, SWT.PUSH);
		AdaptStyle.setBackground(laterButton);
		laterButton.setText("Cancel");
		data = new GridData();
		laterButton.setLayoutData(data);
		laterButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Runs the same callback as Agree, but with the flag left unchanged.
				parent.close();
				afterDisposeCheck.run();
			}
		});
	}

	/**
  * @return the theAgreedFlag
  */
  public boolean getTheAgreedFlag() {
    return theAgreedFlag;
  }

  /**
   * @param theAgreedFlag the theAgreedFlag to set
   */
  public void setTheAgreedFlag( boolean theAgreedFlag ) {
    this.theAgreedFlag = theAgreedFlag;
  }
}
