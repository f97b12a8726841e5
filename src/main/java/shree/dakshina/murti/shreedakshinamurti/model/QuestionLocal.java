/*
 * Holds four String values, each copied unchanged from the constructor argument of the same name.
 */
package shree.dakshina.murti.shreedakshinamurti.model;

public class QuestionLocal {
    public String _id;
    public String question_asked;
    public String question_local_path;
    public String question_date_time;

    public QuestionLocal(String _id, String question_asked, String question_local_path, String question_date_time) {
        this._id = _id;
        this.question_asked = question_asked;
        this.question_local_path = question_local_path;
        this.question_date_time = question_date_time;
    }
}
