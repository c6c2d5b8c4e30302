package com.privavik.eclipse.dashboard.templates.model;

/**
 * One project template of the dashboard gallery, as read by Gson from templates.json
 * (see TemplatesLoader): its key, texts, price and the addresses of its pictures and archive.
 */
public class Template {
	private String key;
	private String name;
	private String description;
	private String author;
	private String price;
	private String features;
	private String thumbnailUrl;
	private String previewUrl;
	private String detailUrl;
	private String downloadUrl;
	private String ternModules;

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getAuthor() {
		return author;
	}

	public String getPrice() {
		return price;
	}

	public String getFeatures() {
		return features;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public String getPreviewUrl() {
		return previewUrl;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	/** Comma-separated names of the JavaScript modules the template's project uses. */
	public String getTernModules() {
		return ternModules;
	}
}
