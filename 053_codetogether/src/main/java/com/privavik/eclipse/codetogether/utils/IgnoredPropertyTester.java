/*
 * Property tester that reports true when at least one resource in a list receiver is not ignored.
 * Projects and files are taken as they are, Java elements give their resource, and other
 * adaptables are adapted to IFile. When no session is connected, the ignore files are loaded
 * before the check and cleaned up afterwards in a finally block.
 */
package com.privavik.eclipse.codetogether.utils;

import com.privavik.eclipse.codetogether.ui.IDEClientService;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jdt.core.IJavaElement;

public class IgnoredPropertyTester extends PropertyTester
{

	public IgnoredPropertyTester()
	{
		super();
	}

	@Override
	@SuppressWarnings("unchecked")
	public boolean test(Object receiverTarget, String property, Object[] args, Object expectedValue)
	{
		List<IResource> targets=new ArrayList<IResource>();
		// A receiver that is not a List, or a list with no convertible items, yields no targets,
		// and the test returns false.
		if(receiverTarget instanceof List) {
			List<? extends Object> tmp=(List)receiverTarget;
			for(Object next : tmp) {
				IResource file=null;
				if(next instanceof IProject) {
					file=(IResource)next;
				} else if(next instanceof IFile) {
					file=(IFile)next;
				} else if(next instanceof IJavaElement) {
					file=((IJavaElement)next).getResource();
				} else if(next instanceof IAdaptable) {
					file=(IResource)((IAdaptable)next).getAdapter(IFile.class);
				}
				if(file!=null) {
					targets.add(file);
				}
			}
		}
		
		boolean connected=IDEClientService.getInstance().isConnected();
		if(!targets.isEmpty()) {
			try {
				if(!connected) {
					IgnoreController.getInstance().findIgnoreFiles();
				}
				
				// Starts true and is ANDed with each target's result; the loop stops at the first
				// target that is not ignored, so !ignored becomes true as soon as one is found.
				boolean ignored=true;
				for(IResource next : targets) {
					ignored&= IgnoreController.getInstance().isIgnored(next);
					if(ignored==false) {
						break;
					}
				}
				return !ignored;
			} finally {
				if(!connected) {
					IgnoreController.getInstance().cleanIgnoreFiles();
				}
			}
		}
		return false;
	}

	
}
