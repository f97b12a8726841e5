/*
 * Holds one record as eleven public String fields and one boolean, all set by the single
 * constructor in declaration order.
 */
package shree.dakshina.murti.shreedakshinamurti.model;

public class NewsEvent {
    public String id;
    public String subject;
    public String content;
    public String subject_hindi;
    public String content_hindi;
    public String image;
    public String news_event_date;
    public String created_date;
    public String updated_date;
    public String status;
    public String added_by;
    /**
     * This is the one non-String field. Unlike Donate.minamount it is a constructor argument, so
     * each instance starts with whatever value the caller passes rather than the default false.
     */
    public boolean open;

    public NewsEvent(String id, String subject, String content, String subject_hindi, String content_hindi, String image, String news_event_date, String created_date, String updated_date, String status, String added_by, boolean open) {
        this.id = id;
        this.subject = subject;
        this.content = content;
        this.subject_hindi = subject_hindi;
        this.content_hindi = content_hindi;
        this.image = image;
        this.news_event_date = news_event_date;
        this.created_date = created_date;
        this.updated_date = updated_date;
        this.status = status;
        this.added_by = added_by;
        this.open = open;
    }
}
