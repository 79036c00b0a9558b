/*
 * Carries the same season fields as Seasons, but posts holds one Posts object rather than a list,
 * so it can hold at most one post per season. Every field sits behind a plain getter/setter pair
 * with no checks.
 */
package ae.dranetra.dranetra.model;

public class SeasonsCollection
{
    String season_id;
    String serial_id;
    String season_name_en;
    String season_name;
    String season_description;
    String total_posts;
    String last_modified_date;
    /**
     * A single Posts, not a List as in Seasons; total_posts may still report more than the one
     * held here.
     */
    Posts posts;
    public String getSeason_id() {
        return season_id;
    }
    public void setSeason_id(String season_id) {
        this.season_id = season_id;
    }
    public String getSerial_id() {
        return serial_id;
    }
    public void setSerial_id(String serial_id) {
        this.serial_id = serial_id;
    }
    public String getSeason_name_en() {
        return season_name_en;
    }
    public void setSeason_name_en(String season_name_en) {
        this.season_name_en = season_name_en;
    }
    public String getSeason_name() {
        return season_name;
    }
    public void setSeason_name(String season_name) {
        this.season_name = season_name;
    }
    public String getSeason_description() {
        return season_description;
    }
    public void setSeason_description(String season_description) {
        this.season_description = season_description;
    }
    public String getTotal_posts() {
        return total_posts;
    }
    public void setTotal_posts(String total_posts) {
        this.total_posts = total_posts;
    }
    public String getLast_modified_date() {
        return last_modified_date;
    }
    public void setLast_modified_date(String last_modified_date) {
        this.last_modified_date = last_modified_date;
    }
    /**
     * Returns the stored object itself, or null if setPosts was never called.
     */
    public Posts getPosts() {
        return posts;
    }
    public void setPosts(Posts posts) {
        this.posts = posts;
    }

}
