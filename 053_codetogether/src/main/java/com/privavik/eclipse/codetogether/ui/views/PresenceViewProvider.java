/*
 * Supplies the presence tree's structure, labels and actions from the live session state held by
 * an IPresenceTreeResolver. getElements lists the top-level section nodes and puts any alert
 * messages in front of them. getChildren, getParent and hasChildren give the layout under each
 * section, and getLabel turns every element into a StyledTreeLabel. Labels for the session, rooms,
 * terminals, ports and files are built once and kept in maps until clearCaches or clearRoom drops
 * them, while the participant map is read lazily and held until clearCaches. setResolver has to be
 * called before labels, children or actions are requested, because those paths read from the
 * resolver.
 */
package com.privavik.eclipse.codetogether.ui.views;

import static com.privavik.eclipse.codetogether.ui.views.PresenceViewNodes.*;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.alerts.license.CodeTogetherLicenseService;
import com.privavik.eclipse.codetogether.apis.structs.EditLocation;
import com.privavik.eclipse.codetogether.apis.structs.Participant;
import com.privavik.eclipse.codetogether.apis.structs.Room;
import com.privavik.eclipse.codetogether.ports.PortDetail;
import com.privavik.eclipse.codetogether.terminals.TerminalContext;
import com.privavik.eclipse.codetogether.terminals.TerminalPermission;
import com.privavik.eclipse.codetogether.ui.IDEClientService;
import com.privavik.eclipse.codetogether.ui.teams.services.AlertMessage;
import com.privavik.eclipse.codetogether.ui.tree.IStyledTreeAction;
import com.privavik.eclipse.codetogether.ui.tree.IStyledTreeProvider.StyledTreeLabel;
import com.privavik.eclipse.codetogether.ui.tree.StyledTreeActionSets.StyledTreeActionSet;
import com.privavik.eclipse.codetogether.ui.tree.StyledTreeManager;
import com.privavik.eclipse.codetogether.ui.views.PresenceViewNodes.Node;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Provides state of the local presence view and also manages cache of label
 * texts and images.
 */
public class PresenceViewProvider implements IPresenceViewProvider {

    /**
     * Fixed labels that getLabel returns as they are; being static, the same instances serve every
     * provider, so a change to one shows everywhere.
     */
    public static final StyledTreeLabel roomsElement = new StyledTreeLabel("Virtual Cursors", "", true);
    public static final StyledTreeLabel newRoomElement = new StyledTreeLabel("ionicons:plus", "", "Go to your own cursor", false);

    public static final StyledTreeLabel modifiedElement = new StyledTreeLabel("Recently Modified", "", true);

    public static final StyledTreeLabel inviteElement = new StyledTreeLabel("fontawesome:user-plus", "", "Invite others", false);
    public static final StyledTreeLabel tryLocallyElement = new StyledTreeLabel("fontawesome:chrome", "", "Try in local browser", false);
    public static final StyledTreeLabel stopSessionElement = new StyledTreeLabel("ionicons:close", "", "Stop sharing", false);
    public static final StyledTreeLabel leaveSessionElement = new StyledTreeLabel("ionicons:close", "", "Leave session", false);

    /**
     * Placeholder leaves for sections with nothing to list: getChildren returns the matching node
     * key and getLabel maps that key to one of these.
     */
    public static final StyledTreeLabel noFilesElement = new StyledTreeLabel("", "No changes", false);
    public static final StyledTreeLabel terminalsElement = new StyledTreeLabel("Terminals", "", true);
    public static final StyledTreeLabel noTerminalsElement = new StyledTreeLabel("", "No shared terminals", false);
    public static final StyledTreeLabel noTerminalSupportElement = new StyledTreeLabel("", "Terminal plug-in not installed", false);

    public static final StyledTreeLabel portsElement = new StyledTreeLabel("Shared Servers", "", true);
    public static final StyledTreeLabel noPortsElementHost = new StyledTreeLabel("", "No local servers", false);
    public static final StyledTreeLabel noPortsElementClient = new StyledTreeLabel("", "No remote shared servers", false);
    public static final StyledTreeLabel teamsOnlyElement = new StyledTreeLabel("", "Team members only", false);

    /**
     * Source of all session state; set through setResolver and read on every label, child and
     * action request.
     */
    private IPresenceTreeResolver resolver;
    /**
     * Filled from the resolver on first use by the participant helpers and reset to null by
     * clearCaches, so counts and names stay fixed until the next clear.
     */
    private Map<String, Participant> participants;
    /**
     * Keyed by room id and also by the follow and force-follow keys built in getLabel, so
     * clearCaches drops both kinds together.
     */
    private Map<String, StyledTreeLabel> roomElements = new HashMap<String, StyledTreeLabel>();
    /**
     * Keyed by file URI string; clearCaches leaves this map as it is, and a file label depends
     * only on its URI.
     */
    private Map<String, StyledTreeLabel> fileElements = new HashMap<String, StyledTreeLabel>();
    private Map<String, StyledTreeLabel> terminalElements = new HashMap<String, StyledTreeLabel>();
    /**
     * Keyed by a string that folds in the shared and active state, so a state change produces a
     * new key and a freshly rendered label.
     */
    private Map<String, StyledTreeLabel> portsElements = new HashMap<String, StyledTreeLabel>();
    private StyledTreeLabel sessionElement;

    /**
     * Clears the internal caches.
     */
    public void clearCaches() {
        // Nulling participants makes the next count or name lookup re-read the resolver.
        participants = null;
        sessionElement = null;
        roomElements.clear();
        terminalElements.clear();
        portsElements.clear();
    }

    /**
     * Clears cache details for a specific room. 
     * @param changed changed room.
     */
    public void clearRoom(Room changed) {
        // Only the entry under this room's id is removed; follow and force-follow entries stay
        // until clearCaches.
        roomElements.remove(changed.id);
    }

    @Override
    public StyledTreeLabel getLabel(Object element) {
        // Fixed nodes are matched by identity against the PresenceViewNodes constants, so only
        // those exact instances match.
        if (element == SESSION) {
            if (sessionElement == null) {
                sessionElement = renderSession();
            }
            return sessionElement;
        } else if (element == SESSION_INVITE_LEAF) {
            return inviteElement;
        } else if (element == SESSION_TRY_LOCALLY_LEAF) {
            return tryLocallyElement;
        } else if (element == SESSION_STOP_LEAF) {
            // Chosen on each call rather than cached, so the leaf follows the current hosting
            // state.
            if (resolver.isHosting()) {
                return stopSessionElement;
            } else {
                return leaveSessionElement;
            }
        } else if (element == ROOMS) {
            return roomsElement;
        } else if (element instanceof Room) {
            Room room = (Room) element;
            StyledTreeLabel label = roomElements.get(room.id);
            if (label == null) {
                label = renderRoom(room);
                roomElements.put(room.id, label);
            }
            return label;
        } else if (element == ROOMS_NEW_ROOM) {
            return newRoomElement;
        } else if (element == ROOMS_FOLLOW_OTHER) {
            // With exactly two participants, the other one's name is part of the cache key. For
            // example, a partner named Sam gives key followyou-Sam and the text Follow Sam.
            // Otherwise getOthers returns a count and the name Driver is used.
            Either<String, Integer> others = getOthers(true);
            String other = others.isLeft() ? others.getLeft() : "Driver"; // for two is the only case we ever use this 
            String cacheID = "followyou-" + other; //$NON-NLS-1$
            StyledTreeLabel label = roomElements.get(cacheID);
            if (label == null) {
                label = new StyledTreeLabel();
                label.description = "Follow " + other; //$NON-NLS-1$
                label.webicon = "ionicons:ios-eye"; //$NON-NLS-1$
                roomElements.put(cacheID, label);
            }
            return label;         
        } else if (element == ROOMS_FORCE_FOLLOW) {
            Either<String, Integer> others = getOthers(true);
            // With other than two participants the key becomes forcefollow-all and the text reads
            // Force all to follow you.
            String other = others.isLeft() ? others.getLeft() : "all"; // might be both for driver, so set to "all"  
            String cacheID = "forcefollow-" + other; //$NON-NLS-1$
            StyledTreeLabel label = roomElements.get(cacheID);
            if (label == null) {
                label = new StyledTreeLabel();
                label.description = "Force " + other + " to follow you"; //$NON-NLS-1$ //$NON-NLS-2$
                label.webicon = "fontawesome:angle-double-right"; //$NON-NLS-1$
                roomElements.put(cacheID, label);
            }
            return label;         
        } else if (element == TERMINALS) {
            return terminalsElement;
        } else if (element instanceof TerminalContext) {
            TerminalContext terminal = (TerminalContext) element;
            // Cached by terminal id, so a change in shared state or permission shows only after
            // clearCaches rebuilds the label.
            StyledTreeLabel label = terminalElements.get(terminal.id);
            if (label == null) {
                label = renderTerminal(terminal);
                terminalElements.put(terminal.id, label);
            }
            return label;
        } else if (element == TERMINALS_NO_TERMINALS) {
            return noTerminalsElement;
        } else if (element == TERMINALS_NOT_AVAILABLE) {
            return noTerminalSupportElement;
        } else if (element == PROCESS_PORTS) {
            return portsElement;
         } else if (element == NO_PROCESSES_AVAILABLE) {
            // A host always gets the host text. A client gets the client text unless the session
            // is SaaS and not team-based, in which case it gets the team-only text.
            if (resolver.isHosting()) {
                return noPortsElementHost;
            } else {
                if (resolver.isTeamBased() || (!resolver.isSaaS())) {
                    return noPortsElementClient;
                } else {
                    return teamsOnlyElement;
                }
            }
        } else if (element == PROCESS_TEAMS_ONLY) {
            return teamsOnlyElement;
 
        } else if (element instanceof PortDetail) {
            PortDetail portDetail = (PortDetail) element;
            // Example: a manual, open, shared port whose identifier is X gets key "X - shared -
            // active"; once unshared it becomes "X - notshared - active", which misses the cache
            // and is rendered anew. The old key stays in the map until clearCaches.
            String identifier = portDetail.getLabelIdentifier() + (portDetail.isShared() ? " - shared" : " - notshared");  // update label also to update state change
            if (portDetail.isManual() && !portDetail.isOpen()) {
            	identifier += " - inactive";
            } else if (portDetail.isManual() && portDetail.isOpen()) {
            	identifier += " - active";
            }

            StyledTreeLabel label = portsElements.get(identifier);
            if (label == null) {
                label = renderPortDetail(portDetail);
                portsElements.put(identifier, label);
            }
            return label;
        } else if (element == MODIFIED) {
            return modifiedElement;
        } else if (element instanceof EditLocation) {
            EditLocation location = (EditLocation) element;
            // Cached by URI only; the same URI always yields the same label object.
            StyledTreeLabel label = fileElements.get(location.uri);
            if (label == null) {
                label = renderFile(location.uri);
                fileElements.put(location.uri, label);
            }
            return label;
        } else if (element == MODIFIED_NO_CHANGES) {
            return noFilesElement;
        } else if (element instanceof AlertMessage) {
            // Alert labels are built on every call and never cached.
            return renderAlertMessage((AlertMessage) element);
        } else {
            // Elements of any unknown type get no label.
            return null;
        }
    }

    /**
     * Shows the alert text as the label and its scope as the description.
     */
    private StyledTreeLabel renderAlertMessage(AlertMessage element) {
        StyledTreeLabel label = new StyledTreeLabel();
        label.label = element.message;
        label.description = element.scope;
        return label;
    }

    /**
     * Builds the session header. A host sees Hosting. A client sees the name of the participant
     * under id "host" unless that entry is missing or still named Host, in which case the text is
     * Remote Session.
     */
    private StyledTreeLabel renderSession() {
        StyledTreeLabel label = new StyledTreeLabel();
        if (resolver.isHosting()) {
            label.label = "Hosting";
        } else {
            Participant host = resolver.getParticipants().get("host");
            if (host != null && !host.name.equals("Host")) {
                label.label = host.name + "'s Session";
            } else {
                label.label = "Remote Session";
            }
        }
        
        // Uses the cached participant map minus one for ourselves, so an empty map gives -1 and
        // also reads Waiting for others; 3 others gives "w/3 others".
        int others = getOtherParticipantCount();
        if (others <= 0) {
            label.description = "Waiting for others";
        } else if (others == 1) {
            label.description = "w/1 other";
        } else {
            label.description = "w/" + others + " others";
        }
        label.title = true;

        return label;
    }

    /**
     * The room's driver becomes the main label. The description names the rest and the file shown
     * in the room, and the icon shows whether the room is shared.
     */
    private StyledTreeLabel renderRoom(Room room) {
        if (room == null || room.participants == null) {
            StyledTreeLabel label = new StyledTreeLabel();
            label.label = "n/a";
            return label;
        }

        String myParticipantID = resolver.getMyParticipantID();
        String driverID = room.driver();
        // Drops null ids and the driver, maps ids to participants, skips ids the map does not
        // know, and replaces our own entry with You.
        List<String> names = Arrays.stream(room.participants)
            .filter(p -> p != null && !p.equals(driverID)) //not driver
            .map(p -> getParticipants().get(p)) //map participant
            .filter(p -> p != null)
            .map(p -> myParticipantID.equals(p.id) ? "You" : p.name) //replace our name by "You" if needed
            .sorted((n1, n2) -> {
                // You sorts before every other name; other pairs use String.compareTo, which is
                // case-sensitive.
                if (n1.equals("You")) {
                    return -1;
                } else if (n2.equals("You")) {
                    return 1;
                } else {
                    return n1.compareTo(n2);
                }
            })
            .collect(Collectors.toList());
        
        
        Participant driverPart = getParticipants().get(driverID);
        // The driver reads You when it is us, otherwise the participant's name, or Driver when the
        // id is not in the map.
        String driver = driverID.equals(myParticipantID) ? "You" : (driverPart != null ? driverPart.name : "Driver");
        
        StyledTreeLabel label = new StyledTreeLabel();
        label.label = driver;

        // Example: names [You, Sam] give "+2 more", names [Sam] give "+Sam" and no names give
        // "(alone)".
        String others = names.isEmpty() ? "(alone)" : "+" + (names.size() == 1 ? names.iterator().next() : names.size() + " more");
        if (room.containsLocation()) {
            // Only the file name is shown; nameOf can return null for paths it cannot resolve.
            label.description = others + " - " + nameOf(room.location.location);
        } else {
            label.description = others + " - No file";
        }
        // A group icon shows when anyone besides the driver is in the room.
        if (names.size() >= 1) {
            label.webicon = "ionicons:person-stalker";
            label.webiconSize = 1;
        } else {
            label.webicon = "ionicons:person";
        }
        return label;
    }

    private StyledTreeLabel renderFile(String location) {
        String name = nameOf(location);
        if (name == null) {
            name = "n/a";
        }
        StyledTreeLabel label = new StyledTreeLabel();
        label.description = name;
        return label;
    }

    /**
     * A host sees Not shared for unshared terminals. Otherwise permission decides, and a
     * permission other than the two checked leaves the description unset.
     */
    private StyledTreeLabel renderTerminal(TerminalContext terminal) {
        String name = terminal.title;
        if (name == null) {
            name = "n/a";
        }
        StyledTreeLabel label = new StyledTreeLabel();
        label.label = name;
        if (resolver.isHosting() && !terminal.shared) {
            label.description = "Not shared";
        } else {
            if (terminal.permission == TerminalPermission.READ_ONLY) {
                label.description = "Read-only";
            } else if (terminal.permission == TerminalPermission.READ_WRITE) {
                label.description = "Team-writable";
            }
        }
        return label;
    }

    private StyledTreeLabel renderPortDetail(PortDetail portDetail) {
        String name = portDetail.toString();
        if (name == null) {
            name = "n/a";
        }
        StyledTreeLabel label = new StyledTreeLabel();
        label.label = name;

        // The order of checks matters: on the host a manual port that is not open reads Inactive
        // even when it is shared.
        if (resolver.isHosting() && portDetail.isManual() && !portDetail.isOpen()) {
             label.description = "Inactive";
        } else if (resolver.isHosting() && !portDetail.isShared()) {
            label.description = "Not shared";
        } else if (resolver.isHosting() && portDetail.isShared()) {
            label.description = "Shared";
        } else if (!resolver.isHosting() && !portDetail.isShared()) {
            label.description = "Not Connected";
        } else if (!resolver.isHosting() && portDetail.isShared()) {
            // A client with a shared port sees Connecting... when the exposed port is 0, localhost
            // plus the exposed port when it is set (8081 gives "localhost:8081 Active"), and
            // localhost plus the original port when no exposed port is set.
            label.description = portDetail.getExposedPort() != null ? portDetail.getExposedPort() == 0 ? "Connecting..." : "localhost:" + String.valueOf(portDetail.getExposedPort()) + " Active" : "localhost:" + String.valueOf(portDetail.getPort()) + " Active";
        }
       
        return label;
    }

    /**
     * Returns the last path segment of a URI string, for example "file:/w/src/A.java" gives
     * "A.java". It returns null for null or empty input, for URIs without a path, for a root path,
     * and for strings that fail to parse, which are also logged.
     */
    private String nameOf(String location) {
        if (location == null || location.length() == 0) {
            return null;
        }
        try {
            URI uri = new URI(location);
            String path = uri.getPath();
            if (path == null) {
                return null;
            }

            Path fileName = Paths.get(path).getFileName();
            if (fileName == null) {
                return null;
            }

            return fileName.toString();
        } catch (URISyntaxException e) {
            CodeTogetherCore.log(e);
            return null;
        }
    }

    /**
     * No element has a tooltip.
     */
    @Override
    public String getTooltip(Object element) {
        return null;
    }

    /**
     * Opening an element runs the default action of its set, or nothing when the element has no
     * set.
     */
    @Override
    public IStyledTreeAction getOpenAction(Object element) {
        StyledTreeActionSet actionSet = getActionSet(element);
        return actionSet == null ? null : actionSet.defaultAction;
    }

    @Override
    public IStyledTreeAction[] getActions(Object element) {
        StyledTreeActionSet actionSet = getActionSet(element);
        return actionSet == null ? null : actionSet.actions;
    }

    /**
     * Section nodes pick their own set from the resolver's actions; other elements get a set
     * chosen by type and session state, and unknown ones get null.
     */
    public StyledTreeActionSet getActionSet(Object element) {
        if (element instanceof Node) {
            return ((Node) element).actions(resolver.getActions());
        }
        if (element instanceof Room) {
            // Compared by identity, so only the exact Room object the resolver reports as ours
            // gets the own-room actions.
            if (element == resolver.getMyRoom()) {
                return resolver.getActions().leafYourRoom;
            } else {
                return resolver.getActions().leafOtherRoom;
            }
        }
        if (element instanceof EditLocation) {
            return resolver.getActions().leafFile;
        }
        if (element instanceof TerminalContext) {
            if (resolver.isHosting()) {
                // On the host, shared terminals get leafTerminal and unshared ones
                // leafTerminalFocus; on a client, read-only terminals get leafTerminal and all
                // others leafTerminalFocus.
                return ((TerminalContext) element).shared ? resolver.getActions().leafTerminal : resolver.getActions().leafTerminalFocus;
            } else {
                return (((TerminalContext) element).permission == TerminalPermission.READ_ONLY) ? resolver.getActions().leafTerminal : resolver.getActions().leafTerminalFocus;
            }
        }
        if (element instanceof PortDetail) { 
            // A SaaS session without teams takes precedence over every port state. After that,
            // shared ports get the stop-sharing set, then a host's manual ports split on open or
            // not, and the rest get leafPort.
            if (!resolver.isTeamBased() && resolver.isSaaS()) {
                return resolver.getActions().leafPortNoTeams;
            } 
            if (((PortDetail) element).isShared()) {
                return resolver.getActions().leafStopSharePort;
            }
            if (resolver.isHosting() && ((PortDetail) element).isManual() && ((PortDetail) element).isOpen()) {
                return resolver.getActions().leafRemoveSharePort;
            }
            if (resolver.isHosting() && ((PortDetail) element).isManual() && ! ((PortDetail) element).isOpen()) {
                return resolver.getActions().leafRemoveInActivePort;
            } else {
               return resolver.getActions().leafPort;
            }   
        }
        return null;
    }

    /**
     * Must be set before any label, child or action lookup, since those read the resolver
     * directly.
     */
    public void setResolver(IPresenceTreeResolver resolver) {
        this.resolver = resolver;
    }

    /**
     * The tree manager is not used by this provider.
     */
    @Override
    public void setStyledTreeManager(StyledTreeManager treeMgr) {
    }

    /**
     * The five sections always come in this order; each alert is pushed to the front with
     * addFirst, so the last one added ends up first.
     */
    public Object[] getElements(Object inputElement) {
        LinkedList<Object> result = new LinkedList<>();
        result.addAll(Arrays.asList(SESSION, ROOMS, TERMINALS, PROCESS_PORTS, MODIFIED));
        
        //Inserts alerts if needed        
        if (CodeTogetherCore.isNetworkTracingToConsole()) {
            // The reconnect message is only checked while network tracing to the console is on.
            AlertMessage reconnectMessage = IDEClientService.getInstance().getReconnectMessage();
            if (reconnectMessage != null) {
                result.addFirst(reconnectMessage);
            }
        }
        
        if (CodeTogetherLicenseService.getInstance().getLicenseAlert() != null) {
            result.addFirst(CodeTogetherLicenseService.getInstance().getLicenseAlert());
        }

        if (CodeTogetherLicenseService.getInstance().getSassLicenseAlert() != null) {
            // Added last, so this alert comes before the license alert and the reconnect message.
            result.addFirst(CodeTogetherLicenseService.getInstance().getSassLicenseAlert());
        }

        return result.toArray(new Object[result.size()]);
    }

    /**
     * Under the session node, try-locally is only offered to a host whose participant map has at
     * most one entry.
     */
    public Object[] getChildren(Object parentElement) {
        if (parentElement == SESSION) {
            LinkedList<Object> result = new LinkedList<>();
            if (resolver.isHosting() && resolver.getParticipants().size() <= 1) {
                result.addAll(Arrays.asList(SESSION_INVITE_LEAF, SESSION_TRY_LOCALLY_LEAF, SESSION_STOP_LEAF));
            } else {
                result.addAll(Arrays.asList(SESSION_INVITE_LEAF,SESSION_STOP_LEAF));
            }
            return result.toArray(new Object[result.size()]);
        } else if (parentElement == ROOMS) {
            // Rooms come first in resolver order. Force-follow goes in at index 1, right after the
            // first room, and follow-other and new-room are appended, which is why the capacity
            // reserves three extra places.
            List<Room> rooms = resolver.getRooms();
            Room myRoom = resolver.getMyRoom();

            List<Object> children = new ArrayList<Object>(rooms.size() + 3);
            children.addAll(rooms);
            // Counts as driving when we have no room at all.
            boolean isDriving = myRoom == null || myRoom.driver().equals(resolver.getMyParticipantID());	
            
            // Force-follow needs canGoAlone plus either not driving or more than one room, and is
            // limited to the host or sessions of at most four participants; a non-host in a
            // five-person session never sees it.
            boolean showForce = resolver.canGoAlone() && (!isDriving || rooms.size() > 1) && 
            		("host".equals(resolver.getMyParticipantID()) || resolver.getParticipants().size() <= 4);
        	if (showForce) {
        		children.add(1, ROOMS_FORCE_FOLLOW);
        	}
          
            // Shown only with exactly two rooms and one other participant, that is, when each
            // person is in their own room.
            boolean showFollow = rooms.size() == 2 && getOtherParticipantCount() == 1;
        	if (showFollow) {
        		children.add(ROOMS_FOLLOW_OTHER);
        	} 
        	
        	// Offered when we have no room, or when we may go alone and our room holds others.
        	boolean showNewRoom = myRoom == null || (resolver.canGoAlone() && myRoom.participants.length > 1);
        	if (showNewRoom) {
        		children.add(ROOMS_NEW_ROOM);
        	}
    
            return children.toArray();
        } else if (parentElement == TERMINALS) {
            List<TerminalContext> terminals = resolver.getTerminals();
            // An empty list shows a placeholder that depends on whether terminal support is
            // present.
            if (terminals.isEmpty()) {
                if (resolver.isTerminalSupportAvailable()) {
                    return new Object[] { TERMINALS_NO_TERMINALS };
                } else {
                    return new Object[] { TERMINALS_NOT_AVAILABLE };
                }
            } else {
                return terminals.toArray();
            }
        } else if (parentElement == MODIFIED) {
            List<EditLocation> modified = resolver.getModifiedFiles();
            // Both null and empty lists show the no-changes placeholder.
            if (modified == null || modified.isEmpty()) {
                return new Object[] { MODIFIED_NO_CHANGES };
            } else {
                return modified.toArray();
            }
        } else if (parentElement == PROCESS_PORTS) {
            List<PortDetail> ports = resolver.getActiveProcesses();
            if (ports.isEmpty()) {
                // An empty list shows the team-only placeholder for SaaS sessions without teams
                // and the no-processes placeholder otherwise.
                if (resolver.isSaaS() && !resolver.isTeamBased()) {
                    return new Object[] { PROCESS_TEAMS_ONLY };
                } else {
                    return new Object[] { NO_PROCESSES_AVAILABLE };
                }
            } else {
                return ports.toArray();
            }
        } else {
            return null;
        }
    }

    /**
     * Node elements carry their own parent; rooms, files and ports map to their fixed sections.
     */
    public Object getParent(Object element) {
        if (element instanceof Node) {
            return ((Node) element).parent;
        } else if (element instanceof Room) {
            return ROOMS;
        } else if (element instanceof EditLocation) {
            return MODIFIED;
        } else if (element instanceof PortDetail) {
            return PROCESS_PORTS;
        } else {
            return null;
        }
    }

    /**
     * Only the five section nodes report children; every leaf returns false.
     */
    public boolean hasChildren(Object element) {
        if (element == SESSION) {
            return true;
        }
        if (element == ROOMS) {
            return true;
        }
        if (element == TERMINALS) {
            return true;
        }
        if (element == PROCESS_PORTS) {
            return true;
        }
        if (element == MODIFIED) {
            return true;
        }

        return false;
    }

    /**
     * Subtracts one for ourselves from the cached map; for example, three entries give 2.
     */
    public int getOtherParticipantCount() {
        if (participants == null) {
            participants = resolver.getParticipants();
        }

        return participants.size() - 1;
    }

    /**
     * With exactly two participants, Left holds the other's id, or that participant's name when
     * resolveIDToName is true. Otherwise Right holds the count of others, so four participants
     * give Right(3).
     */
    public Either<String, Integer> getOthers(boolean resolveIDToName) {
        if (participants == null) {
            participants = resolver.getParticipants();
        }

        if (participants.size() == 2) {
            Set<String> others = new HashSet<String>(participants.keySet());
            // Removing our own id leaves the single other id to read with the iterator.
            others.remove(resolver.getMyParticipantID());
            String otherID = others.iterator().next();
            if (!resolveIDToName) {
                return Either.forLeft(otherID);
            }
            String otherName = participants.get(otherID).name;
            return Either.forLeft(otherName);
        } else {
            return Either.forRight(participants.size() - 1);
        }
    }

    /**
     * Returns null when the id is not in the cached map.
     */
    public Participant getParticipant(String participantID) {
        if (participants == null) {
            participants = resolver.getParticipants();
        }

        return participants.get(participantID);
    }

    /**
     * Unknown ids read as "?" rather than null.
     */
    public String getParticipantName(String participantID) {
        if (participants == null) {
            participants = resolver.getParticipants();
        }

        Participant match = participants.get(participantID);
        if (match != null) {
            return match.name;
        } else {
            return "?";
        }
    }

    /**
     * Returns the cached map itself, loading it from the resolver on first use.
     */
    public Map<String, Participant> getParticipants() {
        if (participants == null) {
            participants = resolver.getParticipants();
        }

        return participants;
    }
}
