/*
 * Describes one topic target for a request: a topic name, a field string, a day number and a page
 * number, each read and written through plain accessors.
 */
package app.api;

public class TopicItem {

    /**
     * The int fields start at 0, so a day or page that was never set reads back as 0.
     */
    private int dayNumber;
    private String fields;
    private int pageNumber;
    private String topicName;

    public int getDayNumber() {
        return dayNumber;
    }

    public String getFileds() {
        return fields;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setDayNumber(int dayNumber) {
        this.dayNumber = dayNumber;
    }

    public void setFileds(String fileds) {
        this.fields = fileds;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setTopicName(String topic) {
        this.topicName = topic;
    }

}
