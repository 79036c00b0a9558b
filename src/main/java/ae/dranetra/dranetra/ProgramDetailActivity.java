/*
 * Declares a class with no fields, methods or behaviour.
 */
package ae.dranetra.dranetra;

public class ProgramDetailActivity
     {
    }
