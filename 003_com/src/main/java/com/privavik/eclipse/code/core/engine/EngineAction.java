/*
 * Maps each supported editor action to a fixed command identifier string, exposed through getId;
 * the constants carry no other state.
 */
package com.privavik.eclipse.code.core.engine;

public enum EngineAction {

	GO_TO_DEFINITION("editor.action.goToDeclaration"),
	GO_TO_TYPE_DEFINITION("editor.action.goToTypeDefinition"),
	FORMAT_SELECTION("editor.action.formatSelection"),
	FORMAT_DOCUMENT("editor.action.formatDocument");
	
	private String id;

	private EngineAction(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

}
