/*
 * Supplies current setting values by name asynchronously, plus the pending set and unset changes
 * that editors record.
 */
package com.privavik.eclipse.code.ui.preferences;

import com.privavik.eclipse.code.core.engine.model.SettingsToChange;

import java.util.Map;
import java.util.concurrent.CompletableFuture;

public interface ISettingsHolder {

	public CompletableFuture<Map<String, Object>> getCurrentValues();

	public SettingsToChange getSettingsToChagne();

}
