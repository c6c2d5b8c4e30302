/*
 * Modal dialog that lets the user check which app servers a jar applies to. Its table takes the
 * provider from AppServerInfoProviderFactory as input, lists only the provider's standard servers,
 * sorts them by name with a collator and pre-checks the caller's earlier selection. The checked
 * servers are captured when OK is pressed and stay readable through getCheckedServers after the
 * dialog closes.
 */
package com.privavik.eclipse.appserver;

import com.privavik.eclipse.core.Messages;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class JarDeploymentFilteringDialog extends Dialog
{

    private CheckboxTableViewer viewer;
    /**
     * Servers to show as checked when the table is built; may be null.
     */
    private List initialSelection;
    private String jarLabel;
    /**
     * Null until OK is pressed, and reset to null on cancel.
     */
    private Object[] checkedServers;

    public JarDeploymentFilteringDialog( Shell parent, List initialSelection, String jarLabel )
    {
        super( parent );
        this.initialSelection = initialSelection;
        this.jarLabel = jarLabel;
    }
    
    protected void configureShell( Shell newShell )
    {
        super.configureShell( newShell );
        newShell.setText( Messages.JarDeploymentFilteringDialog_title );
    }

    protected Control createDialogArea( Composite parent )
    {
        Composite composite = (Composite) super.createDialogArea( parent );
        Label label = new Label(composite, SWT.LEFT | SWT.WRAP);
        // A null label shows the dialog's no-jar message in place of a jar name.
        String jarName = jarLabel == null ? Messages.JarDeploymentFilteringDialog_no_jar : jarLabel;
        String labelText = MessageFormat.format(Messages.JarDeploymentFilteringDialog_jar_label, jarName);
        label.setText(labelText);
        
        label = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
        label.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

        label = new Label(composite, SWT.LEFT);
        label.setText(Messages.JarDeploymentFilteringDialog_directions);
        
        viewer = CheckboxTableViewer.newCheckList( composite, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd.widthHint = 200;
        gd.heightHint = 300;
        viewer.getTable().setLayoutData( gd );
        viewer.setContentProvider( new ServerContentProvider() );
        viewer.setLabelProvider( new ServerLabelProvider() );
        viewer.setSorter( new ServerSorter() );
        // The provider object itself is the viewer input, and ServerContentProvider casts it back
        // to get the rows.
        viewer.setInput( AppServerInfoProviderFactory.getAppServerInfoProvider() );
        if (initialSelection != null)
        {
            // Checks the rows matching the caller's earlier choice; a null list leaves every row
            // unchecked.
            viewer.setCheckedElements( initialSelection.toArray() );
        }
        return composite;
    }
    protected void cancelPressed()
    {
        // Null here lets callers tell a cancel apart from an OK with nothing checked, which yields
        // an empty array.
        checkedServers = null;
        super.cancelPressed();
    }
    
    protected void okPressed()
    {
        // Read before super.okPressed, which closes the dialog and disposes the table the viewer
        // reads from.
        checkedServers = viewer.getCheckedElements();
        super.okPressed();
    }
    
    /**
     * Returns the IAppServerInfo objects checked at OK, or null if the dialog was cancelled or
     * never confirmed.
     */
    public Object[] getCheckedServers()
    {
        return checkedServers;
    }
    /**
     * Orders rows by server name using the inherited collator, extended with extra ordering rules.
     */
    private static class ServerSorter extends ViewerSorter
    {
        public ServerSorter( )
        {
            // The inherited collator is cast to RuleBasedCollator so the extra rules can be
            // appended to its existing rules; if the combined rules fail to parse, the inherited
            // collator is kept unchanged.
            if( collator != null )
            {
                String rules = ( (RuleBasedCollator) collator ).getRules( );
                String newRules = "< '  ' < ' '"; //$NON-NLS-1$
                try
                {
                    collator = new RuleBasedCollator( rules + newRules );
                }
                catch( ParseException e )
                {
                    // just use default
                }
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.ViewerSorter#compare(org.eclipse.jface.viewers.Viewer,
         *      java.lang.Object, java.lang.Object)
         */
        public int compare( Viewer viewer, Object e1, Object e2 )
        {
            if( e1 instanceof IAppServerInfo && e2 instanceof IAppServerInfo )
            {
                IAppServerInfo server1 = (IAppServerInfo) e1;
                IAppServerInfo server2 = (IAppServerInfo) e2;
                String name1 = server1.getName( );
                String name2 = server2.getName( );
                // Both elements are servers, so they are ordered by display name with the adjusted
                // collator.
                return collator.compare( name1, name2 );
            }
            // Any other pair falls back to the default ViewerSorter comparison.
            return super.compare( viewer, e1, e2 );
        }
    }
    private static class ServerLabelProvider extends LabelProvider
    {

        public ServerLabelProvider( )
        {
            super( );
        }

        /**
         * Shows each server's small image and its name as the row text; other elements get the
         * default label.
         */
        public Image getImage( Object element )
        {
            if( element instanceof IAppServerInfo )
            {
                IAppServerInfo server = (IAppServerInfo) element;
                return server.getSmallImage( );
            }
            return super.getImage( element );
        }

        public String getText( Object element )
        {
            if( element instanceof IAppServerInfo )
            {
                IAppServerInfo server = (IAppServerInfo) element;
                return server.getName( );
            }
            return super.getText( element );
        }
    }

    private static class ServerContentProvider implements
            IStructuredContentProvider
    {

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
         */
        public Object[] getElements( Object inputElement )
        {
            // The input must be an IAppServerInfoProvider, as set by createDialogArea.
            return getAppServers( (IAppServerInfoProvider) inputElement );
        }

        /**
         * Obtains the listed app servers from the provider.
         * 
         * @param theAppServerInfoProvider
         *            the app server info provider.
         * @return the listed app servers.
         */
        private Object[] getAppServers(
                IAppServerInfoProvider theAppServerInfoProvider )
        {
            IAppServerInfo[] servers = theAppServerInfoProvider
                    .getAppServerInfos( );
            ArrayList listedServers = new ArrayList( servers.length );
            for( int i = 0; i < servers.length; i++ )
            {
                IAppServerInfo server = servers[ i ];
                // Only servers the provider marks as standard become rows; for example, three
                // servers with one non-standard give two rows, and a checked non-standard server
                // cannot appear.
                if( theAppServerInfoProvider.isStdAppServer( server ) )
                {
                    listedServers.add( server );
                }
            }
            return listedServers.toArray( );
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.IContentProvider#dispose()
         */
        public void dispose( )
        {
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer,
         *      java.lang.Object, java.lang.Object)
         */
        public void inputChanged( Viewer viewer, Object oldInput,
                Object newInput )
        {
        }
    }

}
