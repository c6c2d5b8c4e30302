/*
 * Runs a live-chat client that pairs a CometD long-polling session, which carries real-time events
 * on one channel per chat thread, with one-shot Apache HttpClient REST calls authenticated by the
 * user's JWT as a bearer token. connect stores the credentials, prepares thread storage for the
 * user and reconciles locally open threads with the server's list. It opens a Bayeux session only
 * when some thread is open. Each successful handshake subscribes every stored thread to
 * ChatListener, which hands incoming events to the registered listeners. ConnectionListener
 * follows connect and drop transitions, registers this object for engine-state changes while
 * connected and handshakes again after a drop. The shared retrievedThreadsFuture holds back the
 * "IDE is back" and engine-status chat messages until thread history has been fetched.
 */
package com.privavik.eclipse.code.livechat.client;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.common.FastProgressMonitor;
import com.privavik.eclipse.code.core.common.PrivavikCoreException;
import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.api.EngineState;
import com.privavik.eclipse.code.core.engine.api.IEngineStateHandler;
import com.privavik.eclipse.code.livechat.core.ILiveChatClient;
import com.privavik.eclipse.code.livechat.core.LiveChatCorePlugin;
import com.privavik.eclipse.code.livechat.core.LiveChatJSON;
import com.privavik.eclipse.code.livechat.core.MarkAsClosedJob;
import com.privavik.eclipse.code.livechat.core.MultipartUtil;
import com.privavik.eclipse.code.livechat.core.NoAgentsAvailable;
import com.privavik.eclipse.code.livechat.core.OpenFileSystemExplorer;
import com.privavik.eclipse.code.livechat.core.ThreadService;
import com.privavik.eclipse.code.livechat.core.model.CloseMessageEvent;
import com.privavik.eclipse.code.livechat.core.model.DeleteMessageEvent;
import com.privavik.eclipse.code.livechat.core.model.EventType;
import com.privavik.eclipse.code.livechat.core.model.IMessageModel;
import com.privavik.eclipse.code.livechat.core.model.Message;
import com.privavik.eclipse.code.livechat.core.model.MessageSource;
import com.privavik.eclipse.code.livechat.core.model.MessageThread;
import com.privavik.eclipse.code.livechat.core.model.MessageThreadMeta;
import com.privavik.eclipse.code.livechat.core.model.MessageThreadState;
import com.privavik.eclipse.code.livechat.core.model.MessageThreadsSync;
import com.privavik.eclipse.code.livechat.core.model.NewMessageEvent;
import com.privavik.eclipse.code.livechat.core.model.UpdateMessageEvent;
import com.privavik.eclipse.code.livechat.core.storage.ThreadsStorage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.ProxyAuthenticationStrategy;
import org.apache.http.util.EntityUtils;
import org.cometd.bayeux.Channel;
import org.cometd.bayeux.client.ClientSessionChannel;
import org.cometd.client.BayeuxClient;
import org.cometd.client.transport.LongPollingTransport;
import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.client.HttpProxy;
import org.eclipse.jetty.client.Origin;
import org.eclipse.jetty.client.ProxyConfiguration;
import org.eclipse.jetty.client.api.AuthenticationStore;
import org.eclipse.jetty.client.util.BasicAuthentication;

/**
 * Implements IEngineStateHandler so that engine state changes can be posted into open threads, but
 * it is registered with the engine only between a successful connect reply and a close or drop.
 */
public class LiveChatCometdClient implements ILiveChatClient, IEngineStateHandler {
    
    /**
     * Absolute address rather than a path under BASE_HOST, and its query asks only for open
     * threads, which is what syncThreads compares against local storage.
     */
    private static final String GET_THREADS_URL = "https://livechat.example/wp-json/livechat/last-threads/?state=open";

    private static final String CREATE_POST_URL = "https://livechat.example/wp-json/livechat/add-topic/";

    /**
     * Prefix for every relative path below, joined with MessageFormat "{0}{1}" without any
     * separator, so each path carries its own leading slash.
     */
    private static final String BASE_HOST = ILiveChatClient.BASE_HOST;
    
    private static final String CREATE_THREAD_PATH = "/chat/create";
    /**
     * Ends in a slash because retrieveThread appends the thread timestamp directly after it.
     */
    private static final String GET_FULL_THREAD_PATH = "/chat/thread/";

    private static final String AGENTS_AVAILABLE_PATH = "/chat/status";
    
    /**
     * Bayeux endpoint; per-thread channels are named /chat/live/{userId}/{threadTs} on this
     * session.
     */
    private static final String CHAT_URL = "/chat/live";
    private static final String UPLOAD_PATH = "/chat/upload";
    private static final String COMMAND_REACT_PATH = "/chat/command";
    private static final String MESSAGE_SEEN_PATH = "/chat/seen";
    /**
     * Null means no live session; createThread, subscribeToThread, unsubscribeFromThread,
     * isDisconnected and disconnect all test for null before use.
     */
    private LiveChatBayeuxClient client;
    /**
     * Set only after a connection attempt reaches CONNECTED, so that disconnect and the teardown
     * paths can stop the Jetty client that backs the transport.
     */
    private HttpClient jettyHttpClient;
    private String username;
    private String jwtToken;
    /**
     * Cached user id taken from the JWT; -1 means not yet resolved, and disconnect resets it so
     * that the next token is parsed again.
     */
    private int userid = -1;

    /**
     * Completed by syncThreads, either at once when nothing changed or after the background
     * retrieval job finishes. It is never replaced, so after the first sync, later completions do
     * nothing and chained tasks run immediately.
     */
    private CompletableFuture<Void> retrievedThreadsFuture = new CompletableFuture<>();
    
    /**
     * Attribute key under which setupProxies also stores the credentials provider in the
     * HttpClientContext.
     */
    private static final String CREDS_PROVIDER = "http.auth.credentials-provider";
    
    /**
     * A single shared instance, because unsubscribing must pass the same listener object that
     * subscribeInternal registered.
     */
    private final ChatListener chatListener;
    /**
     * Wrapped with Collections.synchronizedList; ChatListener iterates it inside synchronized
     * (threadListeners), which that wrapper requires for safe iteration.
     */
    private List<IMessageEventListener> threadListeners;
    
    /**
     * True until the first successful handshake. connect has already synced at that point, so only
     * later handshakes, which are reconnects, schedule a resync.
     */
    private boolean firstConnection;

    /**
     * Last engine state seen, used by onEngineStateChange to drop repeated notifications of the
     * same state.
     */
    private EngineState latestState;

    /**
     * Builds the listeners only; no network activity happens until connect or createThread.
     */
    public LiveChatCometdClient() {
        this.chatListener = new ChatListener();
        this.threadListeners = Collections.synchronizedList(new ArrayList<IMessageEventListener>());
        this.firstConnection = true;
    }
    
    @Override
    public MessageThread createThread(String subject, String description, String referenceThreadID, Map<String, String> fields, String footer) throws Exception {
        // Opens a session on demand with the token stored by connect. A new thread needs a live
        // session so that its channel can be subscribed immediately after creation.
        if (client == null && !startListening(jwtToken)) {
            throw new IOException("Unable to connect to messaging service");
        }
                    
        HttpPost postMethod = new HttpPost(MessageFormat.format("{0}{1}", BASE_HOST, CREATE_THREAD_PATH));
        HttpClientBuilder clientBuilder = HttpClientBuilder.create();
        // setupProxies must run before build(), because it sets the proxy, timeouts and
        // credentials on the builder and returns the context that carries proxy credentials for
        // execute.
        HttpClientContext httpClientContext = setupProxies(clientBuilder);
        CloseableHttpClient apacheHttpClient = clientBuilder.build();
        try {// execute the method
            postMethod.addHeader("Content-type", "application/json");
            postMethod.addHeader("Authorization", MessageFormat.format("Bearer {0}", jwtToken));
    
            JsonObject toSend = new JsonObject();
            toSend.addProperty("subject", subject);
            toSend.addProperty("description", description);
            // Optional properties are left out of the JSON entirely when null, rather than sent as
            // JSON null.
            if (referenceThreadID != null) {
                toSend.addProperty("referencesThread", referenceThreadID);
            }
            if (footer != null) {
                toSend.addProperty("footer", footer);                
            }
            JsonObject fieldsObj = new JsonObject();
            // fields must not be null; an empty map produces an empty "fields" object.
            for (Map.Entry<String,String> next : fields.entrySet()) {
                fieldsObj.addProperty(next.getKey(), next.getValue());
            }
            toSend.add("fields", fieldsObj);
            String toSendStr = toSend.toString();
            HttpEntity requestEntity = new ByteArrayEntity(toSendStr.getBytes("UTF-8"));
            postMethod.setEntity(requestEntity);
            
            HttpResponse response = apacheHttpClient.execute(postMethod, httpClientContext);
            int statusCode = response.getStatusLine().getStatusCode();
            // Status 210 is checked before the generic non-200 test because the server uses it to
            // signal that no agent can take the chat, which callers see as NoAgentsAvailable.
            if (statusCode == 210) {
                throw new NoAgentsAvailable();
            } else if (statusCode != 200) {
                throw new IOException("Received status code [" + statusCode + "] trying to create thread");
            }
    
            String jsonResponse = EntityUtils.toString(response.getEntity());
                    
            MessageThread thread = LiveChatJSON.fromJSON(jsonResponse, MessageThread.class);
            // Subscribes at once so that agent replies on the new thread reach ChatListener; the
            // thread is not written to ThreadsStorage here.
            subscribeToThread(thread.getThreadTS());
            return thread;
        } finally {
            // The per-call HttpClient is closed in finally, so it is released on
            // NoAgentsAvailable, on IOException and on parse failures alike.
            apacheHttpClient.close();
        }    
    }

    @Override
    public CompletableFuture<Boolean> closeThread(String thread_ts){
    	CompletableFuture<Boolean> result = new CompletableFuture<>();
    	
    	Job job = new MarkAsClosedJob(thread_ts, jwtToken, result);
    	job.setSystem(true);
    	job.schedule();
        return result;
    }
    
    /**
     * Shared static helper used by every REST call here. It reads the Eclipse proxy settings
     * through CodeCore, configures the builder in place and returns a context that holds the same
     * credentials provider.
     */
    public static HttpClientContext setupProxies(HttpClientBuilder clientBuilder) {
        IProxyData proxyData = CodeCore.getDefault().getProxyData();
        HttpClientContext httpClientContext = HttpClientContext.create();
        CredentialsProvider credentialsProvider = null;
        if (proxyData != null) {
            HttpHost httpClientProxy = new HttpHost(proxyData.getHost(), proxyData.getPort());
            clientBuilder.setProxy(httpClientProxy);
            // Credentials are registered when either the user id or the password is set, so a
            // proxy with only a password still gets a provider.
            if (proxyData.getUserId() != null || proxyData.getPassword() != null) {
                credentialsProvider = new BasicCredentialsProvider();
                AuthScope proxyScope = new AuthScope(proxyData.getHost(), proxyData.getPort());
                UsernamePasswordCredentials proxyCredentials = new UsernamePasswordCredentials(proxyData.getUserId(), proxyData.getPassword());        
                credentialsProvider.setCredentials(proxyScope, proxyCredentials);

                NTCredentials ntlmProxyCredentials = createNTLMCredentials(proxyData);
                if (ntlmProxyCredentials != null) {
                    AuthScope ntlmProxyScope = new AuthScope(proxyData.getHost(), proxyData.getPort(), AuthScope.ANY_REALM, "ntlm");
                    credentialsProvider.setCredentials(ntlmProxyScope, ntlmProxyCredentials);
                }
                        
                // The provider is stored both under the string attribute key and through
                // setCredentialsProvider, so both lookups find the same object.
                httpClientContext.setAttribute(CREDS_PROVIDER, credentialsProvider);
                httpClientContext.setCredentialsProvider(credentialsProvider);
            }
        }
        
        RequestConfig.Builder requestConfigBuilder = RequestConfig.custom();
        // Connect timeout of 30000 ms and socket read timeout of 12000 ms apply to every request
        // built from this builder.
        requestConfigBuilder.setConnectTimeout(30000);
        requestConfigBuilder.setSocketTimeout(12000);
        RequestConfig configBuilder = requestConfigBuilder.build();
        clientBuilder.setDefaultRequestConfig(configBuilder);
        
        // The default provider and the proxy authentication strategy are set only when proxy
        // credentials exist; otherwise the builder keeps the library defaults.
        if (credentialsProvider != null) {
            clientBuilder.setDefaultCredentialsProvider(credentialsProvider);
            clientBuilder.setProxyAuthenticationStrategy(ProxyAuthenticationStrategy.INSTANCE);
        }
        
        return httpClientContext;
    }

    /**
     * Returns null when there is no proxy data or no backslash in the user id. If the local host
     * name cannot be resolved, the error is logged and the credentials are still built with a null
     * workstation.
     */
    private static NTCredentials createNTLMCredentials(IProxyData p) {
        if (p == null) {
            return null;
        }
        String un = getNTLMUserName(p);
        String domain = getNTLMDomainName(p);
        if (un == null || domain == null) {
            return null;
        }
        String workstation = null;
        try {
            workstation = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            LiveChatCorePlugin.log(e);
        }
        return new NTCredentials(un, p.getPassword(), workstation, domain);
    }

    private static String getNTLMDomainName(IProxyData p) {
        String domainUsername = p.getUserId();
        if (domainUsername == null) {
            return null;
        }
        // Splits at the first backslash only, so "a\b\c" yields domain "a" here and user "b\c" in
        // getNTLMUserName.
        int slashloc = domainUsername.indexOf('\\');
        if (slashloc == -1) {
            return null;
        }
        return domainUsername.substring(0, slashloc);
    }

    /**
     * Mirror of getNTLMDomainName that returns the part after the first backslash, and null when
     * there is none.
     */
    private static String getNTLMUserName(IProxyData p) {
        String domainUsername = p.getUserId();
        if (domainUsername == null) {
            return null;
        }
        int slashloc = domainUsername.indexOf('\\');
        if (slashloc == -1) {
            return null;
        }
        return domainUsername.substring(slashloc + 1);
    }
    
    @Override
    public void uploadFile(File file, String thread_ts) throws Exception {
        
        MultipartUtil util = new MultipartUtil(MessageFormat.format("{0}{1}", BASE_HOST, UPLOAD_PATH), "UTF-8", jwtToken);
        util.addFormField("thread_ts", thread_ts);
        util.addFilePart("file", file);
        util.finish();
    }
    
    @Override
    public void sendMessage(MessageThread thread, String message) throws Exception {
        Map<String, Object> data = new HashMap<>();
        data.put("user", username);
        data.put("chat", message);
        // String.valueOf keeps MessageFormat from applying locale grouping to the number; user
        // 1234 and thread "1600.5" give /chat/live/1234/1600.5 rather than
        // /chat/live/1,234/1600.5.
        String channelId = MessageFormat.format("/chat/live/{0}/{1}", String.valueOf(getUserId()), thread.getThreadTS());
        ClientSessionChannel channel = client.getChannel(channelId);
        channel.publish(data);        
    }
    
    @Override
    public void addMessageEventListener(IMessageEventListener listener) {
        // Listeners receive new, update, delete and close events from ChatListener in the order
        // they were added.
        threadListeners.add(listener);        
    }
    
    @Override
    public void removeMessageEventListener(IMessageEventListener listener) {
        // Removal goes through the synchronized wrapper, so it cannot interleave with a dispatch
        // loop that holds the list's lock.
        threadListeners.remove(listener);
    }

    @Override
    public boolean connect(String username, String jwtToken) throws Exception {
        if (client != null) {
            return true;
        }
        
        this.username = username;
        this.jwtToken = jwtToken;

        // Storage has to be initialised for this user before syncThreads, which reads the stored
        // threads to compare them with the server.
        ThreadsStorage.getInstance().init(getUserId());
        
        boolean foundNewOpenThreads = syncThreads();
        
        // A session is needed when the server reported an open thread unknown locally, or when any
        // stored thread is already open. With neither, the call succeeds without connecting.
        boolean shouldConnect = foundNewOpenThreads;
        if (!shouldConnect) {
            List<MessageThread> threads = ThreadsStorage.getInstance().getThreads();
            for (MessageThread next : threads) {
                if (next.getState() == MessageThreadState.open) {
                    shouldConnect = true;
                    break;
                }
            }
        }
        
        if (shouldConnect) {
            boolean listening = startListening(jwtToken);
            if (listening) {
                // Once thread history has been retrieved, announces the restart in each stored
                // open thread. thenRunAsync runs this on the common pool, not on the caller's
                // thread.
                retrievedThreadsFuture.thenRunAsync(() -> {
                    List<MessageThread> threads = ThreadsStorage.getInstance().getThreads();
                    for (MessageThread next : threads) {
                        if (next.getState() == MessageThreadState.open) {
                            notifyRestarting(next);
                        }
                    }
                });
            }
            // False only when startListening used up its attempts without reaching CONNECTED.
            return listening;
        } else {
            return true;
        }
    }
    
    protected boolean startListening(String jwtToken)
            throws URISyntaxException, Exception {
        if (client != null) {
            return true;
        }
        
        int retries = 0;
        while (retries < 3) {
            HttpClient httpClient = new HttpClient();
            ProxyConfiguration proxyConfiguration = httpClient.getProxyConfiguration();
    
            // An optional system property overrides Jetty's idle timeout in milliseconds; a value
            // that fails to parse is logged and the default is kept.
            if (System.getProperty("live.chat.timeout") != null) {
                try {
                    httpClient.setIdleTimeout(Long.valueOf(System.getProperty("live.chat.timeout")));
                } catch (Throwable t) {
                    LiveChatCorePlugin.log(t);
                }
            }
            
            httpClient.start();
            
            IProxyData proxyData = CodeCore.getDefault().getProxyData();
            if (proxyData != null) {
                // Registers the same proxy host and port twice, once with the secure flag off and
                // once with it on.
                HttpProxy proxy = new HttpProxy(new Origin.Address(proxyData.getHost(), proxyData.getPort()), false);
                HttpProxy proxys = new HttpProxy(new Origin.Address(proxyData.getHost(), proxyData.getPort()), true);
                
                // Proxy basic credentials are registered for both the https and the http form of
                // the proxy URI, with any realm.
                if (proxyData.getUserId() != null || proxyData.getPassword() != null) {
                    AuthenticationStore authenticationStore = httpClient.getAuthenticationStore();
                    authenticationStore.addAuthentication(new BasicAuthentication(
                            new URI(MessageFormat.format("https://{0}:{1}", proxyData.getHost(), String.valueOf(proxyData.getPort()))), 
                            BasicAuthentication.ANY_REALM, 
                            proxyData.getUserId(), 
                            proxyData.getPassword()));
                    authenticationStore.addAuthentication(new BasicAuthentication(
                            new URI(MessageFormat.format("http://{0}:{1}", proxyData.getHost(), String.valueOf(proxyData.getPort()))), 
                            BasicAuthentication.ANY_REALM, 
                            proxyData.getUserId(), 
                            proxyData.getPassword()));
                }               
                proxyConfiguration.getProxies().add(proxy);            
                proxyConfiguration.getProxies().add(proxys);            
            }
            
        	// The transport is given null options and uses the HttpClient built in this attempt.
        	client = new LiveChatBayeuxClient(MessageFormat.format("{0}{1}", BASE_HOST, CHAT_URL), new LongPollingTransport(null, httpClient));
                
            // Both meta-channel listeners are attached before the handshake, so the very first
            // handshake reply already triggers initialize and connection tracking.
            client.getChannel(Channel.META_HANDSHAKE).addListener(new InitializerListener());
            client.getChannel(Channel.META_CONNECT).addListener(new ConnectionListener());
                    
            Map<String,Object> handshakeData = getHandshakeData(jwtToken);
            client.handshake(handshakeData);
            
            // Blocks the calling thread for up to 15000 ms.
            boolean connected = client.waitFor(15000, BayeuxClient.State.CONNECTED);
            
            if (connected) {
                // Keeps the Jetty client only for the attempt that connected; failed attempts stop
                // their own client.
                jettyHttpClient = httpClient;
                break;
            } else {
                client.disconnect();
                stopHttpClient(httpClient);
                client = null;
                retries++;
                try {
                    Thread.sleep(2500);
                } catch (Exception e) {
                    
                }
            }
        }
        // retries reaches 3 only when the loop ended without a successful break.
        if (retries >= 3) {
            return false;
        }
        client.setLogEnabled(false);
        
        return true;
    }

    /**
     * Builds the handshake message as {"ext": {authKey: {"token": jwt}}}, with a single auth
     * extension entry. ConnectionListener reuses it so that a rehandshake sends the current token.
     */
    private Map<String, Object> getHandshakeData(String jwtToken) {
        Map<String,Object> handshakeData = new HashMap<>();
        HashMap<String, Map<String,String>> extData = new HashMap<>();
        extData.put("codemix.livechat.auth", new HashMap<>());
        
        extData.get("codemix.livechat.auth").put("token", jwtToken);
        handshakeData.put("ext", extData);
        return handshakeData;
    }        

    /**
     * Stops the Jetty client on the common pool so that callers, including Bayeux listener
     * threads, are not blocked; failures are only logged.
     */
    private static void stopHttpClient(HttpClient httpClient) {
        if (httpClient == null) {
            return;
        }
        CompletableFuture.runAsync(() -> {
            try {
                httpClient.stop();
            } catch (Exception e) {
                LiveChatCorePlugin.log(e);
            }
        });
    }
        
    @Override
    public boolean isDisconnected() {
        if (client == null) {
            return true;
        }
        return client.isDisconnected();
    }
    
    @Override
    public void disconnect() {
        if (client != null) {
            client.disconnect();
        }
        stopHttpClient(jettyHttpClient);
        jettyHttpClient = null;
        client = null;
        userid = -1;
    }
    
    @Override
    public int getUserId() {
        if (userid != -1) {
            return userid;
        } else {
            return getUserIdFromToken();
        }
    }
    
    @Override
    public String getUsername() {
        return username;
    }
    
    /**
     * Decodes the JWT payload, the second dot-separated segment, as Base64 and reads data.user.id;
     * the payload {"data":{"user":{"id":42}}} yields and caches 42. A missing field returns -1. A
     * null token, a missing segment, or a non-object "data" throws inside the try, which is logged
     * and also returns -1.
     */
    private int getUserIdFromToken() {
        try {
            String[] parts = jwtToken.split("\\.");
            String payloadJson = StringUtils.newStringUtf8(Base64.decodeBase64(parts[1]));
            JsonObject jsonObject = LiveChatJSON.fromJSON(payloadJson, JsonObject.class);
            JsonObject data = (JsonObject)jsonObject.get("data");
            if (data == null || data.isJsonNull() || data.get("user") == null || data.get("user").isJsonNull()) {
                return -1;
            }
            JsonObject jsonUserObject = data.get("user").getAsJsonObject();
            if (jsonUserObject.get("id") == null || jsonUserObject.get("id").isJsonNull()) {
                return -1;
            }
            userid = jsonUserObject.get("id").getAsInt();
            return userid;
        } catch (Throwable t) {
            LiveChatCorePlugin.log(t);
            return -1;
        }
    }
    
    /**
     * Runs after every successful handshake. It subscribes all stored threads in one batch,
     * whatever their state. On reconnects it also reports connectivity as restored and resyncs in
     * a background job, because events may have been missed while offline.
     */
    private void initialize() {
        client.batch(() -> {
            List<MessageThread> threads = ThreadsStorage.getInstance().getThreads();
            for (MessageThread next : threads) {
                subscribeInternal(next.getThreadTS());
            }
        });
        // The first handshake comes from connect, which has just synced, so only the flag is
        // cleared.
        if (firstConnection) {
            firstConnection = false;
        } else {
            Job job = new Job("Sync Live Chat") {
                
                @Override
                protected IStatus run(IProgressMonitor monitor) {
                    ThreadService.getInstance().fireConnectivityChanged(true);
                    try {
                        syncThreads();
                    } catch (Exception e) {
                        LiveChatCorePlugin.log("Unable to synchronize live chat threads after reconnect", e);
                    }
                    return Status.OK_STATUS;
                }
            };
            job.schedule();
            
        }
    }

    private void subscribeToThread(final String threadTS) {
        // Without a session, initialize() subscribes stored threads on the next handshake.
        if (client != null) {
            client.batch(() -> {
                subscribeInternal(threadTS);
            });
        }
    }
    
    /**
     * Requires a non-null client. Callers wrap it in client.batch so that several subscriptions go
     * out together.
     */
    protected void subscribeInternal(String threadTS) {
        String chanelID = MessageFormat.format("/chat/live/{0}/{1}", String.valueOf(getUserId()), threadTS);
        ClientSessionChannel chatChannel = client.getChannel(chanelID);
        chatChannel.subscribe(chatListener);
    }
    

    /**
     * Unsubscribes the thread's channel, then tears down the whole session once storage holds no
     * open thread. retrieveThreads saves the closed state before calling this, and ChatListener
     * runs the close listeners first, so the thread being closed can fail the open check.
     */
    private void unsubscribeFromThread(final String threadTS) {
        if (client != null) {
            client.batch(() -> {
                String chanelID = MessageFormat.format("/chat/live/{0}/{1}", String.valueOf(getUserId()), threadTS);
                ClientSessionChannel chatChannel = client.getChannel(chanelID);
                chatChannel.unsubscribe(chatListener);
            });
        }
        
        boolean hasOpen = false;
        for (MessageThread next : ThreadsStorage.getInstance().getThreads()) {
            if (next.getState() == MessageThreadState.open) {
                hasOpen = true;
                break;
            }
        }
        // After this teardown firstConnection stays false, so the next session's first handshake
        // is treated as a reconnect and schedules a resync.
        if (!hasOpen && client != null) {
            client.disconnect();
            client = null;
            stopHttpClient(jettyHttpClient);
            jettyHttpClient = null;
        }
    }
    
    private void connectionEstablished() {
        // Registers for engine state changes only while the Bayeux connection is up.
        EngineService.getEngine().addEngineStateHandler(this);
    }

    private void connectionClosed() {
        EngineService.getEngine().removeEngineStateHandler(this);
    }
    
    private void connectionBroken() {
        // Unlike connectionClosed, also tells ThreadService that connectivity was lost.
        ThreadService.getInstance().fireConnectivityChanged(false);
        EngineService.getEngine().removeEngineStateHandler(this);
    }
    
    /**
     * Listens on the handshake meta channel and ignores failed handshake replies, so subscriptions
     * are made only on an accepted session.
     */
    private class InitializerListener implements ClientSessionChannel.MessageListener {
        @Override
        public void onMessage(ClientSessionChannel channel, org.cometd.bayeux.Message message) {
            if (message.isSuccessful()) {
                initialize();
            }
        }
    }
    
    /**
     * Tracks /meta/connect replies as a small state machine. A successful reply after a failed one
     * counts as established, a failed reply after a successful one counts as a drop, and a drop
     * arms a rehandshake for the next recovery.
     */
    private class ConnectionListener implements ClientSessionChannel.MessageListener {
        
        private boolean wasConnected;
        private boolean connected;
        private boolean rehandshake;

        @Override
        public void onMessage(ClientSessionChannel channel, org.cometd.bayeux.Message message) {
            // A deliberately disconnected session is handled first and leaves wasConnected
            // untouched, so it is never treated as a drop.
            if (((BayeuxClient) channel.getSession()).isDisconnected()) {
                connected = false;
                connectionClosed();
                return;
            }
            // wasConnected holds the previous reply's outcome, so the checks below react only to
            // changes, not to every heartbeat.
            wasConnected = connected;
            connected = message.isSuccessful();
            if (!wasConnected && connected) {
                connectionEstablished();
                // After a drop, the next successful connect sends a fresh handshake with the
                // current token, with up to 3 tries 1500 ms apart. Here success means only that
                // handshake() did not throw.
                if (rehandshake) {
                    rehandshake = false;
                    int retries = 0;
                    boolean success = false;
                    while (retries < 3) {
                        try {
                            Map<String, Object> handshakeData = getHandshakeData(jwtToken);
                            client.handshake(handshakeData);
                            success = true;
                            break;
                        } catch (Exception e) {
                            LiveChatCorePlugin.log("Error while trying to rehandshake to live chat", e);
                            retries++;
                            try {
                                Thread.sleep(1500);
                            } catch (Exception ex) {
                                
                            }
                        }
                    }
                    // If every handshake call threw, the session and Jetty client are discarded
                    // and a new session is built with startListening. That is retried only when it
                    // throws; a false return also ends the loop.
                    if (!success) {
                        connectionBroken();
                        try {
                            client.disconnect();
                        } catch (Exception e) {
                            
                        }
                        client = null;
                        stopHttpClient(jettyHttpClient);
                        jettyHttpClient = null;
                        retries = 0;
                        while (retries < 3) {
                            try {
                                startListening(jwtToken);
                                break;
                            } catch (Exception e) {
                                LiveChatCorePlugin.log(e);
                                retries++;
                                try {
                                    Thread.sleep(1500);
                                } catch (Exception ex) {
                                    
                                }
                            }
                        }
                    }
                }
            } else if (wasConnected && !connected) {
                // A drop removes the engine handler and arms rehandshake. Connectivity-lost is
                // reported here and also inside connectionBroken.
                connectionBroken();
                ThreadService.getInstance().fireConnectivityChanged(false);
                rehandshake = true;
            }
        }
    }
    
    /**
     * Payloads carry a JSON string under "data" whose "type" field selects the EventType. That
     * string is deserialised into the type's event class and handed to every listener; all errors
     * are logged and never reach the Bayeux thread.
     */
    private class ChatListener implements ClientSessionChannel.MessageListener {
        @Override
        public void onMessage(ClientSessionChannel channel, org.cometd.bayeux.Message message) {
            try {
                Map<String, Object> data = message.getDataAsMap();
                String mdata = (String)data.get("data");
                JsonObject fromJson = LiveChatJSON.fromJSON(mdata, JsonObject.class);
                // Messages whose "data" parses to null are dropped silently, and types that
                // EventType does not recognise are skipped below.
                if (fromJson == null) {
                    return;
                }
                String type = fromJson.get("type").getAsString();
                EventType eventType = EventType.getEventType(type);
                if (eventType != null) {
                    IMessageModel messageModel = LiveChatJSON.fromJSON(fromJson, eventType.getEventClass()); 
                    switch (eventType) {
                        case NEW:
                            NewMessageEvent event = (NewMessageEvent)messageModel;
                            // Holding the list's lock during iteration is required by
                            // synchronizedList; it also blocks add and remove until every listener
                            // has returned.
                            synchronized (threadListeners) {
                                for (IMessageEventListener next : threadListeners) {
                                    next.newMessageEvent(event);
                                }
                            }
                            // Only agent-sourced messages are acknowledged, which keeps the user's
                            // own messages from echoing an acknowledgement.
                            if (MessageSource.agent.equals(event.getMessage().getSource())) {
                                try {
                                    markAsSeen(event.getThreadTS(), event.getMessage().getTs());
                                } catch (Exception e) {
                                    LiveChatCorePlugin.log(e);
                                }
                            }
                            break;
                        case UPDATE:
                            UpdateMessageEvent updateEvent = (UpdateMessageEvent)messageModel;
                            synchronized (threadListeners) {
                                for (IMessageEventListener next : threadListeners) {
                                    next.updateMessageEvent(updateEvent);
                                }
                            }
                            break;
                        case DELETE:
                            DeleteMessageEvent deleteEvent = (DeleteMessageEvent)messageModel;
                            synchronized (threadListeners) {
                                for (IMessageEventListener next : threadListeners) {
                                    next.deleteMessageEvent(deleteEvent);
                                }
                            }
                            break;
                        case CLOSE:
                            CloseMessageEvent closeEvent = (CloseMessageEvent)messageModel;
                            synchronized (threadListeners) {
                                for (IMessageEventListener next : threadListeners) {
                                    next.closeMessageEvent(closeEvent);
                                }
                            }                            
                            // Runs after the listeners have handled the close, and may shut down
                            // the whole session if this was the last open thread.
                            unsubscribeFromThread(closeEvent.getThreadTS());
                            
                    }
                }
            } catch (Exception e) {
                LiveChatCorePlugin.log(e);
            }
        }
    }

    @Override
    public void attachFile(MessageThread thread, String filename, File file) throws IOException {
        MultipartUtil util = new MultipartUtil(MessageFormat.format("{0}{1}", BASE_HOST, UPLOAD_PATH), "UTF-8", jwtToken);
        util.addFormField("thread_ts", thread.getThreadTS());
        util.addFormField("filename", filename);
        util.addFilePart("file", file);
        util.finish();
    }

    @Override
    public void commandReceived(Message message, boolean available) {
        HttpPost postMethod = new HttpPost(MessageFormat.format("{0}{1}", BASE_HOST, COMMAND_REACT_PATH));
        HttpClientBuilder clientBuilder = HttpClientBuilder.create();
        HttpClientContext httpClientContext = setupProxies(clientBuilder);
        CloseableHttpClient apacheHttpClient = clientBuilder.build();
        try {
            // The inner finally closes the client, and the outer catch also logs any IOException
            // that close itself throws.
            try {// execute the method
                postMethod.addHeader("Content-type", "application/json");
                postMethod.addHeader("Authorization", MessageFormat.format("Bearer {0}", jwtToken));
        
                JsonObject toSend = new JsonObject();
                toSend.addProperty("available", available);
                toSend.addProperty("ts", message.getTs());
                String toSendStr = toSend.toString();
                HttpEntity requestEntity = new ByteArrayEntity(toSendStr.getBytes("UTF-8"));
                postMethod.setEntity(requestEntity);
                
                HttpResponse response = apacheHttpClient.execute(postMethod, httpClientContext);
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 404) {
                    // thread closed
                    return;
                } else if (statusCode == 200) {
                    return;
                } else {
                    LiveChatCorePlugin.log(new StringBuilder("Error while reacting to command; server returned ").append(statusCode).toString());
                }
            } finally {
                apacheHttpClient.close();
            }
        } catch (Exception e) {
            LiveChatCorePlugin.log(e);
        }
    }

    @SuppressWarnings("resource")
    private boolean syncThreads() throws Exception {
        HttpGet getMethod = new HttpGet(GET_THREADS_URL);
        HttpClientBuilder clientBuilder = HttpClientBuilder.create();
        HttpClientContext httpClientContext = setupProxies(clientBuilder);
        CloseableHttpClient apacheHttpClient = clientBuilder.build();

        try {
            getMethod.addHeader("Content-type", "application/json");
            getMethod.addHeader("Authorization", MessageFormat.format("Bearer {0}", jwtToken));
            
            HttpResponse response = apacheHttpClient.execute(getMethod, httpClientContext);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != 200) {
                throw new IOException("Received status code [" + statusCode + "] trying to synchronize thread");
            }
    
            String jsonResponse = EntityUtils.toString(response.getEntity());
            
            final MessageThreadsSync thread =  LiveChatJSON.fromJSON(jsonResponse, MessageThreadsSync.class);
            
            // Keyed by thread timestamp. Entries are removed as the server list matches them, so
            // whatever remains afterwards are the threads the server did not report.
            Map<String,MessageThread> localOpenThreads = new HashMap<>();
            List<MessageThread> threads = ThreadsStorage.getInstance().getThreads();
            for (MessageThread next : threads) {
                // only threads in open state are compared with the server
                if (next.getState() == MessageThreadState.open) {
                    localOpenThreads.put(next.getThreadTS(), next);
                }
            }
            
            List<MessageThreadMeta> newOpenThreads = new ArrayList<>();
            List<MessageThreadMeta> updateLocalThreads = new ArrayList<>();
            
            // A null server list is treated like an empty one, so every local open thread ends up
            // marked closed.
            if (thread.getThreads() != null) {
                for (MessageThreadMeta meta : thread.getThreads()) {
                    MessageThread localThread = localOpenThreads.remove(meta.getThreadTs());
                    if (localThread == null) {
                        newOpenThreads.add(meta);
                    } else {
                        // A thread needs history only when its last-event timestamp differs; local
                        // "100" against server "105" queues an update. Locally stored open threads
                        // must have a non-null last-event timestamp.
                        if (!localThread.getLastEventTS().equals(meta.getLastEventTs())) {
                            System.out.println(meta.getThreadTs() + " -- local event " + localThread.getLastEventTS() + " vs " + meta.getLastEventTs());
                            updateLocalThreads.add(meta);
                        }
                    }
                }
            }
            
            // local open threads the server did not report are treated as closed
            if (!localOpenThreads.isEmpty()) {
                Collection<MessageThread> values = localOpenThreads.values();
                for (MessageThread next : values) {
                    // The synthesised meta has no last-event timestamp, so retrieveThreads takes
                    // the one from the server copy, and closed state, so the thread is
                    // unsubscribed after saving.
                    MessageThreadMeta meta = new MessageThreadMeta();
                    meta.setThreadTs(next.getThreadTS());
                    meta.setSubject(next.getTopic());
                    meta.setState(MessageThreadState.closed);
                    updateLocalThreads.add(meta);
                }
            }
            
            // With nothing to fetch, the future is completed here so that pending restart and
            // engine notices can run at once.
            if (updateLocalThreads.isEmpty() && newOpenThreads.isEmpty()) {
                retrievedThreadsFuture.complete(null);
                CodeCore.debug("Live Chat has synchronized and not detected any new or updated threads.");
                return false;
            }
            
            LiveChatCorePlugin.log(
                    "Live Chat detected " + newOpenThreads.size() + " new thread(s) and "
                            + updateLocalThreads.size() + " updated threads to retrieve history", IStatus.INFO);
            
            // History is fetched off the caller's thread; connect may return and start listening
            // before this job completes the future.
            Job retrieveThread = new Job("Retrieve Live Chat Threads") {
                @Override
                protected IStatus run(IProgressMonitor monitor) {
                    retrieveThreads(newOpenThreads, updateLocalThreads);
                    retrievedThreadsFuture.complete(null);
                    return Status.OK_STATUS;
                }
            };
            
            retrieveThread.schedule();
            
            // Updates alone return false; connect then decides from the stored threads' states
            // whether to listen.
            return !newOpenThreads.isEmpty();
        } finally {
            apacheHttpClient.close();
        }
    }

    /**
     * Shares one HttpClient across all fetches. New threads are saved, announced and subscribed.
     * Updated threads get the server's messages and the meta's state. A 404 on a new thread skips
     * it quietly, while on an updated thread it marks the thread closed.
     */
    private void retrieveThreads(List<MessageThreadMeta> newOpenThreads, List<MessageThreadMeta> updateLocalThreads) {
        HttpClientBuilder clientBuilder = HttpClientBuilder.create();
        HttpClientContext httpClientContext = setupProxies(clientBuilder);
        CloseableHttpClient apacheHttpClient = clientBuilder.build();
        try {
            for (MessageThreadMeta meta : newOpenThreads) {
                try {
                    MessageThread thread = retrieveThread(apacheHttpClient, httpClientContext, meta.getThreadTs());
                    // Prefers the timestamp from the thread list and falls back to whatever the
                    // full thread response carried.
                    if (meta.getLastEventTs() != null) {
                        thread.setLastEventTS(meta.getLastEventTs());
                    }
                    thread.setState(meta.getState());
                    ThreadsStorage.getInstance().saveThread(thread);
                    ThreadService.getInstance().fireThreadStarted(thread);
                    subscribeToThread(meta.getThreadTs());
                } catch (FileNotFoundException e) {
                    // thread was already closed
                } catch (Exception e) {
                    LiveChatCorePlugin.log(MessageFormat.format("Unable to retrieve Live Chat thread: {0} [{1}]", meta.getSubject(), meta.getThreadTs()), e, IStatus.WARNING);
                }
            }
            // Each meta here came from a stored open thread, so getThread looks up a local copy.
            // That copy is saved and re-announced even when the fetch failed with a non-404 error,
            // in which case it keeps its old messages.
            for (MessageThreadMeta meta : updateLocalThreads) {
                MessageThread localThread = ThreadsStorage.getInstance().getThread(meta.getThreadTs());
                try {
                    MessageThread serverThread = retrieveThread(apacheHttpClient, httpClientContext, meta.getThreadTs());
                    
                    if (meta.getLastEventTs() != null) {
                        localThread.setLastEventTS(meta.getLastEventTs());
                    } else {
                        localThread.setLastEventTS(serverThread.getLastEventTS());
                    }
                    localThread.setState(meta.getState());
                    localThread.setMessages(serverThread.getMessages());
                } catch (FileNotFoundException e) {
                    // thread has been closed              
                    localThread.setState(MessageThreadState.closed);
                } catch (Exception e) {
                    LiveChatCorePlugin.log(MessageFormat.format("Unable to retrieve Live Chat thread: {0}", meta.getSubject()), e, IStatus.WARNING);
                }
                ThreadsStorage.getInstance().saveThread(localThread);
                ThreadService.getInstance().fireThreadRedownloaded(localThread);
                if (localThread.getState() == MessageThreadState.closed) {
                    unsubscribeFromThread(localThread.getThreadTS());
                }
            }
        } finally {
            // A failure while closing the shared client is ignored, so that it cannot hide the
            // work already saved.
            try {
                apacheHttpClient.close();
            } catch (IOException e) {
                
            }
        }        
    }

    /**
     * Skips threads with no messages, so a freshly created thread is not sent a restart notice.
     * Send failures are swallowed.
     */
    private void notifyRestarting(MessageThread thread) {
        if (thread != null && thread.getMessages() != null && !thread.getMessages().isEmpty()) {
            // only if not first message
            try {
                sendMessage(thread, "@user IDE is back");
            } catch (Exception e) {
                // we wont report
            }
        }
    }

    /**
     * Turns 404 into FileNotFoundException, which retrieveThreads reads as the thread having been
     * closed on the server; other non-200 codes become IOException.
     */
    private MessageThread retrieveThread(CloseableHttpClient apacheHttpClient, HttpClientContext httpClientContext, String threadTs) throws Exception {
        String url = MessageFormat.format("{0}{1}{2}", BASE_HOST, GET_FULL_THREAD_PATH, threadTs);
        HttpGet getMethod = new HttpGet(url);
        getMethod.addHeader("Content-type", "application/json");
        getMethod.addHeader("Authorization", MessageFormat.format("Bearer {0}", jwtToken));
        HttpResponse response = apacheHttpClient.execute(getMethod, httpClientContext);
        int statusCode = response.getStatusLine().getStatusCode();
        if (statusCode == 404) {
            throw new FileNotFoundException("Thread has been closed");
        } else if (statusCode != 200) {
            throw new IOException("Received status code [" + statusCode + "] trying to retrieve thread");
        }
        String jsonResponse = EntityUtils.toString(response.getEntity());
        return LiveChatJSON.fromJSON(jsonResponse, MessageThread.class);
    }

    @Override
    public String createPost(String subject, String description) throws Exception {
        HttpPost postMethod = new HttpPost(CREATE_POST_URL);
        HttpClientBuilder clientBuilder = HttpClientBuilder.create();
        HttpClientContext httpClientContext = setupProxies(clientBuilder);
        CloseableHttpClient apacheHttpClient = clientBuilder.build();
        try {// execute the method
            postMethod.addHeader("Content-type", "application/json");
            postMethod.addHeader("Authorization", MessageFormat.format("Bearer {0}", jwtToken));
    
            JsonObject toSend = new JsonObject();
            toSend.addProperty("subject", subject);
            toSend.addProperty("description", description);

            String toSendStr = toSend.toString();
            HttpEntity requestEntity = new ByteArrayEntity(toSendStr.getBytes("UTF-8"));
            postMethod.setEntity(requestEntity);
            
            HttpResponse response = apacheHttpClient.execute(postMethod, httpClientContext);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != 200) {
                throw new IOException("Received status code [" + statusCode + "] trying to create post");
            }
    
            String jsonResponseTxt = EntityUtils.toString(response.getEntity());
            JsonObject jsonResponse = LiveChatJSON.objectFromText(jsonResponseTxt);
            if (!"true".equals(jsonResponse.get("postCreated").getAsString())) {
            	JsonElement messageElement = jsonResponse.get("message");
            	if (messageElement != null) {
            		throw new IOException(messageElement.getAsString());
            	}
            	throw new IOException("Post not created, but received 200 status code");
            } 
            return jsonResponse.get("url").getAsString();            
        } finally {
            apacheHttpClient.close();
        }
    }

    @Override
    public boolean isAgentAvailable() throws Exception {
        HttpGet getMethod = new HttpGet(MessageFormat.format("{0}{1}", BASE_HOST, AGENTS_AVAILABLE_PATH));
        HttpClientBuilder clientBuilder = HttpClientBuilder.create();
        HttpClientContext httpClientContext = setupProxies(clientBuilder);
        CloseableHttpClient apacheHttpClient = clientBuilder.build();

        try {
            getMethod.addHeader("Content-type", "application/json");
            
            HttpResponse response = apacheHttpClient.execute(getMethod, httpClientContext);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != 200) {
                throw new IOException("Received status code [" + statusCode + "] trying to synchronize thread");
            }
    
            String jsonResponse = EntityUtils.toString(response.getEntity());
            
            return LiveChatJSON.fromJSON(jsonResponse, JsonObject.class).get("status").getAsBoolean();
            
        } finally {
            apacheHttpClient.close();
        } 
    }

    /**
     * Publishes an "acknowledge" for message ts on the thread's channel from a system job rather
     * than from the Bayeux listener thread; client is read when the job runs, not when it is
     * scheduled.
     */
    private void markAsSeen(final String thread_ts, final String ts) throws Exception {
        Job job = new Job("send ack") {

            @Override
            protected IStatus run(IProgressMonitor monitor) {

                Map<String, Object> data = new HashMap<>();
                data.put("user", username);
                data.put("acknowledge", ts);
                String channelId = MessageFormat.format("/chat/live/{0}/{1}", String.valueOf(getUserId()), thread_ts);
                ClientSessionChannel channel = client.getChannel(channelId);
                channel.publish(data);

                return Status.OK_STATUS;
            }
        };

        job.setSystem(true);
        job.schedule();
    }
    
    @Override
    public void downloadFile(String fileID, File targetDirectory,
    		IProgressMonitor monitor) throws Exception {
        HttpGet getMethod = new HttpGet(MessageFormat.format("{0}{1}", ILiveChatClient.FILE_URI_BASE, fileID));
        HttpClientBuilder clientBuilder = HttpClientBuilder.create();
        HttpClientContext httpClientContext = setupProxies(clientBuilder);
        CloseableHttpClient apacheHttpClient = clientBuilder.build();

        try {
            getMethod.addHeader("Authorization", MessageFormat.format("Bearer {0}", jwtToken));
            
            HttpResponse response = apacheHttpClient.execute(getMethod, httpClientContext);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != 200) {
                throw new IOException("Received status code [" + statusCode + "] trying to synchronize thread");
            }

            Header contentHeader = response.getFirstHeader("Content-Disposition");
            Header sizeHeader = response.getFirstHeader("Content-Length");
            String value = contentHeader.getValue();
            // Expects filename="..." with the quote right after '=': from attachment;
            // filename="report.txt" the substring drops the leading and trailing quote to give
            // report.txt, and getName then keeps only the last path element.
            String fileName = new File(value.substring(value.indexOf("=") + 2, value.length() - 1)).getName();
            File targetFile = new File(targetDirectory, fileName);
            File canonicalDirectory = targetDirectory.getCanonicalFile();
            File canonicalTarget = targetFile.getCanonicalFile();
            // Rejects names that resolve outside the target directory or to the directory itself,
            // comparing canonical paths so that links and ".." segments are resolved first.
            if (!canonicalTarget.toPath().startsWith(canonicalDirectory.toPath())
                    || canonicalTarget.equals(canonicalDirectory)) {
                throw new IOException("Invalid file name received: " + fileName);
            }
            FileOutputStream fos = new FileOutputStream(targetFile);
            try {
                // Stays -1 when Content-Length is missing or not an int; the NullPointerException
                // or NumberFormatException is swallowed.
                int total = -1;
                try {
                    total = Integer.valueOf(sizeHeader.getValue());
                } catch (Exception e) {
                    // ignore
                }
                FastProgressMonitor progressMonitor = new FastProgressMonitor(monitor);
                progressMonitor.beginTask("Downloading", total);
                try (InputStream in = response.getEntity().getContent()) {
                    byte[] data = new byte[10240];
                    long sum = 0;
                    int count;

                    while((count = in.read(data, 0, 10240)) != -1) {
                        fos.write(data, 0, count);
                        sum += count;
                        // Prints, for example, "Downloading 20.5 kB/1.0 MB", with "?" as the total
                        // when the length is unknown.
                        progressMonitor.subTask("Downloading " + humanReadableByteCount(sum, true) + "/" + (total > 0 ? humanReadableByteCount(total, true) : "?"));
                        progressMonitor.worked(count);
                        // Cancellation is checked after each 10240-byte chunk. The
                        // OperationCanceledException is wrapped in PrivavikCoreException by the
                        // catch below, like any other error.
                        if (monitor.isCanceled()) {
                            throw new OperationCanceledException("Extension download was cancelled");
                        }
                    }
                } catch (Throwable e) {
                    throw new PrivavikCoreException(CodeCore.getDefault(), e);
                } finally {
                    progressMonitor.done();
                    progressMonitor.dispose();
                }
            } finally {
                try {
                    fos.close();
                } catch (Exception e) {
                    
                }
            }
            
            // Reached only when the copy loop ended normally, because every failure in it was
            // rethrown as PrivavikCoreException.
            OpenFileSystemExplorer.open(targetFile);
        } finally {
            apacheHttpClient.close();
        } 
    }
    
    protected static String humanReadableByteCount(long bytes, boolean si) {
        // SI units step by 1000 and binary ones by 1024. For 1500 with si, exp = floor(log 1500 /
        // log 1000) = 1, which gives "1.5 kB"; 2048 without si gives "2.0 KiB"; any value below
        // the unit prints as plain bytes, such as "999 B".
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int)(Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");        
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);        
    }
    
    @Override
    public void onEngineStateChange(EngineState state) {
        if (latestState == state) {
            return;
        }
        latestState = state;
        if (isDisconnected()) {
            return;
        }
        retrievedThreadsFuture.thenRunAsync(() -> {
            List<MessageThread> threads = ThreadsStorage.getInstance().getThreads();
            for (MessageThread next : threads) {
                if (next.getState() == MessageThreadState.open) {
                    notifyEngineStatus(state, next);
                }
            }
        });
    }

    private void notifyEngineStatus(EngineState state, MessageThread thread) {
        // Only threads that already have messages get the notice, "@engine is " followed by the
        // state's enum constant name in lower case. Send errors are swallowed.
        if (thread != null && thread.getMessages() != null && !thread.getMessages().isEmpty()) {
            try { 
                sendMessage(thread, MessageFormat.format("@engine is {0}", state.name().toLowerCase()));
            } catch (Exception e) {
               
            }
        }
    }

}
