/*
 * Chooses the icon for each test annotation in two steps: getImageDescriptorId turns the
 * annotation's run status into a string key, and getImageDescriptor turns that key into a 14-pixel
 * coloured web icon. The key constants are the shared vocabulary between the two methods.
 * getManagedImage always returns null, so images come only from this key-and-descriptor route.
 */
package com.privavik.eclipse.codetogether.idetoide.test.annotations;

import com.privavik.eclipse.codetogether.idetoide.test.TestElement;
import com.privavik.eclipse.codetogether.webicons.IconColor;
import com.privavik.eclipse.codetogether.webicons.WebIcon;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.texteditor.IAnnotationImageProvider;

public class ClTestAnnotationImageProvider implements IAnnotationImageProvider {

	/**
	 * Each constant is both a return value of getImageDescriptorId and a case label in
	 * getImageDescriptor, so a new status needs a new constant added in both places.
	 */
	private static final String IMAGE_START_DESCRIPTOR_ID = "com.privavik.eclipse.codetogether.annotation.runTest.START";

	private static final String IMAGE_QUEUED_DESCRIPTOR_ID = "com.privavik.eclipse.codetogether.annotation.runTest.QUEUED";

	private static final String IMAGE_RUNNING_DESCRIPTOR_ID = "com.privavik.eclipse.codetogether.annotation.runTest.RUNNING";

	private static final String IMAGE_OK_DESCRIPTOR_ID = "com.privavik.eclipse.codetogether.annotation.runTest.OK";

	private static final String IMAGE_FAILED_DESCRIPTOR_ID = "com.privavik.eclipse.codetogether.annotation.runTest.FAILED";
	
	@Override
	public Image getManagedImage(Annotation annotation) {
		return null;
	}

	@Override
	public String getImageDescriptorId(Annotation annotation) {
		// Annotations of any other type get no key and therefore no icon from this provider.
		if (annotation instanceof ClTestAnnotation) {
			ClTestAnnotation testAnnotation = (ClTestAnnotation)annotation;
			TestElement.Status testStatus = testAnnotation.getStatus();
			// Example: an annotation whose status is ENQUEUED yields the QUEUED key, which
			// getImageDescriptor then resolves to a grey pause icon.
			switch (testStatus) {
			    case NOT_RUN:
			    	return IMAGE_START_DESCRIPTOR_ID;
			    case ENQUEUED:
			    	return IMAGE_QUEUED_DESCRIPTOR_ID;
			    case RUNNING:
			    	return IMAGE_RUNNING_DESCRIPTOR_ID;
			    case PASSED:
			    	return IMAGE_OK_DESCRIPTOR_ID;
			    case FAILED:
			    	return IMAGE_FAILED_DESCRIPTOR_ID;
			}
		}
		return null;
	}

	@Override
	public ImageDescriptor getImageDescriptor(String imageDescritporId) {
		// Switches on the key strings themselves, so a key only matches if it is identical to one
		// of the constants above.
		switch (imageDescritporId) {
		case IMAGE_START_DESCRIPTOR_ID:
			// The second argument to lookupByID is passed as true for every icon, and every icon
			// is requested at size 14.
			return WebIcon.lookupByID("materialdesign:play-circle-outline", true).createImageDescriptor(IconColor.green, 14);
		case IMAGE_QUEUED_DESCRIPTOR_ID:
			return WebIcon.lookupByID("materialdesign:pause-circle-outline", true).createImageDescriptor(IconColor.gray, 14);
		case IMAGE_RUNNING_DESCRIPTOR_ID:
			return WebIcon.lookupByID("materialdesign:clock-fast", true).createImageDescriptor(IconColor.orange, 14);
		case IMAGE_OK_DESCRIPTOR_ID:
			return WebIcon.lookupByID("materialdesign:checkbox-marked-circle-outline", true).createImageDescriptor(IconColor.green, 14);
		case IMAGE_FAILED_DESCRIPTOR_ID:
			return WebIcon.lookupByID("materialdesign:close-circle-outline", true).createImageDescriptor(IconColor.red, 14);
		}
		// Any key not produced by getImageDescriptorId falls through to here and gets no
		// descriptor.
		return null;
	}
	
}
