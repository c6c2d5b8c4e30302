// Stand-in for Spindle's (Tapestry tools) template chooser: a labelled combo of the templates of one context type; the choice is kept in a preference.
package com.iw.plugins.spindle.ui.widgets;

import com.iw.plugins.spindle.UIPlugin;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class PreferenceTemplateSelector {

    private final String contextTypeId;
    private final String preferenceKey;
    private final IPreferenceStore store;
    private final ListenerList<ISelectionChangedListener> listeners = new ListenerList<>();

    private List<Template> templates;
    private Template selected;
    private boolean readOnly;
    private Combo combo;

    public PreferenceTemplateSelector(String contextTypeId, String preferenceKey, IPreferenceStore store) {
        this.contextTypeId = contextTypeId;
        this.preferenceKey = preferenceKey;
        this.store = store;
    }

    /** A read-only selector does not save the choice back to the preference. */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void createControl(Composite parent, int nColumns) {
        Label label = new Label(parent, SWT.NONE);
        label.setText(UIPlugin.getString("template-selector-label")); //$NON-NLS-1$
        combo = new Combo(parent, SWT.READ_ONLY | SWT.DROP_DOWN);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = Math.max(1, nColumns - 1);
        combo.setLayoutData(data);
        combo.addListener(SWT.Selection, e -> select(combo.getSelectionIndex()));
    }

    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        listeners.add(listener);
    }

    /** Fills the combo and selects the template the preference names, else the first. */
    public void load() {
        templates = UIPlugin.getTemplates(contextTypeId);
        String name = store == null ? null : store.getString(preferenceKey);
        int index = templates.isEmpty() ? -1 : 0;
        for (int i = 0; i < templates.size(); i++) {
            if (templates.get(i).getName().equals(name)) {
                index = i;
            }
        }
        if (combo != null) {
            combo.removeAll();
            for (Template template : templates) {
                combo.add(template.getName());
            }
            if (index >= 0) {
                combo.select(index);
            }
        }
        select(index);
    }

    private void select(int index) {
        selected = index < 0 || templates == null || index >= templates.size() ? null : templates.get(index);
        if (selected != null && !readOnly && store != null) {
            store.setValue(preferenceKey, selected.getName());
        }
        SelectionChangedEvent event = new SelectionChangedEvent(new org.eclipse.jface.viewers.ISelectionProvider() {
            public void addSelectionChangedListener(ISelectionChangedListener l) {
            }

            public org.eclipse.jface.viewers.ISelection getSelection() {
                return selected == null ? StructuredSelection.EMPTY : new StructuredSelection(selected);
            }

            public void removeSelectionChangedListener(ISelectionChangedListener l) {
            }

            public void setSelection(org.eclipse.jface.viewers.ISelection s) {
            }
        }, selected == null ? StructuredSelection.EMPTY : new StructuredSelection(selected));
        for (ISelectionChangedListener listener : listeners) {
            listener.selectionChanged(event);
        }
    }

    public Template getSelectedTemplate() {
        return selected;
    }

    /** An error while no template is chosen. */
    public IStatus validate() {
        if (selected == null) {
            return new Status(IStatus.ERROR, UIPlugin.PLUGIN_ID, IStatus.ERROR,
                    UIPlugin.getString("template-selector-none"), null); //$NON-NLS-1$
        }
        return Status.OK_STATUS;
    }
}
