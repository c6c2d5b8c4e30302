package com.privavik.eclipse.code.ui.preferences.controls;

import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.util.EclipseThemeColors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

/**
 * Shows a setting with a fixed set of choices in a read-only combo. A combo cannot show line
 * breaks, so checkIfSpecialValue shows "\n" and "\r\n" as backslash-escaped text and a null as the
 * string "null". Each escape it makes is recorded in escapedElementMap. The overridden setValue
 * reverses those escapes, so the value stored for a line-break choice is the real characters, not
 * the displayed text. isDefault, initValue and resetDefault all compare or select in the displayed
 * form.
 */
public class EnumSettingControl extends AbstractSettingControl {

	private static final String N_CHAR = "\n";
	private static final String R_N_CHAR = "\r\n";
	/**
	 * These are literal backslash sequences: two and four characters long, not control characters.
	 */
	private static final String N_ESCAPED = "\\n";
	private static final String R_N_ESCAPED = "\\r\\n";	

	private ComboViewer comboViewer;
	private List<Object> elements;	
	/**
	 * Filled only as checkIfSpecialValue meets each line-break value. setValue can unescape only
	 * the forms that have already passed through it.
	 */
	private Map<String, String> escapedElementMap = new HashMap<>();

	@Override
	protected void createSettingControl(Composite parent) {
		comboViewer = new ComboViewer(parent, SWT.READ_ONLY);
		comboViewer.setContentProvider(ArrayContentProvider.getInstance());
		comboViewer.getCombo().setLayoutData(GridDataFactory.fillDefaults().hint(200, -1).create());

		elements = new ArrayList<>();
		// A setting without enums leaves the combo empty.
		if (setting.getEnums() != null) {
			elements = setting.getEnums().stream().map(el -> checkIfSpecialValue(el)).collect(Collectors.toList());
		}
		comboViewer.setInput(elements);
		
		// A null default selects the "null" entry, but only when the enum list contains one.
		if (setting.getDefaultValue() != null) {
			comboViewer.setSelection(new StructuredSelection(checkIfSpecialValue(setting.getDefaultValue())));	
		} else if (elements.contains("null")) {
			comboViewer.setSelection(new StructuredSelection("null"));	
		}

		comboViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				ISelection selection = event.getSelection();
				if (selection instanceof IStructuredSelection) {
					setValue(((IStructuredSelection) selection).getFirstElement());
					setColor(isDefault(((IStructuredSelection) selection).getFirstElement()) ? null : changedColor);
					// Marks the control as edited by the user, which initValue and resetDefault do
					// not do.
					dirty = true;
				}
			}
		});
		addTitleHighlightListener();
		comboViewer.getCombo().addMouseTrackListener(new HighlightSettingListener(getTitle()));
	}

	/**
	 * For example, "\r\n" becomes "\\r\\n" and the pair is recorded; null becomes "null"; any
	 * other value is returned unchanged.
	 */
	private Object checkIfSpecialValue(Object value) {
		if (value == null) {
			return "null";
		} else if (N_CHAR.equals(value)) {
			escapedElementMap.put(N_ESCAPED, N_CHAR);
			return N_ESCAPED;
		} else if (R_N_CHAR.equals(value)) {
			escapedElementMap.put(R_N_ESCAPED, R_N_CHAR);
			return R_N_ESCAPED;
		}
		return value;
	}

	@Override
	protected boolean isDefault(Object object) {
		Object defaultValue = (setting.getDefaultValue() == null && elements.contains("null")) ? "null"
				: (setting.getDefaultValue() == null ? null : checkIfSpecialValue(setting.getDefaultValue())); 
		return defaultValue.equals(object);
	}
	
	@Override
	protected void setValue(Object value) {
		if (escapedElementMap.containsKey(value)) {
			value = escapedElementMap.get(value);
		}
		super.setValue(value);
	}
	
	@Override
	public void setColor(Color color) {
		if (color == null && PlatformUIUtil.isEclipseDarkTheme()) {
			color = EclipseThemeColors.getTextColor();
		}			
		comboViewer.getCombo().setForeground(color);
		super.setColor(color);
	}

	@Override
	public void initValue(Object value) {
		value = checkIfSpecialValue(value);
		setValue(value);
		setColor(changedColor);
		comboViewer.setSelection(new StructuredSelection(value));
	}
	
	@Override
	public void resetDefault() {
		setValue(setting.getDefaultValue());
		setColor(null);
		comboViewer.setSelection(new StructuredSelection(checkIfSpecialValue(setting.getDefaultValue())));
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (!comboViewer.getCombo().isDisposed()) {
			comboViewer.getCombo().getDisplay().asyncExec(() -> {
				if (!comboViewer.getCombo().isDisposed()) {
					comboViewer.getCombo().setEnabled(enabled);
				}
			});
		}
	}
}
