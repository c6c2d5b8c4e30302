/*
 * Installs a replacement FFDC provider that never records or forwards incidents. Each getFfdc call
 * wraps the throwable in a small handler. That handler prints the stack trace unless the throwable
 * is null or its message begins with one of two listed prefixes. Registration, deregistration and
 * unblocking calls do nothing, and no incidents are kept.
 */
package com.privavik.eclipse.blue.websphere.admin.proxy;

import com.ibm.ffdc.config.DataCollector;
import com.ibm.ffdc.config.Formatter;
import com.ibm.ffdc.config.IncidentForwarder;
import com.ibm.ffdc.impl.Ffdc;
import com.ibm.ffdc.provider.FfdcProvider;
import com.ibm.ffdc.util.provider.Incident;

import java.util.Collections;
import java.util.List;

public class MyEclipseFfdcProvider implements FfdcProvider {

	  public static void setUp()
	  {
	    // Registers a new instance through the static Ffdc.set, so FFDC lookups made after this
	    // call reach this class.
	    Ffdc.set(new MyEclipseFfdcProvider());
	  }
	   
	  /**
	   * The parent, category and event id are ignored; only the throwable is kept.
	   */
	  public com.ibm.ffdc.Ffdc getFfdc(Throwable t, Object parent, String categoryName,
	      String eventId) {
	    return new MyEclipseFfdc(t);
	  }
	 
	  public com.ibm.ffdc.Ffdc getFfdc(Throwable t, Object parent, String categoryName) {
	    return new MyEclipseFfdc(t);
	  }
	 
	  public void log(Throwable t, Object parent, String categoryName,
	      String eventId, Object... objectArray) {
	    getFfdc(t, parent, categoryName, eventId).log(objectArray);
	  }
	 
	  public void log(Throwable t, Object parent, String categoryName,
	      String eventId) {
	    getFfdc(t, parent, categoryName, eventId).log();
	  }
	 
	  public void register(Formatter f) { }
	  public void register(DataCollector dc) {}
	  public void register(IncidentForwarder f){}
	  public void deregister(Formatter f){}
	  public void deregister(DataCollector dc){}
	  public void deregister(IncidentForwarder f){}
	  public void release() {}
	 
	  public List<Incident> getIncidents() {
	    return Collections.emptyList();
	  }  
	  
	  @Override
	  public boolean unblockLogging(Incident incident) {
	      return false;
	  }
	  @Override
	  public void unblockLogging() {
	  }
	 
	  private static class MyEclipseFfdc implements com.ibm.ffdc.Ffdc {
	    Throwable t;
	    public MyEclipseFfdc(Throwable t) {
	      this.t = t;
	    }
	    public Incident getIncident() {
	      return null;
	    }
	    public boolean isLoggable() {
	      if (t == null) {
	        return false;
	      }
	      // When the throwable has no message, its toString text is tested instead, so the prefix
	      // filter still applies.
	      String message = t.getMessage();
	      if (message == null) {
	        message = t.toString();
	      }
	      // A message starting with either prefix suppresses output; any other message is printed.
	      return message != null && !message.startsWith("WVER0001E")
	                            && !message.startsWith("CWPKI0029E:"); 
	    }
	    public void log(Object... objectArray) {
	      if (isLoggable()) {
	        // The objects passed to log are ignored; only the stack trace goes to standard error.
	        t.printStackTrace();
	      }
	    }
	  }
	}
