/*
 * Builds one labeled form row inside a GridLayout parent: a label, then either a text field or a
 * read-only CCombo, then an optional push button. The widget's text and the committed value are
 * kept apart. Any edit marks the entry dirty and tells the listener. The text becomes the value
 * only on commit, which Enter, focus loss, a combo pick or an explicit commit() triggers. Escape
 * restores the last committed value, and setValue writes both widget and value, with a
 * two-argument form that can suppress the dirty notification.
 */
package com.privavik.eclipse.hibernate.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class FormEntry {
    private Label _label;

    private Control _control;

    private Button _button;

    /**
     * Last committed text, returned by getValue; null until setValue or a commit runs.
     */
    private String _value;

    /**
     * True from an edit until the next commit, cancelEdit or Escape.
     */
    private boolean _dirty;

    /**
     * While true, editOccured ignores modify events, so text set by code does not mark the entry
     * dirty.
     */
    private boolean _ignoreModify = false;

    private IFormEntryListener _listener;

    /**
     * Create a new entry.
     */
    public FormEntry(Composite parent, FormToolkit toolkit, String labelText, String tooltip, int style) {
        createControl(parent, toolkit, labelText, tooltip, style, null, null);
    }

    public FormEntry(Composite parent, FormToolkit toolkit, String labelText, String tooltip, String buttonText) {
        createControl(parent, toolkit, labelText, tooltip, SWT.SINGLE, buttonText, null);
    }

    public FormEntry(Composite parent, FormToolkit toolkit, String labelText, String tooltip, String items[]) {
        createControl(parent, toolkit, labelText, tooltip, SWT.FLAT, null, items);
    }

    public FormEntry(Composite parent, FormToolkit toolkit, String labelText, String tooltip, String items[],
            String buttonText) {
        createControl(parent, toolkit, labelText, tooltip, SWT.FLAT, buttonText, items);
    }

    /**
     * Widgets are created in the order label, control, button, so the parent's GridLayout places
     * them left to right; a non-null comboItems picks a CCombo, otherwise a Text with the given
     * style.
     */
    private void createControl(Composite parent, FormToolkit toolkit, String labelText, String tooltip, int style,
            String buttonText, String[] comboItems) {
        _label = toolkit.createLabel(parent, labelText);
        _label.setForeground(toolkit.getColors().getColor("org.eclipse.ui.forms.TITLE")); //$NON-NLS-1$
        _label.setToolTipText(tooltip);
        if (comboItems != null) {
            _control = new CCombo(parent, style | toolkit.getBorderStyle());
            toolkit.adapt(_control, true, true);
            setItems(comboItems);
            // The combo is read-only, so its text changes only by list selection or by
            // setControlText.
            setEditable(false);
        } else
            _control = toolkit.createText(parent, "", style); //$NON-NLS-1$
        addListeners();
        if (buttonText != null) {
            _button = toolkit.createButton(parent, buttonText, SWT.PUSH);
            _button.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    if (_listener != null)
                        _listener.browseButtonSelected(FormEntry.this);
                }
            });
        }
        fillIntoGrid(parent);
    }

    private void fillIntoGrid(Composite parent) {
        // The cast requires the parent to use a GridLayout; any other layout throws
        // ClassCastException.
        int span = ((GridLayout) parent.getLayout()).numColumns;
        GridData gd = new GridData(GridData.VERTICAL_ALIGN_CENTER);
        _label.setLayoutData(gd);
        // The control takes every column not used by the label and button: with 3 columns and a
        // button tspan is 1 and the control grabs extra width, without a button it is 2 and does
        // not.
        int tspan = _button != null ? span - 2 : span - 1;
        gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        gd.horizontalSpan = tspan;
        gd.grabExcessHorizontalSpace = tspan == 1;
        // A small preferred width keeps long text from widening the column; the fill alignment
        // decides the shown width.
        gd.widthHint = 10;
        _control.setLayoutData(gd);
        if (_button != null) {
            gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_CENTER);
            _button.setLayoutData(gd);
        }
    }

    public void setFormEntryListener(IFormEntryListener listener) {
        _listener = listener;
    }

    private void addListeners() {
        _control.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                keyReleaseOccured(e);
            }
        });
        if (_control instanceof Text) {
            Text text = (Text) _control;
            text.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    editOccured();
                }
            });
        } else {
            CCombo combo = (CCombo) _control;
            combo.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    editOccured();
                }
            });
            // Picking an item marks the entry dirty and commits at once, so the listener gets
            // textDirty and then textValueChanged.
            combo.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    editOccured();
                    commit();
                }
            });
        }
        _control.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                if (_listener != null)
                    _listener.focusGained(FormEntry.this);
            }

            // Leaving the field commits pending edits, so a change is kept when the user tabs
            // away.
            public void focusLost(FocusEvent e) {
                if (_dirty)
                    commit();
            }
        });
    }

    /**
     * Copies the widget text into the value and fires textValueChanged only when dirty; the dirty
     * flag is cleared either way.
     */
    public void commit() {
        if (_dirty) {
            _value = getControlText();
            if (_listener != null)
                _listener.textValueChanged(this);
        }
        _dirty = false;
    }

    /**
     * Clears the dirty flag without touching widget text or value, so a later commit or focus loss
     * does nothing.
     */
    public void cancelEdit() {
        _dirty = false;
    }

    private void editOccured() {
        if (_ignoreModify)
            return;
        _dirty = true;
        if (_listener != null)
            _listener.textDirty(this);
    }

    public Control getControl() {
        return _control;
    }

    private String getControlText() {
        if (_control instanceof Text) {
            Text text = (Text) _control;
            return text.getText();
        }
        return ((CCombo) _control).getText();
    }

    private void setControlText(String value) {
        if (_control instanceof Text) {
            Text text = (Text) _control;
            text.setText(value);
        } else {
            ((CCombo) _control).setText(value);
        }
    }

    private void setEditable(boolean editable) {
        if (_control instanceof Text) {
            Text text = (Text) _control;
            text.setEditable(editable);
        } else {
            ((CCombo) _control).setEditable(editable);
        }
    }

    public Button getButton() {
        return _button;
    }

    public boolean isDirty() {
        return _dirty;
    }

    private void keyReleaseOccured(KeyEvent e) {
        if (e.character == SWT.CR) {
            if (_dirty)
                commit();
        } else if (e.character == SWT.ESC) {
            setControlText(_value != null ? _value : ""); //$NON-NLS-1$
            _dirty = false;
        }
    }

    public String getValue() {
        return _value;
    }

    public String getLabelText() {
        return _label.getText();
    }

    /**
     * The modify event from setControlText marks the entry dirty unless notifications are blocked;
     * a null value is shown and stored as the empty string.
     */
    public void setValue(String value) {
        if (_control != null)
            setControlText(value != null ? value : ""); //$NON-NLS-1$
        _value = value != null ? value : ""; //$NON-NLS-1$
    }

    public void setValue(String value, boolean blockNotification) {
        // The flag is reset after the call, so only modify events raised inside this setValue are
        // ignored.
        _ignoreModify = blockNotification;
        setValue(value);
        _ignoreModify = false;
    }

    /**
     * Has no effect when the control is a Text.
     */
    public void setItems(String items[]) {
        if (_control instanceof CCombo) {
            CCombo combo = (CCombo) _control;
            combo.setItems(items);
        }
    }
}
