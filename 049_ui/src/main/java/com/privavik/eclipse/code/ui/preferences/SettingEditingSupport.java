/*
 * Edits the SettingsDefinition rows of a table. A cell editor is picked from each setting's type
 * description and cached in the setting's data slot. Displayed values come from the shared
 * currentValues map, or from the subclass's getDefault when the map has no entry. Each edit is
 * normalized, compared with that default, and recorded in the holder's SettingsToChange as a set
 * or unset entry, and currentValues is updated to match. A type mentioning "null" lets the editor
 * treat an empty value as no value.
 */
package com.privavik.eclipse.code.ui.preferences;

import com.privavik.eclipse.code.core.engine.model.SettingsDefinition;
import com.privavik.eclipse.code.core.engine.model.SettingsToChange;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;

public abstract class SettingEditingSupport extends EditingSupport {

	private static final String NULL_STR = "null";
	/**
	 * Shared with the caller; setValue adds and removes overrides here, so later getValue calls
	 * show them.
	 */
	private Map<String, Object> currentValues;
	private Table table;
	private ISettingsHolder settingsHolder;

	public SettingEditingSupport(TableViewer viewer, Map<String, Object> currentValues, ISettingsHolder settingsHolder) {
		super(viewer);
		this.settingsHolder = settingsHolder;
		this.table = viewer.getTable();
		this.currentValues = currentValues;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		SettingsDefinition setting = (SettingsDefinition) element;
		// The cached editor is reused unless its control has been disposed, in which case a new
		// one is built and cached below.
		if (setting.getData() != null) {
			CellEditor cacheed = (CellEditor) setting.getData();
			if (!cacheed.getControl().isDisposed())
				return (CellEditor) setting.getData();
		}

		CellEditor editor = null;
		// The checks run in a fixed order, so a type naming both "boolean" and "string" gets the
		// combo. Among strings, an enum list beats a pattern, and a pattern beats free text: a
		// nullable string with pattern "^[a-z]+$" and no enum gets a regex editor that also
		// accepts empty text.
		if (setting.getType().contains("boolean")) {
			editor = createBoolean(setting.getType().contains("null"));
		}
		if (editor == null && setting.getType().contains("string")) {
			if (setting.getEnum() != null)
				editor = createEnum(setting.getEnum(), setting.getType().contains("null"));
			if (editor == null && setting.getPattern() != null)
				editor = createRegex(setting.getPattern(), setting.getType().contains("null"));
			if (editor == null)
				editor = createText(setting.getType().contains("null"));
		}
		if (editor == null && setting.getType().contains("integer")) {
			editor = createInteger(setting.getType().contains("null"));
		}
		if (editor == null && setting.getType().contains("number")) {
			editor = createNumber(setting.getType().contains("null"));
		}

		// A type matching none of the keywords caches and returns null; canEdit returns false for
		// those same types.
		setting.setData(editor);

		return editor;
	}

	/**
	 * Text is parsed to an Integer on read, and empty text reads as null. The validator accepts
	 * "42" and rejects "4.2". When null is not allowed, empty text is rejected too, because
	 * parsing it fails.
	 */
	private CellEditor createInteger(boolean allowsNull) {
		TextCellEditor editor = new TextCellEditor(table, SWT.NONE) {

			@Override
			protected void doSetValue(Object value) {
				if (getControl().isDisposed())
					return;
				super.doSetValue(value != null ? value.toString() : ""); //$NON-NLS-1$
			}

			@Override
			protected Object doGetValue() {
				if (getControl().isDisposed())
					return null;
				String val = (String) super.doGetValue();
				return val.length() > 0 ? new Integer(val) : null;
			}
		};
		editor.setValidator(new ICellEditorValidator() {

			@Override
			public String isValid(Object value) {
				if (value == null && allowsNull)
					return null;
				if (allowsNull && ((String) value).length() == 0)
					return null;
				try {
					Integer.parseInt((String) value);
				} catch (Exception e) {
					return "Is not an integer";
				}
				return null;
			}
		});
		return editor;
	}

	/**
	 * Same scheme using Double: "1e3" is valid and reads as 1000.0, while empty text reads as null
	 * and is valid only when null is allowed.
	 */
	private CellEditor createNumber(boolean allowsNull) {
		TextCellEditor editor = new TextCellEditor(table, SWT.NONE) {

			@Override
			protected void doSetValue(Object value) {
				if (getControl().isDisposed())
					return;
				super.doSetValue(value != null ? value.toString() : ""); //$NON-NLS-1$
			}

			@Override
			protected Object doGetValue() {
				if (getControl().isDisposed())
					return null;
				String val = (String) super.doGetValue();
				return val.length() > 0 ? new Double(val) : null;
			}
		};
		editor.setValidator(new ICellEditorValidator() {

			@Override
			public String isValid(Object value) {
				if (value == null && allowsNull)
					return null;
				if (allowsNull && ((String) value).length() == 0)
					return null;
				try {
					Double.parseDouble((String) value);
				} catch (Exception e) {
					return "Is not a number";
				}
				return null;
			}
		});
		return editor;
	}

	/**
	 * The validator uses find(), so the pattern may match any part of the text: pattern "[0-9]"
	 * accepts "v2". When null is allowed, blank text reads as null; otherwise the untrimmed text
	 * is returned.
	 */
	private CellEditor createRegex(String pattern, boolean allowsNull) {
		TextCellEditor editor = new TextCellEditor(table, SWT.NONE) {

			@Override
			protected Object doGetValue() {
				if (getControl().isDisposed())
					return null;
				Object value = super.doGetValue();
				if (allowsNull && value.toString().trim().isEmpty())
					return null;
				return super.doGetValue();
			}

			@Override
			protected void doSetValue(Object value) {
				if (getControl().isDisposed())
					return;
				super.doSetValue(value != null ? value.toString() : ""); //$NON-NLS-1$
			}
		};
		final Pattern matchOn = Pattern.compile(pattern);
		editor.setValidator(new ICellEditorValidator() {

			@Override
			public String isValid(Object value) {
				if (value == null && allowsNull)
					return null;
				if (allowsNull && ((String) value).length() == 0)
					return null;
				if (!matchOn.matcher((String) value).find()) {
					return "Does not match " + pattern;
				}
				return null;
			}
		});
		return editor;
	}

	/**
	 * When null is not allowed, any non-empty text, even spaces, is valid. When null is allowed,
	 * empty text is valid and blank text reads as null.
	 */
	private CellEditor createText(boolean allowsNull) {
		TextCellEditor editor = new TextCellEditor(table, SWT.NONE) {

			@Override
			protected Object doGetValue() {
				if (getControl().isDisposed())
					return null;
				Object value = super.doGetValue();
				if (allowsNull && value.toString().trim().isEmpty())
					return null;
				return super.doGetValue();
			}

			@Override
			protected void doSetValue(Object value) {
				if (getControl().isDisposed())
					return;
				super.doSetValue(value != null ? value.toString() : ""); //$NON-NLS-1$
			}
		};
		editor.setValidator(new ICellEditorValidator() {

			@Override
			public String isValid(Object value) {
				if (value == null && allowsNull)
					return null;
				if (allowsNull && ((String) value).length() == 0)
					return null;
				return value instanceof String && ((String) value).length() > 0 ? null : "A value is required";
			}
		});
		return editor;
	}

	/**
	 * The choices are a copy of the enum with its first null entry removed, plus a "null" choice
	 * when null is allowed and that choice is not already listed.
	 */
	private CellEditor createEnum(List<String> values, boolean allowsNull) {
		List<String> finalVals = new ArrayList<String>(values);
		finalVals.remove(null);
		if (allowsNull && !finalVals.contains(NULL_STR)) {
			finalVals.add(NULL_STR);
		}
		final String[] choices = finalVals.toArray(new String[finalVals.size()]);

		return new ComboBoxCellEditor(table, choices, SWT.FLAT | SWT.READ_ONLY) {

			private Object original;

			@Override
			protected Object doGetValue() {
				if (getControl().isDisposed())
					return NULL_STR;
				// Index -1 means the value that was set is not one of the choices. A nullable
				// setting then reads "null", and any other setting returns the original value:
				// with choices a, b and null, a value of c reads back as "null".
				Integer intValue = (Integer) super.doGetValue();
				if (intValue.intValue() < 0 && allowsNull)
					return NULL_STR;
				if (intValue.intValue() < 0)
					return original;
				return getItems()[intValue.intValue()];
			}

			@Override
			protected void doSetValue(Object value) {
				if (getControl().isDisposed())
					return;
				original = value;
				super.doSetValue(Arrays.asList(getItems()).indexOf((String) value));
			}
		};

	}

	/**
	 * Choices map by position: 0 is true, 1 is false, and 2, present only when null is allowed,
	 * reads as null.
	 */
	private CellEditor createBoolean(boolean allowsNull) {
		List<String> finalVals = new ArrayList<String>();
		finalVals.add("true");
		finalVals.add("false");
		if (allowsNull)
			finalVals.add(NULL_STR);
		String[] choices = finalVals.toArray(new String[finalVals.size()]);
		return new ComboBoxCellEditor(table, choices, SWT.FLAT | SWT.READ_ONLY) {

			@Override
			protected Object doGetValue() {
				if (getControl().isDisposed())
					return null;
				switch ((Integer) super.doGetValue()) {
				case 0:
					return Boolean.TRUE;
				case 1:
					return Boolean.FALSE;
				default:
					return null;
				}
			}

			@Override
			protected void doSetValue(Object value) {
				if (getControl().isDisposed())
					return;
				// Only Boolean.TRUE selects index 0; any other non-null value selects false.
				if (value == null) {
					super.doSetValue(2);
				} else
					super.doSetValue(Boolean.TRUE.equals(value) ? 0 : 1);
			}
		};
	}

	@Override
	protected boolean canEdit(Object element) {
		SettingsDefinition setting = (SettingsDefinition) element;
		if (setting.getType().contains("boolean"))
			return true;
		if (setting.getType().contains("string"))
			return true;
		if (setting.getType().contains("integer"))
			return true;
		if (setting.getType().contains("number"))
			return true;
		return false;
	}

	@Override
	protected Object getValue(Object element) {
		SettingsDefinition setting = (SettingsDefinition) element;
		// The decision uses containsKey, so a name stored with a null value shows null rather than
		// the default.
		if (currentValues.containsKey(setting.getName())) {
			return currentValues.get(setting.getName());
		}
		return getDefault(setting);
	}

	@Override
	protected void setValue(Object element, Object value) {
		SettingsDefinition setting = (SettingsDefinition) element;
		SettingsToChange toChange = settingsHolder.getSettingsToChagne();
		// For nullable types, empty text and the "null" choice both become a real null before the
		// comparison.
		if (setting.getType().contains("null")) {
			if (value != null && String.valueOf(value).length() == 0)
				value = null;
			if (NULL_STR.equals(value))
				value = null;
		}
		// Each branch removes the name from the opposite collection. With a default of 4, entering
		// 4 moves the name to unset and drops the override, so getValue shows the default again.
		// Entering 8 puts 8 in set and in currentValues. A null value with a non-null default
		// reaches the last branch and is stored as an explicit null.
		if (value == null && getDefault(setting) == null) {
			toChange.getSet().remove(setting.getName());
			toChange.getUnset().add(setting.getName());
			currentValues.remove(setting.getName());
		} else if (getDefault(setting) != null && getDefault(setting).equals(value)) {
			currentValues.remove(setting.getName());
			toChange.getSet().remove(setting.getName());
			toChange.getUnset().add(setting.getName());
		} else {
			toChange.getUnset().remove(setting.getName());
			toChange.getSet().put(setting.getName(), value);
			currentValues.put(setting.getName(), value);
		}
		getViewer().refresh(element);
	}

	/**
	 * Returns the setting's default, or null if it has none; setValue reads null as no default and
	 * uses equals() on this result to choose between set and unset.
	 */
	protected abstract Object getDefault(SettingsDefinition setting);
}
