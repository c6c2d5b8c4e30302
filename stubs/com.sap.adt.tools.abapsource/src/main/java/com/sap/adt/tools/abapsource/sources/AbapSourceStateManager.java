/* Stand-in for the ABAP development tools, which no registry serves: a plain stand-in (the tools talk to an ABAP server, which is not rebuilt) that lets the plug-in run; keeps which listeners follow which files and tells them when a file's object changes. */
package com.sap.adt.tools.abapsource.sources;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IFile;

import com.sap.adt.tools.core.eventing.IAbapRepositoryObjectEvent;
import com.sap.adt.tools.core.eventing.IAbapRepositoryObjectListener;
import com.sap.adt.tools.core.model.adtcore.IAdtObject;

public final class AbapSourceStateManager {
	private static final AbapSourceStateManager INSTANCE = new AbapSourceStateManager();

	private final Map<IFile, List<IAbapRepositoryObjectListener>> listeners = new ConcurrentHashMap<>();

	public static AbapSourceStateManager getInstance() {
		return INSTANCE;
	}

	public void registerFiles(IAbapRepositoryObjectListener listener, IAdtObject object, boolean notifyNow, IFile... files) {
		for (IFile file : files)
			listeners.computeIfAbsent(file, f -> new CopyOnWriteArrayList<>()).add(listener);
		if (notifyNow)
			listener.changed(new IAbapRepositoryObjectEvent() {
			});
	}

	public void unregisterFiles(IAbapRepositoryObjectListener listener, IFile... files) {
		for (IFile file : files) {
			List<IAbapRepositoryObjectListener> list = listeners.get(file);
			if (list != null)
				list.remove(listener);
		}
	}

	/** Tells the listeners of file that its object changed. */
	public void fireChanged(IFile file) {
		IAbapRepositoryObjectEvent event = new IAbapRepositoryObjectEvent() {
		};
		for (IAbapRepositoryObjectListener listener : listeners.getOrDefault(file, List.of()))
			listener.changed(event);
	}
}
