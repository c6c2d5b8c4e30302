/*
 * Base for a checkbox plus an editable combo that picks one version. initializeContent shows the
 * default list, asks the version provider for the real one and saves user edits; doUpdateVersions
 * swaps in fetched lists on the UI thread. The value field holds the chosen text, and isSaving
 * stops programmatic combo changes from overwriting it. Each saved change and each checkbox toggle
 * calls back into the page's validate.
 */
package com.privavik.eclipse.code.common.core.preferences;

import com.privavik.eclipse.code.common.core.node.project.INodejsProject;
import com.privavik.eclipse.code.common.core.versions.AbstractVerSelectionController;
import com.privavik.eclipse.code.common.core.versions.IVersionCallback;

import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;

public abstract class PropVerSelectionController extends AbstractVerSelectionController {

	/**
	 * While false, saveToModel ignores the modify events raised by setInput, setSelection or
	 * setText.
	 */
	protected boolean isSaving = true;
	protected boolean cachedUsed = false;

	/**
	 * Kept even when the checkbox is off; getValue hides it then.
	 */
	protected String value;
	private NodejsPropertyPage nodejsPropertyPage;
	private Button enableCheck;

	public PropVerSelectionController(Composite parent, NodejsPropertyPage nodejsPropertyPage) {
		super(parent);
		this.nodejsPropertyPage = nodejsPropertyPage;
		this.versionChooser = createChooser(parent);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(versionChooser.getControl());
	}

	@Override
	protected void createLabel(final Composite parent) {
		enableCheck = new Button(parent, SWT.CHECK);
		// Toggling enables or disables the combo and revalidates, because getValue switches
		// between the value and null.
		enableCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (versionChooser != null) {
					boolean enabled = enableCheck.getSelection();
					versionChooser.getControl().setEnabled(enabled);
					nodejsPropertyPage.validate();
				}
			}
		});
		enableCheck.setText(getLabel());
	}

	@Override
	protected void initializeContent(final ComboViewer versionChooser) {
		// Cloned so that reversing leaves the array returned by getDefaultVersions untouched. With
		// defaults {placeholder, A, B}, the combo shows B, A, placeholder and preselects B.
		String[] defaultList = ArrayUtils.clone(getDefaultVersions());
		ArrayUtils.reverse(defaultList);

		versionChooser.setInput(defaultList);
		versionChooser.setSelection(new StructuredSelection(defaultList[0]));

		doGetVersions(new IVersionCallback() {
			@Override
			public void versionsObtained(String[] versions) {
				setCachedUsed(false);
				doUpdateVersions(versions);
			}

			@Override
			public void cachedVersionsObtained(String[] versions) {
				// After a cache fallback the page is revalidated so the warning from
				// validateLoadStatus appears. This post is queued after the update posted by
				// doUpdateVersions.
				setCachedUsed(true);
				doUpdateVersions(versions);
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						nodejsPropertyPage.validate();
					}
				});
			}
		});

		// Added after the initial selection, so showing the default list saves nothing.
		versionChooser.getCombo().addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				String text = versionChooser.getCombo().getText();
				if (shouldSave(text)) {
					saveToModel(text);
				}
			}
		});
	}

	protected boolean shouldSave(String text) {
		if ("Loading list of versions...".equals(text) || "loading more versions...".equals(text)) {
			return false;
		}
		return true;
	}

	protected void doGetVersions(final IVersionCallback versionCallback) {
		getVersionProvider().getVersions(versionCallback);
	}

	protected void init(INodejsProject project) {
	}

	@Override
	protected ComboViewer createViewer(Composite parent) {
		return new ComboViewer(parent, SWT.BORDER);
	}

	public abstract void apply(INodejsProject nodejsProject);

	@Override
	protected void saveToModel(String value) {
		if (isSaving) {
			if (value != null) {
				// Entries that begin with "Latest" pass through unBracket before they are stored.
				if (value.startsWith("Latest")) {
					value = unBracket(value);
				}
			}
			this.value = value;
			nodejsPropertyPage.validate();
		}
	}

	@Override
	protected void doUpdateVersions(final String[] versions) {
		// Widget work is posted to the UI thread. If the page closed in the meantime, the combo is
		// disposed and the update is dropped.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (versionChooser.getCombo() == null || versionChooser.getCombo().isDisposed()) {
					return;
				}
				isSaving = false;
				if (versions != null && versions.length > 0) {
					versionChooser.setInput(versions);
					if (value != null) {
						versionChooser.setSelection(new StructuredSelection(value));
					}
					// A value that is not in the new list stays visible as typed text; with no
					// value, the first entry is picked.
					if (versionChooser.getCombo().getSelectionIndex() == -1) {
						if (value != null) {
							versionChooser.getCombo().setText(value);
						} else {
							versionChooser.getCombo().select(0);
						}
					}
				} else if (value != null) {
					versionChooser.setInput(new String[] {value});
					versionChooser.setSelection(new StructuredSelection(value));
				}
				isSaving = true;
				// With no stored value and a real list, the first entry becomes the value, this
				// time with saving on so that validate runs.
				if (value == null && versions != null && versions.length > 0
						&& !Arrays.equals(versions, getDefaultVersions())) {
					saveToModel(versions[0]);
				}
			}
		});

	}

	public String getValue() {
		if (!enableCheck.getSelection()) {
			return null;
		}
		return value;
	}

	/**
	 * isSaving stays off while the combo is set up. A value not found among the current items
	 * replaces the list with that value and the placeholder, so it can be selected until the real
	 * list arrives.
	 */
	protected void initializeValue(String value) {
		isSaving = false;
		enableCheck.setSelection(value != null);
		versionChooser.getControl().setEnabled(value != null);
		if (value != null) {
			this.value = value;

			Widget found = versionChooser.testFindItem(value);
			if (found == null) {
				versionChooser.setInput(new String[] {value, "loading more versions..."});
			}
			versionChooser.setSelection(new StructuredSelection(value));
		}
		isSaving = true;
	}

	public boolean isCachedUsed() {
		return cachedUsed;
	}

	public void setCachedUsed(boolean cachedUsed) {
		this.cachedUsed = cachedUsed;
	}

}
