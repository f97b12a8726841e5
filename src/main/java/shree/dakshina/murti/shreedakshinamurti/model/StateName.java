/*
 * Holds a state record whose fields are all Strings, even though three of them arrive as ints.
 */
package shree.dakshina.murti.shreedakshinamurti.model;

public class StateName {
    public String state_id;
    public String country_id;
    public String state_name;
    public String state_code;
    public String state_status;

    /**
     * String.valueOf turns each int into its decimal text, so 12 becomes "12" and -1 becomes "-1".
     * Those three fields are therefore never null, while state_name and state_code can be.
     */
    public StateName(int state_id, int country_id, String state_name, String state_code, int state_status) {
        this.state_id = String.valueOf(state_id);
        this.country_id = String.valueOf(country_id);
        this.state_name = state_name;
        this.state_code = state_code;
        this.state_status = String.valueOf(state_status);
    }
}
