/*
 * First page of a leaving survey. The user picks a main reason from radio buttons, one per
 * LeavingReason, and may opt into a raffle that asks further questions. Answers are read from and
 * written to a shared LeavingSurveyResult, so reopening the page restores earlier choices. Finish
 * routes by the opt-in and the trigger: to page 2, to page 3, or straight to tracking. Back either
 * returns to the expiration page or closes the shell. Every field change refreshes the button bar
 * so that button labels and enabled states follow the selection.
 */
package com.privavik.eclipse.code.ui;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.DialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.IDialogFieldListener;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import com.privavik.eclipse.core.ui.wizard.dialogfield.MESelectionButtonDialogFieldGroup;
import com.privavik.eclipse.code.controls.AbstractControlWithButtonBarProvider;
import com.privavik.eclipse.code.controls.ControlContainerLayoutFactory;
import com.privavik.eclipse.code.controls.ExpirationControlProvider;
import com.privavik.eclipse.code.ui.LeavingSurveyResult.LeavingReason;
import com.privavik.eclipse.code.ui.LeavingSurveyResult.LeavingTrigger;

import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class LeavingCodeMixPage1 extends AbstractControlWithButtonBarProvider implements
    IDialogFieldListener {

  /**
   * Survey state shared across pages. This page reads it when building and writes the reason and
   * details flag when finishing.
   */
  private LeavingSurveyResult leavingResult;
  private MESelectionButtonDialogFieldGroup reasonGroup;
  private SelectionButtonDialogField includeDetailsField;
  private ContentAction finishAction;
  private ContentAction backAction;
  /**
   * Saved in createBody so that the Skip action can close its window.
   */
  private Shell shell;

  public LeavingCodeMixPage1(LeavingSurveyResult leavingResult) {
    this.leavingResult = leavingResult;
  }

  @Override
  protected String getTitle() {
    return "Sorry to see you go!";
  }

  @Override
  protected void createBody(Composite parent) {
    shell = parent.getShell();

    Composite radioComposite = ControlContainerLayoutFactory.createGridLayoutComposite(parent, 1);
    radioComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
    // Labels follow enum order, so radio index i stands for LeavingReason.values()[i]. The finish
    // action relies on this when it turns the selected index back into a reason.
    String[] reasonTexts = new String[LeavingReason.values().length];
    for (int i = 0; i < reasonTexts.length; i++) {
      reasonTexts[i] = LeavingReason.values()[i].getText();
    }
    reasonGroup = new MESelectionButtonDialogFieldGroup(SWT.RADIO, reasonTexts, 1);
    reasonGroup.setLabelText("Before you go, what is the main reason?");
    reasonGroup.setDialogFieldListener(this);
    // Clears the first radio so that none starts selected when nothing was saved; a saved reason
    // is restored by its ordinal.
    reasonGroup.setSelection(0, false);
    if (leavingResult.getReason() != null) {
      reasonGroup.setSelection(leavingResult.getReason().ordinal(), true);
    }
    reasonGroup.doFillIntoGrid(radioComposite, 2);
    reasonGroup.getLabelControl(null).setFont(getHeaderFont());
    for (Button button : reasonButtons()) {
      button.setFont(getDialogFont());
    }
    createHeader(parent, "Want to be entered into a raffle for a US$50 Amazon gift card?");
    includeDetailsField = new SelectionButtonDialogField(SWT.CHECK);
    includeDetailsField.setDialogFieldListener(this);
    includeDetailsField.setLabelText("Yes, I'll answer two more questions and enter the raffle.");
    includeDetailsField.doFillIntoGrid(parent, 1);
    // Restores the raffle opt-in from the shared result.
    includeDetailsField.setSelection(leavingResult.isIncludeDetails());
    includeDetailsField.getSelectionButton(null).setFont(getDialogFont());
    ((GridLayout) parent.getLayout()).marginBottom = 10;
  }

  @Override
  protected ContentAction[] getButtons() {
    // Label, rendering and effect all depend on the trigger. DisableCodeMixEditors gives a "Back"
    // button that returns to the expiration page. Any other trigger gives a "Skip" link that
    // disposes the shell without calling trackLeaving.
    backAction = new ContentAction("Back", null) {

      @Override
      public void execute() {
        if (leavingResult.getTrigger() == LeavingTrigger.DisableCodeMixEditors) {
          controlContainer.showContent(new ExpirationControlProvider(null));
        } else {
          shell.dispose();
        }
      }

      @Override
      public String getText() {
        if (leavingResult.getTrigger() == LeavingTrigger.DisableCodeMixEditors) {
          return "Back";
        } else {
          return "Skip";
        }
      }

      @Override
      public RenderMode getMode() {
        if (leavingResult.getTrigger() == LeavingTrigger.DisableCodeMixEditors) {
          return RenderMode.BUTTON;
        } else {
          return RenderMode.LINK;
        }
      }
    };
    // The label passed here is only a starting value. getText recomputes it on every call:
    // "Continue" while the raffle box is ticked, otherwise the final text from getFinalButtonText.
    finishAction = new ContentAction(getFinalButtonText(), null) {

      @Override
      public void execute() {
        // A negative selected index would throw ArrayIndexOutOfBoundsException here; isEnabled
        // requires an index of zero or more.
        leavingResult.setReason(LeavingReason.values()[reasonGroup.getSelectedIndex()]);
        if (includeDetailsField.isSelected()) {
          leavingResult.setIncludeDetails(true);
          controlContainer.showContent(new LeavingCodeMixPage2(leavingResult));
        } else {
          leavingResult.setIncludeDetails(false);
          // Without the raffle opt-in, the email and both notes fields are reset to empty strings,
          // so earlier answers are dropped from the result.
          leavingResult.setEmail("");
          leavingResult.setNotesImprovements("");
          leavingResult.setNotesPositive("");
          // Only DisableCodeMixFully moves on to page 3. The other triggers record the result
          // immediately.
          if (leavingResult.getTrigger() == LeavingTrigger.DisableCodeMixFully) {
            controlContainer.showContent(new LeavingCodeMixPage3(leavingResult));
          } else {
            controlContainer.trackLeaving(leavingResult);
          }
        }
      }

      @Override
      public String getText() {
        if (includeDetailsField.isSelected()) {
          return "Continue";
        } else {
          return getFinalButtonText();
        }
      }

      @Override
      public boolean isEnabled() {
        // Becomes true once any reason is selected. dialogFieldChanged makes the bar query this
        // again.
        if (reasonGroup.getSelectedIndex() >= 0) {
          return true;
        }
        return false;
      }
    };
    return new ContentAction[] {backAction, finishAction};
  }

  @Override
  protected void populateTabOrder(List<Control> tab) {
    // Tab order runs through the reasons, the checkbox, Finish, and then Back, although the bar
    // lists Back first.
    tab.addAll(reasonButtons());
    tab.add(includeDetailsField.getSelectionButton(null));
    tab.add(getButton(finishAction));
    tab.add(getButton(backAction));
  }

  @Override
  public void dialogFieldChanged(DialogField field) {
    // Refreshes every bar button whenever the radio group or the checkbox changes; this is how the
    // Finish label switches to "Continue".
    updateButtonsInBar();
  }

  /** The reason group's radio buttons, one per LeavingReason. */
  private List<Button> reasonButtons() {
    List<Button> buttons = new java.util.ArrayList<>();
    for (int i = 0; i < LeavingReason.values().length; i++) {
      buttons.add(reasonGroup.getSelectionButton(i));
    }
    return buttons;
  }

  /**
   * Example: the Uninstall trigger gives "Finish", and DisableCodeMixEditors or
   * DisableCodeMixFully give "Disable CodeMix".
   */
  private String getFinalButtonText() {
    return leavingResult.getTrigger() == LeavingTrigger.Uninstall ? "Finish" : "Disable CodeMix";
  }

}
