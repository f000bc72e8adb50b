/*
 * Holds one event's values behind plain accessors with no logic. Unset references stay null and
 * the int fields stay 0, and dates stay unparsed strings.
 */
package mcx.mcxleap.events;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * One event of the event lists; the fragments also keep the raw event array on one instance.
 */
public class EventsModel {

    private int eventId;
    private String eventTopic;
    private String eventDescription;
    /**
     * Start and end dates are kept as given; any formatting of them is done outside this class.
     */
    private String date;
    private String toDate;
    private String state;
    private String place;
    private String speakerName;
    private String partnerName;
    /**
     * Plain text, not a parsed URI; no format check happens here.
     */
    private String imageUri;
    /**
     * An int rather than a boolean; 0 until set.
     */
    private int isAttended;
    /**
     * The list reference is stored and returned as is, not copied, so changes made through the
     * getter show here.
     */
    private ArrayList<String> galleryList;
    private JSONArray allEventsList;

    public int getEventId() {
        return eventId;
    }

    /**
     * No check on the value; any int, including 0 or negative, is stored.
     */
    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public String getEventTopic() {
        return eventTopic;
    }

    public void setEventTopic(String eventTopic) {
        this.eventTopic = eventTopic;
    }

    public void setEventDescription(String eventDescription) {
        this.eventDescription = eventDescription;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getSpeakerName() {
        return speakerName;
    }

    public void setSpeakerName(String speakerName) {
        this.speakerName = speakerName;
    }

    public String getPartnerName() {
        return partnerName;
    }

    public String getImageUri() {
        return imageUri;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public int getIsAttended() {
        return isAttended;
    }

    public void setIsAttended(int isAttended) {
        this.isAttended = isAttended;
    }

    public ArrayList<String> getGalleryList() {
        return galleryList;
    }

    public void setGalleryList(ArrayList<String> galleryList) {
        this.galleryList = galleryList;
    }

    public void setAllEventsList(JSONArray allEventsList) {
        this.allEventsList = allEventsList;
    }
}
