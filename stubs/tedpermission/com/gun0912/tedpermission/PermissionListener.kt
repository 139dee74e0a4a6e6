// Stand-in for TedPermission's PermissionListener (com.gun0912.tedpermission), whose core library
// no registry here serves. Only the members this app calls.
package com.gun0912.tedpermission

interface PermissionListener {
    fun onPermissionGranted()
    fun onPermissionDenied(deniedPermissions: List<String>)
}
