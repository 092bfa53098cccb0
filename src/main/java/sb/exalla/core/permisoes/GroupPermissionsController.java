/*
 * Checks and requests Android runtime permissions for the groups defined in GroupPermission. One
 * shared instance is created on the first getInstance call, and its Context must be an Activity;
 * later calls return that instance and ignore their argument. Callers set the groups with
 * setGroupPermissions before calling checkAllPermissionsSetted, which tests each group through
 * checkPermission. The request methods flatten groups into permission strings and pass them to the
 * Activity, which receives the outcome in its permission-result callback under the group's code or
 * RESULTCODE_DEFAULT.
 */
package sb.exalla.core.permisoes;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupPermissionsController {

    /**
     * Groups that checkAllPermissionsSetted checks; null until setGroupPermissions runs.
     */
    private GroupPermission[] groupPermissions;
    private static GroupPermissionsController groupPermissionsController;
    private Activity activity;
    private Context context;

    private GroupPermissionsController(Context context) {
        this.activity = (Activity) context;
        this.context = context;
    }

    public static GroupPermissionsController getInstance(Context context) {
        if( groupPermissionsController == null ) {
            groupPermissionsController = new GroupPermissionsController(context);
        }
        return groupPermissionsController;
    }

    public void setGroupPermissions(GroupPermission... groupPermissions) {
        this.groupPermissions = new GroupPermission[groupPermissions.length];
        for( int cont = 0; cont < groupPermissions.length; cont++ ) {
            this.groupPermissions[cont] = groupPermissions[cont];

        }
    }

    /**
     * Returns a raw map from each configured group to true when all of its permissions are
     * granted, otherwise false. Duplicate groups collapse into one key.
     */
    public Map checkAllPermissionsSetted() {
        Map out = new HashMap();
        for( int cont = 0; cont < this.groupPermissions.length; cont++ ) {
            if( checkPermission(groupPermissions[cont]) ) {
                out.put(groupPermissions[cont], true);
            } else {
                out.put(groupPermissions[cont], false);
            }
        }
        return out;
    }

    /**
     * Returns false at the first permission found denied and true only when every listed
     * permission is granted, so a group with an empty list counts as granted.
     */
    public boolean checkPermission(GroupPermission groupPermission) {

        int permissionCheckReceiver = PackageManager.PERMISSION_GRANTED;

        for( int contPermission = 0; contPermission < groupPermission.getConstantValuePermissions().length; contPermission++ ) {

            permissionCheckReceiver = ContextCompat.checkSelfPermission(this.context, groupPermission.getConstantValuePermissions()[contPermission]);

            if( permissionCheckReceiver == PackageManager.PERMISSION_DENIED ) {
                return false;
            }

        }

        return true;

    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void requestPermissions(GroupPermission... groupPermissions) {

        // Gathers every permission of every requested group into one array, in argument order; for
        // example, LOCATION plus PHONE gives three strings.
        List<String> keeper = new ArrayList<>();

        for( int contPermission = 0; contPermission < groupPermissions.length; contPermission++ ) {
            String[] values = groupPermissions[contPermission].getConstantValuePermissions();
            for( int count = 0; count < values.length; count++ ) {
                keeper.add(values[count]);
            }
        }

        String[] pack = keeper.toArray(new String[keeper.size()]);

        ((Activity) this.context).requestPermissions(pack, GroupPermission.RESULTCODE_DEFAULT);

    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void requestPermission(GroupPermission groupPermission) {
        ((Activity) this.context).requestPermissions(groupPermission.getConstantValuePermissions(), groupPermission.getResultCode());
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    public void requestPermissions(String... permissions) {
        ((Activity) this.context).requestPermissions(permissions, GroupPermission.RESULTCODE_DEFAULT);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setActivity(Context context) {
        this.activity = (Activity) context;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return this.activity;
    }

}
