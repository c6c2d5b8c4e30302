package com.privavik.eclipse.sqlexplorer.preferences;

import com.privavik.eclipse.sqlexplorer.Messages;
import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.utils.DriverModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sourceforge.dorlaria.fw.sql.ISQLDriver;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * The JDBC drivers: each with its class and the jar files it loads from, which can be added or
 * removed here; Restore Defaults brings back the drivers the explorer ships with. Opened from the
 * connection profile page with a buffer (applyData) that receives the name of the driver selected
 * when the page is left with OK.
 */
public class DriversPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	private TableViewer _drivers;

	private StringBuffer _selectedDriverName;

	public void init(IWorkbench workbench) {
	}

	public void applyData(Object data) {
		if (data instanceof StringBuffer) {
			_selectedDriverName = (StringBuffer) data;
		}
	}

	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		_drivers = new TableViewer(composite, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		Table table = _drivers.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 250;
		table.setLayoutData(gd);
		String[] headers = { Messages.DatabaseDriverWizardMainPage_Driver_name,
				Messages.DatabaseDriverWizardMainPage_Driver_classname, Messages.DatabaseDriverWizardMainPage_Driver_JARs };
		int[] widths = { 150, 220, 300 };
		for (int i = 0; i < headers.length; i++) {
			TableColumn column = new TableColumn(table, SWT.LEFT);
			column.setText(headers[i]);
			column.setWidth(widths[i]);
		}
		_drivers.setContentProvider(new ArrayContentProvider());
		_drivers.setLabelProvider(new DriverLabelProvider());

		Composite buttons = new Composite(composite, SWT.NONE);
		buttons.setLayout(new GridLayout(1, false));
		buttons.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		Button add = new Button(buttons, SWT.PUSH);
		add.setText(Messages.DatabaseDriverWizardMainPage_Add_JARs);
		add.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		add.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addJars();
			}
		});
		Button remove = new Button(buttons, SWT.PUSH);
		remove.setText(Messages.DatabaseDriverWizardMainPage_Remove);
		remove.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		remove.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ISQLDriver driver = getSelectedDriver();
				if (driver != null) {
					driver.setJarFileNames(new String[0]);
					register(driver);
				}
			}
		});
		refresh();
		return composite;
	}

	private DriverModel model() {
		return SQLExplorerPlugin.getDefault().getDriverModel();
	}

	private void refresh() {
		model().update();
		_drivers.setInput(model().getElements());
	}

	private ISQLDriver getSelectedDriver() {
		return (ISQLDriver) ((IStructuredSelection) _drivers.getSelection()).getFirstElement();
	}

	/** Adds jar files to the selected driver and loads its class from them. */
	private void addJars() {
		ISQLDriver driver = getSelectedDriver();
		if (driver == null) {
			return;
		}
		FileDialog dialog = new FileDialog(getShell(), SWT.OPEN | SWT.MULTI);
		dialog.setFilterExtensions(new String[] { "*.jar;*.zip" }); //$NON-NLS-1$
		if (dialog.open() == null) {
			return;
		}
		List jars = new ArrayList(Arrays.asList(driver.getJarFileNames()));
		String[] names = dialog.getFileNames();
		for (int i = 0; i < names.length; i++) {
			jars.add(new File(dialog.getFilterPath(), names[i]).getAbsolutePath());
		}
		driver.setJarFileNames((String[]) jars.toArray(new String[jars.size()]));
		register(driver);
	}

	private void register(ISQLDriver driver) {
		SQLExplorerPlugin.getDefault().getSQLDriverManager().unregisterSQLDriver(driver);
		try {
			SQLExplorerPlugin.getDefault().getDataCache().registerDriver(driver);
			setErrorMessage(null);
		} catch (Throwable e) {
			setErrorMessage(Messages.DatabaseDriverWizardMainPage_Driver_class_not_found + ": " + driver.getDriverClassName()); //$NON-NLS-1$
		}
		_drivers.refresh();
	}

	protected void performDefaults() {
		if (MessageDialog.openConfirm(getShell(), Messages.DriversPreferencePage_revert_driver_management_title,
				Messages.DriversPreferencePage_revert_driver_management_message)) {
			try {
				SQLExplorerPlugin.getDefault().getDataCache().restoreDefaultDrivers();
			} catch (Throwable e) {
				SQLExplorerPlugin.error(Messages.DriversPreferencePage_error_restoring_driver_settings, e);
			}
			refresh();
		}
		super.performDefaults();
	}

	public boolean performOk() {
		model().saveDrivers();
		ISQLDriver driver = getSelectedDriver();
		if (_selectedDriverName != null && driver != null) {
			_selectedDriverName.setLength(0);
			_selectedDriverName.append(driver.getName());
		}
		return true;
	}

	private static class DriverLabelProvider extends LabelProvider implements ITableLabelProvider {

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			ISQLDriver driver = (ISQLDriver) element;
			switch (columnIndex) {
			case 0:
				return driver.getName();
			case 1:
				return driver.getDriverClassName();
			default:
				return String.join(File.pathSeparator, driver.getJarFileNames());
			}
		}
	}
}
