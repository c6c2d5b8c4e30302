/*
 * Shows three radio groups: the configuration editor's start mode, and whether to open the
 * Hibernate perspective for mapping files and for HQL files. The first two are kept in
 * HibernateCore's preference store, which the constructor sets. The HQL choice is moved in
 * initialize to the console plugin's store, because MEHQLEditor.switchToHibernatePerspective reads
 * "switchperspective_hql" from there. The perspective groups store "always", "never" or "prompt",
 * and the editor treats any value other than the first two as prompt.
 */
package com.privavik.eclipse.hibernate.preferences;

import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.Messages;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.hibernate.eclipse.console.HibernateConsolePlugin;

public class HibernateConfigEditorPreferencePage extends
    FieldEditorPreferencePage implements IWorkbenchPreferencePage {

    /**
     * These stored values must equal the literals compared in
     * MEHQLEditor.switchToHibernatePerspective, or a saved choice would be taken as prompt.
     */
    public static final String ALWAYS_OPEN_PREF = "always"; //$NON-NLS-1$
    public static final String NEVER_OPEN_PREF = "never"; //$NON-NLS-1$
    public static final String PROMPT_PREF = "prompt"; //$NON-NLS-1$
    
  private RadioGroupFieldEditor startMode;
  private RadioGroupFieldEditor switchPerspective;
  private RadioGroupFieldEditor switchPerspectiveHQL;

  public HibernateConfigEditorPreferencePage() {
    // GRID lays field editors out in a grid on the page.
    super(GRID);

    IPreferenceStore store = HibernateCore.getDefault().getPreferenceStore();
    setPreferenceStore(store);
  }

  protected void createFieldEditors() {
    // Nested composite with its own GridLayout holding all three groups; each group lays its three
    // radio buttons out in three columns.
    Composite parent = new Composite(getFieldEditorParent(), SWT.NONE);
    parent.setLayout(new GridLayout());
    parent.setLayoutData(new GridData(GridData.FILL_BOTH));

    startMode = 
        new RadioGroupFieldEditor(
            "startmode", //$NON-NLS-1$
            Messages.HibernateConfigEditorPreferencePage_label_start_mode, 
            3,
            new String[][] {
                {
                Messages.HibernateConfigEditorPreferencePage_radio_configuration,
                "configuration"}, //$NON-NLS-1$
                {Messages.HibernateConfigEditorPreferencePage_radio_design,
                "grid"}, //$NON-NLS-1$
                {Messages.HibernateConfigEditorPreferencePage_radio_source,
                "source"} }, //$NON-NLS-1$
                parent,
            true);
    
    // addField makes the page load, store and reset this editor against the preference store.
    addField( startMode );
    
    switchPerspective = 
        new RadioGroupFieldEditor(
            "switchperspective", //$NON-NLS-1$
            Messages.HibernateConfigEditorPreferencePage_groupbox_open_hibernate_perspective_on_mapping,
            3,
            new String[][] {
                {   Messages.HibernateConfigEditorPreferencePage_radio_always_open, 
                ALWAYS_OPEN_PREF }, 
                {   Messages.HibernateConfigEditorPreferencePage_radio_never_open, 
                NEVER_OPEN_PREF }, 
                {   Messages.HibernateConfigEditorPreferencePage_radio_prompt, 
                PROMPT_PREF } }, 
                parent,
            true);
    
    addField( switchPerspective );
        
    switchPerspectiveHQL = 
        new RadioGroupFieldEditor(
            "switchperspective_hql", //$NON-NLS-1$
            Messages.HibernateConfigEditorPreferencePage_groupbox_open_hibernate_perspective_on_hql,
            3,
            new String[][] { 
                { Messages.HibernateConfigEditorPreferencePage_radio_always_open, 
            ALWAYS_OPEN_PREF }, 
                {   Messages.HibernateConfigEditorPreferencePage_radio_never_open, 
                        NEVER_OPEN_PREF }, 
                {   Messages.HibernateConfigEditorPreferencePage_radio_prompt, 
                        PROMPT_PREF } }, 
                        parent,
            true);
    
    addField( switchPerspectiveHQL );
  }

  @Override
  protected void initialize() {
      // super.initialize assigns the page's store to every field and loads it, so the HQL field
      // must be redirected afterwards and loaded again, or it would show the value from
      // HibernateCore's store.
      super.initialize();
      // the HQL perspective option is stored in the console plugin's preferences
      switchPerspectiveHQL.setPreferenceStore(
              HibernateConsolePlugin.getDefault().getPreferenceStore());
      switchPerspectiveHQL.load();
  }
  
  /**
   * Nothing is taken from the workbench; the store is already chosen in the constructor.
   */
  public void init(IWorkbench workbench) {
  }
}
