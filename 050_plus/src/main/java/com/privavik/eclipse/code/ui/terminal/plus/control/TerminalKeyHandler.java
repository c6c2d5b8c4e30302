/*
 * Turns SWT key presses on the terminal widget into text sent to the engine for the current
 * terminal id, or into copy and paste on the owning TerminalControl. Package callers set focus and
 * the terminal id: keyPressed ignores keys while unfocused, and sendString drops text until an id
 * is set. Each key is tested in a fixed order: edit-action accelerators, Delete, the platform
 * copy/paste modifier, keys that carry a character, and then navigation and function keys mapped
 * to escape sequences. A key with no mapping gets doit set back to true, so SWT handles it
 * normally.
 */
package com.privavik.eclipse.code.ui.terminal.plus.control;

import com.privavik.eclipse.code.common.util.PlatformUtil;
import com.privavik.eclipse.code.core.engine.EngineService;

import org.eclipse.jface.bindings.keys.SWTKeySupport;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

public class TerminalKeyHandler extends KeyAdapter {
    private TerminalControl terminalControl;
    private boolean hasFocus;
    private String terminalId;
    /**
     * Checked first in keyPressed, so a key bound to copy or paste never reaches the terminal.
     */
    private final EditActionAccelerators editActionAccelerators = new EditActionAccelerators();

    public TerminalKeyHandler(TerminalControl terminalControl) {
        this.terminalControl = terminalControl;
    }

    void setFocus(boolean focus) {
        this.hasFocus = focus;
    }

    void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    /**
     * Text sent before setTerminalId has supplied an id is discarded, not queued.
     */
    void sendString(String string) {
        if (terminalId != null) {
            EngineService.getEngine().sendStringToTerminal(terminalId, string);
        }
    }

    public void keyPressed(KeyEvent event) {
        // Ignore key events while the terminal doesn't have focus.
        if (!hasFocus) {
            return;
        }
        // Combines the modifier state with the key as typed without modifiers, so matching the
        // edit accelerators does not depend on what Shift or Ctrl turned the character into.
        int accelerator = SWTKeySupport.convertEventToUnmodifiedAccelerator(event);

        if (editActionAccelerators.isCopyAction(accelerator)) {
            terminalControl.copy();
            return;
        }

        if (editActionAccelerators.isPasteAction(accelerator)) {
            terminalControl.paste();
            return;
        }

        // Every key that gets past the edit actions clears scroll lock and is consumed by default;
        // doit is restored only at the end, when no escape sequence applies.
        terminalControl.setScrollLock(false);
        event.doit = false;

        char character = event.character;
        // Keeps only the modifier bits, so the "only" tests compare exact sets: Ctrl+Shift gives
        // CTRL|SHIFT, which does not equal SWT.CTRL.
        int modifierKeys = event.stateMask & SWT.MODIFIER_MASK;

        boolean ctrlKeyPressed = (event.stateMask & SWT.CTRL) != 0;
        boolean onlyCtrlKeyPressed = modifierKeys == SWT.CTRL;

        boolean macCmdKeyPressed = (event.stateMask & SWT.COMMAND) != 0;
        boolean onlyCmdKeyPressed = modifierKeys == SWT.COMMAND;
        boolean altKeyPressed = (event.stateMask & SWT.ALT) != 0;

        // Delete is handled before the character branch, whatever modifiers are held, because its
        // event character is non-zero and would otherwise be sent as a raw character.
        if (event.keyCode == SWT.DEL) {
            sendString("\u001B[3~"); //$NON-NLS-1$
            return;
        }

        // Command on macOS and Ctrl elsewhere, with no other modifier, so Ctrl+Shift+C fails this
        // test and continues to the character branch.
        boolean hasCopyPasteModifier = PlatformUtil.isMacPlatform() ? onlyCmdKeyPressed : onlyCtrlKeyPressed;
        if (hasCopyPasteModifier) {
            // With no selection, Ctrl+C falls through and is sent like any other key, so it still
            // reaches the running process.
            if (event.keyCode == 'c') {// Copy
                if (terminalControl.hasSelection()) {
                    copySelection();
                    return;
                }
            } else if (event.keyCode == 'v') {// Paste
                terminalControl.paste();
                return;
            }
        }

        // A key that carries a character is sent as that character unless Command is held; Command
        // combinations go on to the escape-sequence table below.
        if (!macCmdKeyPressed && ((character != 0) || (event.keyCode == 50))) {

            if (onlyCtrlKeyPressed) {
                // Ctrl+Space sends NUL, Ctrl+/ sends the unit separator.
                switch (character) {
                case ' ':
                    character = 0;
                    break;
                case '/':
                    character = 31;
                    break;
                }
            }
            sendString(String.valueOf(character));
            return;
        }

        // escSeq stays null for unmapped keys and for modifier combinations a key does not accept,
        // e.g. Shift+Up, which hands the key back to SWT.
        String escSeq = null;
        boolean anyModifierPressed = modifierKeys != 0;
        boolean onlyMacCmdKeyPressed = modifierKeys == SWT.COMMAND;

        switch (event.keyCode) {
        case SWT.ARROW_UP:
            if (!anyModifierPressed) {
                escSeq = "\u001b[A";
            }
            break;
        case SWT.ARROW_DOWN:
            if (!anyModifierPressed) {
                escSeq = "\u001b[B";
            }
            break;
        case SWT.ARROW_LEFT:
            // Ctrl+Left uses the xterm modified-cursor form with modifier 5 (Ctrl), while Command
            // alone sends the same sequence as Home.
            if (onlyCtrlKeyPressed) {
                escSeq = "\u001b[1;5D"; //Move word to word
            } else if (!anyModifierPressed) {
                escSeq = "\u001b[D";
            } else if (onlyMacCmdKeyPressed) {
                escSeq = "\u001b[H";
            }
            break;
        case SWT.ARROW_RIGHT:
            if (onlyCtrlKeyPressed) {
                escSeq = "\u001b[1;5C"; //Move word to word
            } else if (!anyModifierPressed) {
                escSeq = "\u001b[C";
            } else if (onlyMacCmdKeyPressed) {
                escSeq = "\u001b[F";
            }
            break;
        case SWT.PAGE_UP:
            if (!anyModifierPressed) {
                escSeq = "\u001B[5~";
            }
            break;
        case SWT.PAGE_DOWN:
            if (!anyModifierPressed) {
                escSeq = "\u001B[6~";
            }
            break;
        case SWT.HOME:
            if (!anyModifierPressed) {
                escSeq = "\u001B[H";
            }
            break;
        case SWT.END:
            if (!anyModifierPressed) {
                escSeq = "\u001B[F";
            }
            break;
        case SWT.INSERT:
            if (!anyModifierPressed) {
                escSeq = "\u001B[2~";
            }
            break;
        // F1 to F4 use the SS3 form (ESC O P to S), and F5 onward use CSI number tilde, where the
        // numbers skip 16 and 22 as in xterm.
        case SWT.F1:
            if (!anyModifierPressed) {
                escSeq = "\u001BOP";
            }
            break;
        case SWT.F2:
            if (!anyModifierPressed) {
                escSeq = "\u001BOQ";
            }
            break;
        case SWT.F3:
            if (!anyModifierPressed) {
                escSeq = "\u001BOR";
            }
            break;
        case SWT.F4:
            if (!anyModifierPressed) {
                escSeq = "\u001BOS";
            }
            break;
        case SWT.F5:
            if (!anyModifierPressed) {
                escSeq = "\u001B[15~";
            }
            break;
        case SWT.F6:
            if (!anyModifierPressed) {
                escSeq = "\u001B[17~";
            }
            break;
        case SWT.F7:
            if (!anyModifierPressed) {
                escSeq = "\u001B[18~";
            }
            break;
        case SWT.F8:
            if (!anyModifierPressed) {
                escSeq = "\u001B[19~";
            }
            break;
        case SWT.F9:
            if (!anyModifierPressed) {
                escSeq = "\u001B[20~";
            }
            break;
        case SWT.F10:
            if (!anyModifierPressed) {
                escSeq = "\u001B[21~";
            }
            break;
        case SWT.F11:
            if (!anyModifierPressed) {
                escSeq = "\u001B[23~";
            }
            break;
        case SWT.F12:
            if (!anyModifierPressed) {
                escSeq = "\u001B[24~";
            }
            break;
        }
        // No sequence applies, so the event is handed back to SWT by undoing the doit = false set
        // earlier.
        if (escSeq == null) {
            event.doit = true;
            return;
        }
        sendString(escSeq);
    }

    /**
     * Copies only when the selection text is non-empty, so an empty selection leaves the clipboard
     * as it was.
     */
    private void copySelection() {
        String selection = terminalControl.getSelection();
        if (!selection.equals("")) { //$NON-NLS-1$
            terminalControl.copy();
        }
    }
}
