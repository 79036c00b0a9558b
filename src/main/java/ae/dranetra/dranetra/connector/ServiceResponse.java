package ae.dranetra.dranetra.connector;

/**
 * Callbacks of an HTTPConnector, all on the main thread. onSuccess gets the status code and the
 * body text; onError gets a transport failure.
 */
public interface ServiceResponse {

    void onSuccess(int statusCode, Object responseData);

    void onError(int statusCode, String title, String message);

    void onProgressUpdate(Object changedValue);
}
