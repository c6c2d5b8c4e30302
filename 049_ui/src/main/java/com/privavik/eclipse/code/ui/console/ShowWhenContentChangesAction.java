package com.privavik.eclipse.code.ui.console;

import java.io.IOException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.console.IConsole;

import com.privavik.eclipse.code.ui.CodeUI;

/**
 * A console toolbar toggle: when checked, the console is brought to the front whenever it gets new
 * output. The state is the boolean under getKey() in the code UI preferences, which the console
 * itself listens to; the toggle follows changes made elsewhere.
 */
public abstract class ShowWhenContentChangesAction extends Action implements IPropertyChangeListener {

	protected final IConsole console;

	protected ShowWhenContentChangesAction(String name, IConsole console) {
		super(name, IAction.AS_CHECK_BOX);
		this.console = console;
		setToolTipText(name);
		getPreferenceStore().addPropertyChangeListener(this);
		setChecked(getPreferenceStore().getBoolean(getKey()));
	}

	/**
	 * The preference key of this console's toggle.
	 */
	protected abstract String getKey();

	@Override
	public void run() {
		IPreferenceStore store = getPreferenceStore();
		store.setValue(getKey(), isChecked());
		if (store instanceof IPersistentPreferenceStore) {
			try {
				((IPersistentPreferenceStore) store).save();
			} catch (IOException e) {
				CodeUI.getDefault().log(e);
			}
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if (getKey().equals(event.getProperty()))
			setChecked(getPreferenceStore().getBoolean(getKey()));
	}

	public void dispose() {
		getPreferenceStore().removePropertyChangeListener(this);
	}

	private IPreferenceStore getPreferenceStore() {
		return CodeUI.getDefault().getPreferenceStore();
	}
}
