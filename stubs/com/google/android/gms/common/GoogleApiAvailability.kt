// Stand-in for Play services' availability check.
package com.google.android.gms.common

import android.content.Context
import android.content.pm.PackageManager

object ConnectionResult {
    const val SUCCESS = 0
    const val SERVICE_MISSING = 1
}

object GoogleApiAvailability {
    fun getInstance() = this

    /**
     * Checks only that the package is installed, unlike Play services, which also checks version.
     */
    fun isGooglePlayServicesAvailable(ctx: Context) = try {
        ctx.packageManager.getPackageInfo("com.google.android.gms", 0)
        ConnectionResult.SUCCESS
    } catch (e: PackageManager.NameNotFoundException) {
        ConnectionResult.SERVICE_MISSING
    }

    fun getErrorString(code: Int) = if (code == ConnectionResult.SUCCESS) "SUCCESS" else "SERVICE_MISSING"
}
