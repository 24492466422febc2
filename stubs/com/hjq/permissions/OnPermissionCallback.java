// Stand-in for XXPermissions (com.hjq.permissions): the answer to a permission request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /**
     * Some or all of the permissions are granted.
     *
     * @param permissions the granted ones
     * @param all true when every requested permission is granted
     */
    void onGranted(List<String> permissions, boolean all);

    /**
     * Some permissions were refused.
     *
     * @param permissions the refused ones
     * @param never true when at least one of them may no longer be asked for (the user has to
     *              grant it on the app's settings page)
     */
    void onDenied(List<String> permissions, boolean never);
}
