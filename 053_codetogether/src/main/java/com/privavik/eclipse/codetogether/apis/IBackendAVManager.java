package com.privavik.eclipse.codetogether.apis;

import java.util.concurrent.CompletableFuture;

/**
 * Queries return futures. The send methods return nothing, so callers get no confirmation of
 * delivery.
 */
public interface IBackendAVManager {

  /**
   * Says if A/V support is enabled or not.
   * 
   * @return future with the enabled state
   */
  CompletableFuture<Boolean> isEnabled();

  /***
   * Returns the URL to be shown in the A/V tab.
   * 
   * @return future with the URL
   */
  CompletableFuture<String> getMyURLForAVTab(String theme);

  /***
   * Passes message from backend to A/V tab 
   * 
   * @param text
   */
  void sendMessageToAVTab(String text);

  /***
   * Informs A/V that some activity happened in the editor.
   * 
   * @param clientId 
   */
  void sendActivity(String clientId);
}
