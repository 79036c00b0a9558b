package ae.dranetra.dranetra.model;

import java.util.List;

/**
 * A collection of seasons as getCollection returns it. Gson fills seasons with an ArrayList.
 */
public class Collection {
    String collection_id;
    String name;
    String name_en;
    List<SeasonsCollection> seasons;
    public String getCollection_id() {return collection_id;}
    public String getName() {return name;}
    public String getName_en() {return name_en;}
    public List<SeasonsCollection> getSeasons() {return seasons;}
}
