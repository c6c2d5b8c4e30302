package com.privavik.eclipse.core.ui.util;

import org.eclipse.ui.IPartListener2;

/**
 * Part listener (by part reference) whose callbacks do nothing; subclasses override the ones they need.
 */
public class PartListenerAdapter implements IPartListener2 {
}
