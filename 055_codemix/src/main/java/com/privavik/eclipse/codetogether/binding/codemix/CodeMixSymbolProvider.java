/*
 * Lists the symbols of one file by running the engine's document symbol command and flattening its
 * nested JSON tree into LSP SymbolInformation entries. The public getSymbols starts the command
 * with no position and bridges its future. The private overload walks the top-level array, and
 * processSymbol recurses into children, naming each child's container after its parent. Every
 * location points into the queried file rather than to a URI taken from the data.
 */
package com.privavik.eclipse.codetogether.binding.codemix;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.services.EclipseFileSystem;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.SymbolInformation;
import org.eclipse.lsp4j.SymbolKind;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.resources.IFile;

public class CodeMixSymbolProvider {
	public CompletableFuture<List<SymbolInformation>> getSymbols(IFile file) {
		CompletableFuture<List<SymbolInformation>> result = new CompletableFuture<>();

		EngineService.getEngine().executeCommandForFile("_executeDocumentSymbolProvider",
				file, null).thenAccept(commandResult -> {
					if (!commandResult.isExecuted() || commandResult.getData() == null) {
						result.complete(Collections.emptyList());
						return;
					}

					List<SymbolInformation> locations = getSymbols(commandResult.getData(), file);
					result.complete(locations);
				}).exceptionally(e -> {
					result.completeExceptionally(e);
					return null;
				});

		return result;
	}

	private List<SymbolInformation> getSymbols(JsonElement data, IFile file) {
		// Non-array data gives an empty list. Top-level entries that are not objects are skipped,
		// and top-level symbols get no container name.
		if (!data.isJsonArray()) {
			return Collections.emptyList();
		}

		List<SymbolInformation> result = new LinkedList<SymbolInformation>();
		JsonArray array = data.getAsJsonArray();
		for (int i = 0; i < array.size(); i++) {
			if (array.get(i).isJsonObject()) {
				processSymbol(array.get(i).getAsJsonObject(), file, result, null);
			}
		}

		return result;
	}

	private void processSymbol(JsonObject jsonObject, IFile file, List<SymbolInformation> result, SymbolInformation parent) {
		try {
			JsonObject range = jsonObject.getAsJsonObject("range");
			// Ranges shift from one-based to zero-based, so endLineNumber 10, endColumn 5 becomes
			// Position(9, 4).
			Position start = new Position(range.get("startLineNumber").getAsInt() - 1, range.get("startColumn").getAsInt() - 1);
			Position end = new Position(range.get("endLineNumber").getAsInt() - 1, range.get("endColumn").getAsInt() - 1);
			Location resultLocation = new Location(EclipseFileSystem.toURI(file.getFullPath()), new Range(start, end));
			SymbolKind kind = SymbolKind.forValue(jsonObject.get("kind").getAsInt());
			// When the kind number yields no SymbolKind, the symbol is skipped and its children
			// are never visited.
			if (kind == null) {
				return;
			}
			SymbolInformation info = new SymbolInformation(jsonObject.get("name").getAsString(), kind, resultLocation);

			// Only the direct parent's name is recorded, so a method in a class inside a namespace
			// gets just the class name.
			if (parent != null) {
				info.setContainerName(parent.getName());
			}

			if (jsonObject.has("children") && jsonObject.get("children").isJsonArray()) {
				JsonArray jsonArray = jsonObject.get("children").getAsJsonArray();

				// Children are added before their parent, so the flat list is in post-order: every
				// child comes before the symbol that contains it.
				for (int i = 0; i < jsonArray.size(); i++) {
					// A child that is not a JSON object throws here, inside the parent's try,
					// which drops the parent but keeps the siblings already added. A failure
					// inside the child's own call drops only that child and its descendants.
					JsonObject nextChild = jsonArray.get(i).getAsJsonObject();
					processSymbol(nextChild, file, result, info);
				}
			}

			result.add(info);
		} catch (Throwable e) {
			// Throwable is caught so that one bad entry is logged and left out without ending the
			// caller's walk over the rest of the array.
			CodeTogetherCore.log(e);
		}
	}
}
