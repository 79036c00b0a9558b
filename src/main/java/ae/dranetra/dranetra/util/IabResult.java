package ae.dranetra.dranetra.util;

/**
 * The outcome of an in-app billing operation: a response code and a message. Code 0 is success.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public String getMessage() { return mMessage; }
    public boolean isSuccess() { return mResponse == 0; }
}
