// Stand-in for net.ralphpina:permissionsmanager (not served): a window-less activity that asks the platform for permissions and hands the answer back.
package net.ralphpina.permissionsmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

public class PermissionRequestActivity extends Activity {

    private static final String EXTRA_ID = "request_id";
    private static final String EXTRA_PERMISSIONS = "permissions";

    static Intent intent(Context context, int id, String[] permissions) {
        return new Intent(context, PermissionRequestActivity.class)
                .putExtra(EXTRA_ID, id)
                .putExtra(EXTRA_PERMISSIONS, permissions)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionsManager.get().onRequestFinished(getIntent().getIntExtra(EXTRA_ID, -1),
                getIntent().getStringArrayExtra(EXTRA_PERMISSIONS));
        finish();
    }
}
