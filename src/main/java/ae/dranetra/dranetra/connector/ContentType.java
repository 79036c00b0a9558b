/*
 * Supplies the Content-Type header that HTTPConnector sends, which must describe its
 * key=value&key=value body.
 */
package ae.dranetra.dranetra.connector;

/**
 * How a ConnectorTransfer's body is encoded.
 */
public enum ContentType {
    APPLICATION_URL_ENCODED("application/x-www-form-urlencoded; charset=UTF-8");

    private final String mimeType;

    ContentType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }
}
