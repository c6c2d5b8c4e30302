/*
 * Provides an HQL editor whose text viewer sits under a tool bar holding an execute action, a
 * refresh action and a combo of the known console configurations. The combo's visible text decides
 * which configuration getConsoleConfiguration returns. getConsoleConfigurationFromInput instead
 * picks the configuration named after the edited file's project, building it first if it has not
 * been built yet. createSourceViewer creates executeHQLAction, which createActions then registers.
 * On init, the editor offers to switch to the Hibernate perspective, as the
 * "switchperspective_hql" preference directs. createMEToolbar builds a reduced form of the same
 * tool bar for a criteria editor.
 */
package com.privavik.eclipse.hibernate.editors;

import com.privavik.eclipse.hibernate.action.MEExecuteHQLAction;
import com.privavik.eclipse.hibernate.action.MERefreshCCAction;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.ui.HQLEditorComboContributionItem;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.CoolBarManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.CoolBar;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.hibernate.console.ConsoleConfiguration;
import org.hibernate.console.KnownConfigurations;
import org.hibernate.eclipse.console.HibernateConsolePlugin;
import org.hibernate.eclipse.hqleditor.HQLEditor;
import org.hibernate.eclipse.hqleditor.HQLSourceViewer;

/**
 * Custom HQL editor, with the ability to access multiple
 * ConsoleConfigurations.
 */
public class MEHQLEditor extends HQLEditor
{
    /**
     * Editor ID of this part
     */
    public static String ID = "com.privavik.eclipse.hibernate.editors.meqhleditor"; //$NON-NLS-1$
    /**
     * Items are configuration names, and setData stores each configuration object under its name;
     * the selection is read back by text in getConsoleConfiguration.
     */
    private HQLEditorComboContributionItem configCombo;
    /**
     * Set in createSourceViewer and registered under "ExecuteHQL" in createActions, so it must
     * exist before createActions runs or a null action would be registered.
     */
    private MEExecuteHQLAction executeHQLAction;
    /**
     * Compared with the active perspective's ID and opened by switchToHibernatePerspective.
     */
    public static final String PERSPECTIVE = "com.privavik.eclipse.hibernate.perspective.HibernatePerspective"; //$NON-NLS-1$

    @Override
    protected ISourceViewer createSourceViewer( Composite parent,
            IVerticalRuler ruler, int styles )
    {
        // FillLayout lets the single wrapper composite take the whole editor area; its
        // zero-spacing GridLayout stacks the cool bar and viewer with no gaps.
        parent.setLayout( new FillLayout() );
        Composite composite = new Composite( parent, SWT.NONE );
        GridLayout gl = new GridLayout();
        gl.verticalSpacing = 0;
        gl.horizontalSpacing = 0;
        gl.marginWidth = 0;
        gl.marginHeight = 0;
        composite.setLayout( gl );
        CoolBarManager coolBarManager = new CoolBarManager( SWT.FLAT );
        CoolBar coolBar = coolBarManager.createControl( composite );
        // Locking the layout keeps the user from dragging the tool bar items around.
        coolBarManager.setLockLayout( true );
        ToolBarManager toolBarManager = new ToolBarManager( SWT.FLAT );
        executeHQLAction = new MEExecuteHQLAction( this );
        toolBarManager.add( executeHQLAction );
        toolBarManager.add( new MERefreshCCAction( this ) );
        configCombo = new HQLEditorComboContributionItem();
        toolBarManager.add( configCombo );
        coolBarManager.add( toolBarManager );
        coolBarManager.update( true );
        // initial population of combo
        ConsoleConfiguration currentConfiguration = getConsoleConfigurationFromInput();
        ConsoleConfiguration[] configurations = KnownConfigurations
                .getInstance().getConfigurations();
        // When no configurations are known, the combo stays empty and nothing is preselected.
        if ( configurations != null ) {
            String[] configNames = new String[configurations.length];
            for ( int i = 0; i < configurations.length; i++ ) {
                configNames[i] = configurations[i].getName();
                // A later configuration with the same name replaces the earlier one under that
                // data key, though both names appear in the item list.
                configCombo.getCombo().setData( configNames[i],
                        configurations[i] );
            }
            configCombo.setItems( configNames );
            if ( currentConfiguration != null ) {
                // Preselects the configuration that matches the edited file's project, if there is
                // one.
                configCombo.getCombo().setText( currentConfiguration.getName() );
            }
        }
        configCombo.resetWidth();
        GridData gd = new GridData( GridData.FILL_HORIZONTAL );
        // Fixed 25-pixel row for the cool bar; the viewer below takes the remaining height through
        // GRAB_VERTICAL and FILL_BOTH.
        gd.heightHint = 25;
        coolBar.setLayoutData( gd );
        // The viewer is created in the wrapper composite, not in parent, so the grid places it
        // below the cool bar.
        HQLSourceViewer viewer = new HQLSourceViewer( composite, ruler, 
                getOverviewRuler(), isOverviewRulerVisible(), styles );
        viewer.getControl().setLayoutData(
                new GridData( GridData.GRAB_HORIZONTAL 
                        | GridData.GRAB_VERTICAL
                        | GridData.FILL_BOTH ) );
        return viewer;
    }
    
    /**
     * The project comes from a workspace file input or an HQLTempFileEditorInput; any other input
     * yields null. The lookup is by project name, so a configuration only matches if it has
     * exactly that name. A match whose Hibernate configuration is not built yet is refreshed, and
     * the refresh result is returned in its place.
     */
    public ConsoleConfiguration getConsoleConfigurationFromInput() 
    {
        IEditorInput input = getEditorInput();
        IProject project = null;
        if (input instanceof IFileEditorInput) {
            project = ((IFileEditorInput)input).getFile().getProject();
        } 
        else if (input instanceof HQLTempFileEditorInput) {
            project = ((HQLTempFileEditorInput)input).getProject();
        }
        
        if ( project != null ) {
            // attempt to load the CC for this project 
            ConsoleConfiguration configuration = KnownConfigurations.getInstance()
                    .find( project.getName() );
            // if the configuration has not been built yet, try to refresh the CC
            if ( configuration != null && 
                    configuration.getConfiguration() == null )
            {
                return MERefreshCCAction.refreshConsoleConfiguration( 
                        configuration, true, true );
            }
            return configuration;
        }
        return null;
    }
    
    /**
     * Resolves by the combo's current text, so the result follows the user's selection rather than
     * the edited file's project. The objects stored with setData are not used here.
     */
    public ConsoleConfiguration getConsoleConfiguration() {
        ConsoleConfiguration configuration = KnownConfigurations.getInstance().find( 
                configCombo.getCombo().getText() );
        return configuration;
    }
    
    @Override
    protected void createActions()
    {
        super.createActions();
        // Registers the execute action under the "ExecuteHQL" ID.
        setAction( "ExecuteHQL", executeHQLAction ); //$NON-NLS-1$
    }

    @Override
    public void init( IEditorSite site, IEditorInput input )
            throws PartInitException
    {
        super.init( site, input );
        // Called after super.init so the editor input is already set; the perspective check itself
        // runs later on the UI thread.
        switchToHibernatePerspective("switchperspective_hql"); //$NON-NLS-1$
    }

    /**
     * The toolbar of the criteria editor: its execute action (index 0) and the configuration combo
     * (index 1), filled with the known configurations.
     */
    public static Object[] createMEToolbar( Composite parent, MECriteriaEditor editor )
    {
        // Unlike the editor's own tool bar, this has no refresh action, no preselected entry and
        // no null check on the configuration list. The cool bar gets GridData, so parent is
        // expected to use a GridLayout.
        CoolBarManager coolBarManager = new CoolBarManager( SWT.FLAT );
        CoolBar coolBar = coolBarManager.createControl( parent );
        coolBarManager.setLockLayout( true );
        ToolBarManager toolBarManager = new ToolBarManager( SWT.FLAT );
        MEExecuteHQLAction executeAction = new MEExecuteHQLAction( editor );
        toolBarManager.add( executeAction );
        HQLEditorComboContributionItem combo = new HQLEditorComboContributionItem();
        toolBarManager.add( combo );
        coolBarManager.add( toolBarManager );
        coolBarManager.update( true );
        ConsoleConfiguration[] configurations = KnownConfigurations.getInstance().getConfigurations();
        String[] configNames = new String[configurations.length];
        for ( int i = 0; i < configurations.length; i++ ) {
            configNames[i] = configurations[i].getName();
            combo.getCombo().setData( configNames[i], configurations[i] );
        }
        combo.setItems( configNames );
        combo.resetWidth();
        GridData gd = new GridData( GridData.FILL_HORIZONTAL );
        gd.heightHint = 25;
        coolBar.setLayoutData( gd );
        // Callers read index 0 as the MEExecuteHQLAction and index 1 as the combo, casting each
        // one.
        return new Object[] { executeAction, combo };
    }

    /** Opens the Hibernate perspective as the preference of that key says (always, never, or ask). */
    public static void switchToHibernatePerspective( final String key )
    {
        // asyncExec defers the check until the current UI event is done, so init returns before
        // any dialog appears.
        Display.getDefault().asyncExec( new Runnable() {
            public void run()
            {
                // When the perspective is already active, nothing is asked or saved.
                if (PERSPECTIVE.equals( getCurrentPerspective() ) ) {
                    return;
                }
                
                boolean openPerspective = false;
                IPreferenceStore store = HibernateConsolePlugin.getDefault().getPreferenceStore();
                // Only "always" and "never" skip the dialog; any other value, "prompt" included,
                // asks the user.
                String value = store.getString(key);
                
                if ("always".equals(value) ) { //$NON-NLS-1$
                    openPerspective = true;
                } else if ("never".equals(value) ) { //$NON-NLS-1$
                    openPerspective = false;
                } else {
                    MessageDialogWithToggle dialog = 
                        MessageDialogWithToggle.openYesNoQuestion( 
                                null, 
                                Messages.MEHQLEditor_dialog_title_open_me_hibernate_persepective,
                                Messages.MEHQLEditor_dialog_message_hql_files_associated_hibernate_perspective,
                                Messages.MEHQLEditor_dialog_question_remember_decision,
                                false, null, null );
                    
                    String savedPreference;
                    // Any answer other than Yes, including closing the dialog, counts as No.
                    if ( dialog.getReturnCode() == IDialogConstants.YES_ID ) {
                        openPerspective = true;
                        savedPreference = "always"; //$NON-NLS-1$
                    } else {
                        openPerspective = false;
                        savedPreference = "never"; //$NON-NLS-1$
                    }
                    
                    // The answer is stored only when "remember" is checked. For example, Yes with
                    // the toggle checked stores "always", and later calls then open the
                    // perspective without asking.
                    if (dialog.getToggleState()) { 
                        store.setValue(key, savedPreference);
                    }
                }
                
                if (openPerspective) {
                    try {
                        // Opens the perspective in the active workbench window.
                        PlatformUI.getWorkbench().showPerspective( PERSPECTIVE, PlatformUI.getWorkbench().getActiveWorkbenchWindow() );
                    }
                    catch ( WorkbenchException e ) {
                        // The failure is only logged, so the editor stays open in the current
                        // perspective.
                        HibernateConsolePlugin.getDefault().logErrorMessage("Error switching perspective", e); 
                    }
                }
            }
        } );
    }

    /**
     * Returns null when there is no active page or perspective; the equals check at the caller
     * then fails and the preference is consulted.
     */
    private static String getCurrentPerspective()
    {
        IWorkbenchPage activePage = PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow().getActivePage();
        IPerspectiveDescriptor cPerspective = activePage != null ? activePage
                .getPerspective() : null;
        return cPerspective != null ? cPerspective.getId() : null;
    }
    
    @Override
    protected void initializeKeyBindingScopes()
    {
        // Replaces the inherited key binding scopes with this single context ID.
        setKeyBindingScopes( new String[] { "com.privavik.org.hibernate.eclipse.console.hql" } ); //$NON-NLS-1$
    }

}
