package com.privavik.eclipse.j2eedt.core;

/**
 * A project of the old J2EE project model that has a Java project of its own: a web project, an
 * EJB project or an EAR's web module (J2EEProjectUtil reads its Java project to update the
 * classpath when dependent projects are added or removed). An EAR project is not one.
 */
public interface J2EEProject extends IJ2EEProject {
}
