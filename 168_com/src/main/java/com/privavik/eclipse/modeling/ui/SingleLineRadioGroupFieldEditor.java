package com.privavik.eclipse.modeling.ui;

import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A radio button preference laid out on one line: the label first, then the buttons side by
 * side, with no group box around them.
 */
public class SingleLineRadioGroupFieldEditor extends RadioGroupFieldEditor {

    private Control radioBox;

    public SingleLineRadioGroupFieldEditor(String name, String labelText, int numColumns,
            String[][] labelAndValues, Composite parent) {
        super(name, labelText, numColumns, labelAndValues, parent, false);
    }

    public int getNumberOfControls() {
        return 2;
    }

    protected void adjustForNumColumns(int numColumns) {
        if (radioBox != null && radioBox.getLayoutData() instanceof GridData) {
            ((GridData) radioBox.getLayoutData()).horizontalSpan = Math.max(1, numColumns - 1);
        }
    }

    protected void doFillIntoGrid(Composite parent, int numColumns) {
        Control label = getLabelControl(parent);
        label.setLayoutData(new GridData());
        radioBox = getRadioBoxControl(parent);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = Math.max(1, numColumns - 1);
        radioBox.setLayoutData(data);
    }
}
