/*
 * Opens a file named by the intent extras "dir" and "file" with an ACTION_VIEW intent of MIME type
 * "type", letting the system pick a viewer, then finishes itself.
 */
package sb.core.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

public class ViewerActivity extends Activity {

	@Override protected void onStart() {
        super.onStart();
        Bundle params = getIntent().getExtras();

            Intent target = new Intent(Intent.ACTION_VIEW);
            File file = new File(params.getString("dir"), params.getString("file"));
            target.setDataAndType(Uri.fromFile(file), params.getString("type"));

            startActivity(target);
            finish();
    }
}
