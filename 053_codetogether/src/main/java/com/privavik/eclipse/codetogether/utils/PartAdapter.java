package com.privavik.eclipse.codetogether.utils;

import org.eclipse.ui.IPartListener2;

/**
 * Part listener whose methods do nothing (IPartListener2's defaults), for subclasses to override.
 */
public class PartAdapter implements IPartListener2 {
}
