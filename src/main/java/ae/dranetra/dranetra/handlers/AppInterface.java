package ae.dranetra.dranetra.handlers;

/**
 * Callers pass any number of values; receivers must know their order and types.
 */
public interface AppInterface {

    /**
     * Event callBack
     * <p>
     * Use this callback event generically
     */
    void onCallback(Object... values);

}
