/*
 * Supplies Eclipse code minings for a text viewer by draining the updates queued for that viewer
 * in the engine's code lens consumer. A background system job turns the entries into line header
 * minings. The returned future completes with those minings when the job finishes, or at once with
 * an empty list when nothing is queued. Clicking a mining asks the engine for the lens command.
 * For a show-references command, its JSON arguments are parsed into workspace references, which
 * are shown as a foreground search query on the UI thread.
 */
package com.privavik.eclipse.code.codemining;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.api.ICodeLensConsumer;
import com.privavik.eclipse.code.core.engine.model.CodeLensEntry;
import com.privavik.eclipse.code.core.engine.model.Command;
import com.privavik.eclipse.code.core.engine.model.LineColumnPosition;
import com.privavik.eclipse.code.core.engine.model.Range;
import com.privavik.eclipse.code.ui.search.CodeLensSearchQuery;
import com.privavik.eclipse.code.ui.search.CodeReference;
import com.privavik.eclipse.code.ui.tips.CodeMiningPopupHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.codemining.ICodeMining;
import org.eclipse.jface.text.codemining.ICodeMiningProvider;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.swt.widgets.Display;

/**
 * Code Mining (code lens) provider that handles inlined info for the document
 */
@SuppressWarnings("restriction")
public class CodeMixCodeMiningProvider implements ICodeMiningProvider {

	/**
	 * A click opens a reference search only for this command id; other command ids are ignored.
	 */
	private static final String REFERENCES_COMMAND_ID = "editor.action.showReferences";

	/**
	 * Refers only to the future of the latest request, since each call replaces it; the job
	 * therefore completes the local result variable instead.
	 */
	private CompletableFuture<List<? extends ICodeMining>> future;

	@Override
	public CompletableFuture<List<? extends ICodeMining>> provideCodeMinings(ITextViewer viewer, IProgressMonitor monitor) {
		ICodeLensConsumer consumer = EngineService.getEngine().getCodeLensConsumer();
		// The cast assumes the engine's consumer is this package's CodeLensConsumer. Draining the
		// queue here means each queued batch is delivered to only one call.
		CodeLensConsumer.CodeLensUpdate[] updates = ((CodeLensConsumer) consumer).getUpdates(viewer);

		future = new CompletableFuture<>();
		CompletableFuture<List<? extends ICodeMining>> result = future;

		if (updates.length > 0) {
			// Building the minings reads each update's document and file adapters, and runs on a
			// job so that the viewer's request returns at once.
			Job processUpdates = new Job("CodeMining Updates") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					List<ICodeMining> codeMinings = new ArrayList<>();
					for (CodeLensConsumer.CodeLensUpdate update : updates) {
						codeMinings.addAll(update.getEntries().stream()
							.map(entry -> getCodeMining(update.getFile(), update.getDocument(), entry))
							.filter(mining -> mining != null)
							.collect(Collectors.toList()));
					}
					
					// The popup helper notifications must run on the display thread, so they are
					// posted asynchronously before the future completes.
					Display.getDefault().asyncExec(() -> {
						CodeMiningPopupHelper.miningsUpdatedFor((ISourceViewer) viewer);
						
						if (!codeMinings.isEmpty()) {
							CodeMiningPopupHelper.codeMiningShown();
						}
					});

					result.complete(codeMinings);
					return Status.OK_STATUS;
				}
			};
			processUpdates.setSystem(true);
			processUpdates.schedule();
		} else {
			// With nothing queued for this viewer, the future completes immediately with an empty
			// list.
			result.complete(Collections.emptyList());
		}

		return result;
	}

	@Override
	public void dispose() {
	}

	/**
	 * Returns null for an entry without a label, when the editor has no document, or when building
	 * the mining fails, so the caller filters these out.
	 */
	private ICodeMining getCodeMining(IFile file, IDocument document, CodeLensEntry entry) {
		if (entry.getLabel() == null || document == null)
			return null;

		try {
			int offset = entry.getRange().getStartLineNumber() - 1; 
			CodeMixCodeMining codeMixCodeMining = new CodeMixCodeMining(offset, document, this, e -> {
				// The click action requests the command from the engine again, using the entry's
				// path, range and label, instead of keeping one. Any failure of that request is
				// logged.
				EngineService.getEngine()
						.getCodeLensCommand(entry.getPath(), entry.getRange(), entry.getLabel())
						.thenAccept(command -> {
							if (command != null) {
								if (REFERENCES_COMMAND_ID.equals(command.getId())) {
									findReferences(file, command);
								}
							}
						})
						.exceptionally(t -> {
							CodeCore.getDefault().log(t);
							return null;
						});
			});
			codeMixCodeMining.setLabel(entry.getLabel());
			return codeMixCodeMining;
		} catch (Throwable t) {
			CodeCore.getDefault().log(t);
			return null;
		}
	}

	private void findReferences(IFile file, Command command) {
		// The command's arguments must be a JSON array: its second element gives the source
		// position and its third holds the reference locations.
		List<CodeReference> references = getReferences(file, command.getArguments().getAsJsonArray());
		Display.getDefault()
				.asyncExec(() -> NewSearchUI.runQueryInForeground(null, new CodeLensSearchQuery(file, null, references)));
	}

	private List<CodeReference> getReferences(IFile file, JsonArray arguments) {
		List<CodeReference> references = new ArrayList<>();
		
		// Only the character and line of the source position are read, and the end is set to -1,
		// -1. LineColumnPosition takes the character first and the line second.
		JsonObject sourceRangeJson = (JsonObject) arguments.get(1);
		Range sourceRange = new Range(
			new LineColumnPosition(sourceRangeJson.get("character").getAsInt(), sourceRangeJson.get("line").getAsInt()),
			new LineColumnPosition(-1, -1));
		
		JsonArray referencesJson = (JsonArray) arguments.get(2);
		for (int i=0; i < referencesJson.size(); ++i) {
			JsonObject referenceJson = (JsonObject) referencesJson.get(i);
			// A reference is skipped without notice when it has no uri, its uri has no path, or
			// the path does not resolve to a workspace file.
			if (referenceJson != null) {
				JsonElement uriJsonElement = referenceJson.get("uri");
				if (uriJsonElement != null && !uriJsonElement.isJsonNull()) {
					JsonObject pathObject = uriJsonElement.getAsJsonObject();
					if (pathObject != null && !pathObject.isJsonNull() && pathObject.get("path") != null && !pathObject.get("path").isJsonNull()) {
						IResource targetResource = findResource(pathObject.get("path").getAsString());
						if (targetResource instanceof IFile) {
							// The range is read as a two-element array of start and end positions,
							// each with character and line fields.
							JsonArray rangeArray = referenceJson.get("range").getAsJsonArray();
							Range targetRange = new Range(
								new LineColumnPosition(rangeArray.get(0).getAsJsonObject().get("character").getAsInt(), rangeArray.get(0).getAsJsonObject().get("line").getAsInt()),
								new LineColumnPosition(rangeArray.get(1).getAsJsonObject().get("character").getAsInt(), rangeArray.get(1).getAsJsonObject().get("line").getAsInt())
							);
							references.add(new CodeReference(file, sourceRange, (IFile) targetResource, targetRange));
						}
					}
				}
			}
		}
		
		return references;
	}
	
	/**
	 * Maps a file system path to a workspace resource, trying an existing file first and then an
	 * existing container. When a location is linked into several projects, only the first match of
	 * each kind is checked. Returns null when neither exists.
	 */
	private IResource findResource(String path) {
		// Relative paths are made absolute before they are turned into a location URI.
		URI fileURI = URIUtil.toURI(new Path(path).makeAbsolute());
		IFile[] files = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(fileURI);
		if (files.length != 0) {
			if (files[0].exists()) {
				return files[0];
			}
		}
			
		IContainer[] containers = ResourcesPlugin.getWorkspace().getRoot().findContainersForLocationURI(fileURI);
		if (containers.length != 0) {
			if (containers[0].exists()) {
				return containers[0];
			}
		}
			
		return null;
	}

}
