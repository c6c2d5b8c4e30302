/*
 * Offers to install an extension pack that PackRecommender suggests for the edited file, or to set
 * a reminder for later. The constructor schedules a background job two seconds out, and when a
 * recommendation arrives, pack is stored and the panel is shown. Showing and hiding register and
 * unregister the panel with PackRecommender under the pack id. createContent builds its text and
 * actions from pack, so pack must be set before the panel is shown.
 */
package com.privavik.eclipse.code.ui.editor.panel;

import com.privavik.eclipse.code.core.extensions.AvailablePack;
import com.privavik.eclipse.code.ui.extensions.PackRecommender;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.WebIcon;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class PackRecommendationPanel extends AbstractEditorPanel {

   /**
    * One hour in milliseconds: 3,600,000.
    */
   private static final long HOUR = 60 * 60 * 1000;

   AvailablePack pack;

   /**
    * Choices in the Later menu, each with its label and delay in milliseconds. NEXT_WEEK ignores
    * its stored 0 and computes its delay when asked.
    */
   enum RemindOption {
      ONE_HOUR("Try in an Hour", HOUR), 
      LATER_TODAY("Try Later Today", 4 * HOUR), 
      TOMORROW("Remind Me Tomorrow", 24 * HOUR), 
      NEXT_WEEK("Remind Me Next Week", 0);

      private String label;
      private long remindIn;

      RemindOption(String label, long remindIn) {
         this.label = label;
         this.remindIn = remindIn;
      }

      public String getLabel() {
         return label;
      }

      public long getRemindIn() {
         if (this == NEXT_WEEK) {
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so this counts whole days until
            // the next Saturday at the current time (a full week on Saturday). For example,
            // Wednesday (4) gives 3 * 24 hours = 259,200,000 ms.
            int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
            return (7 - dayOfWeek % 7) * 24 * HOUR;
         }
         return remindIn;
      }

      /**
       * Looks up by exact label, and an unknown label falls back to ONE_HOUR.
       */
      public static RemindOption byLabel(String label) {
         for (RemindOption option : RemindOption.values()) {
            if (option.getLabel().equals(label)) {
               return option;
            }
         }
         return ONE_HOUR;
      }

   }

   public PackRecommendationPanel(Composite parent, IFile file) {
      super(parent);

      // A system job, so it is kept out of the user's progress views. The instance initializer
      // schedules it 2000 ms after construction.
      new Job("Check For Pack Recommendation") {
         {
            setSystem(true);

            schedule(2000);
         }

         @Override
         protected IStatus run(IProgressMonitor monitor) {
            // The job returns at once. The recommendation completes later and the callback runs on
            // an async executor thread, where pack is set before show() so that showPanel can
            // register it. A null result does nothing.
            PackRecommender.getInstance().getRecommendationForFile(file)
                  .thenAcceptAsync((pack) -> {
                     if (pack != null) {
                        PackRecommendationPanel.this.pack = pack;
                        show();
                     }
                  });
            return Status.OK_STATUS;
         }
      };

   }

   @Override
   protected void showPanel() {
      super.showPanel();
      if (pack != null)
         PackRecommender.getInstance().registerPanel(pack.getId(), this);
   }

   @Override
   protected synchronized void hidePanel() {
      super.hidePanel();
      if (pack != null)
         PackRecommender.getInstance().unregisterPanel(pack.getId(), this);
   }

   @Override
   protected void createContent(Composite panelComposite) {
      GridLayoutFactory.fillDefaults().numColumns(5).margins(10, 0)
            .spacing(10, 2).applyTo(panelComposite);

      Label iconLabel = new Label(panelComposite, SWT.NONE);
      iconLabel.setImage(WebIcon.lookupByID("ionicons:code-download", true)
            .createImage(IconColor.blue, 20));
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
      messageLabel.setText(MessageFormat.format(
            "Install the {0} extension pack for CodeMix? (Recommended)", pack.getName()));

      Button installButton = new Button(panelComposite, SWT.PUSH);
      GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER)
            .applyTo(installButton);
      installButton.setText("Install Pack");
      installButton.addSelectionListener(new SelectionAdapter() {

         @Override
         public void widgetSelected(SelectionEvent e) {
            PackRecommender.getInstance().installRecommendedPack(pack);
            close();
         }
      });

      // Each item resolves its option back from its own text, so labels must stay unique. Picking
      // one asks PackRecommender to remind after that delay and then closes the panel.
      Menu menu = new Menu(panelComposite);
      Arrays.stream(RemindOption.values()).forEach(o -> {
         MenuItem item = new MenuItem(menu, SWT.PUSH);
         item.setText(o.getLabel());
         item.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
               PackRecommender.getInstance().remindIn(pack,
                     RemindOption.byLabel(item.getText()).getRemindIn());
               close();
            }
         });
      });

      Button laterButton = new Button(panelComposite, SWT.PUSH | SWT.DROP_DOWN);
      // Width hint of 60 pixels; -1 keeps the default height.
      GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).hint(60, -1)
            .applyTo(laterButton);
      laterButton.setText("Later");
      laterButton.addSelectionListener(new SelectionAdapter() {

         @Override
         public void widgetSelected(SelectionEvent e) {
            // Places the menu just below the button. Bounds are in the parent's coordinates, so
            // the point (x, y + height), for example (10, 5 + 24 = 29), is converted to display
            // coordinates first.
            Rectangle rect = laterButton.getBounds();
            menu.setLocation(laterButton.getParent()
                  .toDisplay(new Point(rect.x, rect.y + rect.height)));
            menu.setVisible(true);
         }
      });

   }

}
