/*
 * Bean-style parameters naming a document, a participant and an id for an inserted completion,
 * with getters and setters around private fields.
 */
package com.privavik.eclipse.codetogether.apis.structs;

import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.jsonrpc.validation.NonNull;

public class CompletionInsertedParams {
	/**
	 * Each field is marked so lsp4j's reflective message validation can reject a message that
	 * leaves it null.
	 */
	@NonNull
	private TextDocumentIdentifier textDocument;
	@NonNull
	private String participantId;
	@NonNull
	private String id;
	
	public CompletionInsertedParams() {
	}

	public void setTextDocument(TextDocumentIdentifier textDocument) {
		this.textDocument = textDocument;
	}

	public TextDocumentIdentifier getTextDocument() {
		return textDocument;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setParticipantId(String participantId) {
		this.participantId = participantId;
	}

	public String getParticipantId() {
		return participantId;
	}
	
}
