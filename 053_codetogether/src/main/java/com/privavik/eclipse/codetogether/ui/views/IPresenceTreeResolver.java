/*
 * Supplies the presence view with session state: hosting and account mode, participants keyed by
 * string, my own ID and room, all rooms, modified files, terminals and active ports. The renderer
 * base class uses getRooms, getMyRoom, getMyParticipantID and isPseudoAlone to detect room changes
 * and to move between rooms.
 */
package com.privavik.eclipse.codetogether.ui.views;

import com.privavik.eclipse.codetogether.apis.structs.EditLocation;
import com.privavik.eclipse.codetogether.apis.structs.Participant;
import com.privavik.eclipse.codetogether.apis.structs.Room;
import com.privavik.eclipse.codetogether.ports.PortDetail;
import com.privavik.eclipse.codetogether.terminals.TerminalContext;

import java.util.List;
import java.util.Map;

public interface IPresenceTreeResolver
{
  boolean isHosting();

  boolean isTeamBased();

  boolean isSaaS();

  PresenceViewActions getActions();

  Map<String, Participant> getParticipants();

  String getMyParticipantID();

  /**
   * The renderer treats null as having no room of my own.
   */
  Room getMyRoom();

  boolean canGoAlone();

  List<Room> getRooms();

  List<EditLocation> getModifiedFiles();

  List<TerminalContext> getTerminals();

  boolean isTerminalSupportAvailable();

  List<PortDetail> getActiveProcesses();

  boolean isPseudoAlone();
}
