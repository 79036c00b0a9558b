package ae.dranetra.dranetra.model;

import java.util.List;

/**
 * A menu category as getMenu returns it; category_type "live_tv" marks the live tab.
 */
public class Category {
    String category_id;
    String name;
    String name_en;
    String category_type;
    List<Category> sub_category;
    public String getCategory_id() {return category_id;}
    public String getName() {return name;}
    public String getName_en() {return name_en;}
    public String getCategory_type() {return category_type;}
    public List<Category> getSub_category() {return sub_category;}
}
