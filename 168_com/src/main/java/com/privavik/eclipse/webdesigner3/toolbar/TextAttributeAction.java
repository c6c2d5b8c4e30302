/*
 * Provides check-box toolbar actions that toggle bold, italic or underline formatting in the
 * embedded Mozilla HTML editor. Each factory method builds one action with a pair of editor
 * commands, a short command and an alternate command, plus its description, tooltip and image.
 * run() probes which command currently reports full state on the selection and reissues that
 * command to toggle it off; otherwise it applies the formatting in the way a plugin preference
 * names. update() enables the action from the short command and checks it when any probe succeeds.
 * Some probes briefly flip the HTML editor's CSS setting and restore it afterwards.
 */
package com.privavik.eclipse.webdesigner3.toolbar;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesigner3Plugin;
import com.privavik.eclipse.webdesigner3.WebDesignerImages;
import com.privavik.eclipse.webdesigner3.design.DesignEditSystem;
import com.privavik.eclipse.webdesigner3.design.MozillaEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.texteditor.IUpdate;

public class TextAttributeAction extends Action implements IUpdate {

   /**
    * Command used to enable the action, to probe its state and to apply the formatting in "short"
    * and "inline" styles.
    */
   private final String shortCommand;

   /**
    * Alternate command, used only for probing and for the "css" style; for underline it is the
    * same as the short command.
    */
   private final String cssCommand;

   private final DesignEditSystem editor;

   public static IAction createBoldAction(DesignEditSystem editor) {
      IAction action = new TextAttributeAction(editor,
            Messages.TextAttributeAction_title_bold_action,
            "cmd_bold", "cmd_strong");
      action.setDescription(Messages.TextAttributeAction_description_bold_action);
      action.setToolTipText(Messages.TextAttributeAction_tooltip_bold_action);
      action.setImageDescriptor(WebDesignerImages
            .getDescriptor("button.bold"));
      return action;
   }

   public static IAction createItalicsAction(DesignEditSystem editor) {
      IAction action = new TextAttributeAction(editor,
            Messages.TextAttributeAction_title_italics_action,
            "cmd_italic", "cmd_em");

      action.setDescription(Messages.TextAttributeAction_description_italics_action);
      action.setToolTipText(Messages.TextAttributeAction_tooltip_italics_action);
      action.setImageDescriptor(WebDesignerImages
            .getDescriptor("button.itelic"));
      return action;
   }

   public static IAction createUnderlinedAction(DesignEditSystem editor) {
      IAction action = new TextAttributeAction(editor,
            Messages.TextAttributeAction_title_underline_action,
            "cmd_underline", "cmd_underline");

      action.setDescription(Messages.TextAttributeAction_description_underline_action);
      action.setToolTipText(Messages.TextAttributeAction_tooltip_underline_action);
      action.setImageDescriptor(WebDesignerImages
            .getDescriptor("button.underline"));
      return action;
   }

   private TextAttributeAction(DesignEditSystem editor, String title,
         String command, String alternateCommand) {
      // AS_CHECK_BOX lets update() show the pressed state through setChecked.
      super(title, Action.AS_CHECK_BOX);
      this.editor = editor;
      this.shortCommand = command;
      this.cssCommand = alternateCommand;
   }

   public String getShortCommand() {
      return shortCommand;
   }

   @Override
   public void run() {
      MozillaEditor mozEditor = editor.getMozillaEditor();
      mozEditor.setEditActionDescription(getText());
      // The probes run in a fixed order, and the first one that reports "state_all" decides which
      // command is reissued, so attribute formatting already present is removed with the same
      // command that matches it.
      if (hasShortCommandState()) {
         mozEditor.doCommand(getShortCommand());
      } else if (hasCssCommandState()) {
         mozEditor.doCommand(getCssCommand());
      } else if(hasCSSModeToggledCommandState()) {
         boolean cssPrefSave = getMozillaEditor().getHtmlEditor().getIsCSSEnabled();
         getMozillaEditor().getHtmlEditor().setIsCSSEnabled(!cssPrefSave);
         if (hasShortCommandState()) {
            mozEditor.doCommand(getShortCommand());
         }
         getMozillaEditor().getHtmlEditor().setIsCSSEnabled(cssPrefSave);
      } else {
         // No probe matched, so the attribute is added. The preference picks "short", "css" or
         // "inline"; any other value, including an empty one, does nothing.
         String textAttributeStyle = WebDesigner3Plugin.getDefault().getPreferenceStore().getString("text.attribute.style.pref");
         if(textAttributeStyle.equals("short")) {
            mozEditor.doCommand(getShortCommand());
         } else if(textAttributeStyle.equals("css")) {
            mozEditor.doCommand(getCssCommand());            
         } else if(textAttributeStyle.equals("inline")) {
            // Inline style runs the short command with CSS mode forced on, then puts back the
            // previous setting.
            boolean cssPrefSave = getMozillaEditor().getHtmlEditor().getIsCSSEnabled();
            getMozillaEditor().getHtmlEditor().setIsCSSEnabled(true);
            mozEditor.doCommand(getShortCommand());
            getMozillaEditor().getHtmlEditor().setIsCSSEnabled(cssPrefSave);
         }
      }
   }

   public void update() {
      MozillaEditor mozillaEditor = editor.getMozillaEditor();
      // Enablement depends only on the short command, even when the CSS command would be the one
      // issued.
      setEnabled(mozillaEditor.isCommandEnabled(getShortCommand()));
      boolean isChecked = false;
      // Each update calls every probe, so the editor's CSS setting is flipped and restored on
      // every refresh.
      if (hasShortCommandState() || hasCssCommandState() || hasCSSModeToggledCommandState()) {
         isChecked = true;
      } 
      setChecked(isChecked);
   }

   /**
    * Flips CSS mode, asks whether the short command reports "state_all", then restores the saved
    * mode before returning.
    */
   private boolean hasCSSModeToggledCommandState() {
      boolean hasState = false;
      boolean cssPrefSave = getMozillaEditor().getHtmlEditor().getIsCSSEnabled();
      getMozillaEditor().getHtmlEditor().setIsCSSEnabled(!cssPrefSave);
      if(hasShortCommandState()) {
         hasState = true;
      }
      //sets pref back
      getMozillaEditor().getHtmlEditor().setIsCSSEnabled(cssPrefSave);
      return hasState;
   }

   private MozillaEditor getMozillaEditor() {
      return editor.getMozillaEditor();
   }

   /**
    * The null check allows a missing alternate command; all three factories pass a non-null one.
    */
   private boolean hasCssCommandState() {
      if (getCssCommand() != null
            && editor.getMozillaEditor().hasCommandState(
                  getCssCommand(), "state_all")) {
         return true;
      }
      return false;
   }

   private boolean hasShortCommandState() {
      return editor.getMozillaEditor().hasCommandState(
            getShortCommand(), "state_all");
   }

   private String getCssCommand() {
      return cssCommand;
   }

}
