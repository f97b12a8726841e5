/*
 * Holds one record as eight public String fields, all set together by the single constructor and
 * readable or writable by any caller afterwards; nothing here checks, trims or converts the
 * values.
 */
package shree.dakshina.murti.shreedakshinamurti.model;

public class Album {
    public String album_id;
    public String album_name;
    public String album_name_hindi;
    public String album_image_url;
    public String album_created_date;
    public String album_updated_date;
    public String album_status;
    public String album_added_by;

    /**
     * Each argument goes into the field of the same name in the order given, so swapping two
     * String arguments still compiles but mislabels the record.
     */
    public Album(String album_id, String album_name, String album_name_hindi, String album_image_url, String album_created_date, String album_updated_date, String album_status, String album_added_by) {
        this.album_id = album_id;
        this.album_name = album_name;
        this.album_name_hindi = album_name_hindi;
        this.album_image_url = album_image_url;
        this.album_created_date = album_created_date;
        this.album_updated_date = album_updated_date;
        this.album_status = album_status;
        this.album_added_by = album_added_by;
    }

}
