// Stand-in for the Tern client library (tern.java, tern.core), which no registry serves: how much of a project the Tern server is given (its files, the edited file only, or nothing).
package tern;

public enum ContentScope {
	WHOLE_PROJECT, CURRENT_FILE, TURN_OFF
}
