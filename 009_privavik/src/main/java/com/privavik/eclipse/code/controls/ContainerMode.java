/*
 * Names the places and situations in which a control container is shown.
 */
package com.privavik.eclipse.code.controls;

public enum ContainerMode {
	IN_EDITOR,
	IN_VIEW,
	CHANGE_LICENSE,
	EXPIRED_LICENSE,
	IN_DIALOG
}
