// Stand-in for the Hibernate Tools console plug-in: holds the cell editors of the console's reverse-engineering tables.
package org.hibernate.eclipse.console.wizards;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class TreeToTableComposite {

	private TreeToTableComposite() {
	}

	/** A text cell whose value is null when the text is empty. */
	public static class NullableTextCellEditor extends TextCellEditor {

		public NullableTextCellEditor(Composite parent) {
			super(parent);
		}

		protected Object doGetValue() {
			String text = (String) super.doGetValue();
			return text == null || text.trim().length() == 0 ? null : text.trim();
		}

		protected void doSetValue(Object value) {
			super.doSetValue(value == null ? "" : value.toString()); //$NON-NLS-1$
		}
	}

	/** A text cell holding an Integer: empty text is null; text that is no number is refused. */
	public static class IntegerCellEditor extends TextCellEditor {

		public IntegerCellEditor(Composite parent) {
			super(parent);
			setValidator(value -> {
				String text = value == null ? "" : value.toString().trim(); //$NON-NLS-1$
				if (text.length() == 0)
					return null;
				try {
					Integer.parseInt(text);
					return null;
				} catch (NumberFormatException e) {
					return "Not a number: " + text; //$NON-NLS-1$
				}
			});
		}

		protected Object doGetValue() {
			String text = ((String) super.doGetValue()).trim();
			if (text.length() == 0)
				return null;
			try {
				return Integer.valueOf(text);
			} catch (NumberFormatException e) {
				return null;
			}
		}

		protected void doSetValue(Object value) {
			super.doSetValue(value == null ? "" : value.toString()); //$NON-NLS-1$
		}
	}

	/** A cell that steps through stateCount states (Integer 0..stateCount-1) each time it is clicked. */
	public static class MultiStateCellEditor extends CellEditor {

		private final int stateCount;

		private int value;

		public MultiStateCellEditor(Composite parent, int stateCount, int initialValue) {
			super(parent);
			this.stateCount = stateCount;
			this.value = initialValue;
		}

		protected Control createControl(Composite parent) {
			return null;
		}

		public void activate() {
			value = (value + 1) % stateCount;
			fireApplyEditorValue();
		}

		protected Object doGetValue() {
			return Integer.valueOf(value);
		}

		protected void doSetFocus() {
		}

		protected void doSetValue(Object object) {
			value = ((Integer) object).intValue();
		}
	}
}
