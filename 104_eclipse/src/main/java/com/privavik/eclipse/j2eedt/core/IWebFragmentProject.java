package com.privavik.eclipse.j2eedt.core;

/**
 * A JavaEE web fragment project
 */
public interface IWebFragmentProject extends IJEEProject {

}
