/*
 * Joins the styled tree provider and the JFace tree content provider into one type without adding
 * members.
 */
package com.privavik.eclipse.codetogether.ui.views;

import com.privavik.eclipse.codetogether.ui.tree.IStyledTreeProvider;

import org.eclipse.jface.viewers.ITreeContentProvider;

public interface IPresenceViewProvider extends IStyledTreeProvider, ITreeContentProvider
{
}
