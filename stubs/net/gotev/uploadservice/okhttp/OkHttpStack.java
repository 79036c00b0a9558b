// Stand-in for the uploadservice-okhttp module's OkHttpStack, which no reachable registry serves.
// The HTTP work is done by uploadservice's own HurlStack, set up from the given client's redirect
// and timeout settings.
package net.gotev.uploadservice.okhttp;

import net.gotev.uploadservice.http.impl.HurlStack;

import okhttp3.OkHttpClient;

public class OkHttpStack extends HurlStack {

    public OkHttpStack(OkHttpClient client) {
        super(client.followRedirects(), false, client.connectTimeoutMillis(), client.readTimeoutMillis());
    }
}
