/*
 * Holds four String values, each copied from the constructor argument of the same name, and has no
 * behaviour beyond storing them.
 */
package shree.dakshina.murti.shreedakshinamurti.model;

public class DownloadManager {
    public String _id;
    public String online_path;
    public String local_path;
    public String date_time;

    public DownloadManager(String _id, String online_path, String local_path, String date_time) {
        this._id = _id;
        this.online_path = online_path;
        this.local_path = local_path;
        this.date_time = date_time;
    }
}
