/*
 * Fetches hover information from the editor engine for a file position and converts the first
 * hover in the reply into an LSP4J Hover. getHover sends the command and completes its own future,
 * which the private overload fills from the JSON array. An optional one-based range becomes
 * zero-based, and each contents entry becomes a MarkedString tagged with the caller's language id.
 */
package com.privavik.eclipse.codetogether.binding.codemix;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.model.DocumentPosition;
import com.privavik.eclipse.code.core.engine.model.ExecuteCommandResult;
import org.eclipse.lsp4j.Hover;
import org.eclipse.lsp4j.MarkedString;
import org.eclipse.lsp4j.MarkupContent;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;

public class CodeMixHoverProvider {

   /**
    * Completes with null when the command did not run or returned no data. Otherwise the data is
    * read as a JSON array.
    */
   public CompletableFuture<Hover> getHover(IFile file, DocumentPosition position,
         String languageId) {
      // This future is completed by hand from the callback, so failures and empty replies reach
      // the caller the same way.
      CompletableFuture<Hover> result = new CompletableFuture<>();

      EngineService.getEngine()
            .executeCommandForFile("_executeHoverProvider", file, position)
            .thenAccept(new Consumer<ExecuteCommandResult>() {
               @Override
               public void accept(ExecuteCommandResult commandResult) {
                  if (!commandResult.isExecuted() || commandResult.getData() == null) {
                     result.complete(null);
                  } else {
                     // The data must be a JSON array. Any other shape makes getAsJsonArray throw
                     // inside the callback, which fails the returned future through the
                     // exceptionally branch.
                     Hover hover = getHover(commandResult.getData().getAsJsonArray(),
                           languageId);
                     result.complete(hover);
                  }
               }
            }).exceptionally(ex -> {
               result.completeExceptionally(ex);
               return null;
            });

      return result;
   }

   private Hover getHover(JsonArray jsonArray, String languageId) {
      // An empty reply gives a null hover, the same as a reply with no data.
      if (jsonArray.size() == 0) {
         return null;
      }

      // Only the first hover object is used; any others are ignored.
      JsonObject jsonObject = jsonArray.get(0).getAsJsonObject();
      Hover hover = new Hover();

      if (jsonObject.has("range")) {
         JsonObject range = jsonObject.getAsJsonObject("range");

         // One-based engine coordinates become zero-based: startLineNumber 4 with startColumn 1
         // gives Position(3, 0).
         Position start = new Position(range.get("startLineNumber").getAsInt() - 1,
               range.get("startColumn").getAsInt() - 1);
         Position end = new Position(range.get("endLineNumber").getAsInt() - 1,
               range.get("endColumn").getAsInt() - 1);

         hover.setRange(new Range(start, end));
      }

      // Each contents element must be an object with a "value". The text is tagged with the
      // languageId passed in by the caller, not a language taken from the reply.
      if (jsonObject.has("contents") && jsonObject.get("contents").isJsonArray()) {
         List<Either<String, MarkedString>> contents = new ArrayList<>();
         JsonArray array = jsonObject.get("contents").getAsJsonArray();
         for (int i = 0; i < array.size(); i++) {
            JsonObject next = array.get(i).getAsJsonObject();
            MarkedString nextString = new MarkedString(languageId, next.get("value").getAsString());

            contents.add(Either.forRight(nextString));
         }

         hover.setContents(contents);
         return hover;
      }

      // Without a contents array the hover still exists, with empty markdown, so a reply with only
      // a range yields a hover with no text.
      hover.setContents(new MarkupContent("markdown", ""));
      return hover;
   }
}
