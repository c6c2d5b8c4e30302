/*
 * Base for a version-picker widget: the constructor adds a label whose text comes from getLabel(),
 * and a subclass later calls createChooser to build the combo. createChooser wires an array
 * content provider and a new VerLabelProvider, then hands the viewer to the subclass's
 * initializeContent to fill in the version list. unBracket turns a decorated "Latest (x)" entry
 * back into the plain version.
 */
package com.privavik.eclipse.code.angular.ui;

import com.privavik.eclipse.code.common.core.versions.AbstractVersionHandler;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public abstract class AbstractVerSelectionController extends AbstractVersionHandler {
	
	/**
	 * constant value representing selection of "latest version"
	 */
	public final static String LATEST_VER = "Latest";

	protected ComboViewer versionChooser;
	protected VerLabelProvider verLabelProvider;

	/**
	 * Only the label is built here; the combo appears once a subclass calls createChooser.
	 */
	public AbstractVerSelectionController(Composite parent) {
		createLabel(parent);
	}

	protected void createLabel(Composite parent) {		
		Label verLabel = new Label(parent, SWT.NONE);
		verLabel.setText(getLabel());
	}

	/**
	 * Returns the new viewer; the local variable shadows the versionChooser field.
	 */
	protected ComboViewer createChooser(Composite parent) {	
		ComboViewer versionChooser = createViewer(parent);
		versionChooser.setContentProvider(ArrayContentProvider.getInstance());
		versionChooser.setLabelProvider(createLabelProvider());
		initializeContent(versionChooser);
		return versionChooser;
	}
	
	/**
	 * intialize combo input - version list
	 * @param chooser
	 */
	protected abstract void initializeContent(ComboViewer chooser);
	
	protected ComboViewer createViewer(Composite parent) {
		return new ComboViewer(parent);	
	}
	
	/**
	 * Keeps the provider in a field so a subclass can later call setLastVer on it.
	 */
	protected LabelProvider createLabelProvider() {
		verLabelProvider = new VerLabelProvider();
		return verLabelProvider;
	}
	
	protected abstract void saveToModel(String selectedVer);

	/**
	 * Returns the text between the first "(" and first ")", e.g. "Latest (1.2.3)" gives from=7,
	 * to=13 and "1.2.3". An opening bracket at index 0, or none at all, returns the input
	 * unchanged.
	 */
	public static String unBracket(String ver) {
		String result = ver;
		int from = ver.indexOf("("); //$NON-NLS-1$
		int to = ver.indexOf(")"); //$NON-NLS-1$
		
		if (from > 0 && to > from) {
			result = ver.substring(from+1,to);
		}			
		return result;
	}

}
