/*
 * Produces labels for TestElement nodes in viewers, as plain text through getText and as styled
 * text through getStyledText. Both start from the test name. In flat layout they append the
 * ancestor path, and for leaves with a result they append the elapsed time. Only the styled form
 * adds the definition description, in qualifier style. setShowTime switches the time suffix and
 * notifies listeners so that viewers refresh.
 */
package com.privavik.eclipse.codetogether.idetoide.test;

import java.text.MessageFormat;
import java.text.NumberFormat;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;

public class TestElementLabelProvider extends LabelProvider
		implements DelegatingStyledCellLabelProvider.IStyledLabelProvider {
	public static final int LAYOUT_FLAT= 0;
	public static final int LAYOUT_HIERARCHICAL= 1;
	
	private final int fLayoutMode;
	private final NumberFormat timeFormat;

	private boolean fShowTime;

	public TestElementLabelProvider(int layoutMode) {
		this(layoutMode, true);
	}
	
	public TestElementLabelProvider(int layoutMode, boolean showTime) {
		fLayoutMode= layoutMode;
		fShowTime = showTime;
		
		// Default-locale format with exactly three decimals, at least one integer digit and
		// grouping, so 1.5 shows as "1.500" and 1234.5 as "1,234.500" in an English locale.
		timeFormat = NumberFormat.getNumberInstance();
        timeFormat.setGroupingUsed(true);
        timeFormat.setMinimumFractionDigits(3);
        timeFormat.setMaximumFractionDigits(3);
        timeFormat.setMinimumIntegerDigits(1);
	}
	
	@Override
	public StyledString getStyledText(Object element) {		
		String label= getSimpleLabel(element);
		if (label == null) {
			// Input that is not a TestElement falls back to toString without styling.
			return new StyledString(element.toString());
		}
		
		StyledString text= new StyledString(label);
		TestElement testElement= (TestElement) element;
		
		String description= testElement.getDefinition().description;
		if (description != null && description.length() > 0) {
			text= StyledCellLabelProvider.styleDecoratedString(label + " " + description, 
						StyledString.QUALIFIER_STYLER, text);
		}
		
		// Every mode other than LAYOUT_HIERARCHICAL appends the parent path. styleDecoratedString
		// styles only the appended part.
		if (fLayoutMode != LAYOUT_HIERARCHICAL) {
			String decorated= getTextForFlatLayout(testElement, text.getString());
			text= StyledCellLabelProvider.styleDecoratedString(decorated, 
						StyledString.DECORATIONS_STYLER, text);
		}

		// Parents, and tests without a result, get no time suffix.
		if (!testElement.hasChildren() && testElement.getResult() != null) {
			return addElapsedTime(text, testElement.getElapsedTimeInSeconds());
		} else {
			return text;
		}

	}

	/**
	 * Walks up while the parent is a TestElement and prepends each name with '/': a test "t" under
	 * "B" under "A" becomes "t - A/B". Top-level tests keep the bare label.
	 */
	private String getTextForFlatLayout(TestElement testCaseElement, String label) {
		if (testCaseElement.getParent() instanceof TestElement) {
			StringBuffer parents= new StringBuffer();
			TestBase parent= testCaseElement.getParent();
			while (parent instanceof TestElement) {
				if (parents.length() > 0)
					parents.insert(0, '/');
				parents.insert(0, parent.getTestName());
				parent = parent.getParent();
			}
			return MessageFormat.format("{0} - {1}", label, parents);
		}
		return label;
	}

	private StyledString addElapsedTime(StyledString styledString, double time) {
		String string= styledString.getString();
		String decorated= addElapsedTime(string, time);
		return StyledCellLabelProvider.styleDecoratedString(decorated,
				StyledString.COUNTER_STYLER, styledString);
	}

	private String addElapsedTime(String string, double time) {
		// With fShowTime set, the text becomes, for example, "t (1.500 s)".
		if (fShowTime && !Double.isNaN(time)) {
			String formattedTime = timeFormat.format(time);
			return MessageFormat.format("{0} ({1} s)", string, formattedTime);
		}
		return string;
	}

	private String getSimpleLabel(Object element) {
		if (element instanceof TestElement) {
			TestElement testCaseElement= (TestElement) element;
			return testCaseElement.getTestName();
		}
		return null;
	}
	
	@Override
	public String getText(Object element) {
		String label= getSimpleLabel(element);
		if (label == null) {
			return element.toString();
		}
		
		TestElement testElement= (TestElement) element;
		if (fLayoutMode != LAYOUT_HIERARCHICAL) {
			label= getTextForFlatLayout(testElement, label);
		}
		
		if (!testElement.hasChildren() && testElement.getResult() != null) {
			return addElapsedTime(label, testElement.getElapsedTimeInSeconds());
		} else {
			return label;
		}

	}
	
	public void setShowTime(boolean showTime) {
		fShowTime = showTime;
		fireLabelProviderChanged(new LabelProviderChangedEvent(this));
	}
}
