package com.privavik.eclipse.javascript.tern.preferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.wst.jsdt.internal.ui.preferences.ScrolledPageContent;

import tern.eclipse.ide.core.IIDETernProject;
import tern.eclipse.ide.core.IWorkingCopy;
import tern.eclipse.ide.core.TernCorePlugin;
import tern.eclipse.ide.ui.preferences.PropertyPreferencePage;

/**
 * Base of a page of severity settings: a combo box per setting (its chosen severity kept in its ComboData), sections
 * that remember whether they are expanded, and, on a Tern project's property page, the working copy of the project's
 * settings that the values go to.
 */
public abstract class AbstractValidationSettingsPage extends PropertyPreferencePage {

	/** The severity that a combo box shows and the one stored when the page was opened or last saved. */
	protected static class ComboData {
		private final String key;
		private final int[] severities;
		private int index;
		int originalSeverity;

		public ComboData(String key, int[] severities, int index) {
			this.key = key;
			this.severities = severities;
			this.index = index;
			this.originalSeverity = getSeverity();
		}

		public String getKey() {
			return key;
		}

		public int getSeverity() {
			return index >= 0 && index < severities.length ? severities[index] : -1;
		}

		void setIndex(int index) {
			this.index = index;
		}
	}

	protected IPreferencesService fPreferencesService = Platform.getPreferencesService();
	protected final List<ExpandableComposite> fExpandables = new ArrayList<ExpandableComposite>();
	protected final List<Combo> fCombos = new ArrayList<Combo>();

	private IWorkingCopy workingCopy;

	/** The severity stored for the key (the page's scopes, then the working copy). */
	protected abstract int getSavedSeverity(String key);

	protected abstract int getDefaultSeverity(String key);

	/** Writes the severities that the combo boxes show. */
	protected abstract void storeValues();

	/** A read-only combo box of the severity names, showing the key's saved severity. */
	protected Combo newComboControl(Composite composite, String key, int[] values, String[] valueLabels) {
		Combo comboBox = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		comboBox.setItems(valueLabels);
		ComboData data = new ComboData(key, values, indexOf(values, getSavedSeverity(key)));
		comboBox.setData(data);
		comboBox.select(Math.max(0, indexOf(values, data.getSeverity())));
		data.setIndex(comboBox.getSelectionIndex());
		data.originalSeverity = data.getSeverity();
		comboBox.addListener(SWT.Selection, e -> data.setIndex(comboBox.getSelectionIndex()));
		makeScrollableCompositeAware(comboBox);
		fCombos.add(comboBox);
		return comboBox;
	}

	private static int indexOf(int[] values, int value) {
		for (int i = 0; i < values.length; i++) {
			if (values[i] == value) {
				return i;
			}
		}
		return -1;
	}

	/** Shows each key's default severity in its combo box. */
	protected void resetSeverities() {
		for (Combo combo : fCombos) {
			ComboData data = (ComboData) combo.getData();
			int index = indexOf(data.severities, getDefaultSeverity(data.getKey()));
			if (index >= 0) {
				combo.select(index);
				data.setIndex(index);
			}
		}
	}

	/** The Tern project of the property page's project; null on the preference page or for a project without Tern. */
	protected IIDETernProject getTernProject() {
		IProject project = getProject();
		if (project == null) {
			return null;
		}
		try {
			return TernCorePlugin.getTernProject(project);
		} catch (CoreException e) {
			return null;
		}
	}

	/** The working copy of the Tern project's settings that the page edits (one per page); null without a Tern project. */
	protected IWorkingCopy getWorkingCopy() {
		if (workingCopy == null) {
			IIDETernProject ternProject = getTernProject();
			workingCopy = ternProject != null ? ternProject.getWorkingCopy() : null;
		}
		return workingCopy;
	}

	protected void saveWorkingCopy() throws IOException {
		if (workingCopy != null) {
			workingCopy.commit();
		}
	}

	/** Lays out the scrolled page again after a section was expanded or collapsed. */
	protected final void expandedStateChanged(ExpandableComposite expandable) {
		ScrolledPageContent parentScrolledComposite = getParentScrolledComposite(expandable);
		if (parentScrolledComposite != null) {
			parentScrolledComposite.reflow(true);
		}
	}

	/** The control scrolls into view when it takes the focus. */
	protected void makeScrollableCompositeAware(Control control) {
		ScrolledPageContent parentScrolledComposite = getParentScrolledComposite(control);
		if (parentScrolledComposite != null) {
			parentScrolledComposite.adaptChild(control);
		}
	}

	protected ScrolledPageContent getParentScrolledComposite(Control control) {
		Control parent = control.getParent();
		while (!(parent instanceof ScrolledPageContent) && parent != null) {
			parent = parent.getParent();
		}
		return (ScrolledPageContent) parent;
	}

	/** Expands or collapses the sections as they were last stored; all stay as made when nothing was stored. */
	protected void restoreSectionExpansionStates(IDialogSettings settings) {
		for (int i = 0; i < fExpandables.size(); i++) {
			String key = "expanded" + i; //$NON-NLS-1$
			if (settings != null && settings.get(key) != null) {
				fExpandables.get(i).setExpanded(settings.getBoolean(key));
			}
		}
	}

	protected void storeSectionExpansionStates(IDialogSettings section) {
		for (int i = 0; i < fExpandables.size(); i++) {
			section.put("expanded" + i, fExpandables.get(i).isExpanded()); //$NON-NLS-1$
		}
	}
}
