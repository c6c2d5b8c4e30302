/*
 * Shows an editor warning when a TSLint marker reports indentation that disagrees with the editor
 * settings, and offers to write matching tab size and space settings at project or workspace
 * scope. updateState maps each ProblemMarker through Source and SupportedIssue to a
 * SupportedIssueQuickFix, stores it in currentIssue and shows the panel. createContent then builds
 * the message and buttons from that stored fix. Applying a fix sends the settings to the engine,
 * reformats the file after a short delay and closes the panel. Every close sets a persistent
 * project property, which makes later updateState calls for files of that project return early.
 */
package com.privavik.eclipse.code.ui.editor.panel;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.model.ProblemMarker;
import com.privavik.eclipse.code.core.engine.model.SettingsScope;
import com.privavik.eclipse.code.core.engine.model.SettingsToChange;
import com.privavik.eclipse.code.ui.CodeService;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.webicons.IconColor;
import com.privavik.eclipse.code.webicons.WebIcon;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class IndentationWarningPanel extends AbstractEditorPanel {

   /**
    * Linter names as found in a marker's source, each with the text shown in the panel for that
    * linter.
    */
   private enum Source {
      TSLINT("TSLint settings for indentation are not matching CodeMix settings."), 
      ESLINT("ESLint settings for indentation are not matching CodeMix settings.");

      private String message;

      private Source(String message) {
         this.message = message;
      }

      public String getMessage() {
         return message;
      }

      /**
       * Matches case-insensitively, so a marker source of "tslint" maps to TSLINT. An unrecognised
       * or null name yields null, which find treats as no match.
       */
      public static Source byNameIgnoreCase(String name) {
         for (Source source : values()) {
            if (source.name().equalsIgnoreCase(name)) {
               return source;
            }
         }
         return null;
      }

   }

   /**
    * Known indentation messages per linter and the settings each one implies. Only TSLINT
    * constants exist, so only TSLint markers can produce a quick fix.
    */
   private enum SupportedIssue {
      TSLINT_SPACE_EXPECTED(Source.TSLINT,
            "space indentation expected (indent)", null, true),
      /**
       * Matches messages that end with this text, so the leading number can vary. The leading
       * space in the text keeps the bare message of TSLINT_SPACE_EXPECTED from matching here.
       */
      TSLINT_SPACE_WRONG_SIZE(Source.TSLINT,
            " space indentation expected (indent)", null, true) {
         @Override
         public Map<String, Object> getSettings(String message) {

            Map<String, Object> toSet = new HashMap<String, Object>();
            // The tab size is the text before the first space: "4 space indentation expected
            // (indent)" gives index 1 and substring "4", so tabSize 4 with insertSpaces true. A
            // message whose leading text is not a number makes parseInt throw
            // NumberFormatException.
            int loc = message.indexOf(' ');
            int tabSize = Integer.parseInt(message.substring(0, loc).trim());
            toSet.put("editor.tabSize", tabSize);
            toSet.put("editor.insertSpaces", true);
            return toSet;
         }

         protected boolean matches(String candidateMessage) {
            if (candidateMessage != null && candidateMessage.endsWith(message))
               return true;
            return false;
         }
      };

      private Source source;

      /**
       * Not private, so the overriding matches in the constant body can read it.
       */
      String message;
      private Integer tabSize;

      private Boolean insertSpaces;

      private SupportedIssue(Source source, String message, Integer tabSize,
            Boolean insertSpaces) {
         this.source = source;
         this.message = message;
         this.tabSize = tabSize;
         this.insertSpaces = insertSpaces;
      }

      public Source getSource() {
         return source;
      }

      /**
       * Settings come from the constructor values, and a null value leaves that key out, so
       * TSLINT_SPACE_EXPECTED yields only editor.insertSpaces=true. The message argument is not
       * used here.
       */
      public Map<String, Object> getSettings(String message) {
         Map<String, Object> toSet = new HashMap<String, Object>();
         if (tabSize != null)
            toSet.put("editor.tabSize", tabSize);
         if (insertSpaces != null)
            toSet.put("editor.insertSpaces", insertSpaces);
         return toSet;
      }

      /**
       * Scans the constants in declaration order and wraps the first whose source and message both
       * match, keeping the marker's message for later parsing. A null source or message returns
       * null.
       */
      public static SupportedIssueQuickFix find(Source source, String message) {
         if (source == null || message == null)
            return null;
         for (SupportedIssue issue : values()) {
            if (issue.source == source && issue.matches(message))
               return new SupportedIssueQuickFix(issue, message);
         }
         return null;
      }

      /**
       * Default matching is exact string equality.
       */
      protected boolean matches(String message) {
         return this.message.equals(message);
      }
   }

   /**
    * Pairs the matched issue with the marker's own message, so settings that depend on the
    * message, such as the tab size, are computed only when a fix button is pressed.
    */
   protected static class SupportedIssueQuickFix {
      private SupportedIssue issue;

      private String message;

      SupportedIssueQuickFix(SupportedIssue issue, String message) {
         this.issue = issue;
         this.message = message;
      }

      public SupportedIssue getIssue() {
         return issue;
      }

      public Map<String, Object> getSettings() {
         return issue.getSettings(message);
      }
   }

   /**
    * Project-level persistent flag. If it is present, whatever its value, updateState returns
    * before showing the panel for any file in the project.
    */
   private static final QualifiedName PROPERTY_NAME = new QualifiedName(
         "com.privavik.eclipse.code.ui", //$NON-NLS-1$
         "indentationWarningShown"); //$NON-NLS-1$

   private IFile file;

   private SupportedIssueQuickFix currentIssue;

   /**
    * Starts hidden and appears only once updateState finds a supported issue.
    */
   public IndentationWarningPanel(Composite parent, IFile file) {
      super(parent);
      hidePanel();
      this.file = file;
   }

   /**
    * Checks markers grouped in lists. For each list, the first marker that maps to a supported
    * issue becomes currentIssue and the panel is shown. A null file, a set flag or a failure
    * reading the flag all leave the panel unchanged.
    */
   public void updateState(Map<String, List<ProblemMarker>> markers) {
      try {
         if (file == null)
            return;
         if (file.getProject().getPersistentProperty(PROPERTY_NAME) != null) {
            return;
         }
      } catch (CoreException ex) {
         return;
      }
      markers.values().forEach(problemMarkers -> {
         Optional<SupportedIssueQuickFix> issue = problemMarkers.stream()
               .map(m -> getSupportedIssue(m)).filter(i -> i != null)
               .findFirst();
         if (issue.isPresent()) {
            currentIssue = issue.get();
            show();
            return;
         }
      });
   }


   @Override
   protected void createContent(Composite panelComposite) {
      GridLayoutFactory.fillDefaults().numColumns(5).margins(10, 0)
            .spacing(10, 2).applyTo(panelComposite);

      Label iconLabel = new Label(panelComposite, SWT.NONE);
      iconLabel.setImage(WebIcon.lookupByID("fontawesome:exclamation-triangle", true)
            .createImage(IconColor.yellow, 16));
      // The image is created for this label alone, so it is freed when the label is disposed.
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
      messageLabel.setText(currentIssue.getIssue().getSource().getMessage());

      Button fixProjectButton = new Button(panelComposite, SWT.PUSH);
      GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL)
         .applyTo(fixProjectButton);
      fixProjectButton.setText("Fix for project");
      fixProjectButton.addSelectionListener(new SelectionAdapter() {
         public void widgetSelected(SelectionEvent e) {
            SettingsScope scope = new SettingsScope();
            scope.setScope(SettingsScope.Scope.folder);
            // Folder scope targets the project's path as EngineService reports it.
            scope.setFolder(EngineService.getPath(file.getProject()));
            applyAndClose(currentIssue.getSettings(), scope);
         }
      });

      Button fixWorkspaceButton = new Button(panelComposite, SWT.PUSH);
      GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL)
         .applyTo(fixWorkspaceButton);
      fixWorkspaceButton.setText("Fix for workspace");
      fixWorkspaceButton.addSelectionListener(new SelectionAdapter() {
         public void widgetSelected(SelectionEvent e) {
            SettingsScope scope = new SettingsScope();
            scope.setScope(SettingsScope.Scope.workspace);
            applyAndClose(currentIssue.getSettings(), scope);
         }
      });

      Hyperlink noThanksLink = new Hyperlink(panelComposite,SWT.NONE);
      noThanksLink.setUnderlined(true);
      noThanksLink.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
      noThanksLink.setData("skip.css.background", "true"); //$NON-NLS-1$
      noThanksLink.setText("No Thanks");
      noThanksLink.addHyperlinkListener(new HyperlinkAdapter() {
         @Override
         public void linkActivated(HyperlinkEvent e) {
            // Closing is deferred to a later run of the UI event loop instead of happening inside
            // the link's own event handler.
            Display.getDefault().asyncExec(() -> {
               close();
            }); 
         }
      });
   }

   /**
    * Every close records the flag first, including after a fix is applied, so the warning is not
    * offered again for this project. If storing the flag fails, the error is logged and the panel
    * still closes.
    */
   @Override
   public void close() {
      //never show again
      try {
         file.getProject().setPersistentProperty(PROPERTY_NAME, "true");
      } catch (CoreException e) {
         CodeUI.getDefault().log(e);
      }
      super.close();
   }

   private SupportedIssueQuickFix getSupportedIssue(ProblemMarker marker) {
      Source source = Source.byNameIgnoreCase(marker.getSource());
      String message = marker.getMessage();
      return SupportedIssue.find(source, message);
   }

   /**
    * Sends the settings to the engine, then reformats the file after 500 ms on the timer's own
    * thread. Cancelling the timer inside its task ends that thread. The panel closes right away,
    * before the reformat runs.
    */
   private void applyAndClose(Map<String, Object> toSet, SettingsScope scope) {
      SettingsToChange toChange = new SettingsToChange();
      toChange.setSet(toSet);
      EngineService.getEngine().setSettings(scope, toChange);
      Timer timer = new Timer();
      timer.schedule(new TimerTask() {
         
         @Override
         public void run() {
            CodeService.getService().format(file.getLocation().toFile());
            timer.cancel();
            
         }
      }, 500);
      close();
   }

}
