package com.velrevio.autoexpense.utils.DropboxUtil;

import com.dropbox.core.DbxHost;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.http.StandardHttpRequestor;
import com.dropbox.core.v2.DbxClientV2;

import java.io.IOException;

/**
 * Holds the one Dropbox client of the app, made from the signed-in user's token.
 */
public class DropboxClientFactory {
    /**
     * Setting (Java system property): "host:port" of a Dropbox API server on this machine that speaks
     * plain HTTP, e.g. the replacement in stubs/java/localdropbox. Unset, the client talks to Dropbox.
     */
    public static final String HOST_PROPERTY = "autoexpense.dropbox.host";

    private static DbxClientV2 sDbxClient;

    public static void init(String accessToken) {
        // Only the first call builds a client; later tokens are ignored until clearClient.
        if (sDbxClient == null) {
            String host = System.getProperty(HOST_PROPERTY);
            DbxRequestConfig.Builder config = DbxRequestConfig.newBuilder("AutoExpense");
            if (host == null) {
                sDbxClient = new DbxClientV2(config.build(), accessToken);
            } else {
                // The DbxHost takes only the name: "localhost:8080" gives "localhost", and the
                // port is put back by PlainHttpRequestor.
                String name = host.split(":")[0];
                sDbxClient = new DbxClientV2(config.withHttpRequestor(new PlainHttpRequestor(host)).build(), accessToken,
                        new DbxHost(name, name, name, name));
            }
        }
    }

    public static DbxClientV2 getClient() {
        // Null before init and after clearClient.
        return sDbxClient;
    }

    public static void clearClient() {
        // The next init builds a new client with the token it is given.
        sDbxClient = null;
    }

    /** The SDK writes every URL as https://host/... (no port); this sends it to http://HOST_PROPERTY/... */
    private static class PlainHttpRequestor extends HttpRequestor {
        private final HttpRequestor http = StandardHttpRequestor.INSTANCE;
        private final String host;

        PlainHttpRequestor(String host) {
            this.host = host;
        }

        private String plain(String url) {
            return url.replaceFirst("^https://[^/]*", "http://" + host);
        }

        @Override
        public Response doGet(String url, Iterable<Header> headers) throws IOException {
            return http.doGet(plain(url), headers);
        }

        @Override
        public Uploader startPost(String url, Iterable<Header> headers) throws IOException {
            return http.startPost(plain(url), headers);
        }

        @Override
        public Uploader startPostInStreamingMode(String url, Iterable<Header> headers) throws IOException {
            return http.startPostInStreamingMode(plain(url), headers);
        }

        @Override
        public Uploader startPut(String url, Iterable<Header> headers) throws IOException {
            return http.startPut(plain(url), headers);
        }
    }
}
