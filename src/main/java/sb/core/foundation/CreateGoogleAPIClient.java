/*
 * Builds a Google Play services client with only the location API added and starts its connection
 * before returning it, so callers get a client already connecting.
 */
package sb.core.foundation;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

public class CreateGoogleAPIClient {
    public static GoogleApiClient createGoogleApiClient(Activity activity) {
        GoogleApiClient client = new GoogleApiClient.Builder(activity)
                .addApi(LocationServices.API)
                .build();
        client.connect();
        return client;
    }
}
