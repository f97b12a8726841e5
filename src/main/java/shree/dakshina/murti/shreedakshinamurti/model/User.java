/*
 * Holds one record as thirty public String fields, all set together by the single constructor.
 * Every value is text, including dates, ages and status flags, so callers must parse anything
 * numeric or date-like themselves.
 */
package shree.dakshina.murti.shreedakshinamurti.model;

public class User {
    public String user_id;
    public String user_name;
    public String user_email;
    public String user_phone;
    public String user_password;
    public String user_transaction_password;
    public String user_dob;
    /**
     * This value is stored independently of user_dob, and nothing here computes one from the
     * other. The two can therefore disagree if a caller updates only one of them.
     */
    public String user_age;
    public String user_address_1;
    public String user_birth_time;
    public String user_place_birth;
    public String user_zodiac;
    public String user_gendar;
    public String user_city;
    /**
     * This is held as text, while StateName builds its ids from ints with String.valueOf. Matching
     * therefore works on the decimal strings: "12" equals "12", but "012" does not.
     */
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
    public String user_email_verify_status;

    /**
     * The thirty positional String parameters follow declaration order, and the compiler cannot
     * tell them apart, so a swapped pair compiles but stores values in the wrong fields. Apart
     * from user_id coming first, the order matches Testimonials' user_* block, except that
     * user_age follows user_dob here and user_email_verify_status comes last.
     */
    public User(String user_id, String user_name, String user_email, String user_phone, String user_password, String user_transaction_password, String user_dob, String user_age, String user_address_1, String user_birth_time, String user_place_birth, String user_zodiac, String user_gendar, String user_city, String user_state_id, String user_country_id, String user_postal_code, String user_type, String user_img_url, String user_social_id, String user_role_id, String user_status, String user_status_type, String user_log_status, String user_created_date, String user_updated_date, String user_last_login, String added_by, String user_blocked_status, String user_email_verify_status) {
        this.user_id = user_id;
        this.user_name = user_name;
        this.user_email = user_email;
        this.user_phone = user_phone;
        this.user_password = user_password;
        this.user_transaction_password = user_transaction_password;
        this.user_dob = user_dob;
        this.user_age = user_age;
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
        this.user_email_verify_status = user_email_verify_status;
    }
}
