/*
 * Renders the presence view for a participant who joined another user's session, using services
 * the client connection delivers asynchronously. The constructor requests the room, presence,
 * presence-client and editing services as futures and reads the drive and write permissions once.
 * renderConnected registers listeners on those services and on the terminal, port and
 * team-settings sources, then installs a tree provider. The provider's resolver answers the tree's
 * queries only from services that have already resolved. Listener callbacks end in refreshContents
 * or refreshConnected, which redraw on the SWT display thread, while room and driver actions run
 * on the RPC worker pool and wait up to 30 seconds for their service.
 */
package com.privavik.eclipse.codetogether.ui.views;

import com.codetogether.hq.eclipse.CodeInsightsCore;
import com.codetogether.hq.system.SystemSetupService;
import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.apis.structs.EditLocation;
import com.privavik.eclipse.codetogether.apis.structs.Participant;
import com.privavik.eclipse.codetogether.apis.structs.Room;
import com.privavik.eclipse.codetogether.comms.RpcWorkerPool;
import com.privavik.eclipse.codetogether.idetoide.apis.IClBackendConnection;
import com.privavik.eclipse.codetogether.idetoide.apis.IClEditingEvents;
import com.privavik.eclipse.codetogether.idetoide.apis.IClPresenceService;
import com.privavik.eclipse.codetogether.idetoide.apis.IClPresenceServiceClient;
import com.privavik.eclipse.codetogether.idetoide.apis.IClRoomService;
import com.privavik.eclipse.codetogether.idetoide.ports.ClProcessService;
import com.privavik.eclipse.codetogether.idetoide.services.ClEditingEventsHandler;
import com.privavik.eclipse.codetogether.idetoide.ui.ClIDEClientService;
import com.privavik.eclipse.codetogether.ports.IPortsChangedListener;
import com.privavik.eclipse.codetogether.ports.PortDetail;
import com.privavik.eclipse.codetogether.services.EclipseEditingService;
import com.privavik.eclipse.codetogether.terminals.ClTerminalsManager;
import com.privavik.eclipse.codetogether.terminals.TerminalContext;
import com.privavik.eclipse.codetogether.ui.ProjectsAuthenticationService;
import com.privavik.eclipse.codetogether.ui.teams.services.TeamManager;
import com.privavik.eclipse.codetogether.ui.visuals.PseudoAloneManager;
import com.privavik.eclipse.codetogether.utils.EditorUtils;
import com.privavik.eclipse.codetogether.utils.ITeamSettings;
import com.privavik.eclipse.codetogether.utils.TeamSettings;
import org.eclipse.lsp4j.Range;
import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;

public class PresenceViewClientRenderer extends AbstractPresenceViewRenderer {

	/**
	 * Each future completes once the connection delivers the service; the tree resolver reads them
	 * with getNow(null) so queries never block and fall back to empty or null results until then.
	 */
	private CompletableFuture<IClPresenceService> presenceFuture;
	private CompletableFuture<IClPresenceServiceClient> presenceClientFuture;
	private CompletableFuture<IClRoomService> roomServiceFuture;
	
	/**
	 * A null listener field means no listener is registered through this renderer, either because
	 * renderConnected has not run yet or because resetListeners cleared it; dispose relies on this
	 * to decide what to unregister.
	 */
	protected IClPresenceServiceClient.IParticipantsListener participantsListener;
	protected IClPresenceServiceClient.IEditHistoryListener historyListener;
	IClRoomService.IRoomsChangedListener roomsListener;
	
	private ClIDEClientService clientService;
	private CompletableFuture<IClEditingEvents> editingFuture;
    /**
     * Both permissions are read once in the constructor, so a later permission change on the
     * connection is not reflected here.
     */
    private boolean canDrive;
    private boolean canEdit;
    private PresenceViewProvider treeProvider;
    private ITeamSettings.ITeamSettingsListener teamSettingsListener;
    protected IPortsChangedListener portsListener;
    
    /**
     * Supplies the data that PresenceViewProvider draws: participants, rooms, edit history,
     * terminals and shared ports, all seen from the joining side, which is why isHosting is always
     * false.
     */
    private final class PresenceTreeResolver implements IPresenceTreeResolver {
        @Override
        public boolean isHosting() {
            return false;
        }

        @Override
        public boolean isTeamBased() {
            // This checks this renderer's clientService. It returns
            // true only when that session has a team key and the user is online with at least one
            // team.
            if (ClIDEClientService.getAllActiveSessions().isEmpty()) {
                return false;
            }
            // The local copy shadows nothing new; it reads the enclosing renderer's session, which
            // must have a connection for the key check below to pass.
            ClIDEClientService clientService = PresenceViewClientRenderer.this.clientService;
            if(clientService.getConnection() != null && !Strings.isNullOrEmpty(clientService.getConnection().getSessionTeamKey())) {
                List<String> activeTeams = TeamManager.getInstance().getMyTeamsIDs().stream().collect(Collectors.toList());
                
                if (TeamManager.getInstance().isOnline() && !activeTeams.isEmpty()) {
                    return true;
                }
            }
            
            return false;
        }

        @Override
        public boolean isSaaS() {
            // Both a live connection and a SaaS setup in the global context are required; the
            // renderer-level isSaaS further down checks only the setup.
            if(PresenceViewClientRenderer.this.clientService.getConnection() != null && SystemSetupService.forContext(CodeInsightsCore.GLOBAL_CONTEXT).isSaaS()) {
                return true;
            }
            
            return false;
        }
        
        @Override
        public PresenceViewActions getActions() {
            return actions;
        }

        @Override
        public Map<String, Participant> getParticipants() {
            // Returns an empty map while the presence client is still pending; participants are
            // keyed by id, so a repeated id keeps the last one listed.
            IClPresenceServiceClient presence = presenceClientFuture.getNow(null);
            Map<String, Participant> participants = new HashMap<>();
            if (presence != null) {
                for (Participant next : presence.getParticipants()) {
                    participants.put(next.id, next);
                }
                return participants;
            }
            return participants;
        }

        @Override
        public String getMyParticipantID() {
            // Assumes the connection is still present; unlike getRooms, there is no null guard
            // here.
            return clientService.getConnection().getParticipantID();
        }

        @Override
        public Room getMyRoom() {
            // A null room means the room service has not resolved yet.
            IClRoomService roomService = roomServiceFuture.getNow(null);
            if (roomService == null) {
                return null;
            }
            return roomService.getMyRoom();
        }

        @Override
        public boolean canGoAlone() {
            return PresenceViewClientRenderer.this.canGoAlone();
        }
        
        @Override
        public List<Room> getRooms() {
            // Without a connection there is no own participant id to sort by, so no rooms are
            // shown.
            if (clientService == null || clientService.getConnection() == null) {
                return Collections.emptyList();
            }
            String myID = clientService.getConnection().getParticipantID();
            IClPresenceServiceClient presence = presenceClientFuture.getNow(null);
            IClRoomService roomService = roomServiceFuture.getNow(null);
            if (roomService == null) {
                return Collections.emptyList();
            }
            // Empty rooms are dropped. When both rooms hold more than one participant, or both
            // hold exactly one, the room containing me sorts first; otherwise larger rooms come
            // first. Example: a room of 3 without me and a room of 2 with me, so mine comes first;
            // a room of 1 with me and a room of 3, so the room of 3 comes first because the
            // my-room rule needs equal size classes.
            List<Room> rooms = Arrays.asList(roomService.getKnownRooms()).stream()
                    .filter((room) -> room.participants.length > 0)
                    .sorted((r1, r2) -> {
                        if (r1.participants.length > 1 && r2.participants.length > 1) {
                            if (r1.containsParticipant(myID)) {
                                return -1;
                            }
                            if (r2.containsParticipant(myID)) {
                                return 1;
                            }
                        }
                        if (r1.participants.length == 1 && r2.participants.length == 1) {
                            if (r1.containsParticipant(myID)) {
                                return -1;
                            }
                            if (r2.containsParticipant(myID)) {
                                return 1;
                            }
                            
                        }
                        if (r1.participants.length > r2.participants.length) {
                            return -1;
                        }
                        if (r1.participants.length < r2.participants.length) {
                            return 1;
                        }
                        // Equal-sized rooms are ordered by the first participant's display name,
                        // ignoring case; if presence is still null or the id is unknown, the
                        // exception falls back to comparing the raw ids.
                        try {
                            String n1 = presence.getParticipantByID(r1.participants[0]).name;
                            String n2 = presence.getParticipantByID(r2.participants[0]).name;
                            return n1.compareToIgnoreCase(n2);
                        } catch (Exception e) {
                            return r1.participants[0].compareTo(r2.participants[0]);
                        }
                    }).collect(Collectors.toList());
            return rooms;
        }

        @Override
        public List<EditLocation> getModifiedFiles() {
            IClPresenceServiceClient presence = presenceClientFuture.getNow(null);
            if (presence != null) {
                // Returns null rather than an empty list while the presence client is pending, so
                // callers must handle null.
                return presence.getEditHistory();
            }
            return null;
        }

        @Override
        public boolean isTerminalSupportAvailable() {
            return ClTerminalsManager.getInstance().isAvailable();
        }

        @Override
        public List<TerminalContext> getTerminals() {
            return Arrays.asList(ClTerminalsManager.getInstance().getTerminalContexts());
        }

        @Override
        public List<PortDetail> getActiveProcesses() {
            return ClProcessService.getInstance().getSharedProcessList();
        }

        @Override
        public boolean isPseudoAlone() {
            IClEditingEvents editing = editingFuture.getNow(null);
            if (editing == null) {
                return false;
            }
            // The cast requires the editing service to be a ClEditingEventsHandler, the only type
            // shown to expose the pseudo-alone manager.
            return ((ClEditingEventsHandler)editing).getPseudoAloneManager().isPseudoAlone();
        }
        
    }
    
	public PresenceViewClientRenderer(PresenceViewContentManager contentManager, ClIDEClientService client) {
		super(contentManager);
		this.clientService = client;
		// All four services are requested from the same connection, so the constructor requires
		// client.getConnection() to be non-null.
		roomServiceFuture = client.getConnection().getService(IClRoomService.class);
		presenceFuture = client.getConnection().getService(IClPresenceService.class);
		presenceClientFuture = client.getConnection().getService(IClPresenceServiceClient.class);
		editingFuture = client.getConnection().getService(IClEditingEvents.class);
		canDrive = clientService.getConnection().getPermissions().canDrive();
		canEdit = clientService.getConnection().getPermissions().canWrite();
		// Once presence resolves, the work moves to the display thread; the connection is checked
		// again because the session may have dropped meanwhile. The user's name is then published,
		// with "Anonymous User" as the default, and the view is refreshed.
		presenceFuture.thenAccept((presence) -> {
            Display.getDefault().asyncExec(()->{
                if (clientService.getConnection() != null) {
                    presence.updateParticipantName(clientService.getConnection().getParticipantID(), clientService.getConnection().getSessionID(), ProjectsAuthenticationService.getInstance().getUserName("Anonymous User"));
                    refreshContents();
                }
            });
		});
	}
	
	@Override
	public boolean canGoAlone() {
		return canDrive;
	}
	
	@Override
	public boolean canEdit() {
		return canEdit;
	}

	@Override
	public void renderConnected() {
		// The team-settings listener is added only once. The other listeners below are created
		// and registered only while they are not already set.
		if(teamSettingsListener == null) {
			// Only the "username" setting is acted on; its new value is pushed to the presence
			// service through updateUserName.
			teamSettingsListener = (setting, value, isLocal) -> {
			    if("username".equals(setting)) {
	                  updateUserName(value);
	                }
			}; 
			TeamSettings.getInstance().addTeamSettingsListener(teamSettingsListener);
		}
		if (participantsListener == null) {
		participantsListener = (participants) -> {
			refreshContents();
		};
		presenceClientFuture.thenAccept((presenceClient) -> {
            presenceClient.addParticipantsListener(participantsListener);
		});
		// Builds an order-sensitive fingerprint of the edit-history URIs and redraws only when it
		// differs from the last one. Example: URIs hashing to 5 and 3 give (0<<1)+5 = 5, then
		// (5<<1)+3 = 13. Int overflow simply wraps, and identical histories skip the refresh.
		historyListener = (history) -> {
			int historyHash = 0;
			for (EditLocation next : history) {
				historyHash = (historyHash << 1) + next.uri.hashCode();
			}
			if (historyHash != lastHistoryHash) {
				lastHistoryHash = historyHash;
				refreshContents();
			}
		};
		presenceClientFuture.thenAccept((presenceClient) -> {
            presenceClient.addEditHistoryListener(historyListener);
		});
		
		// haveRoomsChanged filters out room events that leave the shown rooms unchanged, avoiding
		// a full tree refresh.
		roomsListener = (changed) -> {			
			if (haveRoomsChanged()) {
				refreshConnected();
			}
		};
		roomServiceFuture.thenAccept((roomService) -> {
			roomService.addRoomsChangedListener(roomsListener);
		});
		
		// terminalsListener is declared by the parent renderer, and dispose removes it from the
		// terminals manager.
		terminalsListener = () -> {
		    refreshContents();
		};
	    ClTerminalsManager.getInstance().addTerminalListener(terminalsListener);
	    
        portsListener = () -> {
            refreshConnected();
        };
        ClProcessService.getInstance().addListener(portsListener);
		}
		
		// The resolver and provider are rebuilt on every call, while the listeners above are kept;
		// the tree input is a placeholder object, since the provider takes its content from the
		// resolver.
		presenceTreeResolver = new PresenceTreeResolver();
		treeProvider = new PresenceViewProvider();
		treeProvider.setResolver(presenceTreeResolver);
		
		contentManager.showTree(treeProvider);
		contentManager.getTreeViewer().setInput(new Object());
		// Expanding to level 2 shows rooms and their direct children without opening deeper nodes.
		contentManager.getTreeViewer().expandToLevel(2);
	}

	public void refreshConnected() {
	    // The view can be disposed between scheduling and running, so the disposed check is
	    // repeated inside the async block.
	    if (contentManager.isDisposed()) {
	        return;
	    }
	    Display.getDefault().asyncExec(() -> {
	        if (contentManager.isDisposed()) {
	            return;
	        }
            if (treeProvider != null) {
                // Provider caches are cleared so the refresh re-reads everything from the resolver
                // instead of reusing stale nodes.
                treeProvider.clearCaches();
            }
	        contentManager.getTreeViewer().refresh(true);
	    });
	}
	
	@Override
	public void disconnect() {
	    clientService.disconnect();
	}
	
    @Override
    protected void updateUserName(String userName) {
        // Runs on whichever thread completes the presence future, or immediately on the caller's
        // thread if it is already complete; the content manager is then told the session state so
        // the shown name updates.
        presenceFuture.thenAccept((presence) -> {
            presence.updateParticipantName(clientService.getConnection().getParticipantID(), clientService.getConnection().getSessionID(), userName);
            contentManager.stateChanged(clientService, clientService.getStatus());
        });
    }

    @Override
    public void codeAlone() {
        // The request is sent only once the room service has resolved; until then nothing happens.
        roomServiceFuture.thenAccept((roomService) -> {
            roomService.codeAlone();
        });
    }
    
    @Override
    public void openFileLocation(Room room) {
        Range range = room.location.selection;
        // When the room's location carries no selection, this blocks for up to 30 seconds waiting
        // for the presence client, then borrows the range of the first edit-history entry with the
        // same URI. On timeout or failure it logs the error and opens the file without a range.
        if (range == null) {
            try {
                IClPresenceServiceClient presenceClient = presenceClientFuture.get(30, TimeUnit.SECONDS);
                for (EditLocation candidate : presenceClient.getEditHistory()) {
                    if (candidate.uri.equals(room.location.location)) {
                        range = candidate.range;
                        break;
                    }
                }
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                CodeTogetherCore.log(e);
            }
        }
        openLocation(room.location.location, range);
    }
    
 	@Override
 	protected String getInviteURL() {
 		return clientService.getInviteURL();
 	}
 	
 	@Override
 	public void openEditLocation(EditLocation location) {
 		// A matching edit-history entry takes priority over the range passed in; if no entry
 		// shares the URI, the location's own range is kept.
 		presenceClientFuture.thenAccept((presenceClient) ->{
             Range range = location.range;
             for (EditLocation candidate : presenceClient.getEditHistory()) {
                 if (candidate.uri.equals(location.uri)) {
                     range = candidate.range;
                     break;
                 }
             }
             openLocation(location.uri, range);
		});
 	}

    @Override
    public void openLocation(String uri, Range range) {
        // URIs that do not map to a workspace file are ignored.
        IFile file = clientService.getConnection().toFile(uri);
        if (file == null)
            return;
        Display.getDefault().asyncExec(()-> {
            IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            try {
                IEditorPart editorPart = IDE.openEditor(page, file, true);
                if (range != null) {
                    Optional<ITextEditor> textEditorOpt = EditorUtils.getTextEditor(editorPart, file);
                    if (textEditorOpt.isPresent()) {
                        ITextEditor textEditor = textEditorOpt.get();
                        IDocument doc = EclipseEditingService.getDocumentFor(textEditor);
                        if (doc != null) {
                            int start = doc.getLineOffset(range.getStart().getLine()) + range.getStart().getCharacter();
                            int end = doc.getLineOffset(range.getEnd().getLine()) + range.getEnd().getCharacter();
                            textEditor.selectAndReveal(start, end-start);
                        }
                    }
                }
                // Reporting the opened part to the editing service keeps the session's view of the
                // active editor in step with the one opened here.
                editingFuture.thenAccept((service) -> {
                    service.triggerPartActivated(editorPart);
                });
            } catch (Exception e) {
                CodeTogetherCore.log(e);
            }
        });		
    }
 	
	@Override
	public void moveToRoom(Room room) {
		// Room changes run on the RPC worker pool so waiting up to 30 seconds for the room service
		// never blocks the caller; failures are only logged.
		RpcWorkerPool.getInstance().add(() -> {
			try {
				IClRoomService roomService = roomServiceFuture.get(30, TimeUnit.SECONDS);
				roomService.moveParticipantToRoom(room);
			} catch (InterruptedException | ExecutionException | TimeoutException e) {
				CodeTogetherCore.log(e);
			}
		});
	}

	@Override
	protected void makeDriver() {
		RpcWorkerPool.getInstance().add(() -> {
			try {
				IClRoomService roomService = roomServiceFuture.get(30, TimeUnit.SECONDS);
				// Relies on presenceTreeResolver having been created by renderConnected, and uses
				// the current room and participant id from it.
				Room myRoom = presenceTreeResolver.getMyRoom();
				String me = presenceTreeResolver.getMyParticipantID();
				roomService.makeDriver(myRoom.id, me);
			} catch (InterruptedException | ExecutionException | TimeoutException e) {
				CodeTogetherCore.log(e);
			}
		});		
	}
	
	@Override
	protected void rejoinDriver() {
		RpcWorkerPool.getInstance().add(() -> {
			try {
				IClEditingEvents editing = editingFuture.get(30, TimeUnit.SECONDS);
				// Ending pseudo-alone mode goes through the same ClEditingEventsHandler cast as
				// isPseudoAlone.
				PseudoAloneManager pseudoAlone = ((ClEditingEventsHandler)editing).getPseudoAloneManager();
				pseudoAlone.rejoinOthers();
			} catch (InterruptedException | ExecutionException | TimeoutException e) {
				CodeTogetherCore.log(e);
			}
		});		
	}

	@Override
	protected void moveEveryoneToRoom(Room room) {
		RpcWorkerPool.getInstance().add(() -> {
			try {
				IClRoomService roomService = roomServiceFuture.get(30, TimeUnit.SECONDS);
				roomService.moveEveryoneToRoom(room);
			} catch (InterruptedException | ExecutionException | TimeoutException e) {
				CodeTogetherCore.log(e);
			}			
		});		
	}

    @Override
    protected void refreshContents() {
        // While still connecting, the message renderer shows the join-in-progress screen with the
        // host name instead of the tree.
        if (clientService.getStatus() == ClIDEClientService.IDEParticipantStatus.connecting) {
            contentManager.getMessageRenderer().renderConnectingJoin(clientService.getHostName());
        } else {
            refreshConnected();
        }
    }
    
    /**
     * Only the field references are cleared here, so a later dispose skips unregistering these
     * listeners. The team-settings listener is removed here, and its field is cleared.
     */
    @Override
    void resetListeners() {
        roomsListener = null;
        historyListener = null;
        participantsListener = null;
        terminalsListener = null;
        portsListener = null;
        if(teamSettingsListener != null) {
        	TeamSettings.getInstance().removeTeamSettingsListener(teamSettingsListener);
        	teamSettingsListener = null;
        }
    }
    
	@Override
	protected void dispose() {
		// Each listener still referenced is detached; removals that go through a future run when
		// that service resolves, or at once if it already has.
		super.dispose();
		if (roomsListener != null) {
			roomServiceFuture.thenAccept((service)-> {
				service.removeRoomsChangedListener(roomsListener);
			});
		}
		if (historyListener != null) {
			presenceClientFuture.thenAccept((service)-> {
				service.removeEditHistoryListener(historyListener);
			});
		}
		if (participantsListener != null) {
			presenceClientFuture.thenAccept((service)-> {
				service.removeParticipantsListener(participantsListener);
			});
		}
        if (terminalsListener != null) {
            ClTerminalsManager.getInstance().removeTerminalListener(terminalsListener);
        }
        if (portsListener != null) {
            ClProcessService.getInstance().removeListener(portsListener);
        }
        if(teamSettingsListener != null) {
        	TeamSettings.getInstance().removeTeamSettingsListener(teamSettingsListener);
        }
	}
	
	@Override
	public void stopSharingTerminal(TerminalContext terminal) {

	}

	@Override
	public void focusTerminal(TerminalContext terminal) {
		// Focus is requested by terminal id through the shared terminals manager.
		ClTerminalsManager.getInstance().focus(terminal.id);
	}

	@Override
	public void requestWriteTerminal(TerminalContext terminal) {
	    // Read-write access is requested only for sessions with a team key, under this
	    // participant's id.
	    if(canRequestWriteTerminal()) {
	        ClTerminalsManager.getInstance().requestReadWrite(terminal.id, clientService.getConnection().getParticipantID());
	    }
	}

	@Override
	public boolean canRequestWriteTerminal() {
	    IClBackendConnection connection = clientService.getConnection();
	    
	    // A null or empty session team key, or no connection, means terminal write access cannot
	    // be requested.
	    if(connection != null && connection.getSessionTeamKey() != null && !connection.getSessionTeamKey().isEmpty()) {
	        return true;
	    }
	    
	    return false;
	}

	@Override
	public void startPortShare(PortDetail portDetail) {
	    IClBackendConnection connection = clientService.getConnection();
	    
	    // Port sharing needs a non-empty session team key.
	    if(connection != null && !Strings.isNullOrEmpty(connection.getSessionTeamKey())) {
	        ClProcessService.getInstance().startPort(portDetail);
	    } else {
	        // Without a team key the user gets an informational dialog, opened asynchronously on
	        // the display thread, instead of a port connection.
	        Display.getDefault()
                .asyncExec(() -> MessageDialog.open(MessageDialog.INFORMATION, Display.getDefault().getActiveShell(), 
                        "Unable to Connect to Port", 
                        "To connect to this shared port, you must be a team member of the host. " + 
                                "After joining the same CodeTogether Live Team as the Host, you can " + 
                                "then connect to this port.", SWT.NONE));
	    }
	}

	@Override
	public void stopPortShare(PortDetail portDetail) {
	    // Stopping is forwarded directly to the process service, without the team-key check that
	    // starting needs.
	    ClProcessService.getInstance().stopPort(portDetail);
	}

	@Override
	public void addPort() {

	}

	@Override
	public void removePort(PortDetail portDetail) {

	}

	@Override
	public void refreshPorts() {

	}

	@Override
	public boolean isTeamBased() {
		// Before renderConnected has created the resolver, the view is treated as not team-based.
		if(presenceTreeResolver != null) {
			return presenceTreeResolver.isTeamBased();
		}
		
		return false;
	}
	
	@Override
	public boolean isSaaS() {
		// Unlike the resolver's isSaaS, this answers from the global setup alone, whether or not a
		// connection exists.
		return SystemSetupService.forContext(CodeInsightsCore.GLOBAL_CONTEXT).isSaaS();
	}
	
}
