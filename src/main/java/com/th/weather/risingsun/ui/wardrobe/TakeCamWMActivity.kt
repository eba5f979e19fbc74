/*
 * Launches the system camera once from onCreate. When the result comes back, it saves the returned
 * bitmap as a JPEG in app storage and opens AddWardrobeActivity with that file's path. It finishes
 * in every case and reports RESULT_TAKEN only when a photo was saved.
 */
package com.th.weather.risingsun.ui.wardrobe

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity
import java.io.File

/**
 * Takes a photo of a piece of clothing with the system's camera ("isTake" true) and hands it to
 * AddWardrobeActivity; the result RESULT_TAKEN tells the picture chooser to close as well.
 */
class TakeCamWMActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity already has its camera request outstanding, so it must not start
        // another.
        if (savedInstanceState != null) return
        // Without the isTake flag there is nothing to do. finish returns Unit, so it can be
        // returned directly.
        if (!intent.getBooleanExtra("isTake", false)) return finish()
        try {
            startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE)
        } catch (e: ActivityNotFoundException) {
            // If no app can capture images, the activity closes instead of crashing.
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_CAPTURE) return
        // With no output URI given, the camera returns a small Bitmap under the "data" extra. A
        // missing or non-Bitmap value counts as no photo.
        val photo = data?.extras?.get("data") as? Bitmap
        if (resultCode == RESULT_OK && photo != null) {
            // Uses the app's own pictures folder, falling back to internal files when external
            // storage is unavailable.
            val dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: filesDir
            // The millisecond timestamp gives each photo a new name, so earlier photos are not
            // overwritten.
            val file = File(dir, "wardrobe_${System.currentTimeMillis()}.jpg")
            // Compresses at quality 90 of 100. use closes the stream even if compress throws.
            file.outputStream().use { photo.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            startActivity(Intent(this, AddWardrobeActivity::class.java)
                .putStringArrayListExtra("imageUriList", arrayListOf(file.absolutePath)))
            // Set before finish so the caller receives RESULT_TAKEN. A cancel or a missing photo
            // leaves the default RESULT_CANCELED.
            setResult(RESULT_TAKEN)
        }
        finish()
    }

    companion object {
        private const val REQUEST_CAPTURE = 1
        const val RESULT_TAKEN = 7009
    }
}
