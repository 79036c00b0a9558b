package ae.dranetra.dranetra.model;

/**
 * A user as getUser, getProfileStatus and updateUserInfo return it; Utility.saveUserData keeps it
 * in SessionContext.
 */
public class Users {
    public String id;
    public String username;
    public String password;
    public String display_name;
    public String first_name;
    public String last_name;
    public String email;
    public String contact_number;
    public String gender;
    public String dob;
    public String user_url;
    public int user_subscription_status;
}
