/*
 * Stacks one radio button per label in a single column, optionally under a titled border, and
 * groups them so selection can be read or set by index.
 */
package com.jhlabs.app;

import com.jhlabs.awt.SuperGridLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class SimpleRadioPanel extends JPanel {
    private SimpleRadioGroup group;

    public SimpleRadioPanel() {
        // Builds an untitled panel with no buttons.
        this(null, null);
    }

    public SimpleRadioPanel(String title, String[] labels) {
        SuperGridLayout sgl;
        setLayout(sgl = new SuperGridLayout(0, 1));
        sgl.setAlignment(7);
        sgl.setFill(0);

        group = new SimpleRadioGroup();

        if (title != null)
            setBorder(BorderFactory.createTitledBorder(title));

        if (labels != null) {
            for (int i = 0; i < labels.length; i++) {
                JRadioButton button = new JRadioButton(labels[i]);
                add(button);
                // Buttons join the group in label order, which the index methods rely on.
                group.add(button);
                // The first label starts selected, so a non-empty panel always has a selection.
                if (i == 0)
                    button.setSelected(true);
            }
        }
    }

    public void setSelectedIndex(int value) {
        group.setValue(value);
    }

    public int getSelectedIndex() {
        return group.getValue();
    }
}
