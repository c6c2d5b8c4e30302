package com.privavik.eclipse.j2eedt.core;

/**
 * A jar that the modules of an EAR project share. EARProject keeps the list (empty until set);
 * nothing reads a member of it.
 */
public class CommonJarReference {
}
