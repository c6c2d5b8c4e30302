/*
 * Preference page for the Stack Overflow search scope: it lays out labeled inputs for sorting,
 * filters, paging, date bounds and encoding, loads them from the preference store and writes them
 * back on OK. Every value lives in the store under the engine id, a dot and the property name,
 * which is the same key form StackOverflowScopeFactory reads, and defaults come from the engine
 * descriptor's parameters. Date controls hold Boolean.TRUE in their data slot to mark a value
 * worth saving. The four number boxes are rechecked on every edit, so the page cannot be accepted
 * while any of them holds non-integer text.
 */
package com.privavik.eclipse.webclipse.devsearch.ui.stackoverflow;

import com.privavik.eclipse.webclipse.devsearch.core.stackoverflow.Sort;
import com.privavik.eclipse.webclipse.devsearch.ui.Messages;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.eclipse.help.ui.RootScopePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class StackOverflowPage extends RootScopePage {

	private Combo sortOrderCombo;
	private Combo sortOnCombo;
	private Combo encodingCombo;
	private Text ansText;
	private Text viewsText;
	private Combo accepted;
	private Combo closed;
	private DateTime toDate;
	private DateTime fromDate;
	private Text page;
	private Text pageSize;

	@Override
	protected int createScopeContents(Composite parent) {
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		parent.setLayout(gridLayout);

		sortOrderCombo = createCombo(parent, Messages.SORT_ORDER);
		sortOrderCombo.add(Messages.DESC, 0);
		sortOrderCombo.add(Messages.ASC, 1);

		sortOnCombo = createCombo(parent, Messages.SORT_ON);
		// The Sort constant names are shown as they are, and StackOverflowSearch turns the chosen
		// text back into a constant with Sort.valueOf, so the names must match exactly.
		for (Sort values: Sort.values()) {
			sortOnCombo.add(values.name());
		}

		ansText = createNumberTextBox(parent, Messages.MIN_ANSWERS);

		viewsText = createNumberTextBox(parent, Messages.VIEWS);

		accepted = createCombo(parent, Messages.ACCEPTED);
		addBooleans(accepted);

		closed = createCombo(parent, Messages.CLOSED);
		addBooleans(closed);

		page = createNumberTextBox(parent, Messages.PAGE);

		pageSize = createNumberTextBox(parent, Messages.PAGE_SIZE);

		toDate = createDate(parent, Messages.TODATE);
		fromDate = createDate(parent, Messages.FROM_DATE);
		encodingCombo = createCombo(parent, Messages.ENCODING);
		encodingCombo.add("UTF-8", 0);
		updateControls();
		return 0;
	}

	private DateTime createDate(Composite parent, String label) {
		Label lab = new Label(parent, SWT.NULL);
		lab.setText(label);
		final DateTime date = new DateTime(parent, SWT.BORDER | SWT.DATE | SWT.DROP_DOWN);
		// The control always shows a date, so only a date the user picks (or one loaded from the
		// store) is saved; an untouched control leaves the search without that bound.
		date.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				date.setData(Boolean.TRUE);
			}
		});
		return date;
	}

	/**
	 * The empty first entry means no filter: an empty stored value falls back to the engine
	 * parameter and, if there is none, to null, which leaves that filter unset.
	 */
	private void addBooleans(Combo combo) {
		combo.add("");
		combo.add(Messages.TRUE);
		combo.add(Messages.FALSE);
	}

	private Text createNumberTextBox(Composite parent, String label) {
		Label lab = new Label(parent, SWT.NULL);
		lab.setText(label);
		Text text = new Text(parent, SWT.NULL);
		// Each change rechecks the number boxes, so the page shows an error while any holds
		// non-numeric text.
		text.addModifyListener(new NumberListener(text));
		return text;
	}

	private Combo createCombo(Composite parent, String labelName) {
		Label sortOrderLabel = new Label(parent, SWT.NULL);
		sortOrderLabel.setText(labelName);
		Combo sortOnCombo = new Combo(parent, SWT.BORDER | SWT.DROP_DOWN);
		return sortOnCombo;
	}

	/**
	 * Copies each engine-descriptor parameter that is present into the store as the default for
	 * its key; a missing parameter leaves that key with no default of its own.
	 */
	protected void initializeDefaults(final IPreferenceStore store) {
		super.initializeDefaults(store);
		SetDefProperty(store, Messages.SORT_ON);
		SetDefProperty(store, Messages.SORT_ORDER);
		SetDefProperty(store, Messages.ENCODING);
		SetDefProperty(store, Messages.MIN_ANSWERS);
		SetDefProperty(store, Messages.VIEWS);
		SetDefProperty(store, Messages.ACCEPTED);
		SetDefProperty(store, Messages.CLOSED);
		SetDefProperty(store, Messages.PAGE);
		SetDefProperty(store, Messages.PAGE_SIZE);
		SetDefProperty(store, Messages.TODATE);
		SetDefProperty(store, Messages.FROM_DATE);
	}

	private void SetDefProperty(IPreferenceStore store, String property) {
		String value = (String) getEngineDescriptor().getParameters().get(property);
		if (value != null) {
			store.setDefault(getStoreKey(property), value);
		}
	}

	/**
	 * Resets every key to its default and refreshes the controls before the superclass runs, so
	 * the widgets show the restored values.
	 */
	protected void performDefaults() {
		getPreferenceStore().setToDefault(getStoreKey(Messages.SORT_ON));
		getPreferenceStore().setToDefault(getStoreKey(Messages.SORT_ORDER));
		getPreferenceStore().setToDefault(getStoreKey(Messages.ENCODING));
		getPreferenceStore().setToDefault(getStoreKey(Messages.MIN_ANSWERS));
		getPreferenceStore().setToDefault(getStoreKey(Messages.VIEWS));
		getPreferenceStore().setToDefault(getStoreKey(Messages.ACCEPTED));
		getPreferenceStore().setToDefault(getStoreKey(Messages.CLOSED));
		getPreferenceStore().setToDefault(getStoreKey(Messages.PAGE));
		getPreferenceStore().setToDefault(getStoreKey(Messages.PAGE_SIZE));
		getPreferenceStore().setToDefault(getStoreKey(Messages.TODATE));
		getPreferenceStore().setToDefault(getStoreKey(Messages.FROM_DATE));
		updateControls();
		super.performDefaults();
	}

	/**
	 * Pulls every stored value into the controls; sort-on falls back to the activity sort when the
	 * stored text is empty. The number boxes are validated at the end, so a stored non-numeric
	 * value shows the error at once.
	 */
	private void updateControls() {
		String sortOn = getPreferenceStore().getString(getStoreKey(Messages.SORT_ON));
		sortOnCombo.setText(sortOn == null || sortOn.isEmpty() ? Sort.activity.name(): sortOn);
		String sortOrder = getPreferenceStore().getString(getStoreKey(Messages.SORT_ORDER));
		sortOrderCombo.setText(sortOrder != null ? sortOrder : Messages.DESC);
		String encoding = getPreferenceStore().getString(getStoreKey(Messages.ENCODING));
		encodingCombo.setText(encoding != null ? encoding : "UTF-8");
		String ans = getPreferenceStore().getString(getStoreKey(Messages.MIN_ANSWERS));
		ansText.setText(ans);
		String views = getPreferenceStore().getString(getStoreKey(Messages.VIEWS));
		viewsText.setText(views);
		String acceptedString = getPreferenceStore().getString(getStoreKey(Messages.ACCEPTED));
		accepted.setText(acceptedString != null ? acceptedString : "");
		String closedString = getPreferenceStore().getString(getStoreKey(Messages.CLOSED));
		closed.setText(closedString != null ? closedString : "");
		String pageString = getPreferenceStore().getString(getStoreKey(Messages.PAGE));
		page.setText(pageString != null ? pageString : "");
		String pageSizeString = getPreferenceStore().getString(getStoreKey(Messages.PAGE_SIZE));
		pageSize.setText(pageSizeString != null ? pageSizeString : "");
		loadDate(Messages.TODATE, toDate);
		loadDate(Messages.FROM_DATE, fromDate);
		validate(ansText);
		validate(viewsText);
		validate(page);
		validate(pageSize);
	}

	/**
	 * Writes the raw text of every control. An empty number box stores an empty string, which the
	 * factory reads back as unset (-1) unless an engine parameter supplies a value; dates are
	 * written only when flagged.
	 */
	public boolean performOk() {
		getPreferenceStore().setValue(getStoreKey(Messages.SORT_ON), sortOnCombo.getText());
		getPreferenceStore().setValue(getStoreKey(Messages.SORT_ORDER), sortOrderCombo.getText());
		getPreferenceStore().setValue(getStoreKey(Messages.ENCODING), encodingCombo.getText());
		getPreferenceStore().setValue(getStoreKey(Messages.VIEWS), viewsText.getText());
		getPreferenceStore().setValue(getStoreKey(Messages.MIN_ANSWERS), ansText.getText());
		getPreferenceStore().setValue(getStoreKey(Messages.ACCEPTED), accepted.getText());
		getPreferenceStore().setValue(getStoreKey(Messages.CLOSED), closed.getText());
		getPreferenceStore().setValue(getStoreKey(Messages.PAGE), page.getText());
		getPreferenceStore().setValue(getStoreKey(Messages.PAGE_SIZE), pageSize.getText());
		storeDate(Messages.TODATE, toDate);
		storeDate(Messages.FROM_DATE, fromDate);
		return super.performOk();
	}

	/**
	 * Clears the flag first, so a key with no parsable date leaves the control unflagged and
	 * performOk will not save whatever date the control happens to show.
	 */
	private void loadDate(String key, DateTime date) {
		date.setData(null);
		try {
			// The same default-locale form that StackOverflowScopeFactory parses.
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new SimpleDateFormat().parse(getPreferenceStore().getString(getStoreKey(key))));
			// Calendar and DateTime both count months from zero, so the month passes through
			// unchanged.
			date.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			date.setData(Boolean.TRUE);
		} catch (ParseException e) {
			// no date stored
		}
	}

	/**
	 * An unflagged control writes nothing, so any date stored earlier stays in place. The calendar
	 * is set to midnight of the chosen day in the default time zone and formatted with the same
	 * default SimpleDateFormat that loadDate and the factory parse.
	 */
	private void storeDate(String key, DateTime date) {
		if (date.getData() != null) {
			getPreferenceStore().setValue(getStoreKey(key), new SimpleDateFormat().format(
					new GregorianCalendar(date.getYear(), date.getMonth(), date.getDay()).getTime()));
		}
	}

	/**
	 * Example: for an engine id e and the property p the key is e.p; StackOverflowScopeFactory
	 * builds its lookup key the same way.
	 */
	private String getStoreKey(String key) {
		return getEngineDescriptor().getId() + "." + key;
	}

	/**
	 * Listens on one number box, but validate rechecks all four.
	 */
	public class NumberListener implements ModifyListener {
		private Text text;

		public NumberListener(Text text) {
			this.text = text;
		}

		public void modifyText(ModifyEvent e) {
			validate(text);
		}
	}

	private void validate(Text text) {
		// Every number box is rechecked, so the page is valid and the error cleared only when
		// each box is empty or holds a parsable integer.
		boolean valid = isNumber(ansText) && isNumber(viewsText) && isNumber(page) && isNumber(pageSize);
		setValid(valid);
		setErrorMessage(valid ? null : "Only Numbers are allowed");
	}

	/**
	 * Empty text counts as a number and means unset. Anything Integer.valueOf rejects fails, such
	 * as 1.5 or 3000000000, which is past the int range. A negative such as -3 passes here, but
	 * the scope builder ignores it and leaves that setting unset.
	 */
	private boolean isNumber(Text text) {
		String textString = text.getText();
		if (textString == null || textString.isEmpty()) {
			return true;
		}
		try {
			Integer.valueOf(textString);
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}
}
