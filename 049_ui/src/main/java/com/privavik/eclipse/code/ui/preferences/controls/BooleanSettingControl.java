/*
 * Checkbox row for boolean settings, built entirely in its own getControl. The box carries the
 * title, so no separate label exists and setColor colors the box instead. Title cleanup follows
 * the base class, except that every match of groupName is removed. The initial state comes from
 * the default and later from initValue or user clicks, each passing through setValue into the
 * shared change set.
 */
package com.privavik.eclipse.code.ui.preferences.controls;

import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.util.EclipseThemeColors;

import java.text.MessageFormat;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class BooleanSettingControl extends AbstractSettingControl {

	private Button checkButton;

	@Override
	public Control getControl(Composite parent) {
		// Single column: the checkbox, with the description beneath it.
		GridLayout layout = GridLayoutFactory.fillDefaults().create();
		layout.verticalSpacing = 3;
		layout.marginRight = 8;
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(layout);
		container.setLayoutData(GridDataFactory.fillDefaults().create());
		String title;
		if (setting.getCategory() != null && !setting.getCategory().trim().isEmpty()) {
			title = MessageFormat.format("{0}: {1}", setting.getCategory(), setting.getTitle());
		} else {
			title = setting.getTitle();
		}

		String pageTitle = title;
		if (title.indexOf("\u203a") >= 0 && title.indexOf(":") > title.indexOf("\u203a")) {
			pageTitle = MessageFormat.format("{0} {1}", title.substring(0, title.indexOf("\u203a")).trim(),
					title.substring(title.indexOf("\u203a") + 1, title.indexOf(":")).trim());
		}

		if (groupName != null) {
			if (entry.getLabel().startsWith(pageTitle)) {
				title = setting.getTitle();
				title = title.trim();
			} else {
				title = title.replaceAll(groupName, "");
				title = title.trim();
			}
			if (title.indexOf("\u203a") >= 0) {
				title = title.replaceAll("\u203a", "");
				title = title.trim();
			}
			if (title.startsWith(":")) {
				title = title.substring(1);
			}
		}
		title = removeExtraText(title);

		checkButton = new Button(container, SWT.CHECK);
		checkButton.setText(title);
		// A String default is checked when it reads 'true', ignoring case and surrounding spaces;
		// a Boolean is used directly; anything else leaves the box unchecked.
		if (setting.getDefaultValue() != null) {
			if (setting.getDefaultValue() instanceof String) {
				checkButton.setSelection("true".equals(String.valueOf(setting.getDefaultValue()).toLowerCase().trim()));
			} else if (setting.getDefaultValue() instanceof Boolean) {
				checkButton.setSelection((boolean) setting.getDefaultValue());
			}
		}
		GridDataFactory.fillDefaults().align(GridData.BEGINNING, GridData.BEGINNING).applyTo(checkButton);
		// Each click colors the box as changed unless it matches the default, records the value
		// and marks the control dirty; only this listener sets dirty.
		checkButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean value = checkButton.getSelection();
				setColor(isDefault(value) ? null : changedColor);
				setValue(value);
				dirty = true;
			}
		});

		String description = getSettingDescription();
		if (!description.trim().isEmpty()) {
			Control descriptionControl = createDescriptionControl(container, description);
			GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.TOP).hint(400, -1).span(2, 0)
					.indent(DESCRIPTION_INDENT, 0).applyTo(descriptionControl);
		}
		return container;
	}

	@Override
	public void setColor(Color color) {
		if (color == null) {
			if (PlatformUIUtil.isEclipseDarkTheme()) {
				color = EclipseThemeColors.getTextColor();
			} else {
				color = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
			}
		}
		checkButton.setForeground(color);
	}

	/**
	 * Left empty because getControl builds the checkbox itself and never uses the base layout.
	 */
	@Override
	protected void createSettingControl(Composite parent) {
	}

	@Override
	public void initValue(Object value) {
		setValue(value);
		setColor(changedColor);
		if (value instanceof String) {
			checkButton.setSelection("true".equals(String.valueOf(value).toLowerCase().trim()));
		} else if (value instanceof Boolean) {
			checkButton.setSelection((boolean) value);
		}
	}

	@Override
	public void resetDefault() {
		// The default is stored as it is, so the setting is unset. The box reads it as getControl
		// does: a String or a Boolean, and anything else leaves it unchecked.
		Object defaultValue = setting.getDefaultValue();
		boolean value = defaultValue instanceof String
				? "true".equals(String.valueOf(defaultValue).toLowerCase().trim())
				: Boolean.TRUE.equals(defaultValue);
		setValue(defaultValue);
		this.setColor(null);
		checkButton.setSelection(value);
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (!checkButton.isDisposed()) {
			// Deferred to the UI thread; disposal is checked again because the box may be gone
			// when the runnable runs.
			checkButton.getDisplay().asyncExec(() -> {
				if (!checkButton.isDisposed()) {
					checkButton.setEnabled(enabled);
				}
			});
		}
	}

}
