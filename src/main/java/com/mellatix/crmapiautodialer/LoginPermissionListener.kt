/*
 * Permission callback for the login screen that only prints the outcome, listing any permissions
 * that were denied.
 */
package com.mellatix.crmapiautodialer

import com.gun0912.tedpermission.PermissionListener

class LoginPermissionListener : PermissionListener {
  override fun onPermissionGranted() {
    println("permission granted==============")
  }

  override fun onPermissionDenied(deniedPermissions: List<String>) {
    println("permission denied==============$deniedPermissions")
  }
}
