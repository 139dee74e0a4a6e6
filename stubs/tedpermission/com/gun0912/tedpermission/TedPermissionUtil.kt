// Stand-in for TedPermission's TedPermissionUtil (com.gun0912.tedpermission): answers from the
// running application's real permission state. Only the members this app calls.
package com.gun0912.tedpermission

import android.app.ActivityThread
import android.content.pm.PackageManager

object TedPermissionUtil {
    @JvmStatic
    fun isGranted(vararg permissions: String): Boolean = deniedPermissions(*permissions).isEmpty()

    internal fun deniedPermissions(vararg permissions: String): List<String> {
        val context = ActivityThread.currentApplication()
        return permissions.filter { context.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }
    }
}
