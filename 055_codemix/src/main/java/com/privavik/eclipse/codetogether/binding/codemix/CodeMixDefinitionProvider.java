/*
 * Resolves go-to-definition requests through the editor engine and maps the answers to workspace
 * LSP4J locations. getDefinitions tries the type-definition command first. Only if that gives
 * nothing does executeGenericDefinitionProvider query the plain definition command, completing the
 * same future. Both paths pass the JSON reply to getLocations, which converts each object entry
 * through getLocation. getLocation turns one-based engine ranges into zero-based positions and the
 * engine's file path into a workspace resource URI. Entries that can't be matched to a workspace
 * file are dropped.
 */
package com.privavik.eclipse.codetogether.binding.codemix;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.model.DocumentPosition;
import com.privavik.eclipse.code.core.engine.model.ExecuteCommandResult;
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
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.URIUtil;

public class CodeMixDefinitionProvider {
   /**
    * The workspace root is fetched once, when the provider is created, and reused for every path
    * lookup.
    */
   private IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
   
   /**
    * Asks for the type definition first. Only when that command did not run or returned no data
    * does it fall back to the plain definition command.
    */
   public CompletableFuture<List<? extends Location>> getDefinitions(IFile file,
         DocumentPosition position) {
      CompletableFuture<List<? extends Location>> result = new CompletableFuture<>();

      EngineService.getEngine()
            .executeCommandForFile("_executeTypeDefinitionProvider", file, position)
            .thenAccept(new Consumer<ExecuteCommandResult>() {
               @Override
               public void accept(ExecuteCommandResult commandResult) {
                  if (!commandResult.isExecuted() || commandResult.getData() == null) {
                     // The outer future is handed over, so the fallback completes it and the
                     // caller sees a single answer. A reply that ran with non-array data does not
                     // trigger the fallback; it gives an empty list instead.
                     executeGenericDefinitionProvider(file, position, result);
                  } else {
                     List<Location> locations = getLocations(commandResult.getData());
                     result.complete(locations);
                  }
               }
            }).exceptionally(ex -> {
               // This covers both a failed type-definition command and an exception thrown in the
               // callback. A failure in the fallback is handled by its own exceptionally.
               result.completeExceptionally(ex);
               return null;
            });

      return result;
   }
   
   /**
    * This is the fallback query. It completes with an empty list under the same
    * not-run-or-no-data condition.
    */
   private void executeGenericDefinitionProvider(IFile file, DocumentPosition position, CompletableFuture<List<? extends Location>> result) {
      EngineService.getEngine().executeCommandForFile("_executeDefinitionProvider", file, position).thenAccept(new Consumer<ExecuteCommandResult>() {
         @Override
         public void accept(ExecuteCommandResult commandResult) {
            if (!commandResult.isExecuted() || commandResult.getData() == null) {
               result.complete(Collections.emptyList());
            } else {
               List<Location> locations = getLocations(commandResult.getData());
               result.complete(locations);
            }
         }
      }).exceptionally(ex -> {
         result.completeExceptionally(ex);
         return null;
      });
   }
   
   private List<Location> getLocations(JsonElement data) {
      // Non-array data means no locations rather than an error.
      if (!data.isJsonArray()) { 
         return Collections.emptyList();
      }
      
      List<Location> result = new LinkedList<>();
      JsonArray array = data.getAsJsonArray();
      
      for (int i = 0; i < array.size(); i++) {
         // Non-object elements are skipped.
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
      // Any missing field or malformed value is caught and logged, and the entry becomes null.
      // getLocations filters that null out, so one bad entry doesn't lose the rest.
      try {
         
         JsonObject range = jsonObject.getAsJsonObject("range");
         // "uri" is expected as an object carrying a "path", not as a string.
         JsonObject uri = jsonObject.getAsJsonObject("uri");
         
         
         // Engine lines and columns are one-based: startLineNumber 10 with startColumn 5 gives
         // Position(9, 4).
         Position start = new Position(range.get("startLineNumber").getAsInt() - 1, range.get("startColumn").getAsInt() - 1); 
         Position end = new Position(range.get("endLineNumber").getAsInt() - 1, range.get("endColumn").getAsInt() - 1);
         
         // The path gets a file scheme prefix to form an absolute file URI for the workspace
         // lookup.
         URI fileURI = URIUtil.fromString("file://" + uri.get("path").getAsString());
         
         // A location can match more than one workspace file; the first one is used. With no match
         // the entry is dropped.
         IFile[] files = root.findFilesForLocationURI(fileURI);
         
         if (files != null && files.length > 0) {
            // The Location carries the workspace full path converted by EclipseFileSystem, not the
            // engine's raw path.
            return new Location(EclipseFileSystem.toURI(files[0].getFullPath()), new Range(start, end));
         }
         
         
         return null;
      } catch (Exception e) {
         CodeTogetherCore.log(e);
         return null;
      }
   }
}
