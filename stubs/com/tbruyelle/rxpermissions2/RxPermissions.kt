// Stand-in for RxPermissions (not served by a registry): asks for runtime permissions through the
// activity's result registry and emits one Permission per name, or one for all, on the served RxJava 2.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import io.reactivex.subjects.ReplaySubject

class Permission(val name: String, val granted: Boolean, val shouldShowRequestPermissionRationale: Boolean)

class RxPermissions(private val activity: FragmentActivity) {

    /** Permissions already held are granted at once; the others are asked for in one request. */
    fun requestEach(vararg permissions: String): Observable<Permission> {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) return Observable.fromIterable(permissions.map { Permission(it, true, false) })
        val subject = ReplaySubject.create<Permission>()
        var launcher: ActivityResultLauncher<Array<String>>? = null
        launcher = activity.activityResultRegistry.register(
            "rxpermissions#" + nextKey++, ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            for (name in permissions) {
                val granted = result[name] ?: (name !in missing)
                subject.onNext(Permission(name, granted, !granted && ActivityCompat.shouldShowRequestPermissionRationale(activity, name)))
            }
            subject.onComplete()
            launcher?.unregister()
        }
        launcher.launch(missing.toTypedArray())
        return subject
    }

    /** One result for all: granted when each is granted, rationale when any needs one. */
    fun requestEachCombined(vararg permissions: String): Observable<Permission> =
        requestEach(*permissions).toList().map { all ->
            Permission(all.joinToString(", ") { it.name }, all.all { it.granted },
                all.any { it.shouldShowRequestPermissionRationale })
        }.toObservable()

    private companion object {
        var nextKey = 0
    }
}
