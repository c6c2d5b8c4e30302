// Stand-in for WTP's data model synch helper (outside code that no registry serves): only the members the parts call.
// Keeps widgets and data model properties in step both ways; the dependent controls follow the property's enablement.
package org.eclipse.wst.common.frameworks.internal.datamodel.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wst.common.frameworks.datamodel.DataModelEvent;
import org.eclipse.wst.common.frameworks.datamodel.DataModelPropertyDescriptor;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelListener;

public class DataModelSynchHelper implements IDataModelListener {
	protected final IDataModel dataModel;
	private final Map<String, List<Control>> widgets = new HashMap<String, List<Control>>();
	private final Map<String, Control[]> dependents = new HashMap<String, Control[]>();
	private boolean updating;

	public DataModelSynchHelper(IDataModel model) {
		this.dataModel = model;
		model.addListener(this);
	}

	public IDataModel getDataModel() {
		return dataModel;
	}

	private void register(Control control, String property, Control[] dependentControls) {
		widgets.computeIfAbsent(property, k -> new ArrayList<Control>()).add(control);
		if (dependentControls != null) {
			dependents.put(property, dependentControls);
		}
		refresh(control, property);
		refreshEnablement(control, property);
	}

	public void synchText(Text text, String property, Control[] dependentControls) {
		register(text, property, dependentControls);
		text.addModifyListener(e -> {
			if (!updating) {
				setFromWidget(property, text.getText());
			}
		});
	}

	public void synchLabel(Label label, String property, Control[] dependentControls) {
		register(label, property, dependentControls);
	}

	public void synchCheckbox(Button button, String property, Control[] dependentControls) {
		register(button, property, dependentControls);
		button.addListener(SWT.Selection, e -> {
			if (!updating) {
				setFromWidget(property, Boolean.valueOf(button.getSelection()));
			}
		});
	}

	/**
	 * A radio button of a group: selecting it sets its boolean property true, and the button that
	 * loses the selection sets its own false.
	 */
	public void synchRadio(Button button, String property, Control[] dependentControls) {
		synchCheckbox(button, property, dependentControls);
	}

	public void synchCombo(Combo combo, String property, Control[] dependentControls) {
		register(combo, property, dependentControls);
		// a read-only combo changes only by the user's choice (Selection); its Modify events also come
		// from the refresh's setItems/select, and on GTK only after the refresh has ended
		combo.addListener((combo.getStyle() & SWT.READ_ONLY) != 0 ? SWT.Selection : SWT.Modify, e -> {
			if (updating) {
				return;
			}
			DataModelPropertyDescriptor[] valid = dataModel.getValidPropertyDescriptors(property);
			int index = combo.getSelectionIndex();
			if (index >= 0 && index < valid.length && valid[index].getPropertyDescription().equals(combo.getText())) {
				setFromWidget(property, valid[index].getPropertyValue());
			} else {
				setFromWidget(property, combo.getText());
			}
		});
	}

	private void setFromWidget(String property, Object value) {
		updating = true;
		try {
			setProperty(property, value);
		} finally {
			updating = false;
		}
	}

	/**
	 * Sets a property from a widget's value.
	 */
	protected void setProperty(String propertyName, Object value) {
		dataModel.setProperty(propertyName, value);
	}

	public void propertyChanged(DataModelEvent event) {
		List<Control> controls = widgets.get(event.getPropertyName());
		if (controls == null) {
			return;
		}
		for (Control control : controls) {
			if (control.isDisposed()) {
				continue;
			}
			control.getDisplay().syncExec(() -> {
				if (control.isDisposed()) {
					return;
				}
				if (event.getFlag() == DataModelEvent.ENABLE_CHG) {
					refreshEnablement(control, event.getPropertyName());
				} else if (!updating) {
					refresh(control, event.getPropertyName());
				}
			});
		}
	}

	private void refreshEnablement(Control control, String property) {
		boolean enabled = dataModel.isPropertyEnabled(property);
		control.setEnabled(enabled);
		Control[] deps = dependents.get(property);
		if (deps != null) {
			for (Control dep : deps) {
				if (dep != null && !dep.isDisposed()) {
					dep.setEnabled(enabled);
				}
			}
		}
	}

	private void refresh(Control control, String property) {
		updating = true;
		try {
			if (control instanceof Text) {
				String value = dataModel.getStringProperty(property);
				if (!((Text) control).getText().equals(value)) {
					((Text) control).setText(value);
				}
			} else if (control instanceof Label) {
				((Label) control).setText(dataModel.getStringProperty(property));
			} else if (control instanceof Button) {
				((Button) control).setSelection(dataModel.getBooleanProperty(property));
			} else if (control instanceof Combo) {
				Combo combo = (Combo) control;
				DataModelPropertyDescriptor[] valid = dataModel.getValidPropertyDescriptors(property);
				if (valid.length == 0 && combo.getItemCount() > 0) {
					// the model names no values: the combo keeps the items its page gave it
					combo.select(combo.indexOf(dataModel.getStringProperty(property)));
					return;
				}
				String[] items = new String[valid.length];
				int selected = -1;
				Object value = dataModel.getProperty(property);
				for (int i = 0; i < valid.length; i++) {
					items[i] = valid[i].getPropertyDescription();
					if (value != null && value.equals(valid[i].getPropertyValue())) {
						selected = i;
					}
				}
				combo.setItems(items);
				if (selected >= 0) {
					combo.select(selected);
				} else if (value != null && (combo.getStyle() & SWT.READ_ONLY) == 0) {
					combo.setText(value.toString());
				}
			}
		} finally {
			updating = false;
		}
	}

	public void dispose() {
		dataModel.removeListener(this);
		widgets.clear();
		dependents.clear();
	}
}
