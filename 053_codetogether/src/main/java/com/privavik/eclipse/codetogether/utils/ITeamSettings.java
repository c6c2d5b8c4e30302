/*
 * Contract for named string settings shared by a team, with defaults on read, optional
 * asynchronous writes, removal, and listeners told of each change and whether it was a removal.
 */
package com.privavik.eclipse.codetogether.utils;

import java.util.Set;

public interface ITeamSettings {
  String getSystemID();

  String getSetting(String name, String def);

  Set<String> getSettingsNames();

  void setSetting(String name, String value);

  void setSetting(String name, String value, boolean async);

  void removeSetting(String name);

  void addTeamSettingsListener(ITeamSettingsListener listener);

  void removeTeamSettingsListener(ITeamSettingsListener listener);

  public interface ITeamSettingsListener {
    void teamSettingChanged(String key, String value, boolean removal);
  }
}
