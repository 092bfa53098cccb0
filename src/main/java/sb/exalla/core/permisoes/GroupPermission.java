/*
 * Maps a permission group to the Android manifest permission strings it covers and to its own
 * request code. The static block fills in only CONTACTS, LOCATION, STORAGE and PHONE. The other
 * five groups keep a null permission array and a result code of 0.
 */
package sb.exalla.core.permisoes;

import android.Manifest;

public enum GroupPermission {

    //    group to permissions exalla usage

    //    general
    CALENDAR, CAMERA, CONTACTS,
    LOCATION, MICROPHONE, PHONE,
    SENSORS, SMS, STORAGE;

    private String[] ConstantValuepermissions;
    private int resultCode;
    /**
     * Request code used when several groups or raw permission strings are requested together, in
     * place of a single group's own code.
     */
    public static final int RESULTCODE_DEFAULT = 999;

    static {

        CONTACTS.setConstantValuePermissions(Manifest.permission.READ_CONTACTS);
        CONTACTS.setResultCode(100);

        LOCATION.setConstantValuePermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LOCATION.setResultCode(200);

        STORAGE.setConstantValuePermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        STORAGE.setResultCode(300);

        PHONE.setConstantValuePermissions(Manifest.permission.READ_PHONE_STATE);
        PHONE.setResultCode(400);

    }

    /**
     * Copies the varargs into a fresh array, so the stored permissions do not share the caller's
     * array.
     */
    private void setConstantValuePermissions(String... permissions) {
        String[] out = new String[permissions.length];
        for( int cont = 0; cont < permissions.length; cont++ ) {
            out[cont] = permissions[cont];
        }
        ConstantValuepermissions = out;
    }

    public String[] getConstantValuePermissions() {
        return ConstantValuepermissions;
    }

    private void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }

}
