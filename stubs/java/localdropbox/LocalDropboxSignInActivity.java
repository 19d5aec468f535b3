/*
 * Stand-in for the Dropbox sign-in page, which can't be had here. It stands where the browser would
 * open https://www.dropbox.com/1/connect for the Dropbox SDK's AuthActivity, and signs in at once:
 * it answers with the redirect the page would send, db-(app key)://1/connect carrying the token of
 * the running LocalDropboxServer and the request's state, which AuthActivity turns into the sign-in
 * result the app reads. With no LocalDropboxServer running it just closes, as a cancelled sign-in.
 */
package localdropbox;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class LocalDropboxSignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri request = getIntent().getData();
        LocalDropboxServer server = LocalDropboxServer.running();
        if (server != null && request != null) {
            Uri answer = new Uri.Builder()
                    .scheme("db-" + request.getQueryParameter("k"))
                    .authority("1")
                    .path("/connect")
                    .appendQueryParameter("oauth_token", "oauth2:")
                    .appendQueryParameter("oauth_token_secret", server.getToken())
                    .appendQueryParameter("uid", server.getUid())
                    .appendQueryParameter("state", request.getQueryParameter("state"))
                    .build();
            startActivity(new Intent(Intent.ACTION_VIEW, answer));
        }
        finish();
    }
}
