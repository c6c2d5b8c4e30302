package com.privavik.eclipse.code.ui.quickopen;

/**
 * The pickers of the quick open box: the engine's picker id, the prefix typed in the filter to
 * reach it, and the message shown while the filter holds only the prefix.
 */
public enum QuickOpenOption {
	ALL("", "", "Go to File"), //$NON-NLS-1$ //$NON-NLS-2$
	COMMANDS("workbench.picker.commands", ">", "Show and Run Commands"), //$NON-NLS-1$ //$NON-NLS-2$
	GOTOLINE("workbench.picker.line", ":", "Type a line number to navigate to"), //$NON-NLS-1$ //$NON-NLS-2$
	TYPES("workbench.picker.symbols", "#", "Go to Symbol in Workspace"); //$NON-NLS-1$ //$NON-NLS-2$

	private final String descriptorId;
	private final String value;
	private final String message;

	QuickOpenOption(String descriptorId, String value, String message) {
		this.descriptorId = descriptorId;
		this.value = value;
		this.message = message;
	}

	public String getValue() {
		return value;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * The picker with the engine's id; ALL for a null, empty or unknown id.
	 */
	public static QuickOpenOption fromDescriptorId(String descriptorId) {
		for (QuickOpenOption option : values()) {
			if (option.descriptorId.equals(descriptorId))
				return option;
		}
		return ALL;
	}
}
