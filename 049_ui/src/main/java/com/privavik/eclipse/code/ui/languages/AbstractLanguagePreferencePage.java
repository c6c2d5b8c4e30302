package com.privavik.eclipse.code.ui.languages;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.ui.extensions.UIHelper;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * A base class for our language settings preference pages.
 * 
 */
public abstract class AbstractLanguagePreferencePage
		extends PreferencePage
		implements IWorkbenchPreferencePage {
	
	protected static final int INDENT = 10;

	protected LanguagesComposite languagesComposite;
	/** Our general UI helper class. */
	private UIHelper helper;

	/** Creates a new AbstractLanguagePreferencePage class without a title. */
	public AbstractLanguagePreferencePage() {
		super();
	}

	/** Creates a new AbstractLanguagePreferencePage class with the given title. */
	public AbstractLanguagePreferencePage( String title ) {
		super( title );
	}

	/**
	 * Creates a new AbstractLanguagePreferencePage class with the given title
	 * and image.
	 */
	public AbstractLanguagePreferencePage( String title, ImageDescriptor image ) {
		super( title, image );
	}

	public void init( IWorkbench workbench ) {
	}

	@Override
	public boolean performOk() {
		// Apply runs first, so OK saves exactly what the Apply button would.
		performApply();
		return super.performOk();
	}

	@Override
	protected Control createContents( Composite parent ) {
		helper = UIHelper.getInstance();
		Composite area = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginTop = 6;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.verticalSpacing = 15;
		area.setLayout( gridLayout );
		
		// When disabled, only the description is shown and languagesComposite stays null.
		// Subclasses must allow for that.
		boolean enabled = CodeCore.isEnabled();
		
		// Create the information header.
		String description = getListDescription();
		Label sectionDescription = helper.createPageSectionDescription( area,
				description );
		
		// The page margins are zero, so INDENT (10 px) keeps the description off the left edge.
		// The 300 px width hint lets the label wrap instead of widening the page.
		GridDataFactory.fillDefaults()
			.align( SWT.FILL, SWT.CENTER )
			.grab( true, false )
			.indent( INDENT , 0)
			.hint( 300, SWT.DEFAULT )
			.applyTo( sectionDescription );

		if (enabled) {
			createLanguagesTree(area);
		}
		
		return area;
	}
	
	/**
	 * The check state comes from the subclass, so the same tree can show different settings per
	 * page.
	 */
	protected void createLanguagesTree(Composite parent) {
		languagesComposite = new LanguagesComposite( parent, SWT.NONE );
		languagesComposite.getLanguagesViewer().setCheckStateProvider(
				getCheckStateProvider());
	}

	/** Returns the text describing the language list. */
	protected abstract String getListDescription();

	/** Returns the check state provider for the language tree viewer. */
	protected abstract ICheckStateProvider getCheckStateProvider();

}
