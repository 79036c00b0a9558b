/*
 * Sends a ConnectorTransfer on the AsyncTask's background thread and passes the outcome to a
 * ServiceResponse in onPostExecute. doInBackground returns the status and body text whenever any
 * answer arrives. If anything throws, it returns -1, the exception's simple class name and its
 * message instead. onPostExecute tells the two results apart by array length.
 */
package ae.dranetra.dranetra.connector;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends a ConnectorTransfer off the main thread and reports the answer back on it: the status code
 * and the body text to onSuccess, or a transport failure to onError.
 */
public class HTTPConnector extends AsyncTask<Void, Object, Object[]> {

    private final ConnectorTransfer transfer;
    private final ServiceResponse serviceResponse;

    public HTTPConnector(Context context, ConnectorTransfer transfer, ServiceResponse serviceResponse) {
        this.transfer = transfer;
        this.serviceResponse = serviceResponse;
    }

    @Override
    protected Object[] doInBackground(Void... voids) {
        try {
            StringBuilder body = new StringBuilder();
            if (transfer.getRequestBodyMap() != null) {
                for (Map.Entry<String, ?> entry : transfer.getRequestBodyMap().entrySet()) {
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    // Each entry is URL-encoded as UTF-8 and entries are joined by '&'; a key
                    // send_otp with the value {"a":1} is sent as send_otp=%7B%22a%22%3A1%7D.
                    body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                }
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(transfer.getRequestUrl()).openConnection();
            // The enum constant's name() is used as the HTTP method, so each constant must be
            // named exactly like one.
            connection.setRequestMethod(transfer.getActionType().name());
            connection.setRequestProperty("Content-Type", transfer.getContentType().getMimeType());
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            // Statuses of 400 and above are read from the error stream, so their bodies still
            // reach onSuccess; a null error stream leaves the text empty.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; in != null && (n = in.read(buffer)) != -1; ) {
                text.write(buffer, 0, n);
            }
            connection.disconnect();
            return new Object[]{status, text.toString("UTF-8")};
        } catch (Exception e) {
            // String.valueOf turns a missing exception message into the text "null".
            return new Object[]{-1, e.getClass().getSimpleName(), String.valueOf(e.getMessage())};
        }
    }

    @Override
    protected void onPostExecute(Object[] result) {
        // Only the failure branch builds three elements, so the length alone picks the callback.
        if (result.length == 3) {
            serviceResponse.onError((Integer) result[0], (String) result[1], (String) result[2]);
        } else {
            serviceResponse.onSuccess((Integer) result[0], result[1]);
        }
    }
}
