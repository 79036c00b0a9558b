/*
 * A holder that callers fill through its setters and that HTTPConnector reads while sending. No
 * field has a default: a missing action type, URL or content type makes the send fail and come
 * back through onError, while a null body map sends an empty body.
 */
package ae.dranetra.dranetra.connector;

import java.util.Map;

/**
 * One request to the backend: where it goes, how, and the fields of its body.
 */
public class ConnectorTransfer {
    private HTTPActionType actionType;
    private String requestUrl;
    private ContentType contentType;
    /**
     * Values may be of any type; each one is sent as String.valueOf of the value.
     */
    private Map<String, ?> requestBodyMap;

    public HTTPActionType getActionType() {
        return actionType;
    }

    public void setActionType(HTTPActionType actionType) {
        this.actionType = actionType;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    public Map<String, ?> getRequestBodyMap() {
        return requestBodyMap;
    }

    public void setRequestBodyMap(Map<String, ?> requestBodyMap) {
        this.requestBodyMap = requestBodyMap;
    }
}
