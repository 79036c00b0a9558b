/*
 * Public holder pairing a status string with a boolean valid flag that defaults to false.
 */
package ae.dranetra.dranetra.model;

public class OtpModel {
    public String status;
    public boolean valid;
}
