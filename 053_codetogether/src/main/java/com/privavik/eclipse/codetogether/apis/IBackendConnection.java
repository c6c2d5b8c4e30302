/*
 * Declares what a backend connection offers: a sequence number, asynchronous service lookup by
 * class, session keys and passwords, paired encrypt and decrypt methods, permissions, reconnect
 * and time-limit flags, a base URL, a join cursor mode and a payload service. String encryption
 * takes a verbose flag and has Authorize variants next to the plain ones. Byte content has a
 * verbose decrypt plus raw encrypt and decrypt forms. markClosed and connectionReady mark
 * lifecycle points.
 */
package com.privavik.eclipse.codetogether.apis;

import com.privavik.eclipse.codetogether.apis.structs.JoinCursorMode;
import com.privavik.eclipse.codetogether.apis.structs.ParticipantPermissions;
import com.privavik.eclipse.codetogether.services.PayloadService;
import com.privavik.eclipse.codetogether.ui.SessionPermissions;

import java.util.concurrent.CompletableFuture;

public interface IBackendConnection {

  long getSequenceNumber();

  <E> CompletableFuture<E> getService(Class<E> service);

  boolean isEndToEnd();

  String getSessionTeamKey();

  String getAuthorizePassword();

  String getSessionPassword();

  String encrypt(String content, boolean verbose);

  String encryptAuthorize(String content, boolean verbose);

  String decrypt(String content, boolean verbose);

  String decryptAuthorize(String content, boolean verbose);

  byte[] decrypt(byte[] content, boolean verbose);

  byte[] decryptRaw(byte[] content);

  byte[] encryptRaw(byte[] content);

  void connectionReady();

  SessionPermissions getPermissions();

  void enableReconnect();

  boolean allowReconnect();

  ParticipantPermissions getParticipantPermissions(boolean generateConnectionProof);

  void timeLimitReached();

  boolean isTimeLimitReached();

  String getBaseURL();

  JoinCursorMode getJoinCursorMode();

  PayloadService getPayloadService();

  void markClosed();

}
