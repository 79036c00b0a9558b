package ae.dranetra.dranetra.connector;

/**
 * The HTTP method a ConnectorTransfer is sent with.
 */
public enum HTTPActionType {
    POST
}
