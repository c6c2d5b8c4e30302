/*
 * Finds references to the symbol at a position by running the engine's reference command for a
 * file and converting its JSON answer into LSP Locations. getReferences starts the command and
 * bridges its future, getLocations walks the returned array, and getLocation turns one entry into
 * a Location inside the workspace. Entries that fail to parse or that lie outside the workspace
 * are dropped.
 */
package com.privavik.eclipse.codetogether.binding.codemix;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.model.DocumentPosition;
import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.services.EclipseFileSystem;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.URIUtil;

public class CodeMixReferencesProvider {
	/**
	 * The workspace root is read once per provider and used to map file-system paths back to
	 * workspace files.
	 */
	private IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();

	public CompletableFuture<List<? extends Location>> getReferences(IFile file, DocumentPosition position) {
		CompletableFuture<List<? extends Location>> result = new CompletableFuture<>();

		EngineService.getEngine().executeCommandForFile("_executeReferenceProvider", file,
				position).thenAccept(commandResult -> {
					// A command that did not run, or that returned no data, yields an empty list.
					if (!commandResult.isExecuted() || commandResult.getData() == null) {
						result.complete(Collections.emptyList());
						return;
					}

					List<Location> locations = getLocations(commandResult.getData());
					result.complete(locations);
				}).exceptionally(e -> {
					result.completeExceptionally(e);
					return null;
				});

		return result;
	}

	private List<Location> getLocations(JsonElement data) {
		// Data that is not an array gives an empty list, and array entries that are not objects
		// are skipped.
		if (!data.isJsonArray()) {
			return Collections.emptyList();
		}

		List<Location> result = new LinkedList<>();
		JsonArray array = data.getAsJsonArray();
		for (int i = 0; i < array.size(); i++) {
			if (array.get(i).isJsonObject()) {
				Location nextLocation = getLocation(array.get(i).getAsJsonObject());
				if (nextLocation != null) {
					result.add(nextLocation);
				}
			}
		}

		return result;
	}

	private Location getLocation(JsonObject jsonObject) {
		try {
			JsonObject range = jsonObject.getAsJsonObject("range");
			JsonObject uri = jsonObject.getAsJsonObject("uri");
			// Engine ranges are one-based and LSP ranges zero-based, so startLineNumber 3,
			// startColumn 1 becomes Position(2, 0).
			Position start = new Position(range.get("startLineNumber").getAsInt() - 1, range.get("startColumn").getAsInt() - 1);
			Position end = new Position(range.get("endLineNumber").getAsInt() - 1, range.get("endColumn").getAsInt() - 1);
			URI fileURI = URIUtil.fromString("file://" + uri.get("path").getAsString());
			IFile[] files = this.root.findFilesForLocationURI(fileURI);
			if (files != null && files.length > 0) {
				return new Location(EclipseFileSystem.toURI(files[0].getFullPath()), new Range(start, end));
			}
		} catch (Exception e) {
			// A missing field or a bad value is logged, and returning null drops that entry.
			CodeTogetherCore.log(e);
		}
		return null;
	}
}
