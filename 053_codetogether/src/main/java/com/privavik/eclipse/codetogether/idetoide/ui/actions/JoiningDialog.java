/*
 * Progress dialog shown while a session is joined, which also lets the user pick the initial
 * cursor mode. A caller feeds status() with progress out of 1000 and waits on ready(). That future
 * completes true when the session is ready and the user has chosen to join, or false when the
 * dialog closes first. The cursor choice can come from the constructor argument, from a remembered
 * preference, or from the radio buttons; when it is already fixed, the choice controls are hidden
 * and the dialog closes by itself at 1000. getCursorMode reports the final mode.
 */
package com.privavik.eclipse.codetogether.idetoide.ui.actions;

import com.privavik.eclipse.codetogether.apis.structs.JoinCursorMode;
import com.privavik.eclipse.codetogether.utils.PlatformUIUtil;
import com.privavik.eclipse.codetogether.utils.StyledTextBuilder;
import com.privavik.eclipse.codetogether.utils.StyledTextDialog;

import java.util.concurrent.CompletableFuture;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

public class JoiningDialog extends StyledTextDialog {
	/**
	 * Preference keys: the remembered key makes later ASK joins skip the choice; the last key only
	 * preselects a radio button.
	 */
	public static final String PREF_REMEMBER_CURSOR_MODE = "join.remember.cursor";
	public static final String PREF_LAST_CURSOR_MODE = "join.last.cursor";
	private Composite columns;
	private Button shareCursor, ownCursor, remember, join;
	private Label status, joinHow;
	private ProgressBar progress;
	/**
	 * Completed at most once; close() completes it false only if nothing completed it earlier.
	 */
	private CompletableFuture<Boolean> ready = new CompletableFuture<>();
	private JoinCursorMode mode;
	private Label label;
	private String hostName;
	private boolean closed;
	private IEclipsePreferences prefs;
	/**
	 * True once the mode is settled by the Join button or by a fixed mode; status() then completes
	 * ready and closes at 1000.
	 */
	private boolean joinWhenReady = false;

	public JoiningDialog(JoinCursorMode mode, String hostName) {
		super(PlatformUIUtil.getActiveShell(), "Joining Session", null, MessageDialog.NONE, 0, new String[0]);
		this.prefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.codetogether.ui");
		this.mode = mode;
		this.hostName = hostName;
		// Only ASK consults the remembered mode; an unknown stored name makes valueOf throw, and
		// the mode stays ASK.
		if (mode == JoinCursorMode.JOIN_CURSOR_ASK) {
			String val = this.prefs.get(PREF_REMEMBER_CURSOR_MODE, null);
			if (val != null) {
				try {
					this.mode = JoinCursorMode.valueOf(val);
				} catch (Exception e) {
					// ignore and do not change mode
				}
			}
		}
	}

	/**
	 * No button bar is created; the Join button is laid out inside the message area instead.
	 */
	protected Control createButtonBar(Composite parent) {
		return null;
	}

	protected void createContent(StyledTextBuilder builder) {
		if (hostName != null) {
			builder.addBold("Joining " + hostName + "'s Session");
		} else {
			builder.addBold("Joining CodeTogether Session");
		}
	}

	protected Control createMessageArea(Composite composite) {
		GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).margins(0, 0).extendedMargins(15, 15, 15, 0)
				.spacing(5, 5).applyTo(composite);
		super.createMessageArea(composite);
		((GridData) styledText.getLayoutData()).horizontalSpan = 2;

		label = new Label(composite, SWT.FLAT);
		label.setText("What initial configuration would you like?");
		GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(label);

		join = new Button(composite, SWT.FLAT);
		join.setText("Join when Ready");
		join.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Writing the remembered key makes future ASK dialogs start with this mode fixed;
				// the last key is always updated.
				if (remember.getSelection()) {
					prefs.put(PREF_REMEMBER_CURSOR_MODE, mode.name());
				}
				prefs.put(PREF_LAST_CURSOR_MODE, mode.name());
				try {
					prefs.flush();
				} catch (Exception e1) {
				}
				joinWhenReady = true;
				// If status() already reached 1000, the session is waiting, so joining completes
				// ready and closes immediately. Otherwise the choice controls collapse into the
				// joinHow line until status() reaches 1000.
				if (progress.getSelection() == 1000) {
					ready.complete(true);
					close();
				} else {
					if (shareCursor.getSelection()) {
						joinHow.setText("You will initially share a cursor with host");
					} else {
						joinHow.setText("You will initially have your own cursor");
					}
					setVisible(false, join, label, columns, remember);
					setVisible(true, joinHow);
					getShell().layout(true, true);
					// The shell is resized to its recomputed initial size so the collapsed
					// controls leave no empty space.
					getShell().setSize(getInitialSize());
				}

			}
		});
		// Example: a Join button 80 px wide gives width 100; with a 250 px label, the heading hint
		// becomes 370 px, so the heading wraps to the row below it.
		int width = join.computeSize(-1, -1).x + 20; // adding some fudge
		((GridData) styledText.getLayoutData()).widthHint = label.computeSize(-1, -1).x + width + 20;
		GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).hint(width, -1).applyTo(join);

		// With two equal columns, the children fill row by row: the two radios first, then each
		// bullet list under its radio.
		columns = new Composite(composite, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).indent(0, 4).span(2, 1).applyTo(columns);
		GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(true).extendedMargins(0, 0, 8, 12).spacing(5, 3)
				.applyTo(columns);
		columns.addPaintListener(event -> paintBorder(event));

		shareCursor = new Button(columns, SWT.RADIO);
		ownCursor = new Button(columns, SWT.RADIO);
		addContent(columns, builder -> {
			builder.addText("\u2022 See changes live");
			builder.addLineBreak();
			builder.addText("\u2022 Take turns driving");
			builder.addLineBreak();
			builder.addText("\u2022 Follow changes by peer");
		});
		addContent(columns, builder -> {
			builder.addText("\u2022 Code independently");
			builder.addLineBreak();
			builder.addText("\u2022 Same or different files");
			builder.addLineBreak();
			builder.addText("\u2022 Everyone sees changes");
		});
		setupRadio(shareCursor, "Share a Cursor", () -> {
			mode = JoinCursorMode.JOIN_CURSOR_SHARED;
		}, ownCursor);
		setupRadio(ownCursor, "Your Own Cursor", () -> {
			mode = JoinCursorMode.JOIN_CURSOR_PERSONAL;
		}, shareCursor);

		remember = new Button(composite, SWT.CHECK);
		remember.setText("Remember and automatically join");
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).span(2, 1).grab(true, false).applyTo(remember);

		status = new Label(composite, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).span(2, 1).grab(true, false).indent(0, 6)
				.applyTo(status);
		status.setText("Authorizing...");

		progress = new ProgressBar(composite, SWT.NONE);
		progress.setMaximum(1000);
		progress.setSelection(0);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).span(2, 1).grab(true, false).applyTo(progress);

		joinHow = new Label(composite, SWT.NONE);
		joinHow.setText("...");
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).span(2, 1).grab(true, false).applyTo(joinHow);

		// init mode
		switch (mode) {
		case JOIN_CURSOR_ASK:
			// ASK preselects the last used mode, falling back to shared when none is stored or the
			// stored name is invalid; JoinCursorMode values other than shared map to personal.
			String val = this.prefs.get(PREF_LAST_CURSOR_MODE, null);
			JoinCursorMode initialMode = JoinCursorMode.JOIN_CURSOR_SHARED;
			if (val != null) {
				try {
					initialMode = JoinCursorMode.valueOf(val);
				} catch (Exception e) {
					// ignore and use default initial mode
				}
			}
			if (initialMode == JoinCursorMode.JOIN_CURSOR_SHARED) {
				shareCursor.setSelection(true);
				mode = JoinCursorMode.JOIN_CURSOR_SHARED;
			} else {
				ownCursor.setSelection(true);
				mode = JoinCursorMode.JOIN_CURSOR_PERSONAL;
			}
			setVisible(false, joinHow);
			break;

		case JOIN_CURSOR_SHARED:
			shareCursor.setSelection(true);
			mode = JoinCursorMode.JOIN_CURSOR_SHARED;
			joinHow.setText("You will initially share a cursor with host");
			setVisible(false, join, label, columns, remember);
			setVisible(true, joinHow);
			joinWhenReady = true;
			break;

		case JOIN_CURSOR_PERSONAL:
			ownCursor.setSelection(true);
			mode = JoinCursorMode.JOIN_CURSOR_PERSONAL;
			joinHow.setText("You will initially have your own cursor");
			setVisible(false, join, label, columns, remember);
			setVisible(true, joinHow);
			joinWhenReady = true;
			break;

		}
		return composite;
	}

	/**
	 * Setting exclude keeps hidden controls from taking layout space; each control passed must
	 * carry GridData, or the cast throws.
	 */
	protected void setVisible(boolean visible, Control... controls) {
		for (Control next : controls) {
			next.setVisible(visible);
			((GridData) next.getLayoutData()).exclude = !visible;
		}
	}

	private void setupRadio(Button radio, String text, Runnable run, Button... others) {
		radio.setText(text);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(radio);
		radio.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Selection events also reach the button being cleared, so only the newly selected
				// radio clears its siblings and runs its callback to update mode.
				if (radio.getSelection()) {
					for (Button next : others) {
						next.setSelection(false);
					}
					run.run();
				}
			}
		});
	}

	protected void addContent(Composite parent, ContentProvider provider) {
		// Each text is its own StyledText in columns, indented 15 px to sit under its radio.
		StyledText styledText = createStyledText(parent);
		styledText.setLineSpacing(3);
		GridDataFactory.fillDefaults().indent(15, 0).align(SWT.FILL, SWT.BEGINNING).grab(true, false)
				.applyTo(styledText);
		StyledTextBuilder builder = new StyledTextBuilder(styledText);
		provider.addContent(builder);
		builder.applyNow();
	}

	private void paintBorder(PaintEvent event) {
		Point size = columns.getSize();
		event.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
		event.gc.drawLine(0, 0, size.x, 0);
		// The bottom line is drawn at size.y - 1 so it falls inside the composite's bounds;
		// together with the top line it frames the choice area.
		event.gc.drawLine(0, size.y - 1, size.x, size.y - 1);
	}

	private interface ContentProvider {
		void addContent(StyledTextBuilder builder);
	}

	public boolean close() {
		// Completing false lets a waiting caller tell a dismissed dialog from a ready one; the
		// closed flag is also set when ready was already done.
		if (!closed && !ready.isDone()) {
			ready.complete(false);
		}
		closed = true;
		return super.close();
	}

	public CompletableFuture<Boolean> ready() {
		return ready;
	}

	public JoinCursorMode getCursorMode() {
		return mode;
	}

	/**
	 * Progress only moves forward: status(400, "a") then status(300, null) keeps 400 and leaves
	 * the text "a".
	 */
	public void status(int progressOf1000, String message) {
		if (progress.getSelection() < progressOf1000) {
			progress.setSelection(progressOf1000);
		}
		if (message != null) {
			status.setText(message);
		}
		if (progressOf1000 >= 1000) {
			// At 1000, a settled mode completes ready and closes; otherwise the bar is filled and
			// the Join button becomes "Join Now", and pressing it takes the immediate-close
			// branch.
			if (joinWhenReady) {
				ready.complete(true);
				close();
			} else {
				progress.setSelection(1000);
				join.setText("Join Now");
				status.setText("Session is ready.");
			}
		}
	}
}
