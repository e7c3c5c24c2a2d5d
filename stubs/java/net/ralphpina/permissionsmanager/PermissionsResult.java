// Stand-in for net.ralphpina:permissionsmanager (not served): the outcome of a permission request.
package net.ralphpina.permissionsmanager;

public class PermissionsResult {

    private final boolean granted;
    private final boolean hasAskedForPermissions;

    PermissionsResult(boolean granted, boolean hasAskedForPermissions) {
        this.granted = granted;
        this.hasAskedForPermissions = hasAskedForPermissions;
    }

    public boolean isGranted() {
        return granted;
    }

    public boolean hasAskedForPermissions() {
        return hasAskedForPermissions;
    }
}
