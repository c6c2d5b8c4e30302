/*
 * Relays connection-profile events to driver listeners that are built from registered
 * configuration elements. On construction it subscribes to property changes on every profile
 * already in the profile model. It also hooks the data cache, so profiles added later are
 * subscribed and removed ones unsubscribed. Each add, remove or property change is forwarded to
 * every listener as driverAdded, driverRemoved or driverChanged. Listener objects are created
 * lazily on the first event, so registerContribution must be called before then for a contribution
 * to take effect.
 */
package com.privavik.eclipse.sqlexplorer.model;

import com.privavik.eclipse.sqlexplorer.core.SQLExplorerPlugin;
import com.privavik.eclipse.sqlexplorer.utils.ConnectionProfileModel;
import com.privavik.eclipse.sqlexplorer.utils.DataCache;
import com.privavik.eclipse.sqlexplorer.utils.IConnectionProfile;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sourceforge.dorlaria.fw.util.ObjectCacheChangeEvent;
import net.sourceforge.dorlaria.fw.util.ObjectCacheChangeListener;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class MEDriverNotifier implements PropertyChangeListener {

  /**
   * Creates the shared instance on the first call; the constructor needs the plugin's profile
   * model and data cache to be available by then.
   */
  public static MEDriverNotifier getInstance() {
		if (instance == null)
			instance = new MEDriverNotifier();
	return instance;
  }
  
  private static MEDriverNotifier instance;
  
  public MEDriverNotifier() {
	  addMEDCListener();
  }
  
  /**
   * Configuration elements added by registerContribution, each naming a listener class through its
   * "class" attribute.
   */
  private List contributions = new ArrayList(2);
  /**
   * Stays null until the first event; prepListeners then fills it once and never rebuilds it.
   */
  private List listeners;
  
  private void addMEDCListener() {
  	//adds a connectionProfile PropertyChangeListener 
  	ConnectionProfileModel profileModel = SQLExplorerPlugin.getDefault().getProfileModel();
    
	Object[] profiles = profileModel.getElements();
  	for (int i = 0; i < profiles.length; i++) {
  		IConnectionProfile profile = (IConnectionProfile)profiles[i];
  		profile.addPropertyChangeListener(this);
  	}
  	
  	//adds a PropertyChangeListener when a new IConnectionProfile is added and removed.
  	DataCache dataCache = SQLExplorerPlugin.getDefault().getDataCache();
  	dataCache.addProfilesListener(new ObjectCacheChangeListener () {
  		public void objectAdded(ObjectCacheChangeEvent evt) {
  			prepListeners();
  			IConnectionProfile profile = (IConnectionProfile) evt.getObject();
  			// Subscribes before notifying, so later property changes of the new profile also reach
  			// the listeners.
  			profile.addPropertyChangeListener(MEDriverNotifier.this);
  			for (Iterator iter = listeners.iterator(); iter.hasNext();) {
  				IDriverListener listener = (IDriverListener) iter.next();
  				listener.driverAdded(profile);
  			}
  		}
  		public void objectRemoved(ObjectCacheChangeEvent evt) {
  			prepListeners();
  			IConnectionProfile profile = (IConnectionProfile) evt.getObject();
  			profile.removePropertyChangeListener(MEDriverNotifier.this);
  			for (Iterator iter = listeners.iterator(); iter.hasNext();) {
  				IDriverListener listener = (IDriverListener) iter.next();
  				listener.driverRemoved(profile);
  			}
  		}
  	});
  }

  public void propertyChange(PropertyChangeEvent evt) {
    prepListeners();
    for (Iterator iter = listeners.iterator(); iter.hasNext();) {
      IDriverListener listener = (IDriverListener) iter.next();
      listener.driverChanged((IConnectionProfile) evt.getSource(), evt);
    }
  }

  /**
   * Runs once. A contribution whose class cannot be instantiated is logged and skipped, so the
   * list may be shorter than contributions.
   */
  private void prepListeners() {
    if (listeners != null)
      return;
    listeners = new ArrayList(contributions.size());
    for (Iterator iter = contributions.iterator(); iter.hasNext();) {
      IConfigurationElement element = (IConfigurationElement) iter.next();
      IDriverListener listener = null;
      try {
         listener =  (IDriverListener) element.createExecutableExtension("class");
         listeners.add(listener);
      }
      catch (CoreException ex) {
        SQLExplorerPlugin.error("Cannot instantiate driver listener", ex);
      }
    }
  }

  
  public void registerContribution(IConfigurationElement element) {
    contributions.add(element);
  }
}
