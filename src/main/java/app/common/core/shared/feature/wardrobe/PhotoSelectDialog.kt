/*
 * Offers the camera or the album as buttons that forward to onTakePhoto or onChoosePicture. The
 * listener is read at click time, so it may be set after construction but before the user taps.
 * Cancel only closes.
 */
package app.common.core.shared.feature.wardrobe

import android.content.Context
import androidx.appcompat.app.AlertDialog

/** Where a new piece of clothing comes from: the camera or the album. */
class PhotoSelectDialog(context: Context) : AlertDialog(context) {

    interface OnSelectListener {
        fun onTakePhoto()
        fun onChoosePicture()
    }

    private var listener: OnSelectListener? = null

    init {
        setMessage("添加衣服")
        setButton(BUTTON_POSITIVE, "拍照") { _, _ -> listener?.onTakePhoto() }
        setButton(BUTTON_NEUTRAL, "从相册选择") { _, _ -> listener?.onChoosePicture() }
        setButton(BUTTON_NEGATIVE, "取消") { _, _ -> }
    }

    fun setOnSelectListener(listener: OnSelectListener) {
        this.listener = listener
    }
}
