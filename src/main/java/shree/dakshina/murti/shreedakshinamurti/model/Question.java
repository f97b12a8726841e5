/*
 * Holds one record as ten public String fields set together by the constructor, with no checks on
 * any value.
 */
package shree.dakshina.murti.shreedakshinamurti.model;

public class Question {
    public String id;
    public String user_id;
    public String question_text;
    public String answer_text;
    public String question_audio;
    public String answer_audio;
    public String question_date;
    public String answer_date;
    public String answer_by;
    public String transcation_id;

    /**
     * All ten values are stored exactly as passed. The answer-related fields can hold null or an
     * empty string if the caller supplies either, and nothing here tells those two cases apart.
     */
    public Question(String id, String user_id, String question_text, String answer_text, String question_audio, String answer_audio, String question_date, String answer_date, String answer_by, String transcation_id) {
        this.id = id;
        this.user_id = user_id;
        this.question_text = question_text;
        this.answer_text = answer_text;
        this.question_audio = question_audio;
        this.answer_audio = answer_audio;
        this.question_date = question_date;
        this.answer_date = answer_date;
        this.answer_by = answer_by;
        this.transcation_id = transcation_id;
    }
}
