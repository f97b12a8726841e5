/*
 * Holds one record as eight public String fields set together by the constructor, with no
 * validation or conversion.
 */
package shree.dakshina.murti.shreedakshinamurti.model;

public class Thought {
    public String id;
    public String thought_content;
    public String thought_content_hindi;
    public String thought_image;
    public String thought_created_date;
    public String thought_updated_date;
    public String thought_status;
    public String thought_added_by;

    /**
     * Each argument is stored in the field of the same name, in order. Null or empty strings pass
     * through unchanged, and two swapped String arguments compile without complaint.
     */
    public Thought(String id, String thought_content, String thought_content_hindi, String thought_image, String thought_created_date, String thought_updated_date, String thought_status, String thought_added_by) {
        this.id = id;
        this.thought_content = thought_content;
        this.thought_content_hindi = thought_content_hindi;
        this.thought_image = thought_image;
        this.thought_created_date = thought_created_date;
        this.thought_updated_date = thought_updated_date;
        this.thought_status = thought_status;
        this.thought_added_by = thought_added_by;
    }
}
