/*
 * Asks the user for a new image's width, height and background choice. Each edit to either text
 * field is parsed at once into width or height, and OK is enabled only while both lie between 1
 * and 2048. showDialog shows the dialog and then returns the size if OK or Enter accepted it, or
 * null otherwise. getBackground reports the chosen radio option.
 */
package com.jhlabs.ie.ui;

import com.privavik.eclipse.imageeditor.Messages;
import com.jhlabs.app.DialogController;
import com.jhlabs.app.SimpleRadioPanel;
import com.jhlabs.awt.ParagraphLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class NewImageDialog extends DialogController implements DocumentListener, ActionListener {

	private JTextField widthText, heightText;
	private int width, height;
	private SimpleRadioPanel colorPanel;
	private JButton okButton, cancelButton;
	private boolean ok = false;

	public NewImageDialog(Frame frame, int width, int height) {
		super(frame, Messages.getString("NewImageDialog_New_Image"), false, true); //$NON-NLS-1$
		this.width = width;
		this.height = height;
		JPanel p = new JPanel();
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(p, BorderLayout.NORTH);
		p.setBorder(new EmptyBorder(10, 10, 10, 0));
		p.setLayout(new ParagraphLayout());
		p.add(new JLabel(Messages.getString("NewImageDialog_Width"), JLabel.RIGHT), ParagraphLayout.NEW_PARAGRAPH); //$NON-NLS-1$
		p.add(widthText = new JTextField(4));
		p.add(new JLabel(Messages.getString("NewImageDialog_pixels"))); //$NON-NLS-1$
		p.add(new JLabel(Messages.getString("NewImageDialog_Height"), JLabel.RIGHT), ParagraphLayout.NEW_PARAGRAPH); //$NON-NLS-1$
		p.add(heightText = new JTextField(4));
		p.add(new JLabel(Messages.getString("NewImageDialog_pixels"))); //$NON-NLS-1$
		widthText.setText(Integer.toString(width));
		heightText.setText(Integer.toString(height));
		// Listeners are attached after the initial text is set, so those first values are not
		// checked until showDialog runs.
		widthText.getDocument().addDocumentListener(this);
		heightText.getDocument().addDocumentListener(this);
		widthText.addActionListener(this);
		heightText.addActionListener(this);
		colorPanel = new SimpleRadioPanel(Messages.getString("NewImageDialog_Background"), new String[] { //$NON-NLS-1$
				Messages.getString("NewImageDialog_Transparent"), //$NON-NLS-1$
				Messages.getString("NewImageDialog_White"), //$NON-NLS-1$
				Messages.getString("NewImageDialog_Background_Color") }); //$NON-NLS-1$
		colorPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		getContentPane().add(colorPanel, BorderLayout.CENTER);
		getContentPane().add(p = new JPanel(), BorderLayout.SOUTH);
		p.add(cancelButton = new JButton(Messages.getString("NewImageDialog_Cancel"))); //$NON-NLS-1$
		p.add(okButton = new JButton(Messages.getString("NewImageDialog_OK"))); //$NON-NLS-1$
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		dialog.getRootPane().setDefaultButton(okButton);
		pack();
	}

	public Dimension showDialog() {
		ok = false;
		// Checks the starting values, because no document event has checked them yet.
		okButton.setEnabled(width >= 1 && width <= 2048 && height >= 1 && height <= 2048);
		// Deferred so that focus and the text selection are applied after the dialog is shown.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				widthText.requestFocus();
				widthText.selectAll();
			}
		});
		setVisible(true);
		// Null when the dialog was cancelled or closed without OK.
		return ok ? new Dimension(width, height) : null;
	}

	/**
	 * Index of the selected option: 0 for transparent, 1 for white, 2 for the background colour,
	 * in the order given to colorPanel.
	 */
	public int getBackground() {
		return colorPanel.getSelectedIndex();
	}

	// actionListener
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (source == cancelButton) {
			setVisible(false);
		} else if (okButton.isEnabled() && (source == okButton || source == widthText || source == heightText)) {
			ok = true;
			setVisible(false);
		}
	}

	public void insertUpdate(DocumentEvent e) {
		textValueChanged(e);
	}

	public void removeUpdate(DocumentEvent e) {
		textValueChanged(e);
	}

	public void changedUpdate(DocumentEvent e) {
		textValueChanged(e);
	}

	/**
	 * Only the edited field is parsed again, and the other keeps its last parsed value. Text that
	 * is not a number disables OK without a beep and leaves the previous value in place. A number
	 * out of range beeps and disables OK: for example, a width of 3000 fails the check against
	 * 2048.
	 */
	public void textValueChanged(DocumentEvent event) {
		Object document = event.getDocument();
		try {
			if (document == widthText.getDocument()) {
				width = Integer.parseInt(widthText.getText());
			} else if (document == heightText.getDocument()) {
				height = Integer.parseInt(heightText.getText());
			}
			if (width < 1 || width > 2048 || height < 1 || height > 2048) {
				okButton.getToolkit().beep();
				okButton.setEnabled(false);
			} else {
				okButton.setEnabled(true);
			}
		} catch (NumberFormatException e) {
			okButton.setEnabled(false);
		}
	}

}
