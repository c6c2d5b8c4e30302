package com.privavik.eclipse.lsp4j.services;

import com.privavik.eclipse.lsp4j.TypeHierarchyItem;
import com.privavik.eclipse.lsp4j.TypeHierarchyParams;

import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment;

/**
 * The lsp4j text document service plus the typeHierarchy request, which answers one item with
 * its parents and children resolved in the direction that the params ask.
 */
@JsonSegment("textDocument")
public interface TextDocumentService extends org.eclipse.lsp4j.services.TextDocumentService {

	@JsonRequest
	CompletableFuture<TypeHierarchyItem> typeHierarchy(TypeHierarchyParams params);
}
