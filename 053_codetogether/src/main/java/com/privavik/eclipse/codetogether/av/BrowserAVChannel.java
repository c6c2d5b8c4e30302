/*
 * Connects an audio/video meeting running in a browser tab to the IDE session, relaying encrypted
 * JSON-RPC messages through the backend manager. Calls made on browserService are serialised by a
 * proxy, AES-encrypted and sent out; incoming payloads are decrypted and dispatched either as
 * browser events onto this object or as replies to earlier proxy calls. sessionStarted must run
 * before anything else, since it sets the manager, meeting ID, key and cipher, and returns the
 * callback object the backend uses to feed connection, message and activity events back in. Local
 * status objects are pushed to BrowserAVService listeners on each change. Clients send their own
 * activity to the host, which merges everyone's into one session summary, sent after a 50 ms
 * debounce.
 */
package com.privavik.eclipse.codetogether.av;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.apis.IBackendAVEvents;
import com.privavik.eclipse.codetogether.apis.IBackendAVManager;
import com.privavik.eclipse.codetogether.apis.IHostBackendAVManager;
import com.privavik.eclipse.codetogether.apis.structs.MyAVActivity;
import com.privavik.eclipse.codetogether.apis.structs.Participant;
import com.privavik.eclipse.codetogether.apis.structs.SessionAVActivity;
import com.privavik.eclipse.codetogether.av.BrowserAVService.BackendAVStatus;
import com.privavik.eclipse.codetogether.comms.JsonUtil;
import com.privavik.eclipse.codetogether.comms.SimpleJsonRPCProxy;
import com.privavik.eclipse.codetogether.comms.SimpleJsonRPCService;
import com.privavik.eclipse.codetogether.ui.ProjectsAuthenticationService;
import com.privavik.eclipse.codetogether.utils.EncryptionUtil;
import com.privavik.eclipse.codetogether.utils.Exceptions;
import com.privavik.eclipse.codetogether.utils.PlatformUIUtil;
import com.privavik.eclipse.codetogether.utils.RandomString;
import com.google.common.hash.HashCode;
import com.google.common.hash.Hasher;
import com.google.common.hash.Hashing;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

/**
 * Implementing IBrowserAVEvents lets browserEventsProxy invoke these methods directly when the
 * browser sends event requests such as joinedSession or usersChanged.
 */
class BrowserAVChannel implements  IBrowserAVEvents {

  private final BrowserAVService service = BrowserAVService.getInstance();
  
  private String meetingID;
  private String browserPassword;
  private IBackendAVManager remoteManager;
  /**
   * Both stay null until sessionStarted; the cipher also serves as the lock around every encrypt
   * and decrypt, and sessionEnded treats a non-null cipher as proof a session was started.
   */
  private SecretKeySpec browserKey;
  private Cipher cipher;
  
  private BackendAVStatus status = BackendAVStatus.OFF;
  private UsersStatus myUsers = new UsersStatus();
  /**
   * Last merged view built by notifyUsersStatus; while still null, getUsersStatus falls back to
   * myUsers.
   */
  private UsersStatus sessionUsers;
  
  private AudioStatus audio = new AudioStatus();
  private VideoStatus video = new VideoStatus();
  private ScreenshareStatus screenshare = new ScreenshareStatus();
  private ChatStatus chat = new ChatStatus();

  /**
   * Feeds the proxy's request IDs with post-increment, so the first call gets 0.
   */
  private int requestID;  
  private IBrowserAVService browserService;
  private SimpleJsonRPCProxy browserServiceProxy;
  private SimpleJsonRPCService browserEventsProxy;
  
  private IBackendAVManager manager;
  private String baseURL;
  
  /**
   * Cached URL lookup, shared by repeated openBrowser calls; cleared on failure or session end so
   * the next open asks the manager again.
   */
  private CompletableFuture<String> meetingURL;
  
  private boolean isHost;
  private SessionAVActivity sessionActivity;
  /**
   * Host-side map from participant ID to that participant's latest activity, including the host's
   * own entry written by sendSessionActivity.
   */
  private Map<String, MyAVActivity> clientsActivity = Collections.synchronizedMap(new HashMap<>());
  private Map<String, String> clientsName = Collections.synchronizedMap(new HashMap<>());
  /**
   * Most recent connected non-host client activity; the host quotes its text and user count when
   * its own status is not ON.
   */
  private MyAVActivity clientsActivityLast;
  
  /**
   * Debounce job, created lazily by delaySendSessionActivity and reused.
   */
  private Job deferredSendSessionActivity;
  
  private IBrowserAVActivitySender activitySender;
  private String participantID;
  
  BrowserAVChannel() {
    
    // Proxy whose outgoing JSON requests go through sendMessageToAVTab, so they are encrypted
    // before reaching the backend.
    this.browserServiceProxy = new SimpleJsonRPCProxy(IBrowserAVService.class) {
      @Override
      protected void sendMessage(String json) {
        sendMessageToAVTab(json);
      }      
      @Override
      protected int nextRequestID() {
        return BrowserAVChannel.this.requestID++;
      }
    };
    this.browserService = (IBrowserAVService)this.browserServiceProxy.getProxy();

    // Parses incoming requests and calls the matching IBrowserAVEvents method on this object; its
    // replies take the same encrypted path.
    this.browserEventsProxy = new SimpleJsonRPCService(this, IBrowserAVEvents.class) {
      @Override
      protected void sendMessage(String json) {
        sendMessageToAVTab(json);
      }      
    };

  }
  
  /**
   * Never empty, because the proxy is built in the constructor.
   */
  public Optional<IBrowserAVService> controller() {
    return Optional.of(this.browserService);
  }

  public BackendAVStatus getGeneralStatus() {
    return this.status;
  }

  public UsersStatus getUsersStatus() {
    return sessionUsers != null ? sessionUsers : this.myUsers;
  }

  public AudioStatus getAudioStatus() {
    return this.audio;
  }

  public VideoStatus getVideoStatus() {
    return this.video;
  }
  
  public ScreenshareStatus getScreenshareStatus() {
    return this.screenshare;
  }

  public ChatStatus getChatStatus() {
    return this.chat;
  }

  /**
   * The manager is asked for the tab URL only once per cached future, and every later call reuses
   * it. A relative URL is prefixed with baseURL, so url "/m" gives baseURL + "/m:" + password. The
   * browser needs that password to derive the same key.
   */
  public void openBrowser() {
    this.status = BackendAVStatus.OPENING;
    service.listeners().forEach(l -> l.statusChanged(BackendAVStatus.OPENING));
    
    if(this.meetingURL==null) {
      CompletableFuture<String> pending = new CompletableFuture<>();
      this.meetingURL = pending;
      this.manager.getMyURLForAVTab(this.meetingID)
        .whenComplete((url, error) -> {
          if(error == null) {
            pending.complete(url);
            return;
          }
          // Clears the cache only if it still holds this request, so a newer lookup started
          // meanwhile is kept.
          if(this.meetingURL == pending) {
            this.meetingURL = null;
          }
          this.status = BackendAVStatus.OFF;
          service.listeners().forEach(l -> l.statusChanged(BackendAVStatus.OFF));
          pending.completeExceptionally(error);
          CodeTogetherCore.log(new Exception(error));
        });
    }
    
    // Runs at once if the URL is already known and does nothing if the lookup failed; the link
    // itself is opened on the UI thread.
    this.meetingURL.thenAccept(url -> {
      String pass = ":" + this.browserPassword;
      final String href = url.startsWith("/") ? baseURL + url + pass : url + pass;
      //Redirect to the local webpack port for testing
      String finalHref = Boolean.getBoolean("codetogether.webpack.local") ? href.replace(":3000", ":8080") : href;
      Display.getDefault().asyncExec(() -> PlatformUIUtil.openLink(finalHref));
    });
  }
  
  /**
   * Resets every local status, tells the browser to end, then sends activity immediately rather
   * than debounced so others see the disconnect at once.
   */
  public void endBrowser() {
    this.status = BackendAVStatus.OFF;
    this.audio = new AudioStatus();
    this.video = new VideoStatus();
    this.screenshare = new ScreenshareStatus();
    this.chat = new ChatStatus();
    this.myUsers = new UsersStatus();
    service.listeners().forEach(l -> l.statusChanged(BackendAVStatus.OFF));
    this.browserService.endMeeting();
    sendSessionActivity();
  }
  
  
  public IBackendAVEvents sessionStarted(String sessionID, String sessionPassword, IBackendAVManager manager, String baseURL, IBrowserAVActivitySender sender, String participantID) {
    this.activitySender = sender;
    this.manager = manager;
    this.baseURL = baseURL;
    this.participantID = participantID;
    
    // Derived from the session ID and password, so every participant holding the same credentials
    // computes the same meeting ID without exchanging it.
    this.meetingID = this.deriveMeetingID(sessionID, sessionPassword);
    this.isHost = (manager instanceof IHostBackendAVManager);
    this.clientsName.put(participantID, ProjectsAuthenticationService.getInstance().getUserName("User"));

    // Only the host starts the meeting; clients join the one it created.
    if(this.isHost)
      ((IHostBackendAVManager)manager).startMeeting(this.meetingID);
    
    //Each client has its own password
    this.browserPassword = new RandomString(22).nextString();
    
    //...and key. Must match what the browser code generates from password.
    try {
      // SHA-256 of the UTF-8 password truncated to its first 16 bytes gives an AES-128 key; the
      // browser must compute it identically or decryption fails.
      byte[] key = this.browserPassword.getBytes(StandardCharsets.UTF_8);
      MessageDigest sha = MessageDigest.getInstance("SHA-256");
      key = sha.digest(key);
      key = Arrays.copyOf(key, 16);
      this.browserKey = new SecretKeySpec(key, "AES");
      this.cipher = EncryptionUtil.getCipher();
    } catch (Exception e) {
      Exceptions.sneakyThrow(e);
    }  
    
    //Callbacks to the manager
    this.remoteManager = manager;
    
    //Late status changes
    this.status = BackendAVStatus.NA;
    this.audio = new AudioStatus();
    this.video = new VideoStatus();
    this.screenshare = new ScreenshareStatus();
    this.chat = new ChatStatus();
    this.myUsers = new UsersStatus();
    // Status stays NA until the manager answers; then it becomes OFF if enabled, and listeners
    // receive the whole fresh state.
    manager.isEnabled().thenAccept(enabled -> {
     this.status = enabled ? BackendAVStatus.OFF : BackendAVStatus.NA;
     service.listeners().forEach(l -> {
       l.statusChanged(this.status);
       l.audioChanged(this.audio);
       l.videoChanged(this.video);
       l.screenshareChanged(this.screenshare);
       l.chatChanged(this.chat);
       notifyUsersStatus();
     });
    });
    
    this.delaySendSessionActivity();
    
    // On the host, activity payloads are client reports parsed as MyAVActivity; on a client they
    // are host summaries parsed as SessionAVActivity. Parse errors are logged, not thrown.
    return new IBackendAVEvents() {
      @Override
      public void onBrowserConnected() {
        BrowserAVChannel.this.onBrowserConnected();
      }

      @Override
      public void onMessageFromAVTab(String payload) {
        BrowserAVChannel.this.onMessageFromAVTab(payload);
      }

      @Override
      public void onBrowserDisconnected() {
        BrowserAVChannel.this.onBrowserDisconnected();
      }

      @Override
      public void onActivity(String sessionActivity) {
        try {
          if(BrowserAVChannel.this.isHost) {
            BrowserAVChannel.this.onClientActivity(JsonUtil.fromJson(sessionActivity, MyAVActivity.class));
          } else {
            BrowserAVChannel.this.onHostActivity(JsonUtil.fromJson(sessionActivity, SessionAVActivity.class));
          }
        } catch (Exception e) {
          CodeTogetherCore.log(e);
        }
      }
    };
  }

  /**
   * Leaves the key and cipher in place, but clearing meetingURL forces a fresh lookup if a later
   * session opens the browser.
   */
  public void sessionEnded() {
    if(this.meetingID!=null && this.manager instanceof IHostBackendAVManager) {
      ((IHostBackendAVManager)this.manager).endMeeting(this.meetingID);
    }
    // Sending to the browser needs the cipher, so this is skipped when no session ever started.
    if(this.cipher != null) {
      this.browserService.endMeeting();
    }
    this.status = BackendAVStatus.NA;
    this.meetingURL = null;
    this.isHost = false;
    this.clientsActivity.clear();
    this.clientsName.clear();
    service.listeners().forEach(l -> {
      l.statusChanged(BackendAVStatus.NA);
    });
    
  }
  
  //Browser interactions
  
  protected void onBrowserConnected() {
    // Moves to JOINING and sends the meeting details; the browser's later joinedSession call moves
    // status to ON.
    this.status = BackendAVStatus.JOINING;    
    service.listeners().forEach(l -> l.statusChanged(BackendAVStatus.JOINING));
    
    IBrowserAVService.MeetingDetails meeting = new IBrowserAVService.MeetingDetails();
    meeting.id = this.meetingID;
    meeting.displayName = ProjectsAuthenticationService.getInstance().getUserName("User");
    meeting.ideName = "Eclipse";
    this.browserService.startMeeting(meeting);
  }

  @Override
  public void joinedSession() {
    this.status = BackendAVStatus.ON;
    service.listeners().forEach(l -> l.statusChanged(BackendAVStatus.ON));
  }
  
  //Messages
  
  protected void sendMessageToAVTab(String payload) {
    String encrypted;
    // Encryption and decryption share one Cipher instance, so both run under its lock.
    synchronized(this.cipher) {
      encrypted = EncryptionUtil.encrypt(payload, false, this.cipher, this.browserKey);
    }
    this.remoteManager.sendMessageToAVTab(encrypted);
  }
  
  protected void onMessageFromAVTab(String payloadEncrypted) {
    String payload;
    synchronized(this.cipher) {
      payload = EncryptionUtil.decrypt(payloadEncrypted, false, this.cipher, this.browserKey);
    }
    // Event requests from the browser are tried first, then replies to our own proxy calls;
    // anything unmatched is only printed.
    if(this.browserEventsProxy.handle(payload)) return;
    if(this.browserServiceProxy.handle(payload)) return;
    System.err.println("No handler for " + payload);
  }

  /**
   * Same reset as endBrowser except that the browser is not told to end, since it is already gone.
   */
  protected void onBrowserDisconnected() {
    this.status = BackendAVStatus.OFF;
    this.audio = new AudioStatus();
    this.video = new VideoStatus();
    this.screenshare = new ScreenshareStatus();
    this.chat = new ChatStatus();
    this.myUsers = new UsersStatus();
    service.listeners().forEach(l -> l.statusChanged(BackendAVStatus.OFF));
    this.sendSessionActivity();
  }

  //Helpers
  
  private String deriveMeetingID(String... components) {
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream(256);
      for(String next : components) {
        Hasher hasher = Hashing.md5().newHasher();
        HashCode hash = hasher.putString(next + "AvMeetingSalt!", StandardCharsets.UTF_8).hash();
        out.write(hash.asBytes());
      }
      
      String b64 = Base64.getEncoder().encodeToString(out.toByteArray());
      String id = b64.replaceAll("[/+=\n\r]", "");
      
      return id;
    }
    catch(Exception e) {
      Exceptions.sneakyThrow(e);
      return null;
    }
  }

  @Override
  public void usersChanged(UsersStatus users) {
    // Sends immediately, then rebuilds the merged view for listeners.
    this.myUsers = users;
    sendSessionActivity();
    notifyUsersStatus();
  }

  /**
   * Own activity text wins; only when it is null does the host's session-wide message fill in. The
   * connected count is always this user's own.
   */
  protected synchronized void notifyUsersStatus() {
    UsersStatus toNotify = new UsersStatus();
    toNotify.activity = this.myUsers != null ? myUsers.activity : null;
    toNotify.connectedUsers = this.myUsers != null ? myUsers.connectedUsers : 0;
    if(toNotify.activity==null && this.sessionActivity != null) {
      toNotify.activity = sessionActivity.activityMsg;
    }
    this.sessionUsers = toNotify;
    service.listeners().forEach(l -> l.usersChanged(toNotify));
  }

  /**
   * Rebuilds the name map from the full participant list, then drops the activity of anyone no
   * longer present.
   */
  public synchronized void participantsChanged(Participant[] participants) {
    this.clientsName.clear();
    for(Participant next : participants) {
      this.clientsName.put(next.id, next.name);
    }
    // retainAll is true only if some entry was removed, so a resend happens only when a
    // participant left.
    if(this.clientsActivity.keySet().retainAll(this.clientsName.keySet())) {
      if(this.clientsActivityLast!=null && !this.clientsName.keySet().contains(this.clientsActivityLast.participantId)) {
        this.clientsActivityLast = null;
        for(MyAVActivity next : this.clientsActivity.values()) {
          // Entries whose ID is "host" are never chosen as the last client activity.
          if(next.connected && !"host".equals(next.participantId)) {
            this.clientsActivityLast = next;
            break;
          }
        }
      }  

      this.delaySendSessionActivity();
    }
  }

  /**
   * A disconnect picks another connected non-host entry as the last one and nulls was, which
   * forces a resend. While the host is ON its own text takes priority, so client changes matter
   * only when screen sharing or connection state flips. Otherwise every client update can change
   * the quoted text or count.
   */
  protected synchronized void onClientActivity(MyAVActivity activity) {
    MyAVActivity was = this.clientsActivity.put(activity.participantId, activity);
    if(!activity.connected) {
      this.clientsActivityLast = null;
      was = null;
      for(MyAVActivity next : this.clientsActivity.values()) {
        if(next.connected && !"host".equals(next.participantId)) {
          this.clientsActivityLast = next;
          break;
        }
      }        
    }
    else {
      this.clientsActivityLast = activity;
    }
    if(this.status==BackendAVStatus.ON) {
      if(was==null || was.sharingScreen != activity.sharingScreen || was.connected != activity.connected) {
        this.delaySendSessionActivity();
      }
    }
    else {
      this.delaySendSessionActivity();
    }
  }
  
  /**
   * A pending debounced send is cancelled because this call sends the current state directly.
   */
  protected synchronized void sendSessionActivity() {
    if(this.deferredSendSessionActivity != null) {
      this.deferredSendSessionActivity.cancel();
    }
    
    MyAVActivity mine = new MyAVActivity();
    mine.connected = this.status == BackendAVStatus.ON;
    mine.connectedUsers = mine.connected ? this.myUsers.connectedUsers : 0;
    mine.activityMsg = mine.connected ? this.myUsers.activity : null;
    mine.participantId = participantID;
    mine.sharingScreen = mine.connected && this.screenshare.status==DeviceStatus.ON;
    
    // A client only reports its own state; aggregation happens on the host.
    if(!this.isHost) {
      this.activitySender.sendActivity(JsonUtil.toJson(mine));
    }
    else {
      this.clientsActivity.put(this.participantID, mine);
      SessionAVActivity activity = new SessionAVActivity();
      List<String> screensharing = new ArrayList<>();
      List<String> connected = new ArrayList<>();
      // Text priority: the host's own text when it is ON, else the last connected client's text,
      // else null, which triggers the generated message below.
      String activityMsg = this.status==BackendAVStatus.ON ? this.myUsers.activity : this.clientsActivityLast!=null ? this.clientsActivityLast.activityMsg : null;
      if(activityMsg==null) {
        // The connected and screen-sharing lists are filled only on this branch, so they go out
        // empty whenever a text message already exists.
        int usersCount = this.status==BackendAVStatus.ON ? this.myUsers.connectedUsers : this.clientsActivityLast!=null ? this.clientsActivityLast.connectedUsers : 0;
        int ssCount = 0;
        String userConnected = null;
        for(MyAVActivity next : this.clientsActivity.values()) {
          if(next.sharingScreen) {
            activityMsg = this.clientsName.get(next.participantId) + " is screensharing...";
            screensharing.add(next.participantId);
            ++ssCount;
          }
          if(next.connected) {
            userConnected = this.clientsName.get(next.participantId);
            connected.add(next.participantId);
          }
        }
        
        // With one sharer the name message from the loop stands, and two give "2 are
        // screensharing...". With no sharers, a count of 1 names the connected user, who is the
        // last one met in map iteration. A count of 3 gives "3 are on audio...", and a count of 0
        // leaves the text null.
        if(ssCount!=1) {
          if(ssCount >= 1) {
            activityMsg = ssCount + " are screensharing...";
          }
          else {
            if(userConnected!=null && usersCount == 1) {
              activityMsg = userConnected + " is on audio...";
            }
            else {
              if(ssCount==0 && usersCount>0) {
                activityMsg = String.valueOf(usersCount) + (usersCount>1 ? " are " : " is ") + "on audio...";
              }
            }
          }
        }
      }
      activity.activityMsg = activityMsg;
      activity.connected = connected.toArray(new String[connected.size()]);
      activity.sharingScreen = screensharing.toArray(new String[screensharing.size()]);
         
      // Sends and notifies only when the summary differs from the last one by equals, so repeated
      // identical states produce no traffic.
      if(this.sessionActivity==null || !this.sessionActivity.equals(activity)) {
        this.sessionActivity = activity;
        this.activitySender.sendActivity(JsonUtil.toJson(activity));
        notifyUsersStatus();
      }
    }
  }

  /**
   * Each call cancels the pending run and reschedules it 50 ms out, so a burst of changes
   * collapses into one send. The system flag keeps the job out of the progress UI.
   */
  protected void delaySendSessionActivity() {
    if(this.deferredSendSessionActivity==null) {
      this.deferredSendSessionActivity = new Job("Notify A/V Activity") {
        @Override
        protected IStatus run(IProgressMonitor monitor) {
          BrowserAVChannel.this.sendSessionActivity();
          return Status.OK_STATUS;
        }
      };
      this.deferredSendSessionActivity.setSystem(true);
    }
    this.deferredSendSessionActivity.cancel();
    this.deferredSendSessionActivity.schedule(50);
  }

  /**
   * A client only stores the host's summary; notifyUsersStatus uses its text when this user has
   * none.
   */
  protected void onHostActivity(SessionAVActivity activity) {
    this.sessionActivity = activity;
    notifyUsersStatus();
  }

  @Override
  public void videoChanged(VideoStatus video) {
    this.video = video;
    service.listeners().forEach(l -> l.videoChanged(video));
    this.delaySendSessionActivity();
  }

  @Override
  public void audioChanged(AudioStatus audio) {
    this.audio = audio;
    service.listeners().forEach(l -> l.audioChanged(audio));
    this.delaySendSessionActivity();
  }

  @Override
  public void screenshareChanged(ScreenshareStatus screenshare) {
    this.screenshare = screenshare;
    service.listeners().forEach(l -> l.screenshareChanged(screenshare));
    this.delaySendSessionActivity();
  }

  /**
   * Chat is not part of the activity summary, so no resend is scheduled.
   */
  @Override
  public void chatChanged(ChatStatus chat) {
    this.chat = chat;
    service.listeners().forEach(l -> l.chatChanged(chat));
  }

  @Override
  public void displayNameChanged(String displayName) {
    // The user name is changed on the UI thread, and the resend is scheduled after it so the new
    // name is in place first.
    Display.getDefault().asyncExec(() -> {
      ProjectsAuthenticationService.getInstance().setUserName(displayName);
      this.delaySendSessionActivity();
    });
  }
  
}
