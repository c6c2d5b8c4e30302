/*
 * Keeps the user's saved ports and auto-share choices in a JSON file under the .codetogether
 * folder in the user's home, through one shared instance. The file name can be changed with the
 * ports.settings.filename system property. loadSettingsIfChanged reloads the file only when its
 * modification time differs from lastModifiedOnDisk, and every change made here is written back
 * right away by saveSettings.
 */
package com.privavik.eclipse.codetogether.ports;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.comms.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class PortsSettingsImpl implements IPortsSettings{

	private class PortsSettings {
		/**
		 * Ordered by PortDetail.compareTo, so it holds at most one entry per port number.
		 */
		public TreeSet<PortDetail> ports;
		public Map<Integer,Boolean> autoShare=new HashMap<>();
	}
	
	private File portsSettingsFile;
	/**
	 * -1 never matches a real file time, so the first check of an existing file always loads it.
	 */
	private long lastModifiedOnDisk=-1;
	private PortsSettings settings;

	private static PortsSettingsImpl instance=new PortsSettingsImpl();

	public static PortsSettingsImpl getInstance(){
		return instance;
	}
	
	private PortsSettingsImpl(){
		loadSettingsIfChanged();
	}
	
	@Override
	public Set<PortDetail> getPorts(boolean force) {
		if (force){
			loadSettingsIfChanged();
		}
		if (settings==null || settings.ports==null){
			return Collections.emptySet();
		}
		// Returns a copy, so callers cannot change the stored set.
		return new TreeSet<PortDetail>(settings.ports);
	}
	
	@Override
	public void addPort(PortDetail port){
		if (settings==null || settings.ports==null){
			loadSettingsIfChanged();
		}
		if (settings==null || settings.ports==null){
			return;
		}
		// check if it already contains it
		if (settings.ports.stream().anyMatch(next-> next.equals(port))){
			return;
		}
		
		// check prior versions
		PortDetail existing = settings.ports.stream().filter(next-> port.getPort()==next.getPort())
				.findAny().orElse(null);
		if (existing!=null){
			settings.ports.remove(existing);
		}
		// add it
		settings.ports.add(port);
		saveSettings();
	}
	
	@Override
	public void removePort(PortDetail port){
		if (settings==null || settings.ports==null){
			loadSettingsIfChanged();
		}
		if (settings==null || settings.ports==null){
			return;
		}
		// check prior versions
		PortDetail existing = settings.ports.stream().filter(next-> port.getPort()==next.getPort())
				.findAny().orElse(null);
		if (existing!=null){
			settings.ports.remove(existing);
		}
		saveSettings();
	}
	
	private synchronized void loadSettingsIfChanged(){
		if (portsSettingsFile==null){
			File settingsDir=new File(CodeTogetherCore.getUserHome(),".codetogether");
			settingsDir.mkdirs();
			portsSettingsFile=new File(settingsDir,System.getProperty("ports.settings.filename", "ports-settings.txt"));
		}
		
		try{
			// has it changed?
			long currentModified = (portsSettingsFile.exists()?portsSettingsFile.lastModified():-1);
			// If the file cannot be read or parsed, the settings are reset to empty and written
			// over the file.
			if (portsSettingsFile.exists() && lastModifiedOnDisk!=currentModified){
				try{
					lastModifiedOnDisk=currentModified;
					settings=JsonUtil.readJsonFromFile(portsSettingsFile, PortsSettings.class);
				}catch(Exception e){
					CodeTogetherCore.log(e);
					settings=new PortsSettings();
					settings.ports=new TreeSet<PortDetail>();
					saveSettings();
				}
			}
			else if (!portsSettingsFile.exists()){
				settings=new PortsSettings();
				settings.ports=new TreeSet<PortDetail>();
				saveSettings();
			}
		}catch(Exception e){
			settings=new PortsSettings();
			settings.ports=new TreeSet<PortDetail>();
			saveSettings();
		}		
	}

	private synchronized void saveSettings(){
		byte[] data;
		try{
			try(ByteArrayOutputStream out=new ByteArrayOutputStream()){
				data= JsonUtil.toJson(settings).getBytes(StandardCharsets.UTF_8);
			}
		}catch(Exception e){
			CodeTogetherCore.log(e);
			return;
		}
		try(FileOutputStream out=new FileOutputStream(portsSettingsFile)){
			out.write(data);
		}catch(Exception e){
			CodeTogetherCore.log(e);
		}
		// Saving the file's own new time keeps the next check from reloading what was just
		// written.
		lastModifiedOnDisk = portsSettingsFile.lastModified();
	}

	@Override
	public void setAutoSharePort(PortDetail port, boolean autoShare) {
		if (settings==null || settings.autoShare==null){
			loadSettingsIfChanged();
		}
		if (settings==null){
			return;
		}
		if (settings.autoShare==null){
			settings.autoShare=new HashMap<>();
		}
		settings.autoShare.put(port.getPort(),autoShare);
		saveSettings();
	}

	@Override
	public boolean isAutoSharePort(PortDetail port) {
		if (settings==null || settings.autoShare==null){
			loadSettingsIfChanged();
		}
		if (settings==null || settings.autoShare==null){
			return false;
		}
		// A port with no recorded choice counts as not auto-shared.
		if (settings.autoShare.containsKey(port.getPort())){
			return settings.autoShare.get(port.getPort());
		}
		return false;
	}

	@Override
	public boolean shouldAskToAutoShare(PortDetail port) {
		if (settings==null || settings.autoShare==null){
			loadSettingsIfChanged();
		}
		if (settings==null){
			return false;
		}
		if (settings.autoShare==null){
			settings.autoShare=new HashMap<>();
		}
		// True until setAutoSharePort records a choice for this port number, either true or false.
		return !settings.autoShare.containsKey(port.getPort());
	}
}
