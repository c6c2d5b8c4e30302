package com.privavik.eclipse.codetogether.apis.structs;

import org.eclipse.lsp4j.TextDocumentPositionParams;

/**
 * A guest tells the host that the completion with this id, picked at this position, is about to
 * be inserted.
 */
public class CompletionAboutToBeInsertedParams extends TextDocumentPositionParams {
	private String participantId;
	private String id;

	public String getParticipantId() {
		return participantId;
	}

	public void setParticipantId(String participantId) {
		this.participantId = participantId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
