/*
 * Holds one record as eight public String fields set together by the constructor, with no
 * validation or conversion of any value.
 */
package shree.dakshina.murti.shreedakshinamurti.model;

public class Images {
    public String image_id;
    public String image_caption;
    public String image_url;
    /**
     * This field has the same name as Album's id field, so a caller can pair an Images entry with
     * an Album by comparing the two strings. No code here does that matching.
     */
    public String album_id;
    public String image_created_date;
    public String image_updated_date;
    public String image_status;
    public String image_added_by;

    public Images(String image_id, String image_caption, String image_url, String album_id, String image_created_date, String image_updated_date, String image_status, String image_added_by) {
        this.image_id = image_id;
        this.image_caption = image_caption;
        this.image_url = image_url;
        this.album_id = album_id;
        this.image_created_date = image_created_date;
        this.image_updated_date = image_updated_date;
        this.image_status = image_status;
        this.image_added_by = image_added_by;
    }

}
