/*
 * Asks whether to authorize code sharing now or later. It shows a logo, two lines of invitation,
 * an add button, a Later button and two lines on how the authorization is used. open builds the
 * contents, centers the shell on its parent and blocks in a nested event loop until the shell is
 * disposed. Only the Later button sets laterSelected before closing. The add button hands the
 * shell to an AddToSlackListener. Callers read laterSelected() after open returns to tell a Later
 * choice from any other way the shell closed.
 */
package com.privavik.eclipse.webclipse.slack.ui;

import com.privavik.eclipse.webclipse.slack.Activator;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class InputDialog extends Dialog {
   private Button enableSlack;
   Color WHITE = new Color(getParent().getDisplay(), 255, 255, 255);
   Color BLACK = new Color(getParent().getDisplay(), 0, 0, 0);
   private String WELCOME_TEXT = "Ready to share code via Slack?";
   private String GET_STARTED_TEXT = "To begin, simply authorize sharing via Slack.";
   private String LEYEND1 = "Authorization is only used to send and receive";
   private String LEYEND2 = "code snippets you share with your teammates.";
   /**
    * Stays false whenever the shell is disposed by anything other than the Later button.
    */
   private boolean laterSelected = false;

   public InputDialog(Shell parent) {
      super(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
   }

   public void open() {
      Display display = getParent().getDisplay();
      Shell shell = new Shell(getParent(), SWT.APPLICATION_MODAL);
      shell.setText(getText());
      createContents(shell);
      shell.pack();
      Rectangle bounds = getParent().getBounds();
      Rectangle rect = shell.getBounds();
      int x = bounds.x + (bounds.width - rect.width) / 2;
      int y = bounds.y + (bounds.height - rect.height) / 2;
      shell.setLocation(x, y);
      shell.open();
      // Moves keyboard focus onto the new shell right after it opens.
      shell.forceFocus();
      // Returns only once the shell is disposed. Until then, events for all windows are dispatched
      // from here.
      while (!shell.isDisposed()) {
         if (!display.readAndDispatch()) {
            display.sleep();
         }
      }
   }

   /**
    * The parent grid has two columns, and a control spanning two cannot sit beside a one-column
    * control. So the logo composite sits alone on the first row, each spanning label starts its
    * own row, and the button composite also ends up alone on its row.
    */
   private void createContents(final Shell parent) {
      GridLayout grid = new GridLayout(2, false);
      grid.marginBottom = 10;
      grid.marginLeft = 10;
      grid.marginRight = 10;
      grid.marginTop = 10;
      
      parent.setLayout(grid);
      AdaptStyle.setBackground(parent);
      
      GridData data = new GridData();
      Composite imageComp = new Composite(parent, SWT.NONE);
      // The logo composite grabs excess space in both directions and has its own two-column grid,
      // in which the logo label fills horizontally.
      imageComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true)); 
      imageComp.setLayout(new GridLayout(2, false));
      AdaptStyle.setBackground(imageComp);
      
      data.horizontalAlignment = SWT.FILL;
      data.grabExcessHorizontalSpace = true;
      Label iconLabel = new Label(imageComp, SWT.CENTER);
      iconLabel.setLayoutData(data);
      AdaptStyle.setBackground(iconLabel);
      iconLabel.setImage(Activator.getDefault().getSlackLogo());

      Label welcomeLabel = new Label(parent, SWT.CENTER);
      welcomeLabel.setText(WELCOME_TEXT);
      AdaptStyle.setBackground(welcomeLabel);
      AdaptStyle.setHeaderFont(welcomeLabel, parent);
      data = new GridData();
      data.horizontalAlignment = GridData.CENTER;
      data.horizontalSpan = 2;
      welcomeLabel.setLayoutData(data);
      
      Label getStartedLabel = new Label(parent, SWT.CENTER);
      getStartedLabel.setText(GET_STARTED_TEXT);
      AdaptStyle.setBackground(getStartedLabel);
      data = new GridData();
      data.horizontalAlignment = GridData.CENTER;
      data.horizontalSpan = 2;
      getStartedLabel.setLayoutData(data);
      
      Composite buttons = new Composite(parent, SWT.NONE);
      AdaptStyle.setBackground(buttons);
      data = new GridData();
      data.horizontalAlignment = GridData.CENTER;
      data.verticalAlignment = GridData.CENTER;
      grid = new GridLayout(2, false);
      // Ninety pixels separate the add button from the Later button.
      grid.horizontalSpacing = 90;
      grid.verticalSpacing = 10;
      grid.marginBottom = 10;
      grid.marginLeft = 10;
      grid.marginRight = 10;
      grid.marginTop = 10;
      buttons.setLayout(grid);
      buttons.setLayoutData(data);

      enableSlack =  new Button(buttons, SWT.PUSH);
      // Loaded from the plugin's classpath root. The stream is closed in the finally block whether
      // or not decoding succeeds, and an error while closing is ignored.
      InputStream iconStramSlack = this.getClass().getResourceAsStream("/icons/slack-icon-16.png");
      final Image iconSlack;
      try {
         iconSlack = new Image(parent.getDisplay(), new ImageData(iconStramSlack));
      } finally {
         try {
            if (iconStramSlack != null)
               iconStramSlack.close();
         } catch (IOException e) {
         }
      }
      // The image was created here, so it is freed when the dialog shell is disposed.
      parent.addDisposeListener(new DisposeListener() {
         public void widgetDisposed(DisposeEvent e) {
            iconSlack.dispose();
         }
      });
      enableSlack.setImage(iconSlack);
      enableSlack.setText("Add to Slack");
      AdaptStyle.setBackground(enableSlack);
      data = new GridData();
      enableSlack.setLayoutData(data);
      enableSlack.addSelectionListener(new AddToSlackListener(parent, true));
      
      Button later = new Button(buttons, SWT.PUSH);
      AdaptStyle.setBackground(later);
      later.setText("Later");
      data = new GridData();
      later.setLayoutData(data);
      later.addSelectionListener(new SelectionAdapter() {
         public void widgetSelected(SelectionEvent event) {
            // Set before closing, so the flag is already true when open returns.
            laterSelected = true;
            parent.close();
         }
      });
      
      Label conditions1 = new Label(parent, SWT.CENTER);
      AdaptStyle.setBackground(conditions1);
      conditions1.setText(LEYEND1);
      data = new GridData();
      data.horizontalAlignment = GridData.CENTER;
      data.horizontalSpan = 2;
      conditions1.setLayoutData(data);
      
      Label conditions2 = new Label(parent, SWT.CENTER);
      AdaptStyle.setBackground(conditions2);
      conditions2.setText(LEYEND2);
      data = new GridData();
      data.horizontalAlignment = GridData.CENTER;
      data.horizontalSpan = 2;
      conditions2.setLayoutData(data);
      
   }

   public boolean laterSelected() {
      return laterSelected;
   }
}
