package com.privavik.eclipse.code.core.blog;

/**
 * The latest blog notice, as the notice service answers it.
 */
public class BlogNoticeResponse {

	private long id;
	private String title;
	private String extract;
	private String url;
	private boolean release;
	private String featuredImage;
	private org.eclipse.swt.graphics.ImageData imageData;

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getExtract() {
		return extract;
	}

	public String getUrl() {
		return url;
	}

	public boolean getRelease() {
		return release;
	}

	public String getFeaturedImage() {
		return featuredImage;
	}

	public org.eclipse.swt.graphics.ImageData getImageData() {
		return imageData;
	}

	public void setImageData(org.eclipse.swt.graphics.ImageData imageData) {
		this.imageData = imageData;
	}
}
