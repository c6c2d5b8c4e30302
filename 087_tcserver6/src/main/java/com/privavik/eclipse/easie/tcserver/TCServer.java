package com.privavik.eclipse.easie.tcserver;

import com.privavik.eclipse.easie.tomcat.Tomcat;

/**
 * Base of the tc Server servers. A tc Server instance runs Tomcat (its home is the Tomcat
 * installation inside tc Server, its base the instance directory), so it is launched, validated
 * and deployed to as a Tomcat server; a version gives its id, name and launcher plug-in.
 */
public abstract class TCServer extends Tomcat {
}
