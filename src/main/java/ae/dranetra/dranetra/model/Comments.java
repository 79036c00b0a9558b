package ae.dranetra.dranetra.model;

/**
 * A comment on a post as getComments returns it.
 */
public class Comments {
    String username;
    String date;
    String comments;
    String user_url;
    public String getUsername() {return username;}
    public String getDate() {return date;}
    public String getComments() {return comments;}
    public String getUser_url() {return user_url;}
}
