// Stand-in for TedPermission's request builder (com.gun0912.tedpermission.normal). It shows no
// system prompt: check() reports the host's current permission state to the listener, granted when
// every permission is held, otherwise denied with the ones that are not.
package com.gun0912.tedpermission.normal

import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermissionUtil

class TedPermission private constructor() {
    private var listener: PermissionListener? = null
    private var permissions: Array<out String> = emptyArray()

    fun setPermissionListener(listener: PermissionListener): TedPermission {
        this.listener = listener
        return this
    }

    fun setPermissions(vararg permissions: String): TedPermission {
        this.permissions = permissions
        return this
    }

    fun check() {
        val denied = TedPermissionUtil.deniedPermissions(*permissions)
        if (denied.isEmpty()) listener?.onPermissionGranted() else listener?.onPermissionDenied(denied)
    }

    companion object {
        @JvmStatic
        fun create(): TedPermission = TedPermission()
    }
}
