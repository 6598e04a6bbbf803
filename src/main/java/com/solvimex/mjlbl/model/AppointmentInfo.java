package com.solvimex.mjlbl.model;

/** One appointment as my_appointment lists it: the workshop, its owner, the requester and the state. */
public class AppointmentInfo {
    private final String id;
    private final String workshopId;
    private final String ownerId;
    private final String userId;
    private final String dateTime;
    private final String text;
    private final String acceptReject;
    private final String denyReason;
    private final String marketName;
    private final String name;
    private final String photo;

    public AppointmentInfo(String id, String workshopId, String ownerId, String userId, String dateTime, String text,
                           String acceptReject, String denyReason, String marketName, String name, String photo) {
        this.id = id;
        this.workshopId = workshopId;
        this.ownerId = ownerId;
        this.userId = userId;
        this.dateTime = dateTime;
        this.text = text;
        this.acceptReject = acceptReject;
        this.denyReason = denyReason;
        this.marketName = marketName;
        this.name = name;
        this.photo = photo;
    }

    public String getId() {
        return id;
    }

    public String getWorkshopId() {
        return workshopId;
    }

    /** The id of the user who owns the workshop. */
    public String getOwnerId() {
        return ownerId;
    }

    /** The id of the user who asked for the appointment. */
    public String getUserId() {
        return userId;
    }

    /** "yyyy-MM-dd HH:mm:ss". */
    public String getDateTime() {
        return dateTime;
    }

    /** The service asked for. */
    public String getText() {
        return text;
    }

    /** "0" pending, "1" accepted, "2" rejected. */
    public String getAcceptReject() {
        return acceptReject;
    }

    public String getDenyReason() {
        return denyReason;
    }

    /** The workshop's name. */
    public String getMarketName() {
        return marketName;
    }

    /** The requester's name. */
    public String getName() {
        return name;
    }

    /** The photo's URL, or "". */
    public String getPhoto() {
        return photo;
    }
}
