package com.solvimex.mjlbl.model;

/** A hot deal or a car-care tip: a video or a banner with its link. */
public class CampaignInfo {
    private final String id;
    private final String title;
    private final String details;
    private final String time;
    private final String thumbnail;
    private final String link;
    private final String type;

    public CampaignInfo(String id, String title, String details, String time, String thumbnail, String link, String type) {
        this.id = id;
        this.title = title;
        this.details = details;
        this.time = time;
        this.thumbnail = thumbnail;
        this.link = link;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getDetails() {
        return details;
    }

    public String getTime() {
        return time;
    }

    /** A file name under the list's image folder. */
    public String getThumbnail() {
        return thumbnail;
    }

    public String getLink() {
        return link;
    }

    /** "video", or another kind (a banner) whose link opens outside the app. */
    public String getType() {
        return type;
    }
}
