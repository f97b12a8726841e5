/*
 * Holds one record as eleven public String fields set together by the constructor. Amounts and
 * dates are kept as text like the rest.
 */
package shree.dakshina.murti.shreedakshinamurti.model;

public class MyDonation {
    public String id;
    public String user_id;
    public String donation_item;
    public String donation_item_discription;
    public String donation_created_date;
    public String tr_id;
    public String donation_item_hindi;
    public String donation_item_discription_hindi;
    /**
     * The amount is text, so any arithmetic needs the caller to parse it first. Integer or Double
     * parsing throws on an empty or non-numeric string.
     */
    public String tr_amount;
    public String payment_id;
    public String tr_date;

    /**
     * The parameter order places the Hindi fields between tr_id and tr_amount, matching the field
     * order. Positional callers must follow it exactly, because two swapped Strings still compile.
     */
    public MyDonation(String id, String user_id, String donation_item, String donation_item_discription, String donation_created_date, String tr_id, String donation_item_hindi, String donation_item_discription_hindi, String tr_amount, String payment_id, String tr_date) {
        this.id = id;
        this.user_id = user_id;
        this.donation_item = donation_item;
        this.donation_item_discription = donation_item_discription;
        this.donation_created_date = donation_created_date;
        this.tr_id = tr_id;
        this.donation_item_hindi = donation_item_hindi;
        this.donation_item_discription_hindi = donation_item_discription_hindi;
        this.tr_amount = tr_amount;
        this.payment_id = payment_id;
        this.tr_date = tr_date;
    }

}
