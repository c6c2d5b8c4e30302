package com.privavik.eclipse.theming.ui.welcome;

import org.eclipse.swt.graphics.Image;

/**
 * Value holder for one feature entry. Fields are set only in the constructor and have no setters.
 * The logo is handed out as is and never disposed here.
 */
public class FeatureDescriptor {
    private String name;
    private String description;
    private String url;
    private String featureId;
    private String marketplaceId;
    private String updateSite;
    private Image logo;

    /**
     * Any argument may be null. The constructor stores it without checking.
     */
    /** A feature with no update site of its own: the installer uses its default sites. */
    public FeatureDescriptor(String name, String description, String url,
            String featureId, String marketplaceId, Image logo) {
        this(name, description, url, featureId, marketplaceId, null, logo);
    }

    public FeatureDescriptor(String name, String description, String url,
            String featureId, String marketplaceId,
            String updateSite, Image logo) {
        super();
        this.name = name;
        this.description = description;
        this.url = url;
        this.featureId = featureId;
        this.marketplaceId = marketplaceId;
        this.updateSite = updateSite;
        this.logo = logo;
    }

    /**
     * @return the marketplace id
     */
    public String getMarketplaceId() {
        return marketplaceId;
    }

    /**
     * @return the feature logo
     */
    public Image getLogo() {
        return logo;
    }

    /**
     * @return the feature name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the feature description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @return the feature url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @return the update site
     */
    public String getUpdateSite() {
        return updateSite;
    }

    /**
     * @return the feature id
     */
    public String getFeatureId() {
        return featureId;
    }

}
