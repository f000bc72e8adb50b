/*
 * Mutable holder for one training entry: six String fields, each read and written through a plain
 * getter and setter with no checks, so any of them may be null or hold text in any format.
 */
package mcx.mcxleap.training;

/**
 * One training of the training list.
 */
public class TrainingModel {

    private String topic;
    private String speaker;
    /**
     * The date is kept as text, and nothing here parses, checks or orders it.
     */
    private String date;
    private String place;
    /**
     * Fees are text too, so no number or currency rules are applied here.
     */
    private String fees;
    private String trainingLink;

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getSpeaker() {
        return speaker;
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getFees() {
        return fees;
    }

    public void setFees(String fees) {
        this.fees = fees;
    }

    public String getTrainingLink() {
        return trainingLink;
    }

    public void setTrainingLink(String trainingLink) {
        this.trainingLink = trainingLink;
    }
}
