package com.privavik.eclipse.code.ui.terminal.plus.control;

import org.eclipse.jface.util.Util;
import org.eclipse.swt.SWT;

/**
 * The key accelerators (as SWTKeySupport builds them: modifiers plus the unmodified key) that copy
 * from and paste into the terminal. Plain Ctrl+C and Ctrl+V stay with the shell, so the terminal's
 * own copy and paste keys add Shift (Cmd+C and Cmd+V on the Mac); Ctrl+Insert and Shift+Insert
 * work as well.
 */
public class EditActionAccelerators {

	private final int[] copy;
	private final int[] paste;

	public EditActionAccelerators() {
		this(Util.isMac());
	}

	EditActionAccelerators(boolean mac) {
		if (mac) {
			copy = new int[] { SWT.COMMAND | 'C' };
			paste = new int[] { SWT.COMMAND | 'V' };
		} else {
			copy = new int[] { SWT.CTRL | SWT.SHIFT | 'C', SWT.CTRL | SWT.INSERT };
			paste = new int[] { SWT.CTRL | SWT.SHIFT | 'V', SWT.SHIFT | SWT.INSERT };
		}
	}

	public boolean isCopyAction(int accelerator) {
		return matches(copy, accelerator);
	}

	public boolean isPasteAction(int accelerator) {
		return matches(paste, accelerator);
	}

	/**
	 * A letter key matches in either case.
	 */
	private static boolean matches(int[] accelerators, int accelerator) {
		int modifiers = accelerator & SWT.MODIFIER_MASK;
		int key = accelerator & ~SWT.MODIFIER_MASK;
		if (key < 0x10000) {
			key = Character.toUpperCase(key);
		}
		for (int next : accelerators) {
			if (next == (modifiers | key)) {
				return true;
			}
		}
		return false;
	}
}
