/* Stand-in for the JH Labs image editor engine (com.jhlabs.app.SimpleRadioGroup): radio buttons whose value is the index
 * of the selected one (-1: none). */
package com.jhlabs.app;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;

public class SimpleRadioGroup extends ButtonGroup {
	private final List<AbstractButton> order = new ArrayList<AbstractButton>();

	public void add(AbstractButton button) {
		super.add(button);
		order.add(button);
	}

	public int getValue() {
		for (int i = 0; i < order.size(); i++)
			if (order.get(i).isSelected())
				return i;
		return -1;
	}

	public void setValue(int value) {
		if (value >= 0 && value < order.size())
			order.get(value).setSelected(true);
		else
			clearSelection();
	}
}
