/*
 * Holds one record that combines text and approval fields with a copy of user fields: thirty-five
 * Strings plus one boolean, all assigned by the single constructor in declaration order. The
 * user_* fields mirror most of User's fields but not all of them, because user_age and
 * user_email_verify_status are absent here. For that reason a field-by-field positional copy
 * between the two classes would misalign.
 */
package shree.dakshina.murti.shreedakshinamurti.model;

public class Testimonials {
    public String id;
    public String content;
    /**
     * This record has two identifiers, this field and id. This is the one whose name matches
     * User.user_id, so it is the value to compare when relating the two classes.
     */
    public String user_id;
    public String aprove_status;
    public String aprove_by;
    public String created_date;
    public String updated_date;
    public String aprove_date;
    public String user_name;
    public String user_email;
    public String user_phone;
    public String user_password;
    public String user_transaction_password;
    public String user_dob;
    public String user_address_1;
    public String user_birth_time;
    public String user_place_birth;
    public String user_zodiac;
    public String user_gendar;
    public String user_city;
    public String user_state_id;
    public String user_country_id;
    public String user_postal_code;
    public String user_type;
    public String user_img_url;
    public String user_social_id;
    public String user_role_id;
    public String user_status;
    public String user_status_type;
    public String user_log_status;
    public String user_created_date;
    public String user_updated_date;
    public String user_last_login;
    public String added_by;
    public String user_blocked_status;
    /**
     * This is the only field that is not a String. It is the last constructor argument, so every
     * instance starts with whatever the caller supplies.
     */
    public boolean open;

    /**
     * Of the thirty-six positional parameters, thirty-five are Strings, so the compiler catches
     * only a misplaced boolean. Swapping any two String arguments, for example user_email and
     * user_phone, compiles and silently stores each value in the other field.
     */
    public Testimonials(String id, String content, String user_id, String aprove_status, String aprove_by, String created_date, String updated_date, String aprove_date, String user_name, String user_email, String user_phone, String user_password, String user_transaction_password, String user_dob, String user_address_1, String user_birth_time, String user_place_birth, String user_zodiac, String user_gendar, String user_city, String user_state_id, String user_country_id, String user_postal_code, String user_type, String user_img_url, String user_social_id, String user_role_id, String user_status, String user_status_type, String user_log_status, String user_created_date, String user_updated_date, String user_last_login, String added_by, String user_blocked_status, boolean open) {
        this.id = id;
        this.content = content;
        this.user_id = user_id;
        this.aprove_status = aprove_status;
        this.aprove_by = aprove_by;
        this.created_date = created_date;
        this.updated_date = updated_date;
        this.aprove_date = aprove_date;
        this.user_name = user_name;
        this.user_email = user_email;
        this.user_phone = user_phone;
        this.user_password = user_password;
        this.user_transaction_password = user_transaction_password;
        this.user_dob = user_dob;
        this.user_address_1 = user_address_1;
        this.user_birth_time = user_birth_time;
        this.user_place_birth = user_place_birth;
        this.user_zodiac = user_zodiac;
        this.user_gendar = user_gendar;
        this.user_city = user_city;
        this.user_state_id = user_state_id;
        this.user_country_id = user_country_id;
        this.user_postal_code = user_postal_code;
        this.user_type = user_type;
        this.user_img_url = user_img_url;
        this.user_social_id = user_social_id;
        this.user_role_id = user_role_id;
        this.user_status = user_status;
        this.user_status_type = user_status_type;
        this.user_log_status = user_log_status;
        this.user_created_date = user_created_date;
        this.user_updated_date = user_updated_date;
        this.user_last_login = user_last_login;
        this.added_by = added_by;
        this.user_blocked_status = user_blocked_status;
        this.open = open;
    }
}
