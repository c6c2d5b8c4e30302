package com.privavik.eclipse.code.ui.tasks;

public abstract class ExternalTaskParticipant implements IValidationParticipant {

	protected Task task;

	ExternalTaskParticipant(Task task) {
		this.task = task;
	}

	/**
	 * Shortens the definition label: keeps the text before the first '-', trimmed,
	 * then caps it. E.g. "build - tsc" gives "build"; a 20-char label gives 13 chars plus "...".
	 */
	protected String getTaskName() {
		String label = task.getDefinition().getLabel();
		int loc = label.indexOf('-');
		if (loc != -1) {
			label = label.substring(0, loc).trim();
		}
		if (label.length() > 15) {
			label = label.substring(0, 13) + "...";
		}
		return label;
	}

	/**
	 * E.g. {"ts", "js"} gives "[TS, JS]". No extensions gives "[]", which becomes "".
	 */
	protected String getTaskExtensions() {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		String[] validatedExtensions = task.getDefinition().getValidatedExtensions();
		for (int i = 0; i < validatedExtensions.length; i++) {
			sb.append(validatedExtensions[i].toUpperCase());
			if (i < validatedExtensions.length - 1) {
				sb.append(", ");
			}
		}
		sb.append("]");
		String extensions = sb.toString();
		if (extensions.length() == 2) {
			return "";
		}
		return extensions;
	}

}
