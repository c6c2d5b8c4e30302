/*
 * Turns the editor engine's completion reply into an LSP4J completion list. The public
 * getCompletionList sends the completion command for a file position. When the engine answers, it
 * passes the JSON data to the private overload. That overload walks the suggestions array and
 * converts each entry through getCompletionItem. Entry fields are copied one by one, one-based
 * engine ranges are shifted to zero-based positions, and the engine's numeric kind is remapped.
 * The returned future is separate from the engine's, so every path completes it by hand, including
 * failure.
 */
package com.privavik.eclipse.codetogether.binding.codemix;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.model.DocumentPosition;
import com.privavik.eclipse.code.core.engine.model.ExecuteCommandResult;
import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionItemKind;
import org.eclipse.lsp4j.CompletionList;
import org.eclipse.lsp4j.InsertTextFormat;
import org.eclipse.lsp4j.MarkupContent;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;

public class CodeMixCompletionProvider {

   /**
    * Runs the engine's completion command at the given position and adapts its JSON reply. When
    * the command did not run or returned no data, the future completes with an empty, complete
    * list.
    */
   public CompletableFuture<CompletionList> getCompletionList(IFile file, DocumentPosition position) {
      // This future is completed manually from the callback, so callers get one future whichever
      // path runs.
      CompletableFuture<CompletionList> result = new CompletableFuture<>();

      EngineService
            .getEngine().executeCommandForFile("_executeCompletionItemProvider", file, position)
            .thenAccept(new Consumer<ExecuteCommandResult>() {
               @Override
               public void accept(ExecuteCommandResult commandResult) {
                  if (!commandResult.isExecuted() || commandResult.getData() == null) {
                     result.complete(new CompletionList(false, new LinkedList<>()));
                     return;
                  }

                  CompletionList completionList = getCompletionList(commandResult.getData());

                  result.complete(completionList);
               }
            }).exceptionally(ex -> {
               // This is attached to the thenAccept stage, so it runs both when the engine command
               // fails and when the callback throws while parsing the reply. Either way the error
               // reaches the caller.
               result.completeExceptionally(ex);
               return null;
            });

      return result;
   }

   private CompletionList getCompletionList(JsonElement data) {
      // A reply that isn't a JSON object yields an empty list marked complete, the same as a reply
      // with no data.
      if (!data.isJsonObject()) {
         return new CompletionList(false, new LinkedList<>());
      }

      List<CompletionItem> items = new LinkedList<>();

      JsonObject completionObject = data.getAsJsonObject();
      // Each array element must be a JSON object. getAsJsonObject throws otherwise, and that fails
      // the whole future through the callback.
      JsonArray suggestionsArray = completionObject.get("suggestions").getAsJsonArray();

      for (int i = 0; i < suggestionsArray.size(); i++) {
         CompletionItem nextItem = getCompletionItem(suggestionsArray.get(i).getAsJsonObject());
         if (nextItem != null) {
            items.add(nextItem);
         }
      }

      // The "incomplete" flag is optional, and an absent flag is read as false.
      return new CompletionList(
            completionObject.has("incomplete") ? completionObject.get("incomplete").getAsBoolean() : false, items);
   }

   /**
    * "label" is required because every item starts from it. All other fields are copied only when
    * present.
    */
   private CompletionItem getCompletionItem(JsonObject completionObject) {
      CompletionItem item = new CompletionItem(completionObject.get("label").getAsString());

      // insertText is taken only when it is a primitive. Any other shape leaves it unset, so the
      // label is used later for the text edit.
      if (completionObject.has("insertText") && completionObject.get("insertText").isJsonPrimitive()) {
         item.setInsertText(completionObject.get("insertText").getAsString());
      }

      if (completionObject.has("kind")) {
         try {
            int kind = completionObject.get("kind").getAsInt();

            // Engine kind 25 maps directly to Snippet. Every other value is shifted by two before
            // lookup, so kind 0 becomes forValue(2) and kind 5 becomes forValue(7).
            if (kind == 25) {
               item.setKind(CompletionItemKind.Snippet);
            } else {
               item.setKind(CompletionItemKind.forValue(kind + 2));
            }

         } catch (Exception e) {
            // A non-integer kind, or a shifted value the enum rejects, lands here. The item then
            // falls back to Field instead of being dropped.
            item.setKind(CompletionItemKind.Field);
         }
      }

      // A Snippet kind also switches the insert text format, so the client treats the inserted
      // text as a snippet.
      if (item.getKind() == CompletionItemKind.Snippet) {
         item.setInsertTextFormat(InsertTextFormat.Snippet);
      }

      if (completionObject.has("detail")) {
         item.setDetail(completionObject.get("detail").getAsString());
      }

      // Documentation may be a plain string, or an object whose "value" is treated as markdown.
      // Any other shape leaves it unset.
      if (completionObject.has("documentation") && completionObject.get("documentation").isJsonPrimitive()) {
         item.setDocumentation(Either.forLeft(completionObject.get("documentation").getAsString()));
      } else if (completionObject.has("documentation") && completionObject.get("documentation").isJsonObject()) {
         JsonObject docObject = completionObject.get("documentation").getAsJsonObject();
         item.setDocumentation(new MarkupContent("markdown", docObject.get("value").getAsString()));
      }

      if (completionObject.has("sortText")) {
         item.setSortText(completionObject.get("sortText").getAsString());
      }

      if (completionObject.has("filterText")) {
         item.setFilterText(completionObject.get("filterText").getAsString());
      }

      if (completionObject.has("preselect")) {
         item.setPreselect(completionObject.get("preselect").getAsBoolean());
      }

      // Each array element is read as a string, giving one commit character per element.
      if (completionObject.has("commitCharacters")) {
         List<String> commitCharacters = new LinkedList<>();
         JsonArray array = completionObject.get("commitCharacters").getAsJsonArray();

         for (int i = 0; i < array.size(); i++) {
            commitCharacters.add(array.get(i).getAsString());
         }

         item.setCommitCharacters(commitCharacters);
      }

      // The range is applied only when all four coordinates exist. Engine coordinates are
      // one-based, so subtracting one gives LSP positions: startLineNumber 3 with startColumn 1
      // becomes Position(2, 0).
      if (completionObject.has("range") && completionObject.get("range").isJsonObject()) {
         JsonObject rangeObject = completionObject.get("range").getAsJsonObject();
         if (rangeObject.has("startLineNumber") && rangeObject.has("startColumn") && rangeObject.has("endLineNumber")
               && rangeObject.has("endColumn")) {
            Position start = new Position(rangeObject.get("startLineNumber").getAsInt() - 1,
                  rangeObject.get("startColumn").getAsInt() - 1);
            Position end = new Position(rangeObject.get("endLineNumber").getAsInt() - 1,
                  rangeObject.get("endColumn").getAsInt() - 1);
            // The replacement text is insertText when set and the label otherwise, so the edit
            // always carries text.
            item.setTextEdit(Either.forLeft(new TextEdit(new Range(start, end), item.getInsertText() != null ? item.getInsertText() : item.getLabel())));
         }
      }

      return item;
   }
}
