// Stand-in for the code engine program (an outside program that runs editor extensions; not rebuilt), run by
// engine/codemix-engine: it joins the IDE's web socket server at ws://127.0.0.1:<port>/viper/endpoint, tells the IDE
// that its extensions are loaded ($extensionsLoaded to ipc) and answers each request of the IDE with a plain empty
// result: an empty list where the caller reads a list, an empty settings tree, and null otherwise. It runs no
// extensions, so it has no settings, languages, tokens, completions, terminals, tasks or debug sessions to report.
// It ends when the IDE closes the connection or asks it to shut down ($shutdownNow); on a reload ($reload) it joins
// the server again. With --status it prints one line and ends.
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;

public class CodeEngine implements WebSocket.Listener {

    // the frame types of the IDE's SessionHandler that this engine sends or reads (2, a cancel, needs nothing: each
    // request is answered at once)
    static final int REQUEST = 1, RESPONSE = 3, ERROR = 4;

    // the IDE's requests (IEngineAPI) whose result is a list
    static final Set<String> LIST_RESULTS = Set.of("$findInWorkspace", "$changeFile", "$getRenameEdits",
            "$getSupportedLanguages", "$getSettingsDefinitions", "$getInstalledExtensions", "$getQuickFixes",
            "$getDefinition", "$getTypeDefinition", "$getHover", "$filterQuickOpen", "$getTokens", "$getTerminalsIds",
            "$getLaunchHandles", "$getScopeHandles", "$getExpressionHandles", "$getOutline",
            "$getMatchesInTerminalOutput", "$getReferences", "$getFormattersForFile");

    private final StringBuilder partial = new StringBuilder();
    private final BlockingQueue<String> ended = new LinkedBlockingQueue<>();
    private long nextId = 1;
    private boolean reloading;

    public static void main(String[] args) throws Exception {
        String port = null;
        for (String arg : args) {
            if (arg.equals("--status")) {
                System.out.println("code engine stand-in: runs no extensions; answers the IDE's requests with empty results");
                return;
            }
            if (arg.startsWith("--viper-port=")) {
                port = arg.substring("--viper-port=".length());
            }
        }
        if (port == null) {
            System.err.println("code engine stand-in: no --viper-port=<port> given");
            System.exit(2);
        }
        URI endpoint = URI.create("ws://127.0.0.1:" + port + "/viper/endpoint");
        CodeEngine engine = new CodeEngine();
        String end;
        do {
            HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(endpoint, engine).join();
            end = engine.ended.take();
        } while (end.equals("reload"));
        System.exit(end.equals("closed") ? 0 : 1);
    }

    @Override
    public void onOpen(WebSocket socket) {
        System.out.println("code engine stand-in: connected");
        send(socket, "{\"type\":" + REQUEST + ",\"id\":" + nextId++
                + ",\"rpcId\":\"ipc\",\"method\":\"$extensionsLoaded\",\"args\":[]}");
        socket.request(1);
    }

    @Override
    public CompletionStage<?> onText(WebSocket socket, CharSequence data, boolean last) {
        partial.append(data);
        if (last) {
            String message = partial.toString();
            partial.setLength(0);
            // a frame holds one or more comma-separated messages, as the IDE reads them
            for (Object next : (List<?>) new Json("[" + message + "]").value()) {
                handle(socket, (Map<?, ?>) next);
            }
        }
        socket.request(1);
        return null;
    }

    private void handle(WebSocket socket, Map<?, ?> message) {
        int type = ((Number) message.get("type")).intValue();
        if (type == REQUEST) {
            String method = (String) message.get("method");
            // a response without "res" is read as null by the IDE, whatever type its caller expects; the settings tree,
            // whose caller walks its children, is an empty tree
            send(socket, "{\"type\":" + RESPONSE + ",\"id\":" + message.get("id")
                    + (LIST_RESULTS.contains(method) ? ",\"res\":[]"
                            : method.equals("$getSettingsTree") ? ",\"res\":{\"children\":[]}" : "") + "}");
            if (method.equals("$shutdownNow") || method.equals("$reload")) {
                reloading = method.equals("$reload");
                socket.sendClose(WebSocket.NORMAL_CLOSURE, "").join();
            }
        } else if (type == ERROR) {
            System.out.println("code engine stand-in: the IDE answered with an error: " + message.get("err"));
        }
    }

    private synchronized void send(WebSocket socket, String text) {
        socket.sendText(text, true).join();
    }

    @Override
    public CompletionStage<?> onClose(WebSocket socket, int statusCode, String reason) {
        ended.add(reloading ? "reload" : "closed");
        reloading = false;
        return null;
    }

    @Override
    public void onError(WebSocket socket, Throwable error) {
        System.out.println("code engine stand-in: connection failed: " + error);
        ended.add("failed");
    }

    /** Reads JSON text: objects as maps, arrays as lists, numbers as Long or Double. */
    static final class Json {
        private final String text;
        private int at;

        Json(String text) {
            this.text = text;
        }

        Object value() {
            skipSpace();
            char c = text.charAt(at);
            if (c == '{') {
                Map<String, Object> object = new LinkedHashMap<>();
                if (!closes('{', '}')) {
                    do {
                        skipSpace();
                        String key = string();
                        skipSpace();
                        expect(':');
                        object.put(key, value());
                        skipSpace();
                    } while (text.charAt(at++) == ',');
                    check(text.charAt(at - 1) == '}');
                }
                return object;
            } else if (c == '[') {
                List<Object> array = new ArrayList<>();
                if (!closes('[', ']')) {
                    do {
                        array.add(value());
                        skipSpace();
                    } while (text.charAt(at++) == ',');
                    check(text.charAt(at - 1) == ']');
                }
                return array;
            } else if (c == '"') {
                return string();
            } else if (text.startsWith("true", at) || text.startsWith("false", at) || text.startsWith("null", at)) {
                at += c == 'f' ? 5 : 4;
                return c == 'n' ? null : c == 't';
            }
            int start = at;
            while (at < text.length() && "+-0123456789.eE".indexOf(text.charAt(at)) >= 0) {
                at++;
            }
            String number = text.substring(start, at);
            check(!number.isEmpty());
            return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
        }

        private boolean closes(char open, char close) {
            expect(open);
            skipSpace();
            if (text.charAt(at) == close) {
                at++;
                return true;
            }
            return false;
        }

        private String string() {
            expect('"');
            StringBuilder out = new StringBuilder();
            for (char c; (c = text.charAt(at++)) != '"';) {
                if (c == '\\') {
                    c = text.charAt(at++);
                    int escape = "bfnrt".indexOf(c);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(text.substring(at, at + 4), 16);
                        at += 4;
                    } else if (escape >= 0) {
                        c = "\b\f\n\r\t".charAt(escape);
                    }
                }
                out.append(c);
            }
            return out.toString();
        }

        private void skipSpace() {
            while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
                at++;
            }
        }

        private void expect(char c) {
            check(text.charAt(at++) == c);
        }

        private void check(boolean ok) {
            if (!ok) {
                throw new IllegalArgumentException("not JSON at " + at + ": " + text);
            }
        }
    }
}
