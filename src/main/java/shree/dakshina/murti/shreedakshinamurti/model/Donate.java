/*
 * Holds an item record as ten String fields set by the constructor, plus one int field that the
 * constructor leaves alone.
 */
package shree.dakshina.murti.shreedakshinamurti.model;

public class Donate {
    public String id;
    public String item_name;
    public String item_discription;
    public String item_name_hindi;
    public String item_discription_hindi;
    public String item_price;
    public String item_created_date;
    public String item_updated_date;
    public String added_by;
    public String item_status;
    /**
     * This is not a constructor parameter, so it reads 0 until some caller assigns it. It is the
     * only numeric field here, and no code here derives it from item_price.
     */
    public int minamount;

    public Donate(String id, String item_name, String item_discription, String item_name_hindi, String item_discription_hindi, String item_price, String item_created_date, String item_updated_date, String added_by, String item_status) {
        this.id = id;
        this.item_name = item_name;
        this.item_discription = item_discription;
        this.item_name_hindi = item_name_hindi;
        this.item_discription_hindi = item_discription_hindi;
        this.item_price = item_price;
        this.item_created_date = item_created_date;
        this.item_updated_date = item_updated_date;
        this.added_by = added_by;
        this.item_status = item_status;
    }
}
