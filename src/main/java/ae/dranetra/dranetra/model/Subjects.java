/*
 * Public holder for a subject's int id, name and name_en.
 */
package ae.dranetra.dranetra.model;

public class Subjects {
    public int id;
    public String name;
    public String name_en;
}
