/*
 * Offers a single facet version as a checkbox. Checking it yields that version, and unchecking it
 * yields null. lastSelected remembers the user's choice apart from the widget. When any configured
 * facet conflicts, updateSelectionEnablement disables and unchecks the box, and it restores the
 * remembered choice once the conflict is gone.
 */
package com.privavik.eclipse.j2eedt.facet.ui;

import java.util.Iterator;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

/**
 * This class implements a checkbox facet configuration element.
 */

public class FacetConfigurationCheckBox extends FacetConfigurationControl 
{
    protected String checkBoxCaption;
    protected Button checkBox;
    protected IProjectFacetVersion facet;
    protected boolean lastSelected;
    
    /**
     * Constructs a new checkbox.
     * 
     * @param dataModelFacetId the id of data model for the corresponding facet
     * @param checkBoxCaption the text caption for the checkbox
     * @param facet the facet version this checkbox corresponds to
     * @param defaultSelected true if the checkbox should be selected by default
     */
    
    public FacetConfigurationCheckBox( final String dataModelFacetId,
                                       final String checkBoxCaption,
                                       final IProjectFacetVersion facet,
                                       final boolean defaultSelected )
    {
        // No value is passed for the superclass's first argument; only the data model facet id is
        // forwarded.
        super( null, dataModelFacetId );
        
        this.checkBoxCaption = checkBoxCaption;
        this.facet = facet;
        // Only the remembered choice is seeded here. The widget shows it once
        // updateSelectionEnablement runs, since creating the control does not set its checked
        // state.
        this.lastSelected = defaultSelected;
    }
    
    /**
     * @see FacetConfigurationControl#createControl(Composite)
     */
    
    public void createControl( final Composite parent )
    {
        createSelectionControl( parent );
        // Replaces the one-column layout data set in createSelectionControl so the checkbox spans
        // two grid columns.
        this.checkBox.setLayoutData
            ( new GridData( SWT.LEFT, SWT.CENTER, false, false, 2, 1 ) );
    }
    
    /**
     * @see FacetConfigurationControl#createSelectionControl(Composite)
     */
    
    protected void createSelectionControl( final Composite parent )
    {
        this.checkBox = new Button( parent, SWT.CHECK );
        this.checkBox.setText( this.checkBoxCaption );
        this.checkBox.setLayoutData
            ( new GridData( SWT.LEFT, SWT.CENTER, false, false ) );
        
        this.checkBox.addSelectionListener
            (
                new SelectionListener()
                {
                    public void widgetSelected( SelectionEvent e )
                    {
                        // The choice is recorded before modified() is called, so later enablement
                        // updates restore what the user last picked.
                        FacetConfigurationCheckBox.this.lastSelected
                            = FacetConfigurationCheckBox.this.checkBox.getSelection();
                        
                        modified();
                    }
                    
                    public void widgetDefaultSelected( SelectionEvent e )
                    {
                        // Default selection is handled exactly like a normal selection.
                        widgetSelected( e );
                    }
                }
            );
    }
    
    /**
     * @see FacetConfigurationControl#getSelectedFacetVersion()
     */
    
    public IProjectFacetVersion getSelectedFacetVersion()
    {
        // Returns null both before the control exists and when the box is unchecked.
        return ( this.checkBox == null || ! this.checkBox.getSelection() ? null : this.facet );
    }
    
    /**
     * @see FacetConfigurationControl#updateSelectionEnablement(java.util.Set)
     */
    
    public void updateSelectionEnablement( final Set<IProjectFacetVersion> configuredFacets )
    {
        if( this.checkBox != null )
        {
            boolean enable = true;
            
            // The loop stops at the first conflict. Example: if configured facet X conflicts, the
            // box is disabled and unchecked while lastSelected keeps its value, so the box is
            // checked again once X is no longer configured.
            for( Iterator<IProjectFacetVersion> it = configuredFacets.iterator(); 
                 it.hasNext() && enable; )
            {
                enable = ! it.next().conflictsWith( this.facet ); 
            }
            
            this.checkBox.setEnabled( enable );
            this.checkBox.setSelection( this.lastSelected && enable );
        }
    }
}
