/*
 * Bridges JSON-RPC text from the backend connection to a DelegateLanguageServer through an lsp4j
 * RemoteEndpoint. handleRequest parses each message with EncryptingMessageHandler, which in
 * end-to-end mode decrypts params and attaches extra JSON fields to them. It then registers a
 * future under the request id and hands the message to the endpoint. When the endpoint emits the
 * response, messageConsumer takes the future back out by id and completes it with the serialized
 * reply, which is encrypted in end-to-end mode and wrapped as compressed for completion lists.
 * init must run before any message, because parsing and serializing read connection.
 */
package com.privavik.eclipse.codetogether.services;

import com.privavik.eclipse.codetogether.apis.IBackendConnection;
import com.privavik.eclipse.codetogether.apis.ILanguageServerService;
import com.privavik.eclipse.codetogether.apis.structs.CompletionEvaluation;
import com.privavik.eclipse.codetogether.binding.DelegateLanguageServer;
import org.eclipse.lsp4j.CompletionList;
import org.eclipse.lsp4j.ExecuteCommandParams;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.jsonrpc.Endpoint;
import org.eclipse.lsp4j.jsonrpc.MessageConsumer;
import org.eclipse.lsp4j.jsonrpc.RemoteEndpoint;
import org.eclipse.lsp4j.jsonrpc.json.JsonRpcMethod;
import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler;
import org.eclipse.lsp4j.jsonrpc.json.adapters.CollectionTypeAdapter;
import org.eclipse.lsp4j.jsonrpc.json.adapters.EitherTypeAdapter;
import org.eclipse.lsp4j.jsonrpc.json.adapters.EnumTypeAdapter;
import org.eclipse.lsp4j.jsonrpc.json.adapters.MessageTypeAdapter;
import org.eclipse.lsp4j.jsonrpc.json.adapters.ThrowableTypeAdapter;
import org.eclipse.lsp4j.jsonrpc.json.adapters.TupleTypeAdapters;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.eclipse.lsp4j.jsonrpc.messages.IdentifiableMessage;
import org.eclipse.lsp4j.jsonrpc.messages.Message;
import org.eclipse.lsp4j.jsonrpc.messages.RequestMessage;
import org.eclipse.lsp4j.jsonrpc.messages.ResponseMessage;
import org.eclipse.lsp4j.jsonrpc.services.ServiceEndpoints;
import com.privavik.eclipse.lsp4j.services.LanguageServer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.privavik.eclipse.lsp4j.Contexts;
import com.privavik.eclipse.lsp4j.PositionContext;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public final class EclipseLanguageServerService implements ILanguageServerService {
    private static final String WORKSPACE_EXECUTE_COMMAND = "workspace/executeCommand";
    private final DelegateLanguageServer languageServer;
    private final EncryptingMessageHandler messageJsonHandler;
    private final RemoteEndpoint remoteEndpoint;

    /**
     * Gson factory that claims only Message types and returns a MessageTypeAdapter with a params
     * parser that decrypts and enriches; returning null for other types lets Gson use the other
     * registered factories.
     */
    public class EncryptingTypeFactory implements TypeAdapterFactory {
      private final MessageJsonHandler handler;
      public EncryptingTypeFactory(MessageJsonHandler handler) {
        this.handler = handler;
      }
      @Override
      public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
        if (!Message.class.isAssignableFrom(typeToken.getRawType())) {
          return null;
        }
        return (TypeAdapter<T>) new MessageTypeAdapter(handler, gson) {
          @Override
          protected Object parseParams(JsonReader in, String method) throws IOException, JsonIOException {
            JsonReader reader = in;
            // In end-to-end mode, decryption applies to every method except
            // workspace/executeCommand, whose params stay plain. When the method is still unknown
            // because params came before method in the JSON, decryption applies only if the params
            // value is a JSON string: an encrypted payload reads as STRING, a plain object as
            // BEGIN_OBJECT.
            if (connection.isEndToEnd() && (method == null
                ? in.peek() == JsonToken.STRING : !method.equals(WORKSPACE_EXECUTE_COMMAND))) {
              String encrypted = (String) fromJson(in, String.class);
              String decrypted = connection.decrypt(encrypted, false);
              reader = new JsonReader(new StringReader(decrypted));
            }
            // The lsp4j params types have no room for this product's additions (the position
            // context, the requesting participant, a top-level uri); they are kept beside the
            // parsed params.
            JsonElement json = JsonParser.parseReader(reader);
            // Parsing into a tree consumes the reader, so the base parser gets a fresh reader over
            // the tree's JSON text, and the tree stays available for reading the extra fields.
            Object params = super.parseParams(new JsonReader(new StringReader(json.toString())), method);
            // Extras are read only from object params; array or primitive params, or a null parse
            // result, are returned as is.
            if (params != null && json.isJsonObject()) {
              JsonObject object = json.getAsJsonObject();
              if (object.has("positionContext")) {
                Contexts.setPositionContext(params, gson.fromJson(object.get("positionContext"), PositionContext.class));
              }
              Map<String, String> extras = new HashMap<>();
              for (String key : new String[] { "participantId", "uri" }) {
                // Only primitive values are copied, as strings: a numeric participantId 7 becomes
                // "7", and an object-valued uri is skipped.
                if (object.has(key) && object.get(key).isJsonPrimitive()) {
                  extras.put(key, object.get(key).getAsString());
                }
              }
              if (!extras.isEmpty()) {
                Contexts.setAdditionalProperties(params, extras);
              }
            }
            return params;
          }
        };
      }
    }

    /**
     * Message handler whose Gson adds EncryptingTypeFactory, bound to this handler, to the lsp4j
     * adapters, so every parseMessage call goes through the decrypting params parser above.
     */
    private final class EncryptingMessageHandler extends MessageJsonHandler {
      private EncryptingMessageHandler(
          Map<String, JsonRpcMethod> endPoints) {
        super(endPoints);
      }
      @Override
      public GsonBuilder getDefaultGsonBuilder() {
        return new GsonBuilder()
            .registerTypeAdapterFactory(new CollectionTypeAdapter.Factory())
            .registerTypeAdapterFactory(new ThrowableTypeAdapter.Factory())
            .registerTypeAdapterFactory(new EitherTypeAdapter.Factory())
            .registerTypeAdapterFactory(new TupleTypeAdapters.TwoTypeAdapterFactory())
            .registerTypeAdapterFactory(new EnumTypeAdapter.Factory())
            .registerTypeAdapterFactory(new EncryptingTypeFactory(this))
            ;
      }
      /**
       * Encrypts the result JSON with the second flag set and replaces the result with an object
       * holding compressed true and the encrypted text. It ends with super.serialize rather than
       * serialize, which would encrypt the already wrapped result a second time.
       */
      public String serializeWithCompress(Message message) {
        if (connection.isEndToEnd() && message instanceof ResponseMessage) {
          ResponseMessage rm = (ResponseMessage)message;
          Object result = rm.getResult();
          if (result != null) {
            StringWriter writer = new StringWriter();
            getGson().toJson(result, writer);
            
            String encoded = connection.encrypt(writer.toString(), true);
            JsonObject compressedObj = new JsonObject();
            compressedObj.addProperty("compressed", true);
            compressedObj.addProperty("result", encoded);
            rm.setResult(compressedObj);
          }
        }
        return super.serialize(message);
      }
      @Override
      public String serialize(Message message) {
        if (connection.isEndToEnd() && message instanceof ResponseMessage) {
          ResponseMessage rm = (ResponseMessage)message;
          Object result = rm.getResult();
          if (result != null) {
            StringWriter writer = new StringWriter();
            getGson().toJson(result, writer);
            
            String encoded = connection.encrypt(writer.toString(), false);
            rm.setResult(encoded);
          }
        }
        return super.serialize(message);
      }
    }

    /**
     * Pending replies keyed by request id: handleRequest adds an entry and messageConsumer removes
     * it when the matching response arrives. A second request that reuses an id replaces the first
     * future, which the consumer then never completes.
     */
    private final Map<String, CompletableFuture<String>> requestsMap = new HashMap<>();
    private IBackendConnection connection;
    private final MessageConsumer messageConsumer;

    public EclipseLanguageServerService() {
        languageServer = new DelegateLanguageServer();
        Endpoint endpoint = ServiceEndpoints.toEndpoint(languageServer);

        Map<String, JsonRpcMethod> endPoints = ServiceEndpoints.getSupportedMethods(LanguageServer.class);
        messageJsonHandler = new EncryptingMessageHandler(endPoints);

        // Receives every message the endpoint sends out. The compress flag is decided first, from
        // the result type, and is used only if the message id matches a pending request; messages
        // with no pending id are dropped.
        messageConsumer = message -> {
            boolean compress = false;
            if (message instanceof ResponseMessage) {
                // examine to see if we want to compress
                ResponseMessage responseMessage = ((ResponseMessage) message);

                Object result = responseMessage.getResult();
                // Completion replies are an Either of a list and a CompletionList; only a
                // right-hand CompletionList selects compression, so a plain list result is
                // serialized normally.
                if (result instanceof Either && ((Either) result).getRight() instanceof CompletionList) {
                    // completion lists get compressed
                    compress = true;
                }
            }

            if (message instanceof IdentifiableMessage) {
                IdentifiableMessage responseMessage = ((IdentifiableMessage) message);
                CompletableFuture<String> responseFeature = requestsMap.remove(responseMessage.getId());
                if (responseFeature != null) {
                    String result = compress ?
                            messageJsonHandler.serializeWithCompress(responseMessage) :
                            messageJsonHandler.serialize(responseMessage);
                    responseFeature.complete(result);
                }
            }
        };
        // The endpoint dispatches incoming requests to languageServer and passes its responses to
        // messageConsumer, which therefore has to exist first.
        remoteEndpoint = new RemoteEndpoint(messageConsumer, endpoint);
    }

    @Override
    public void init(IBackendConnection connection) {
        this.connection = connection;
        languageServer.init(connection);
    }

    @Override
    public void dispose() {
    }

    @Override
    public CompletableFuture<String> handleRequest(String uri, String message) {
        // Note: messages without an id are answered with an empty completed future
        Message jsonRpcMsg = messageJsonHandler.parseMessage(message);
        
        if (jsonRpcMsg instanceof RequestMessage) {
          RequestMessage requestMessage = ((RequestMessage)jsonRpcMsg);
          // A workspace/executeCommand request without params takes them from the uri argument
          // when it holds a JSON object, for example {"command":"run"}; any other uri leaves the
          // request untouched.
          if (requestMessage.getMethod().equals(WORKSPACE_EXECUTE_COMMAND)
              && requestMessage.getParams() == null
              && uri.startsWith("{")) {
            requestMessage.setParams(messageJsonHandler.getGson().fromJson(uri, ExecuteCommandParams.class));
          }
        }
        
        if (jsonRpcMsg instanceof IdentifiableMessage) {
            IdentifiableMessage requestMessage = (IdentifiableMessage) jsonRpcMsg;
            CompletableFuture<String> responseFuture = new CompletableFuture<String>();
            // The future is registered before consume because the endpoint may answer
            // synchronously, calling messageConsumer during consume; registering afterwards would
            // miss that response and leave the future pending.
            requestsMap.put(requestMessage.getId(), responseFuture);
            remoteEndpoint.consume(requestMessage);
            return responseFuture;
        }
        return CompletableFuture.completedFuture("");
    }

    /**
     * Entry points used by EclipseCompletionService; they wrap the uri in a TextDocumentIdentifier
     * and call the delegate server directly, bypassing JSON-RPC parsing and encryption.
     */
    CompletableFuture<CompletionEvaluation> completionAboutToBeInserted(String uri, Position p, String id) {
        return languageServer.completionAboutToBeInserted(new TextDocumentIdentifier(uri), p, id);
    }

    void hideCompletionPopup(String uri) {
        languageServer.hideCompletionPopup(new TextDocumentIdentifier(uri));
    }
}
