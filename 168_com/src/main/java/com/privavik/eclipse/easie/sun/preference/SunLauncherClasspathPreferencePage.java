/*
 * Preference page that edits three lists for the launcher: a prepended classpath, an optional
 * classpath and an optional native library path. Subclasses choose the preference store and the
 * plug-in whose messages label the editors. The editors are created in createContents and bound to
 * the page's store there, so performOk and performDefaults rely on the contents having been built
 * first.
 */
package com.privavik.eclipse.easie.sun.preference;

import com.privavik.eclipse.core.ui.preference.ClasspathFieldEditor;
import com.privavik.eclipse.core.ui.preference.PathFieldEditor;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.easie.sun.SunLauncherPlugin;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public abstract class SunLauncherClasspathPreferencePage extends PreferencePage implements IWorkbenchPreferencePage
{
	//-------------------------------------------------------------------------
	// Local Member Variables
	private ClasspathFieldEditor prependClasspath;
	private ClasspathFieldEditor optClasspath;
	/**
	 * The optional library path key is the one the launcher plug-in appends to its derived native
	 * library path.
	 */
	private PathFieldEditor optLibraryClasspath;
	
	//-------------------------------------------------------------------------
	// Constructor(s)
	protected abstract void initPreferenceStore();
	protected abstract SunLauncherPlugin getPlugin();
	
	public SunLauncherClasspathPreferencePage()
	{
		super();
		// This call runs inside the constructor, so a subclass's override executes before the
		// subclass's own field initializers.
		initPreferenceStore();
	}

	//-------------------------------------------------------------------------
	// PreferencePage Implementation
	public boolean performOk()
	{
		// store the value in the preference store
		boolean isOK = super.performOk();
		// The editors write to the store only when the inherited check succeeds; otherwise nothing
		// is stored.
		if ( isOK )
		{
		    prependClasspath.store();
		    optClasspath.store();
		    optLibraryClasspath.store();
		    return true;
		}
		return isOK;
		  
	}
	
	protected void performDefaults()
	{
		// Restores the editors' default values on screen only; the store changes when OK is
		// pressed.
		prependClasspath.loadDefault();
		optClasspath.loadDefault();
		optLibraryClasspath.loadDefault();
		super.performDefaults();
	}
	
	protected Control createContents( Composite theParent )
	{
		SunLauncherPlugin plugin = getPlugin();

		//-------------------------------------------------------------------------
		// Composite
		Composite composite = new Composite( theParent, SWT.NONE );
		GridLayout gl = new GridLayout();
		gl.numColumns = 1;
		composite.setLayout(gl);
		GridData gd = new GridData( GridData.FILL_BOTH );
		gd.grabExcessVerticalSpace = true;
		gd.grabExcessHorizontalSpace = true;
		composite.setLayoutData( gd );
 
		//-------------------------------------------------------------------------
		// Classpath and library path editors
		prependClasspath = new ClasspathFieldEditor( "PREPEND_CLASSPATH1", plugin.getResourceString("prompt.preclasspath"), composite );
		optClasspath = new ClasspathFieldEditor( "OPT_CLASSPATH1", plugin.getResourceString("prompt.optclasspath"), composite );
		optLibraryClasspath = new PathFieldEditor( "OPT_LIBRARYPATH1", plugin.getResourceString("prompt.optlibrarypath"), composite );

		
		//-------------------------------------------------------------------------
		// initialize the field preference stores
		initField( prependClasspath );
		initField( optClasspath );
		initField( optLibraryClasspath );
		
		return composite;
	}
	
	private void initField( FieldEditor field )
	{
		// The store and the page must be set before load, because load reads the current value
		// from the store set here.
		field.setPreferenceStore( getPreferenceStore() );
		field.setPreferencePage( this );
		field.load();
	}

	//-------------------------------------------------------------------------
	// IWorkbenchPreferencePage Implementation
	public void init(IWorkbench theWorkbench)
	{
        vU.B__111164asdlkfjw2asl_23( true, true );
	}

}
