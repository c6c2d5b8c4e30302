/*
 * Team service entry for an IDE, holding its kind, its availability and its current session. Each
 * IDE kind has a display name that can differ from its constant name.
 */
package com.privavik.eclipse.codetogether.ui.teams.model;

public class TeamIDE extends TeamService {
	public enum TeamIDEAvailability {
		connected, dnd, idle, hosting, participant;
	}

	public enum TeamIDEType {
		eclipse("eclipse"), vscode("vs code"), intellij("intelliJ");
		private String name;

		private TeamIDEType(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	public TeamIDEType ideType;
	public TeamIDEAvailability availability;
	public TeamSessionDetails session;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append(userName);
		sb.append(": ");
		// Appends the enum constant name, not getName, so vscode prints as {user1: vscode=dnd}
		// rather than "vs code".
		sb.append(ideType);
		sb.append("=");
		sb.append(availability);
		sb.append("}");
		return sb.toString();
	}
}
