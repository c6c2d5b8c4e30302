/*
 * Pairs creation and removal: create takes a label and completes asynchronously with a String ID,
 * which destroy later takes.
 */
package com.privavik.eclipse.codetogether.idetoide.apis;

import com.privavik.eclipse.codetogether.idetoide.comms.IClOutboundAPI;

import java.util.concurrent.CompletableFuture;

public interface IClLanguageContributionService extends IClOutboundAPI {
    CompletableFuture<String> create(String label);
    void destroy(String contributionId);
}
