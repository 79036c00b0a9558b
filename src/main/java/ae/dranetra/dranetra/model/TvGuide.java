/*
 * Mutable bean for one guide entry: id, title, description, two image links and start and end
 * times, all strings behind getter/setter pairs, with title_en and description_en declared further
 * down next to their accessors. Times are kept as text, so ordering or durations need parsing by
 * the caller.
 */
package ae.dranetra.dranetra.model;

public class TvGuide
{
    /**
     * Capitalised field; setId's parameter id is a different name, so the plain assignment needs
     * no this.
     */
    String Id;
    String title;
    String thump_url;
    /**
     * Nothing checks that the start time comes before program_end_time.
     */
    String program_start_time;
    String description;
    String big_img_url;
    String program_end_time;
    public String getId() {return Id;}
    public void setId(String id) {Id = id;}
    public String getTitle() {return title;}
    public void setTitle(String title) {this.title = title;}
    public String getThump_url() {return thump_url;}
    public void setThump_url(String thump_url) {this.thump_url = thump_url;}
    public String getProgram_start_time() {return program_start_time;}
    public void setProgram_start_time(String program_start_time) {this.program_start_time = program_start_time;}
    public String getDescription() {return description;}
    public void setDescription(String description) {this.description = description;}
    public String getBig_img_url() {return big_img_url;}
    public void setBig_img_url(String big_img_url) {this.big_img_url = big_img_url;}
    public String getProgram_end_time() {return program_end_time;}
    public void setProgram_end_time(String program_end_time) {this.program_end_time = program_end_time;}
    String title_en;
    public String getTitle_en() {
        return title_en;
    }
    public void setTitle_en(String title_en) {
        this.title_en = title_en;
    }
    String description_en;
    public String getDescription_en() {
        return description_en;
    }
    public void setDescription_en(String description_en) {
        this.description_en = description_en;
    }

}
