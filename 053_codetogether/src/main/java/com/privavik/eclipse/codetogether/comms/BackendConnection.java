/*
 * Keeps one WebSocket connection to a backend and carries many JSON-RPC services over it as
 * numbered channels, dispatching each incoming text frame by its "kind" field (open, ready, close,
 * data) against service maps guarded by servicesMutex. The constructor derives two AES keys from
 * the passwords plus the client UUID, picks one of three client setups (proxy, default TLS, or
 * custom SSL context), and connects. Open requests for locally requested services are queued on
 * readyFuture, so nothing goes out until connectionReady is called. Every received message
 * reschedules a timer that closes the session if the backend goes quiet, and isConnected judges
 * liveness from the last-message time. The encryption helpers wrap EncryptionUtil with the session
 * or authorize key and rewrite workspace file URIs inside JSON messages.
 */
package com.privavik.eclipse.codetogether.comms;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.apis.IBackendConnection;
import com.privavik.eclipse.codetogether.apis.Services;
import com.privavik.eclipse.codetogether.apis.structs.JoinCursorMode;
import com.privavik.eclipse.codetogether.apis.structs.ParticipantPermissions;
import com.privavik.eclipse.codetogether.services.PayloadService;
import com.privavik.eclipse.codetogether.ui.IDEClientService;
import com.privavik.eclipse.codetogether.ui.SessionPermissions;
import com.privavik.eclipse.codetogether.utils.CodeTogetherURLService;
import com.privavik.eclipse.codetogether.utils.DeferredTask;
import com.privavik.eclipse.codetogether.utils.EncryptionUtil;
import com.privavik.eclipse.codetogether.utils.Exceptions;
import com.privavik.eclipse.codetogether.utils.RandomString;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import jakarta.websocket.ClientEndpoint;
import jakarta.websocket.ClientEndpointConfig;
import jakarta.websocket.CloseReason;
import jakarta.websocket.Endpoint;
import jakarta.websocket.EndpointConfig;
import jakarta.websocket.MessageHandler;
import jakarta.websocket.OnClose;
import jakarta.websocket.OnError;
import jakarta.websocket.OnMessage;
import jakarta.websocket.OnOpen;
import jakarta.websocket.Session;
import jakarta.websocket.WebSocketContainer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.URIUtil;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.glassfish.tyrus.client.ClientManager;
import org.glassfish.tyrus.client.SslEngineConfigurator;
import org.glassfish.tyrus.container.grizzly.client.GrizzlyContainerProvider;

/**
 * The connection is made with an anonymous programmatic Endpoint built in the constructor, not by
 * scanning this class's annotations; that endpoint forwards each callback to the matching method
 * here.
 */
@ClientEndpoint
public final class BackendConnection implements IBackendConnection {

    /**
     * Delay passed to reconnectTimer.schedule on every received message; if it runs out before the
     * next message arrives, the timer closes the session.
     */
    private static final int CONNECTION_TIMEOUT = 15000;

    /**
     * Non-generic channels keyed by channel id, used to route ready, close and data messages.
     * Generic containers are never put here.
     */
    private Map<Integer, ServiceContainer> servicesByID = new HashMap<>();
    /**
     * One container per service interface. getService returns the entry found here, and a later
     * createService for the same interface replaces it.
     */
    private Map<Class<?>, ServiceContainer> servicesByInterface = new HashMap<>();

    /**
     * Generic services grouped by generic path. Each group holds its containers by enum name and
     * one shared ready future.
     */
    private final Map<String, GenericServiceContainer> genericContainers = new HashMap<>();
    private final Object servicesMutex = new Object();

    /**
     * Caches from plain path to encrypted path. Each cache is locked on itself and nothing here
     * ever removes an entry.
     */
    private final Map<String, String> encryptURICache = new HashMap<>();
    private final Map<String, String> decryptURICache = new HashMap<>();

    private Session session;
    /**
     * Next local channel id. It starts at 1000 and is bumped for every service requested through
     * getService and for every generic group; ids chosen by the server come in "open" messages
     * instead.
     */
    private int lastID = 1000;
    private IConnectionCallback callback;

    private JsonParser jsonParser = new JsonParser();

    /**
     * The caller's password, used to derive authorizeKey. isEndToEnd reports true whenever this is
     * non-null.
     */
    private char[] authorizePassword;
    /**
     * Comes from the ct.session.password system property when set, otherwise from 60 random
     * characters; used to derive sessionKey.
     */
    private char[] sessionPassword;

    private SecretKey authorizeKey;
    private SecretKey sessionKey;
    /**
     * One cipher object shared by every encrypt and decrypt call on this connection.
     */
    private Cipher cipher;

    /**
     * Completed only by connectionReady. Outgoing open messages wait on it, and once it is
     * complete, newly attached actions run right away on the calling thread.
     */
    private CompletableFuture<Void> readyFuture = new CompletableFuture<>();

    /**
     * Set to the construction time in milliseconds and returned unchanged by getSequenceNumber.
     */
    private long sequence;

    public static final String PREF_TRUST_ALL = "codetogether.trust.all.ssl";
    private IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.codetogether.ui");

    private SessionPermissions permissions;
    /**
     * Set by enableReconnect. allowReconnect also needs sessionClosed to still be false.
     */
    private boolean allowReconnect;

    /**
     * Created on the first received message and reused after that.
     */
    private DeferredTask reconnectTimer;
    private URI endpointURI;

    /**
     * Taken from the ct.session.teamkey system property, falling back to 12 random characters.
     */
    private String sessionTeamKey;

    private boolean timeLimitReached;

    private PayloadService payloadService;

    /**
     * -1 means no message has arrived yet, and isConnected then reports false. onOpen and
     * onMessage update it.
     */
    private long lastMessage = -1;

    private boolean sessionClosed;

    /**
     * Makes calls to the async remote's sendText one at a time.
     */
    private Object sendMutex = new Object();

    /**
     * Derives the keys, builds a Tyrus client for the endpoint and connects during construction.
     * Any connection failure clears client state and is rethrown as a RuntimeException.
     */
    public BackendConnection(URI endpointURI, char[] password, SessionPermissions permissions, IConnectionCallback callback) {
        this.endpointURI = endpointURI;
        this.callback = callback;

        this.authorizePassword = password;
        this.sessionPassword = System.getProperty("ct.session.password") != null ? System.getProperty("ct.session.password").toCharArray()
                : new RandomString(60).nextString().toCharArray();

        sequence = System.currentTimeMillis();
        this.permissions = permissions;
        this.sessionTeamKey = System.getProperty("ct.session.teamkey", new RandomString(12).nextString());

        this.payloadService = new PayloadService(() -> getWSURL().replace("/remote/host", ""), CodeTogetherCore.getUUID(), new RandomString(32).nextString());

        try {
            // The key is the SHA-256 of password plus UUID, cut to its first 16 bytes for AES-128,
            // so the same password on the same client always gives the same key.
            byte[] key = (new String(authorizePassword) + CodeTogetherCore.getUUID()).getBytes(StandardCharsets.UTF_8);
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            key = sha.digest(key);
            key = Arrays.copyOf(key, 16); // use only first 128 bit
            authorizeKey = new SecretKeySpec(key, "AES");
            this.cipher = EncryptionUtil.getCipher();
        } catch (Exception e) {
            Exceptions.sneakyThrow(e);
        }

        try {
            // Same derivation as above, but from the session password, so this key differs from
            // authorizeKey.
            byte[] key = (new String(sessionPassword) + CodeTogetherCore.getUUID()).getBytes(StandardCharsets.UTF_8);
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            key = sha.digest(key);
            key = Arrays.copyOf(key, 16); // use only first 128 bit
            sessionKey = new SecretKeySpec(key, "AES");
        } catch (Exception e) {
            Exceptions.sneakyThrow(e);
        }

        // A user preference that, together with CodeTogetherURLService.isTrustAllCerts, decides
        // which trust manager and host check the custom SSL branches use.
        boolean trustAllPref = prefs.getBoolean(PREF_TRUST_ALL, false);
        try {
            new GrizzlyContainerProvider();
            WebSocketContainer container = GrizzlyContainerProvider.getWebSocketContainer();
            // This branch is taken when the platform has proxy settings for this URI.
            IProxyData proxyData = CodeTogetherCore.getDefault().getProxyData(endpointURI);
            if (proxyData != null) {
                ClientManager client = ClientManager.createClient(container);
                client.getProperties().put("org.glassfish.tyrus.client.http.redirect", true);
                ClientEndpointConfig.Builder builder = ClientEndpointConfig.Builder.create();
                // Every branch attaches a configurator built with the client UUID to the handshake
                // config.
                builder.configurator(new InjectSessionConfigurator(CodeTogetherCore.getUUID()));
                ClientEndpointConfig cec = builder.build();

                // String.valueOf keeps MessageFormat from applying number grouping to the port;
                // formatting 8080 directly would give "8,080".
                client.getProperties().put("org.glassfish.tyrus.client.proxy",
                        MessageFormat.format("http://{0}:{1}", proxyData.getHost(), String.valueOf(proxyData.getPort())));
                if (proxyData.getUserId() != null && proxyData.getPassword() != null) {
                    Map<String, String> proxyHeaders = new HashMap<>();
                    // Standard HTTP Basic value: Base64 of "user:password" in UTF-8, sent to the
                    // proxy.
                    proxyHeaders.put("Proxy-Authorization", "Basic "
                            + Base64.getEncoder().encodeToString(MessageFormat.format("{0}:{1}", proxyData.getUserId(), proxyData.getPassword()).getBytes(Charset.forName("UTF-8"))));
                    client.getProperties().put("org.glassfish.tyrus.client.proxy.headers", proxyHeaders);
                }
                // Gives this client its own container rather than a shared one.
                client.getProperties().put("org.glassfish.tyrus.client.sharedContainer", false);
                boolean trustAll = CodeTogetherURLService.isTrustAllCerts() || trustAllPref;
                SSLContext ctx = createTrustingContext(trustAll);
                // Tyrus arguments: client mode on, client authentication neither needed nor
                // wanted.
                SslEngineConfigurator sslEngineConfigurator = new SslEngineConfigurator(ctx, true, false, false);
                // Host name verification is turned off exactly when trust-all is on.
                sslEngineConfigurator.setHostVerificationEnabled(!trustAll);
                client.getProperties().put("org.glassfish.tyrus.client.sslEngineConfigurator", sslEngineConfigurator);
                client.getProperties().put("org.glassfish.tyrus.client.ClientManager.ContainerTimeout", Integer.valueOf(3000));
                // Incoming buffer size in bytes; it bounds the size of frames this client can
                // receive.
                client.getProperties().put("org.glassfish.tyrus.incomingBufferSize", Integer.valueOf(17_000_000));

                // Registers the whole-text handler before calling onOpen, so frames arriving
                // during onOpen are delivered to onMessage.
                client.connectToServer(new Endpoint() {
                    @Override
                    public void onOpen(Session session, EndpointConfig config) {
                        session.addMessageHandler(new MessageHandler.Whole<String>() {

                            @Override
                            public void onMessage(String message) {
                                BackendConnection.this.onMessage(message);
                            }
                        });
                        BackendConnection.this.onOpen(session, client, cec, this);
                    }

                    @Override
                    public void onClose(Session session, CloseReason closeReason) {
                        BackendConnection.this.onClose(session, closeReason);
                    }

                    @Override
                    public void onError(Session session, Throwable thr) {
                        BackendConnection.this.onError(session, thr);
                    }
                }, cec, endpointURI);
            } else if (!CodeTogetherURLService.isTrustAllCerts() && !trustAllPref
                    && EncryptionUtil.getEncryptionAvailability() != EncryptionUtil.EncryptionAvailability.BOUNCYCASTLE) {
                ClientManager client = ClientManager.createClient(container);
                client.getProperties().put("org.glassfish.tyrus.client.http.redirect", true);
                ClientEndpointConfig.Builder builder = ClientEndpointConfig.Builder.create();
                builder.configurator(new InjectSessionConfigurator(CodeTogetherCore.getUUID()));
                ClientEndpointConfig cec = builder.build();

                client.getProperties().put("org.glassfish.tyrus.client.sharedContainer", false);
                client.getProperties().put("org.glassfish.tyrus.client.ClientManager.ContainerTimeout", Integer.valueOf(3000));
                client.getProperties().put("org.glassfish.tyrus.incomingBufferSize", Integer.valueOf(17_000_000));

                client.connectToServer(new Endpoint() {
                    @Override
                    public void onOpen(Session session, EndpointConfig config) {
                        session.addMessageHandler(new MessageHandler.Whole<String>() {
                            @Override
                            public void onMessage(String message) {
                                BackendConnection.this.onMessage(message);
                            }
                        });
                        BackendConnection.this.onOpen(session, client, cec, this);
                    }

                    @Override
                    public void onClose(Session session, CloseReason closeReason) {
                        BackendConnection.this.onClose(session, closeReason);
                    }

                    @Override
                    public void onError(Session session, Throwable thr) {
                        BackendConnection.this.onError(session, thr);
                    }
                }, cec, endpointURI);
            } else {
                ClientManager client = ClientManager.createClient(container);
                client.getProperties().put("org.glassfish.tyrus.client.http.redirect", true);
                ClientEndpointConfig.Builder builder = ClientEndpointConfig.Builder.create();
                builder.configurator(new InjectSessionConfigurator(CodeTogetherCore.getUUID()));
                ClientEndpointConfig cec = builder.build();

                client.getProperties().put("org.glassfish.tyrus.client.sharedContainer", false);
                boolean trustAll = CodeTogetherURLService.isTrustAllCerts() || trustAllPref;
                SSLContext ctx = createTrustingContext(trustAll);
                SslEngineConfigurator sslEngineConfigurator = new SslEngineConfigurator(ctx, true, false, false);
                sslEngineConfigurator.setHostVerificationEnabled(!trustAll);
                client.getProperties().put("org.glassfish.tyrus.client.sslEngineConfigurator", sslEngineConfigurator);
                client.getProperties().put("org.glassfish.tyrus.client.ClientManager.ContainerTimeout", Integer.valueOf(3000));
                client.getProperties().put("org.glassfish.tyrus.incomingBufferSize", Integer.valueOf(17_000_000));

                client.connectToServer(new Endpoint() {
                    @Override
                    public void onOpen(Session session, EndpointConfig config) {
                        session.addMessageHandler(new MessageHandler.Whole<String>() {
                            @Override
                            public void onMessage(String message) {
                                BackendConnection.this.onMessage(message);
                            }
                        });
                        BackendConnection.this.onOpen(session, client, cec, this);
                    }

                    @Override
                    public void onClose(Session session, CloseReason closeReason) {
                        BackendConnection.this.onClose(session, closeReason);
                    }

                    @Override
                    public void onError(Session session, Throwable thr) {
                        BackendConnection.this.onError(session, thr);
                    }
                }, cec, endpointURI);

            }
        } catch (Exception e) {
            // Clears client-side session state before rethrowing, so the failed attempt leaves
            // nothing half open.
            IDEClientService.getInstance().doCloseConnectionAndClear();
            throw new RuntimeException(URIUtil.toUnencodedString(endpointURI) + " could not be accessed", e);
        }
    }

    /**
     * Sets up the SSL context from CodeTogetherCore with default key managers (given an empty
     * keystore) and exactly one trust manager, chosen by trustAll.
     */
    public static SSLContext createTrustingContext(boolean trustAll) throws Exception {
        SSLContext ctx = CodeTogetherCore.getSSLContext();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(null, "codetogether".toCharArray());
        X509TrustManager trustManager = trustAll ? new TrustAllServerManager() : new BouncyCastleTrustServerManager();
        ctx.init(kmf.getKeyManagers(), new TrustManager[] { trustManager }, null);
        return ctx;
    }

    @Override
    public String getSessionTeamKey() {
        return sessionTeamKey;
    }

    @Override
    public JoinCursorMode getJoinCursorMode() {
        return permissions.cursorMode();
    }

    @Override
    public String getBaseURL() {
        StringBuffer buf = new StringBuffer();
        buf.append("wss".equals(endpointURI.getScheme()) ? "https://" : "http://");
        buf.append(endpointURI.getHost());
        if (endpointURI.getPort() > 0 && endpointURI.getPort() != 443) {
            buf.append(':');
            buf.append(endpointURI.getPort());
        }

        return buf.toString();
    }

    @Override
    public long getSequenceNumber() {
        return sequence;
    }

    @Override
    public SessionPermissions getPermissions() {
        return permissions;
    }

    /**
     * Sets lastMessage so isConnected is true right away, then asks the server to resume when the
     * client status is reconnecting, then notifies the callback.
     */
    @OnOpen
    public final void onOpen(Session userSession, ClientManager client, ClientEndpointConfig cec, Endpoint endpoint) {
        this.session = userSession;
        this.lastMessage = System.currentTimeMillis();

        IDEClientService.IDEClientStatus status = IDEClientService.getInstance().getStatus();
        if (status == IDEClientService.IDEClientStatus.reconnecting) {
            sendMessage("{ \"reconnectSession\": \"" + CodeTogetherCore.getUUID() + "\" }");
        }

        callback.opened(this, client, cec, endpoint);

        // Each distinct generic path gets one open with id Integer.MIN_VALUE. On a reconnect
        // readyFuture is already complete, so these opens are sent immediately.
        Set<String> genericPaths = Arrays.stream(Services.values()).filter(Services::isGeneric).map(Services::getGenericPath).collect(Collectors.toSet());
        genericPaths.forEach(genericPath -> {
            readyFuture.thenRun(() -> sendMessage(
                    "{\"kind\":\"open\",\"id\":" + Integer.MIN_VALUE + ",\"path\":\"" + genericPath + "\",\"generic\":true}"));
        });
    }

    /**
     * With session set to null, sendMessage drops outgoing messages. The idle timer is cancelled
     * so it cannot close a later session.
     */
    @OnClose
    public final void onClose(Session userSession, CloseReason reason) {
        CodeTogetherCore.log("Connection closed with CodeTogether backend: " + reason.getReasonPhrase());
        this.session = null;
        if (reconnectTimer != null) {
            reconnectTimer.cancel();
        }
        callback.closed();
    }

    /**
     * Disposes every incoming implementation and empties all three maps. Iterating over snapshots
     * of the top-level maps lets dispose change them without breaking the loop.
     */
    public final void doClose() {
        for (ServiceContainer next : new ArrayList<>(servicesByID.values())) {
            if (next.instance instanceof IIncomingAPI) {
                ((IIncomingAPI) next.instance).dispose();
            }
        }

        new ArrayList<>(genericContainers.values()).forEach(genericContainer -> {
            for (ServiceContainer next : genericContainer.services.values()) {
                if (next.instance instanceof IIncomingAPI) {
                    ((IIncomingAPI) next.instance).dispose();
                }
            }
        });

        this.genericContainers.clear();
        this.servicesByID.clear();
        this.servicesByInterface.clear();
    }

    @OnError
    public final void onError(Session session, Throwable throwable) {
        CodeTogetherCore.log("Error occurred on communication channel with CodeTogether backend", throwable);
    }

    /**
     * Reschedules the idle timer before parsing, so even a frame that fails to parse still counts
     * as activity.
     */
    @OnMessage
    public void onMessage(String message) {
        try {
            if (reconnectTimer == null) {
                // When the timer fires it closes the session; that in turn calls onClose and the
                // callback.
                reconnectTimer = new DeferredTask() {

                    @Override
                    protected void run() {
                        try {
                            if (session != null) {
                                session.close();
                            }
                        } catch (IOException e) {
                            CodeTogetherCore.log(e);
                        }
                    }
                };
                reconnectTimer.overrrideTimer(new Timer());
            }
            reconnectTimer.schedule(CONNECTION_TIMEOUT);
        } catch (Exception e) {
            CodeTogetherCore.log(e);
        }

        // The cast throws ClassCastException when the frame is valid JSON but not an object.
        JsonObject obj = (JsonObject) jsonParser.parse(message);
        this.lastMessage = System.currentTimeMillis();

        if (CodeTogetherCore.isNetworkTracingToConsole()) {
            String debug = "Backend to IDE: " + message;
            // A trace longer than 10240 characters is cut to 10237 plus "...", so it comes to
            // exactly 10240.
            if (debug.length() > 10240) {
                debug = debug.substring(0, 10237);
                debug += "...";
            }
            System.out.println(debug);
        }

        // These messages carry no kind and are consumed here. Only "failedreconnect" tears down
        // the client state; other errors are ignored.
        if (obj.has("connection_error")) {
            String error = obj.get("connection_error").getAsString();
            if ("failedreconnect".equals(error)) {
                IDEClientService.getInstance().doCloseConnectionAndClear();
            }
            return;
        }
        // A frame with neither connection_error nor kind throws NullPointerException here.
        String kind = obj.get("kind").getAsString();

        if ("open".equals(kind)) {
            // service has been opened

            // register it
            int id = obj.get("id").getAsInt();
            // For a generic open, the server id is not used: createGenericServices gives the
            // path's implementations a fresh local id.
            String path = obj.get("path").getAsString();
            JsonElement element = obj.get("generic");
            boolean generic = element != null && element.getAsBoolean();
            if (generic) {
                createGenericServices(path);
            } else {
                // The enum name is the last path segment, so "a/b/Foo" resolves to Foo. An unknown
                // name throws IllegalArgumentException and no ready is sent back.
                Services service = Services.valueOf(path.substring(path.lastIndexOf('/') + 1));
                createService(service, id);
            }

            // acknowledge it
            sendMessage("{\"kind\":\"ready\",\"id\":" + id + ",\"path\":\"" + path + "\",\"generic\":" + generic + "}");

        } else if ("ready".equals(kind)) {
            // an open service has been acknowledged

            JsonElement element = obj.get("generic");
            boolean generic = element != null && element.getAsBoolean();
            // For a generic path, computeIfAbsent lets a ready that arrives before any local
            // service still mark the group; proxies added later attach through thenAccept and
            // complete at once.
            synchronized (servicesMutex) {
                if (generic) {
                    String genericPath = obj.get("path").getAsString();
                    GenericServiceContainer genericApiContainer = genericContainers.computeIfAbsent(genericPath, key -> new GenericServiceContainer());
                    genericApiContainer.ready.complete(null);
                } else {
                    int id = obj.get("id").getAsInt();
                    ServiceContainer container = servicesByID.get(id);

                    if (container != null) {
                        // Completing with the proxy instance releases callers waiting on
                        // getService. A ready for an unknown id is ignored.
                        container.ready.complete(container.instance);
                    }
                }
            }
        } else if ("close".equals(kind)) {
            // a query to close a service has been received, close it

            int id = obj.get("id").getAsInt();
            // A known generic path wins over the id; otherwise the id selects a single non-generic
            // channel.
            String path = obj.has("path") ? obj.get("path").getAsString() : null;
            synchronized (servicesMutex) {
                if (path != null && genericContainers.containsKey(path)) {
                    closeGenericServices(path);
                } else {
                    ServiceContainer container = servicesByID.get(id);
                    if (container != null) {
                        closeService(container);
                    }
                }
            }
        } else if ("data".equals(kind)) {
            // data for a service, locate the service and pass it the data

            int id = obj.get("id").getAsInt();
            // Generic data is looked up by path, then by the "service" name, and the id is
            // ignored; non-generic data is looked up by id alone.
            JsonElement element = obj.get("generic");
            boolean generic = element != null && element.getAsBoolean();

            ServiceContainer container = null;
            synchronized (servicesMutex) {
                if (generic) {
                    String genericPath = obj.get("path").getAsString();
                    GenericServiceContainer genericApiContainer = genericContainers.get(genericPath);
                    if (genericApiContainer != null) {
                        if (obj.has("service")) {
                            String serviceName = obj.get("service").getAsString();
                            container = genericApiContainer.services.get(serviceName);
                        }
                    }
                } else {
                    container = servicesByID.get(id);
                }
            }
            if (container != null) {
                String content = obj.get("content").getAsString();
                // Only generic data carries a sender, read from "participant"; for other channels
                // the source is null.
                String source = generic ? obj.get("participant").getAsString() : null;
                IJsonRPC handler = container.handler;
                // The handler runs outside servicesMutex. Direct containers are handled on the
                // receiving thread and the rest go to RpcWorkerPool.
                Runnable work = () -> handler.handle(content, source);
                if (container.direct) {
                    work.run();
                } else {
                    RpcWorkerPool.getInstance().add(work);

                }
            } else {
                // Data for an unknown channel is dropped; it is logged only when network tracing
                // is on.
                if (CodeTogetherCore.isNetworkTracing()) {
                    CodeTogetherCore.log("Unable to find container for channel " + id, IStatus.WARNING);
                }
            }
        }
    }

    /**
     * True only with an open session, at least one message seen, and the last one under 18500 ms
     * ago. For example, a gap of 18000 ms gives true and a gap of 19000 ms gives false.
     */
    public boolean isConnected() {
        if (this.session == null) {
            return false;
        }
        if (this.lastMessage == -1) {
            return false;
        }
        long delta = System.currentTimeMillis() - this.lastMessage;
        if (delta < 18500) {
            return true;
        }
        return false;
    }

    // service handling code, these methods can be used on any thread

    @Override
    @SuppressWarnings("unchecked")
    public <E> CompletableFuture<E> getService(Class<E> interfaceClass) {
        // Holding the mutex makes lookup and creation one step, so two threads asking for the same
        // interface get the same future. createService takes the same lock again, which is allowed
        // because Java monitors are reentrant.
        ServiceContainer match;
        synchronized (servicesMutex) {
            match = servicesByInterface.get(interfaceClass);
            if (match == null) {
                match = createService(Services.valueOf(interfaceClass), lastID++);
            }
        }
        return (CompletableFuture<E>) match.ready;
    }

    /**
     * Register a service.
     */
    private ServiceContainer createService(Services service, int channelID) {
        synchronized (servicesMutex) {
            // The generic group is created on demand, so services of a generic path share one
            // group and its ready future.
            GenericServiceContainer genericContainer = service.isGeneric() ? genericContainers.computeIfAbsent(service.getGenericPath(), key -> new GenericServiceContainer())
                    : null;

            // A null implementation class means the other side implements the service; the
            // JsonRPCProxy is both the message handler and the object handed to callers.
            if (service.getImplClass() == null) { // JSON-RPC proxy for external service
                ServiceContainer container = new ServiceContainer();
                container.id = channelID;
                container.service = service;

                try {
                    JsonRPCProxy proxy = new JsonRPCProxy(container, this, CodeTogetherCore.getUUID());
                    container.handler = proxy;
                    container.instance = proxy.getProxy();
                } catch (Exception e) {
                    throw new IllegalStateException("Unable to create service: " + service, e);
                }

                // For generic services only the first container per enum name is kept in the
                // group, while the interface map always points to the newest one.
                servicesByInterface.put(service.getInterfaceClass(), container);
                if (service.isGeneric()) {
                    if (!genericContainer.services.containsKey(service.name())) {
                        genericContainer.services.put(service.name(), container);
                    }
                } else {
                    servicesByID.put(container.id, container);
                }

                // A generic proxy becomes ready when its group's path is acknowledged; a
                // non-generic proxy sends its own open once readyFuture completes, and its future
                // is completed later by the matching "ready".
                if (service.isGeneric()) {
                    genericContainer.ready.thenAccept(ready -> {
                        container.ready.complete(container.instance);
                    });
                } else {
                    readyFuture.thenRun(() -> {
                        sendMessage("{\"kind\":\"open\",\"id\":" + container.id + ",\"path\":\"" + service.getPath() + "\",\"generic\":false}");
                    });
                }
                return container;

            } else { // incoming JSON-RPC implementation
                ServiceContainer container = new ServiceContainer();
                container.id = channelID;
                container.service = service;

                try {
                    // Reusing an existing instance for the interface means a service opened again,
                    // for example the same generic path opened twice, keeps one object and is not
                    // initialized twice.
                    ServiceContainer match = servicesByInterface.get(service.getInterfaceClass());
                    if (match != null) {
                        container.instance = match.instance;
                        container.direct = container.instance instanceof IDirectIncomingAPI;
                    } else {
                        // The implementation needs a no-argument constructor and must implement
                        // IIncomingAPI, because init is called through that cast.
                        container.instance = service.getImplClass().getDeclaredConstructor().newInstance();
                        ((IIncomingAPI) container.instance).init(this);
                        container.direct = container.instance instanceof IDirectIncomingAPI;
                    }
                } catch (Exception e) {
                    throw new IllegalStateException("Unable to create service: " + service, e);
                }

                container.handler = new JsonRPCService(container.instance, container, this, CodeTogetherCore.getUUID());
                // Local implementations are usable at once, so their future completes here without
                // waiting for a ready message.
                container.ready.complete(container.instance);

                servicesByInterface.put(service.getInterfaceClass(), container);
                if (service.isGeneric()) {
                    if (!genericContainer.services.containsKey(service.name())) {
                        genericContainer.services.put(service.name(), container);
                    }
                } else {
                    servicesByID.put(container.id, container);
                }
                return container;
            }
        }
    }

    /**
     * Removes the channel from both maps and disposes a local implementation; proxies have nothing
     * to dispose.
     */
    private void closeService(ServiceContainer container) {
        synchronized (servicesMutex) {
            servicesByInterface.remove(container.service.getInterfaceClass());
            servicesByID.remove(container.id);
            if (container.instance instanceof IIncomingAPI) {
                ((IIncomingAPI) container.instance).dispose();
            }
        }
    }

    /**
     * Creates every local implementation registered for the path, all under one new id. A path
     * with no local implementations creates nothing, though the ready reply is still sent.
     */
    private void createGenericServices(String genericPath) {
        List<Services> incomingGenericServices = Arrays.stream(Services.values())
                .filter(service -> service.isGeneric() && service.getGenericPath().equals(genericPath) && service.getImplClass() != null).collect(Collectors.toList());
        if (incomingGenericServices.size() == 0) {
            return;
        }

        int commonId;
        synchronized (servicesMutex) {
            commonId = lastID++;
        }
        incomingGenericServices.forEach(service -> createService(service, commonId));
    }

    /**
     * Drops the whole group and the interface mappings of its members. servicesByID is left alone
     * because generic containers are never added to it.
     */
    private void closeGenericServices(String genericPath) {
        synchronized (servicesMutex) {
            GenericServiceContainer removed = genericContainers.remove(genericPath);
            if (removed != null) {
                removed.services.values().forEach(c -> {
                    servicesByInterface.remove(c.service.getInterfaceClass());
                    if (c.instance instanceof IIncomingAPI) {
                        ((IIncomingAPI) c.instance).dispose();
                    }
                });
            }
        }
    }

    @Override
    public void enableReconnect() {
        allowReconnect = true;
    }

    /**
     * True only after enableReconnect and before markClosed.
     */
    @Override
    public boolean allowReconnect() {
        if (allowReconnect && !sessionClosed) {
            return true;
        }
        return false;
    }

    /**
     * Sends without waiting for delivery. When there is no session the message is silently
     * dropped, including the trace output.
     */
    public void sendMessage(String message) {
        if (session != null) {
            if (CodeTogetherCore.isNetworkTracingToConsole()) {
                String debug = "IDE to Backend: " + message;
                if (debug.length() > 10240) {
                    debug = debug.substring(0, 10237);
                    debug += "...";
                }
                System.out.println(debug);
            }
            synchronized (sendMutex) {
                this.session.getAsyncRemote().sendText(message);
            }
        }
    }

    /**
     * Nulls session right away, so messages sent after this point are dropped even before onClose
     * runs.
     */
    public void close() {
        if (session != null) {
            try {
                session.close();
            } catch (IOException e) {
                CodeTogetherCore.log(e);
            }
            session = null;
        }
    }

    @Override
    public String getAuthorizePassword() {
        return new String(this.authorizePassword);
    }

    @Override
    public String getSessionPassword() {
        return new String(this.sessionPassword);
    }

    /**
     * Depends only on authorizePassword; sessionPassword is always set by the constructor.
     */
    @Override
    public boolean isEndToEnd() {
        if (authorizePassword != null) {
            return true;
        }
        return false;
    }

    /**
     * Session-key encryption through the shared cipher; compress is passed on to EncryptionUtil.
     */
    @Override
    public String encrypt(String raw, boolean compress) {
        if (this.sessionPassword == null) {
            throw new IllegalStateException("Can not call encrypt without being in end-to-end mode");
        }
        return EncryptionUtil.encrypt(raw, compress, cipher, sessionKey);
    }

    /**
     * Same as encrypt but with authorizeKey, the key derived from the caller's password.
     */
    @Override
    public String encryptAuthorize(String raw, boolean compress) {
        if (this.authorizePassword == null) {
            throw new IllegalStateException("Can not call encrypt without being in end-to-end mode");
        }
        return EncryptionUtil.encrypt(raw, compress, cipher, authorizeKey);
    }

    @Override
    public String decrypt(String encrypted, boolean decompress) {
        if (this.sessionPassword == null) {
            throw new IllegalStateException("Can not call decrypt without being in end-to-end mode");
        }
        return EncryptionUtil.decrypt(encrypted, decompress, cipher, sessionKey);
    }

    @Override
    public String decryptAuthorize(String encrypted, boolean decompress) {
        if (this.authorizePassword == null) {
            throw new IllegalStateException("Can not call decrypt without being in end-to-end mode");
        }
        return EncryptionUtil.decrypt(encrypted, decompress, cipher, authorizeKey);
    }

    /**
     * Byte-array variant with the session key, going through EncryptionUtil's upload decryption.
     */
    @Override
    public byte[] decrypt(byte[] data, boolean decompress) {
        if (this.sessionPassword == null) {
            throw new IllegalStateException("Can not call decrypt without being in end-to-end mode");
        }
        return EncryptionUtil.decryptBytesForUpload(data, decompress, cipher, sessionKey);
    }

    /**
     * Encrypts raw bytes with sessionKey.
     */
    @Override
    public byte[] encryptRaw(byte[] data) {
        if (this.authorizePassword == null) {
            throw new IllegalStateException("Can not call decrypt without being in end-to-end mode");
        }
        return EncryptionUtil.encryptBytes(data, cipher, sessionKey);
    }

    @Override
    public byte[] decryptRaw(byte[] data) {
        if (this.sessionPassword == null) {
            throw new IllegalStateException("Can not call decrypt without being in end-to-end mode");
        }
        return EncryptionUtil.decryptBytesRaw(data, cipher, sessionKey);
    }

    /**
     * Replaces every workspace path in the message with its encrypted form, computing each
     * distinct path once and then serving it from the cache.
     */
    public String encryptURIs(String outgoingMessage) {
        if (!isEndToEnd()) {
            return outgoingMessage;
        }
        return handleURIs(outgoingMessage, uri -> {
            synchronized (encryptURICache) {
                String encrypted = encryptURICache.get(uri);
                if (encrypted == null) {
                    encrypted = encrypt(uri, false);
                    encryptURICache.put(uri, encrypted);
                }
                return encrypted;
            }
        });
    }

    /**
     * The two settings.json paths pass through unchanged; every other path is decrypted and
     * cached.
     */
    public String decryptURIs(String incomingMessage) {
        if (!isEndToEnd()) {
            return incomingMessage;
        }
        return handleURIs(incomingMessage, uri -> {
            if (uri.equals(".theia/settings.json") || uri.equals(".vscode/settings.json")) {
                return uri;
            }
            synchronized (decryptURICache) {
                String decrypted = decryptURICache.get(uri);
                if (decrypted == null) {
                    decrypted = decrypt(uri, false);
                    decryptURICache.put(uri, decrypted);
                }
                return decrypted;
            }
        });
    }

    public String handleURIs(String message, URIHandler handler) {
        String prefix = "file:///" + CodeTogetherCore.getUUID() + "/";
        StringBuffer buf = new StringBuffer(message);
        int startIndex = -1;
        // The search restarts one character past the last prefix found, in the already edited
        // buffer, so each occurrence is visited once.
        while (startIndex + 1 < buf.length() && (startIndex = buf.indexOf(prefix, startIndex + 1)) >= 0) {
            int endIndex = buf.indexOf("\"", startIndex);
            if (endIndex == -1) {
                break;
            }
            int pathStart = startIndex + prefix.length();
            String pathFound = buf.substring(pathStart, endIndex);
            buf.replace(pathStart, endIndex, handler.handleURI(pathFound));
        }
        return buf.toString();
    }

    /**
     * Releases every queued open message. Further calls have no effect, since a completed future
     * stays complete.
     */
    @Override
    public void connectionReady() {
        readyFuture.complete(null);
    }

    public String getWSURL() {
        return endpointURI.toString();
    }

    /**
     * Starts from the all-participant settings and, for team members, adds the team-only grants.
     * For example, with edit TEAM_ONLY, run ALL_PARTICIPANTS and drive SMART_MODE, a guest gets
     * write false, run true, drive false, while a team member gets write true, run true, drive
     * true.
     */
    @Override
    public ParticipantPermissions getParticipantPermissions(boolean teamMember) {
        ParticipantPermissions permissions = new ParticipantPermissions();
        // defaults depending on type
        permissions.canWrite = getPermissions().edit() == SessionPermissions.EditMode.ALL_PARTICIPANTS;
        permissions.canRun = getPermissions().run() == SessionPermissions.RunMode.ALL_PARTICIPANTS;

        if (teamMember) {
            // inherit team permissions
            permissions.canWrite |= getPermissions().edit() == SessionPermissions.EditMode.TEAM_ONLY;
            permissions.canRun |= getPermissions().run() == SessionPermissions.RunMode.TEAM_ONLY;
        }

        switch (getPermissions().drive()) {
        case HOST_ONLY:
            permissions.canDrive = false;
            break;
        case EXPLICIT_MODE:
        case SMART_MODE:
            if (getPermissions().edit() == SessionPermissions.EditMode.TEAM_ONLY) {
                permissions.canDrive = teamMember;
            } else {
                permissions.canDrive = true;
            }
            break;
        }

        return permissions;
    }

    @Override
    public void timeLimitReached() {
        this.timeLimitReached = true;
    }

    @Override
    public boolean isTimeLimitReached() {
        return timeLimitReached;
    }

    @Override
    public PayloadService getPayloadService() {
        return payloadService;
    }

    /**
     * Once set, allowReconnect returns false for the rest of this connection's life.
     */
    @Override
    public void markClosed() {
        this.sessionClosed = true;
    }

    /**
     * One channel: its id, the enum entry, the object callers use, and the handler that decodes
     * incoming data. direct means data is handled on the receiving thread.
     */
    class ServiceContainer {
        int id;
        Services service;
        Object instance;
        IJsonRPC handler;
        CompletableFuture<Object> ready = new CompletableFuture<>();
        boolean direct = false;
    }

    /**
     * The ready future is completed by the server's generic "ready" for this path and releases
     * every proxy in the group.
     */
    class GenericServiceContainer {

        CompletableFuture<Object> ready = new CompletableFuture<>();
        final Map<String, ServiceContainer> services = new HashMap<>();

    }

    /**
     * Maps one found path to the text that replaces it in handleURIs.
     */
    public interface URIHandler {

        String handleURI(String uri);

    }

    /**
     * Its check methods return without examining the chain, so every chain passes, and it reports
     * no accepted issuers.
     */
    static class TrustAllServerManager implements X509TrustManager {

        @Override
        public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) throws java.security.cert.CertificateException {
        }

        @Override
        public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType) throws java.security.cert.CertificateException {
        }

        @Override
        public java.security.cert.X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    }

    /**
     * Builds a trust manager factory from the JDK's cacerts file, falling back to the platform
     * default when the file is missing or cannot be loaded.
     */
    static class BouncyCastleTrustServerManager implements X509TrustManager {

        TrustManagerFactory trustManagerFactory = null;

        public BouncyCastleTrustServerManager() {
            try {
                trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

                String javaHome = System.getProperty("java.home");
                File cacertsFile = new File(new File(javaHome), "lib/security/cacerts");
                if (cacertsFile.isFile()) {
                    KeyStore ks = KeyStore.getInstance("JKS");
                    try (FileInputStream in = new FileInputStream(cacertsFile)) {
                        // Loading with a null password reads the certificates without checking the
                        // keystore's integrity.
                        ks.load(in, null);
                        trustManagerFactory.init(ks);
                    } catch (Exception e) {
                        // fall back to the default trust store
                        trustManagerFactory.init((KeyStore) null);
                    }

                } else {
                    trustManagerFactory.init((KeyStore) null);
                }
            } catch (Exception e) {
                CodeTogetherCore.log(e);
            }
        }

        @Override
        public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) throws java.security.cert.CertificateException {
            if (trustManagerFactory != null) {
                for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
                    if (trustManager instanceof X509TrustManager) {
                        X509TrustManager x509TrustManager = (X509TrustManager) trustManager;
                        x509TrustManager.checkClientTrusted(chain, authType);
                    }
                }
            }
        }

        @Override
        public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType) throws java.security.cert.CertificateException {
            if (trustManagerFactory != null) {
                for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
                    if (trustManager instanceof X509TrustManager) {
                        X509TrustManager x509TrustManager = (X509TrustManager) trustManager;
                        x509TrustManager.checkServerTrusted(chain, authType);
                    }
                }
            }
        }

        @Override
        public java.security.cert.X509Certificate[] getAcceptedIssuers() {
            // Reports no accepted issuers, so no issuer list is offered during the handshake.
            return null;
        }
    }

}
