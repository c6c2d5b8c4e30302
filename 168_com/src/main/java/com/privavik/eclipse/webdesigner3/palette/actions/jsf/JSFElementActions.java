/*
 * Builds the two groups of JSF palette actions, basic components and form components, each as a
 * fresh collection sorted by action label. For every entry, a wizard class is looked up by its
 * fully qualified name on first use and kept in a static cache field. createAction then wraps that
 * class, the localized title and description, and the icon keys into a RunJSFWizardAction bound to
 * the given designer. Only the loaded classes are shared between calls; the action objects are
 * recreated every time.
 */
package com.privavik.eclipse.webdesigner3.palette.actions.jsf;

import com.privavik.eclipse.webdesigner3.Messages;
import com.privavik.eclipse.webdesigner3.WebDesigner3;

import java.util.Collection;
import java.util.Comparator;
import java.util.TreeSet;

import org.eclipse.jface.action.IAction;

/**
 * Final, with a private constructor and only static members, so it serves purely as a holder of
 * factory methods.
 */
public final class JSFElementActions {

  /**
   * Action comparator.
   */
  private final static class ActionComparator implements Comparator {

    /**
     * Compare two actions.
     * @param o1 Action 1
     * @param o2 Action 2
     * @return comparison
     */
    public int compare(final Object o1, final Object o2) {
      // Orders actions by String.compareTo on their labels, which compares UTF-16 code units and
      // is case-sensitive. For example, "Button" sorts before "button" because 'B' is 66 and 'b'
      // is 98. Because both sets rely on this comparator, two actions whose labels compare equal
      // count as duplicates, and the set keeps only the first one added. A null label on the
      // left-hand side throws NullPointerException.
      return ((IAction) o1).getText().compareTo(((IAction) o2).getText());
    }
  }

  /**
   * Creates the action
   */
  private static Object createAction(final String actionID,
      final String title, final String desc, final String imageID,
      final String disableImageID, final Class wizardClass,
      final WebDesigner3 designer) {
    // The constructor takes its arguments in a different order from this method's parameters: the
    // description comes after the two image keys, not after the title. Keep this in mind when
    // adding arguments.
    final RunJSFWizardAction action = new RunJSFWizardAction(actionID, title,
        imageID, disableImageID, desc, wizardClass, designer);
    // Returned as Object, but the comparator casts every element to IAction, so the wizard action
    // must implement IAction or adding it to the sorted set fails with ClassCastException.
    return action;
  }
  
  // wizard classes, loaded lazily on first use
  static Class outputTextWizardClassCache;
  /**
   * Each cache is written only after Class.forName succeeds. A null field therefore means the
   * class has not been loaded yet, and the next call will look it up again.
   */
  static Class labelWizardClassCache;
  static Class hyperlinkWizardClassCache;
  static Class imageWizardClassCache;
  static Class messagesWizardClassCache;
  static Class panelWizardClassCache;
  static Class gridPanelWizardClassCache;
  
  /**
   * The caches below are filled only by getJSFFormComponents; the seven above are filled only by
   * getJSFBasicComponents.
   */
  static Class checkboxWizardClassCache;
  static Class checkboxGroupWizardClassCache;
  static Class buttonWizardClassCache;
  static Class dataGridWizardClassCache;
  static Class hiddenFieldWizardClassCache;
  static Class commandLinkWizardClassCache;
  static Class listWizardClassCache;
  static Class menuWizardClassCache;
  static Class passwordWizardClassCache;
  static Class radioGroupWizardClassCache;
  static Class textFieldWizardClassCache;
  static Class textAreaWizardClassCache;
  
  /**
   * Get JSF Basic Component Actions
   * @param designer
   * @return actions
   */
  public static Collection getJSFBasicComponents(final WebDesigner3 designer) {
    // A new set is created on every call, so each caller gets its own actions. Iteration follows
    // label order, not the order of the add calls below.
    final Collection actions = new TreeSet(new ActionComparator());
    {
      // The title is what the comparator sorts by, so a change to this message text can move the
      // entry within the palette.
      final String title = Messages.
        JSFElementActions_title_outputtext_action;
      final String desc = Messages.
        JSFElementActions_description_outputtext_action;
      
      // The same pattern repeats in every block: read the cache into a local variable, resolve the
      // class by name only if the cache is still null, then store it. Later calls skip reflection
      // entirely.
      Class wizardClass = outputTextWizardClassCache;
      if (wizardClass == null) {
        try {
          wizardClass = Class.forName(
            "com.privavik.eclipse.webdesigner3.wizard.jsf" +
            ".CreateOutputTextWizard");
        } catch (ClassNotFoundException e) {
          // The checked exception is rethrown as an Error. This aborts the whole method, so no
          // partially filled collection is returned, and it is not caught by callers that only
          // handle Exception.
          throw new NoClassDefFoundError(e.getMessage());
        }
        // Assigned only after the lookup succeeds, so a failed lookup leaves the cache null for a
        // retry.
        outputTextWizardClassCache = wizardClass;
      }
      
      // The output text entry reuses the hidden-field icon keys, the same ones the hidden field
      // entry in the form set uses.
      actions.add(createAction("jsf.new.output", title, desc, //$NON-NLS-1$
        "button.hidden", "button.hidden.disabled", wizardClass,//$NON-NLS-1$ //$NON-NLS-2$
        designer));
    }
    {
      final String title = Messages.
        JSFElementActions_title_label_action;
      final String desc = Messages.
        JSFElementActions_description_label_action;

      Class wizardClass = labelWizardClassCache;
      if (wizardClass == null) {
        try {
          wizardClass = Class.forName(
            "com.privavik.eclipse.webdesigner3.wizard.jsf" +
            ".CreateLabelWizard");
        } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
        labelWizardClassCache = wizardClass;
      }
      
      // Label action, built from the label wizard class cached above.
      actions.add(createAction("jsf.new.label", title, desc, //$NON-NLS-1$
        "button.label", "button.label.disabled", wizardClass,//$NON-NLS-1$ //$NON-NLS-2$
        designer));
    }
    {
      final String title = Messages.
        JSFElementActions_title_hyperlink_action;
      final String desc = Messages.
        JSFElementActions_description_hyperlink_action;
      
      Class wizardClass = hyperlinkWizardClassCache;
      if (wizardClass == null) {
        try {
          wizardClass = Class.forName(
            "com.privavik.eclipse.webdesigner3.wizard.jsf" +
            ".CreateLinkWizard");
        } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
        hyperlinkWizardClassCache = wizardClass;
      }
      
      // Hyperlink entry; its "button.link" icons are also used by the command link in the form
      // set.
      actions.add(createAction("jsf.new.hyperlink", //$NON-NLS-1$
        title, desc, "button.link", "button.link.disabled", wizardClass,  //$NON-NLS-1$ //$NON-NLS-2$
        designer));
    }
    {
      final String title = Messages.
        JSFElementActions_title_image_action;
      final String desc = Messages.
        JSFElementActions_label_image_action;
      
      Class wizardClass = imageWizardClassCache;
      if (wizardClass == null) {
        try {
          wizardClass = Class.forName(
            "com.privavik.eclipse.webdesigner3.wizard.jsf" +
            ".CreateImageWizard");
        } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
        // Cached under imageWizardClassCache; a new block needs its own static field declared
        // above, or it will overwrite another entry's class.
        imageWizardClassCache = wizardClass;
      }
    
      // Image entry; its description comes from the label_image message key rather than a
      // description key.
      actions.add(createAction("jsf.new.image", title,
        desc, "button.image", "button.image.disabled",
        wizardClass, designer));
    }
    {
      final String title = Messages.
        JSFElementActions_title_messages_action;
      final String desc = Messages.
        JSFElementActions_description_messages_action;

      Class wizardClass = messagesWizardClassCache;
      if (wizardClass == null) {
        try {
          wizardClass = Class.forName(
            "com.privavik.eclipse.webdesigner3.wizard.jsf" +
            ".CreateMessagesWizard");
        } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
        messagesWizardClassCache = wizardClass;
      }
      
      actions.add(createAction("jsf.new.messages", title,
        desc, "button.messages", "button.messages.disabled",
        wizardClass, designer));
    }
    {
      final String title = Messages.
        JSFElementActions_title_panel_action;
      final String desc = Messages.
        JSFElementActions_description_panel_action;

      Class wizardClass = panelWizardClassCache;
      if (wizardClass == null) {
        try {
          wizardClass = Class.forName(
            "com.privavik.eclipse.webdesigner3.wizard.jsf" +
            ".CreatePanelWizard");
        } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
        panelWizardClassCache = wizardClass;
      }
      
      // Panel entry, identified by "jsf.new.panel" and drawn with the panel icons.
      actions.add(createAction("jsf.new.panel", title, desc, //$NON-NLS-1$
        "button.panel", "button.panel.disabled", wizardClass,//$NON-NLS-1$ //$NON-NLS-2$
        designer));
    }
    {
      final String title = Messages.JSFElementActions_title_grid_action;
      final String desc = Messages.JSFElementActions_description_grid_action;
      
      Class wizardClass = gridPanelWizardClassCache;
      if (wizardClass == null) {
        try {
          wizardClass = Class.forName(
            "com.privavik.eclipse.webdesigner3.wizard.jsf" +
            ".CreateGridPanelWizard");
        } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
        gridPanelWizardClassCache = wizardClass;
      }

      // The grid panel reuses the "button.table" icon keys that CreateTableAction also uses.
      actions.add(createAction("jsf.new.gridpanel", title, //$NON-NLS-1$
        desc, "button.table", "button.table.disabled", //$NON-NLS-1$ //$NON-NLS-2$
        wizardClass, designer));
    }
    // Holds seven actions, unless two of them have labels that compare equal.
    return actions;
  }

  /**
   * Get JSF Form Components
   * @param designer
   * @return actions
   */
  public static Collection getJSFFormComponents(final WebDesigner3 designer) {
    // Sorted the same way as the basic set, so the form action added next takes a position
    // determined by its label like every other entry.
    final Collection actions = new TreeSet(new ActionComparator());
    // Unlike every other entry, this one is constructed directly rather than through createAction
    // and a reflectively loaded wizard class.
    actions.add(new CreateJSFFormAction(designer));
    {
      final String title = Messages.
        JSFElementActions_title_checkbox_action;
      final String desc = Messages.
        JSFElementActions_description_checkbox_action;
      // Resolved lazily like the basic-set classes; a missing class raises NoClassDefFoundError
      // before anything is returned.
      Class wizardClass = checkboxWizardClassCache;
      if (wizardClass == null) {
        try {
          wizardClass = Class.forName(
            "com.privavik.eclipse.webdesigner3.wizard.jsf" +
            ".CreateCheckboxWizard");
        } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
        checkboxWizardClassCache = wizardClass;
      }
      // The checkbox action comes first in code, but its place in the result depends only on its
      // label.
      actions.add(createAction("jsf.new.checkbox", title, desc, //$NON-NLS-1$
        "button.checkbox", "button.checkbox.disabled", wizardClass,//$NON-NLS-1$ //$NON-NLS-2$
        designer));
    }
    {
      final String title = Messages.
        JSFElementActions_title_checkbox_group_action;
      final String desc = Messages.
        JSFElementActions_description_checkbox_group_action;
      
      Class wizardClass = checkboxGroupWizardClassCache;
      if (wizardClass == null) {
        try {
          wizardClass = Class.forName(
            "com.privavik.eclipse.webdesigner3.wizard.jsf" +
            ".CreateCheckBoxGroupWizard");
        } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
        checkboxGroupWizardClassCache = wizardClass;
      }
      
      // Checkbox group entry; its action id is "jsf.new.manycheckbox", not a name derived from the
      // wizard class.
      actions.add(createAction("jsf.new.manycheckbox", //$NON-NLS-1$
        title, desc, "button.checkboxgroup", //$NON-NLS-1$
        "button.checkboxgroup.disabled", wizardClass, //$NON-NLS-1$
        designer));
    }
    {
      final String title = Messages.
        JSFElementActions_title_button_action;
      final String desc = Messages.
        JSFElementActions_description_button_action;
      
      Class wizardClass = buttonWizardClassCache;
      if (wizardClass == null) {
        try {
          wizardClass = Class.forName(
            "com.privavik.eclipse.webdesigner3.wizard.jsf" +
            ".CreateCommandButtonWizard");
        } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
        buttonWizardClassCache = wizardClass;
      }
      
      // Command button action, created with the command button wizard class cached in
      // buttonWizardClassCache.
      actions.add(createAction("jsf.new.button",  //$NON-NLS-1$
        title, desc, "button.button", "button.button.disabled", //$NON-NLS-1$ //$NON-NLS-2$
        wizardClass, designer));
    }
    {
      final String title = Messages.
        JSFElementActions_title_data_table_action;
      final String desc = Messages.
        JSFElementActions_description_data_table_action;
      
      Class wizardClass = dataGridWizardClassCache;
      if (wizardClass == null) {
        try {
          wizardClass = Class.forName(
            "com.privavik.eclipse.webdesigner3.wizard.jsf" +
            ".CreateDataGridWizard");
        } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
        dataGridWizardClassCache = wizardClass;
      }
      
      // Data table entry, backed by the data grid wizard class and icons.
      actions.add(createAction("jsf.new.datagrid", //$NON-NLS-1$
        title, desc, "button.datagrid", "button.datagrid.disabled", //$NON-NLS-1$ //$NON-NLS-2$
        wizardClass, designer));
    }
    {
      final String title = Messages.
        JSFElementActions_title_hidden_field_action;
      final String desc = Messages.
        JSFElementActions_description_hidden_field_action;

      Class wizardClass = hiddenFieldWizardClassCache;
      if (wizardClass == null) {
        try {
          wizardClass = Class.forName(
            "com.privavik.eclipse.webdesigner3.wizard.jsf" +
            ".CreateHiddenFieldWizard");
        } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
        hiddenFieldWizardClassCache = wizardClass;
      }
      
      // Hidden field entry; it shares its icon keys with the output text action in the basic set.
      actions.add(createAction("jsf.new.hidden",  //$NON-NLS-1$
        title, desc, "button.hidden", "button.hidden.disabled", //$NON-NLS-1$ //$NON-NLS-2$
        wizardClass, designer));
    }
    {
      final String title = Messages.
        JSFElementActions_title_link_action;
      final String desc = Messages.
        JSFElementActions_description_link_action;
      
      Class wizardClass = commandLinkWizardClassCache;
      if (wizardClass == null) {
      try {
          wizardClass = Class.forName(
            "com.privavik.eclipse.webdesigner3.wizard.jsf" +
            ".CreateCommandLinkWizard");
        } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
        commandLinkWizardClassCache = wizardClass;
      }
      
      // Command link entry; it shares the "button.link" icons with the hyperlink in the basic set,
      // while its id stays distinct.
      actions.add(createAction("jsf.new.commandlink",  //$NON-NLS-1$
        title, desc, "button.link", "button.link.disabled", //$NON-NLS-1$ //$NON-NLS-2$
        wizardClass, designer));
    }
    {
      final String title = Messages.
        JSFElementActions_title_listbox_action;
      final String desc = Messages.
        JSFElementActions_description_listbox_action;
    
      Class wizardClass = listWizardClassCache;
      if (wizardClass == null) {
        try {

          wizardClass = Class.forName(
            "com.privavik.eclipse.webdesigner3.wizard.jsf" +
            ".CreateListboxWizard");
        } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
        listWizardClassCache = wizardClass;
      }
      
      // Listbox entry, using the list wizard class and the list icons.
      actions.add(createAction("jsf.new.list", //$NON-NLS-1$
        title, desc, "button.list", "button.list.disabled", //$NON-NLS-1$ //$NON-NLS-2$
        wizardClass, designer));
    }
    {
      final String title = Messages.
        JSFElementActions_title_menu_action;
      final String desc = Messages.
        JSFElementActions_description_menu_action;

      Class wizardClass = menuWizardClassCache;
      if (wizardClass == null) {
        try {
          wizardClass = Class.forName(
            "com.privavik.eclipse.webdesigner3.wizard.jsf" +
            ".CreateMenuWizard");
        } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
        menuWizardClassCache = wizardClass;
      }
      // The menu entry is registered as "jsf.new.multiselectmenu" and drawn with the combo icon
      // keys.
      actions.add(createAction("jsf.new.multiselectmenu", title, //$NON-NLS-1$
        desc, "button.combo", "button.combo.disabled", wizardClass, //$NON-NLS-1$ //$NON-NLS-2$
        designer));
    }
    {
      final String title = Messages.
        JSFElementActions_title_password_action;
      final String desc = Messages.
        JSFElementActions_description_password_action;
      
      Class wizardClass = passwordWizardClassCache;
      if (wizardClass == null) {
        try {
          wizardClass = Class.forName(
            "com.privavik.eclipse.webdesigner3.wizard.jsf" +
            ".CreatePasswordWizard");
        } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
        passwordWizardClassCache = wizardClass;
      }
      
      actions.add(createAction("jsf.new.password", title, desc, //$NON-NLS-1$
        "button.password", "button.password.disabled", wizardClass, //$NON-NLS-1$ //$NON-NLS-2$
        designer));
    }
    {
      final String title = Messages.
        JSFElementActions_title_radio_group_action;
      final String desc = Messages.
        JSFElementActions_description_radio_group_action;

      Class wizardClass = radioGroupWizardClassCache;
      if (wizardClass == null) {
        try {
          wizardClass = Class.forName(
            "com.privavik.eclipse.webdesigner3.wizard.jsf" +
            ".CreateRadioButtonGroupWizard");
        } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
        radioGroupWizardClassCache = wizardClass;
      }
      
      // Radio group entry; it uses the same "button.radio" keys as CreateRadioButtonAction.
      actions.add(createAction("jsf.new.radiobuttongroup", //$NON-NLS-1$
        title, desc, "button.radio", "button.radio.disabled", wizardClass, //$NON-NLS-1$ //$NON-NLS-2$
        designer));
    }
    {
      final String title = Messages.
        JSFElementActions_title_text_field_action;
      final String desc = Messages.
        JSFElementActions_description_text_field_action;
      
      Class wizardClass = textFieldWizardClassCache;
      if (wizardClass == null) {
        try {
          wizardClass = Class.forName(
            "com.privavik.eclipse.webdesigner3.wizard.jsf" +
            ".CreateTextFieldWizard");
        } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
        textFieldWizardClassCache = wizardClass;
      }

      // Text field entry, loaded through textFieldWizardClassCache.
      actions.add(createAction("jsf.new.textfield", title, desc, //$NON-NLS-1$
        "button.textfield", "button.textfield.disabled", wizardClass,//$NON-NLS-1$ //$NON-NLS-2$
        designer));
    }
    {
      final String title = Messages.
        JSFElementActions_title_text_area_action;
      final String desc = Messages.
        JSFElementActions_description_text_area_action;

      Class wizardClass = textAreaWizardClassCache;
      if (wizardClass == null) {
        try {
          wizardClass = Class.forName(
            "com.privavik.eclipse.webdesigner3.wizard.jsf" +
            ".CreateTextAreaWizard");
        } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
        }
        textAreaWizardClassCache = wizardClass;
      }
      
      // Last entry in code order; like the others, its position in the result follows its label.
      actions.add(createAction("jsf.new.textarea", title, desc,  //$NON-NLS-1$
        "button.textarea", "button.textarea.disabled", wizardClass, //$NON-NLS-1$ //$NON-NLS-2$
        designer));
    }
    // Holds the form action plus twelve wizard actions, unless some labels compare equal and
    // collapse into one entry.
    return actions;
  }

  /**
   * Private constructor to avoid instanciation.
   */
  private JSFElementActions() {
  }
}
