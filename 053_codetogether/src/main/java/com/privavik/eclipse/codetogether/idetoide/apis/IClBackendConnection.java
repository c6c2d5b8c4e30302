/*
 * One participant's connection to the backend session. It hands out typed service proxies as
 * futures, encrypts and decrypts payloads, maps between workspace resources and session URIs, and
 * exposes session, participant and permission details. ClTerminalEventsClient, for instance,
 * requests IClTerminalService through getService and chains its work on the future.
 */
package com.privavik.eclipse.codetogether.idetoide.apis;

import com.privavik.eclipse.codetogether.apis.structs.Participant;
import com.privavik.eclipse.codetogether.apis.structs.ParticipantPermissions;
import com.privavik.eclipse.codetogether.idetoide.comms.LanguageServerHandler;
import com.privavik.eclipse.codetogether.idetoide.services.ClRevisionManager;
import com.privavik.eclipse.codetogether.idetoide.ui.ClJoining;
import com.privavik.eclipse.codetogether.services.PayloadService;
import com.privavik.eclipse.codetogether.services.abap.AbapActivationTracker;

import java.util.concurrent.CompletableFuture;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

public interface IClBackendConnection {
  <E> CompletableFuture<E> getService(Class<E> serviceClass);

  CompletableFuture<LanguageServerHandler> createLSPHandler(LanguageServerHandler.Callback callback);

  boolean isEndToEnd();

  String getPassword();

  String getSessionTeamKey();

  /**
   * The String and byte[] forms take an encryptContentOnly flag, while the raw byte[] pair takes
   * none.
   */
  String encrypt(String input, boolean encryptContentOnly);

  String decrypt(String input, boolean encryptContentOnly);

  byte[] decrypt(byte[] input, boolean encryptContentOnly);

  byte[] encryptRaw(byte[] input);

  byte[] decryptRaw(byte[] input);

  void connectionReady();

  long getSequenceNumber();

  /**
   * toURI turns a workspace resource into a session URI string; the three methods below map such a
   * string back to a file, path or folder.
   */
  String toURI(IResource resource);

  IFile toFile(String uri);

  IPath toPath(String uri);

  IFolder toFolder(String uri);

  String getSessionID();

  String getWSURL();

  String getParticipantID();

  String uriToMD5(String param);

  void close();

  ClRevisionManager getRevisionManager();

  Participant getParticipant();

  CompletableFuture<Void> waitForProject();

  void disconnect();

  IProject getConnectionProject();

  ParticipantPermissions getPermissions();

  AbapActivationTracker getActivationTracker();

  String getBaseURL();

  ClJoining getJoining();

  PayloadService getPayloadService();
}
