/*
 * Mutable bean for one post: identifiers, titles, season and serial names, media links, counters
 * and flags, each behind a getter/setter pair with no checks or conversion. Most values, counts
 * and the like and favourite flags included, are kept as strings, so callers must parse them.
 * is_premium and serial_id are the only int fields and read 0 until set. Fields have package
 * access, so other code in the model package can read them directly as well as through the
 * accessors. Seasons holds a List of these, while SeasonsCollection holds a single one.
 */
package ae.dranetra.dranetra.model;

public class Posts
{
    /**
     * Like isLike, a flag kept as text; no values are checked here, so compare against whatever
     * the source writes.
     */
    String isFavourite;
    String videoId;
    String isLike;
    /**
     * commentsCount, likeCount and viewed_count are strings, null until set; parse them before any
     * arithmetic.
     */
    String commentsCount;
    String likeCount;
    String viewed_count;
    String season_name;
    String season_name_en;
    String season_id;
    String post_title;
    /**
     * allow_comments is text too, so callers decide how it maps to a yes or no.
     */
    String allow_comments;
    String post_date;
    String post_id;
    String videos;
    String banner_image;
    String banner_image_tablet;
    String thump_image;
    /**
     * Unlike the text flags, is_premium is an int and reads 0 until set.
     */
    int is_premium;
    String source;
    /**
     * serial_id is an int here but a String in Seasons and SeasonsCollection, so matching across
     * them needs a conversion.
     */
    int serial_id;
    String serial_name;
    String serial_name_en;
    String image_url;
    String post_title_en;
    public String getPost_id() {return post_id;}
    public void setPost_id(String post_id) {this.post_id = post_id;}
    public String getVideos() {return videos;}
    public void setVideos(String videos) {this.videos = videos;}
    public String getPost_date() {
        return post_date;
    }
    public void setPost_date(String post_date) {
        this.post_date = post_date;
    }
    public String getAllow_comments() {
        return allow_comments;
    }
    public void setAllow_comments(String allow_comments) {
        this.allow_comments = allow_comments;
    }
    public String getPost_title() {
        return post_title;
    }
    public void setPost_title(String post_title) {
        this.post_title = post_title;
    }
    public String getSeason_id() {
        return season_id;
    }
    public void setSeason_id(String season_id) {
        this.season_id = season_id;
    }
    public String getSeason_name() {
        return season_name;
    }
    public void setSeason_name(String season_name) {
        this.season_name = season_name;
    }
    public String getSeason_name_en() {
        return season_name_en;
    }
    public void setSeason_name_en(String season_name_en) {
        this.season_name_en = season_name_en;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public String getViewed_count() {
        return viewed_count;
    }

    public void setViewed_count(String viewed_count) {
        this.viewed_count = viewed_count;
    }

    /**
     * Returns the raw string, so an empty or non-numeric value passes through unchanged.
     */
    public String getCommentsCount() {return commentsCount;}
    public void setCommentsCount(String commentsCount) {this.commentsCount = commentsCount;}
    public String getIsLike() {return isLike;}
    public void setIsLike(String isLike) {this.isLike = isLike;}
    public String getIsFavourite() {return isFavourite;}
    public void setIsFavourite(String isFavourite) {this.isFavourite = isFavourite;}
    public String getVideoId() {
        return videoId;
    }
    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
    public String getBanner_image() {return banner_image;}
    public void setBanner_image(String banner_image) {this.banner_image = banner_image;}
    /**
     * The tablet banner is independent of banner_image; nothing falls back from one to the other
     * when either is null.
     */
    public String getBanner_image_tablet() {return banner_image_tablet;}
    public void setBanner_image_tablet(String banner_image_tablet) {this.banner_image_tablet = banner_image_tablet;}
    public String getThump_image() {
        return thump_image;
    }
    public void setThump_image(String thump_image) {this.thump_image = thump_image;}
    public int getIs_premium() {return is_premium;}
    public void setIs_premium(int is_premium) {this.is_premium = is_premium;}
    public String getSource() {
        return source;
    }
    public void setSource(String source) {
        this.source = source;
    }
    public String getSerial_name() {
        return serial_name;
    }
    public void setSerial_name(String serial_name) {
        this.serial_name = serial_name;
    }
    public String getSerial_name_en() {
        return serial_name_en;
    }
    public void setSerial_name_en(String serial_name_en) {
        this.serial_name_en = serial_name_en;
    }
    public String getImage_url() {
        return image_url;
    }
    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }
    public int getSerial_id() {
        return serial_id;
    }
    public void setSerial_id(int serial_id) {
        this.serial_id = serial_id;
    }
    public String getPost_title_en() {
        return post_title_en;
    }
    public void setPost_title_en(String post_title_en) {
        this.post_title_en = post_title_en;
    }

}
