/*
 * Shows an editor notice about improved syntax coloring, with one button that opens the coloring
 * preference page and one that dismisses the notice. Both buttons close the panel through the
 * inherited close().
 */
package com.privavik.eclipse.code.ui.editor.panel;

import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.WebIcon;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class SyntaxColorInfoPanel extends AbstractEditorPanel {

   public SyntaxColorInfoPanel(Composite parent) {
      super(parent);
   }

   @Override
   protected void createContent(Composite panelComposite) {
      GridLayoutFactory.fillDefaults().numColumns(4).margins(10, 0)
            .spacing(10, 2).applyTo(panelComposite);

      Label iconLabel = new Label(panelComposite, SWT.NONE);
      iconLabel.setImage(WebIcon.lookupByID("fontawesome:exclamation-triangle", true)
            .createImage(IconColor.yellow, 16));
      // The image is created for this label alone, so it is disposed along with it.
      iconLabel.addDisposeListener(e -> iconLabel.getImage().dispose());
      iconLabel.setData("skip.css.background", "true"); //$NON-NLS-1$
      iconLabel.setBackground(panelComposite.getBackground());
      GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER)
            .applyTo(iconLabel);

      Label messageLabel = new Label(panelComposite, SWT.WRAP);
      messageLabel.setData("skip.css.background", "true"); //$NON-NLS-1$
      messageLabel.setBackground(panelComposite.getBackground());
      GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false)
            .applyTo(messageLabel);
      messageLabel.setText(
            "Syntax Coloring has been significantly improved giving more control and clearer management for key languages. If you want to change the colors below, click to configure in CodeMix preferences.");

      Button configButton = new Button(panelComposite, SWT.PUSH);
      GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER)
            .applyTo(configButton);
      configButton.setText("Configure");
      configButton.addSelectionListener(new SelectionAdapter() {

         @Override
         public void widgetSelected(SelectionEvent e) {
            // The panel closes before the dialog opens. The dialog is parented to the active
            // window's shell, or to no shell when there is no active workbench window, and opens
            // on the coloring preference page by its id.
            close();
            IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench()
                  .getActiveWorkbenchWindow();
            Shell shell = activeWorkbenchWindow == null ? null
                  : activeWorkbenchWindow.getShell();
            PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(shell,
                  "com.privavik.eclipse.code.ui.preferences.coloring", null, null); //$NON-NLS-1$
            dialog.open();
         }
      });

      Button noThanksbutton = new Button(panelComposite, SWT.PUSH);
      GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER)
            .applyTo(noThanksbutton);
      noThanksbutton.setText("No thanks");
      // Only closes the panel; no preferences are opened.
      noThanksbutton.addSelectionListener(new SelectionAdapter() {
         @Override
         public void widgetSelected(SelectionEvent e) {
            close();
         }

      });
   }

}
