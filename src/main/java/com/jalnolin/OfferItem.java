package com.jalnolin;

import java.io.Serializable;

/**
 * An offer shown in the offers strip and the offers list.
 */
public class OfferItem implements Serializable {
    private String description;
    private String imageUrl;
    private String knowMoreLink;
    private String link;
    private String promoCode;
    private String serviceCode;
    private String title;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getKnowMoreLink() {
        return knowMoreLink;
    }

    public void setKnowMoreLink(String knowMoreLink) {
        this.knowMoreLink = knowMoreLink;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
