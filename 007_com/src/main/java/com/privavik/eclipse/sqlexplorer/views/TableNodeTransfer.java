package com.privavik.eclipse.sqlexplorer.views;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Drags tables of the Database view within the workbench (to the ER designer): the dragged
 * nodes stay in this process, the transfer only carries a marker for them.
 */
public class TableNodeTransfer extends ByteArrayTransfer {

	private static final String TYPE_NAME = "com.privavik.eclipse.sqlexplorer.tablenode"; //$NON-NLS-1$

	private static final int TYPE_ID = registerType(TYPE_NAME);

	private static final TableNodeTransfer INSTANCE = new TableNodeTransfer();

	private Object _dragged;

	private long _dragTime;

	private TableNodeTransfer() {
	}

	public static TableNodeTransfer getInstance() {
		return INSTANCE;
	}

	protected int[] getTypeIds() {
		return new int[] { TYPE_ID };
	}

	protected String[] getTypeNames() {
		return new String[] { TYPE_NAME };
	}

	public void javaToNative(Object object, TransferData transferData) {
		_dragged = object;
		_dragTime = System.currentTimeMillis();
		super.javaToNative(Long.toString(_dragTime).getBytes(), transferData);
	}

	public Object nativeToJava(TransferData transferData) {
		byte[] bytes = (byte[]) super.nativeToJava(transferData);
		if (bytes == null || !Long.toString(_dragTime).equals(new String(bytes))) {
			return null;
		}
		return _dragged;
	}
}
