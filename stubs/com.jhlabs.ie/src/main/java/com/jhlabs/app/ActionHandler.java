/* Stand-in for the JH Labs image editor engine (com.jhlabs.app.ActionHandler): a chain of named Swing actions. */
package com.jhlabs.app;

import java.util.Vector;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class ActionHandler {

	/** The actions this handler registered, in order. */
	protected Vector actions = new Vector();

	/** The handler asked for names this one does not know. */
	public ActionHandler nextInChain;

	/** An action is known under its "int_name" value when it sets one, else under its name. */
	public static String getKey(Action action) {
		Object key = action.getValue("int_name");
		return (String) (key != null ? key : action.getValue(Action.NAME));
	}

	public void registerAction(Action action) {
		actions.addElement(action);
	}

	public Action getAction(String name) {
		for (int i = 0; i < actions.size(); i++) {
			Action action = (Action) actions.elementAt(i);
			if (name.equals(getKey(action)))
				return action;
		}
		return nextInChain != null ? nextInChain.getAction(name) : null;
	}

	protected JMenuItem addMenuItem(JMenu menu, Action action, char accelerator, char mnemonic) {
		JMenuItem item = new JMenuItem(action);
		if (accelerator != 0)
			item.setAccelerator(KeyStroke.getKeyStroke(Character.toUpperCase(accelerator), java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
		if (mnemonic != 0)
			item.setMnemonic(mnemonic);
		menu.add(item);
		return item;
	}
}
