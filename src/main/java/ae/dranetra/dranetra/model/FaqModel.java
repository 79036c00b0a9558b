/*
 * Public string fields for one FAQ entry, with _en counterparts for question and answer.
 */
package ae.dranetra.dranetra.model;

public class FaqModel {
    public String id;
    public String question;
    public String question_en;
    public String answer;
    public String answer_en;
    public String priority;
}
