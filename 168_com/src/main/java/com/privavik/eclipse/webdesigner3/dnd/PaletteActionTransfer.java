/*
 * Carries a palette action between drag and drop inside one running workbench. Only the bytes of
 * the type name pass through the native data; the action itself is kept in a field of the
 * singleton and returned on the drop side. javaToNative must therefore run before nativeToJava for
 * the same drag.
 */
package com.privavik.eclipse.webdesigner3.dnd;

import com.privavik.eclipse.webdesigner3.WebDesigner3Plugin;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

public final class PaletteActionTransfer extends ByteArrayTransfer {
	/**
	 * The time at class load is appended, so each run registers a distinct type name.
	 */
	private static final String TYPE_NAME = new StringBuffer("palette-action-transfer") //$NON-NLS-1$
			.append(new Long(System.currentTimeMillis()).toString()).toString();
	private static final int TYPEID = registerType(TYPE_NAME);
	private static final PaletteActionTransfer INSTANCE = new PaletteActionTransfer();
	private IAction action;

	private PaletteActionTransfer() {
		// do nothing
	}

	/**
	 * Returns the singleton instance of this Transfer.
	 * 
	 * @return the singleton instance of this Transfer
	 */
	public static PaletteActionTransfer getInstance() {
		return INSTANCE;
	}

	private boolean isInvalidNativeType(Object nativeType) {
		// Rejects native data that is not a byte array equal to the type name's bytes.
		if (!(nativeType instanceof byte[]) || !TYPE_NAME.equals(new String((byte[]) nativeType))) {
			// the type differs, reject
			return true;
		}
		return false;
	}

	protected int[] getTypeIds() {
		return new int[] { TYPEID };
	}

	protected String[] getTypeNames() {
		return new String[] { TYPE_NAME };
	}

	public void javaToNative(Object object, TransferData transferData) {
		byte[] check = TYPE_NAME.getBytes();
		super.javaToNative(check, transferData);
		// Replaces any action stored by an earlier drag.
		action = (IAction) object;
	}

	public Object nativeToJava(TransferData transferData) {
		Object nativeType = super.nativeToJava(transferData);

		// A mismatch is only logged; the stored action is still returned.
		if (isInvalidNativeType(nativeType)) {
			WebDesigner3Plugin.getDefault().log("Invalid transfer", null);
		}

		return action;
	}
}
