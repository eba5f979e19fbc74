/*
 * Asks for confirmation before deleting; the delete button calls the registered OnDeleteListener
 * at click time. Cancel only closes, as does delete when no listener is set.
 */
package app.common.core.shared.feature.wardrobe

import android.content.Context
import androidx.appcompat.app.AlertDialog

/** Asks before a saved piece of clothing is deleted. */
class DeleteDialog(context: Context) : AlertDialog(context) {

    interface OnDeleteListener {
        fun delete()
    }

    private var listener: OnDeleteListener? = null

    init {
        setMessage("确定删除这件衣服吗？")
        setButton(BUTTON_NEGATIVE, "取消") { _, _ -> }
        setButton(BUTTON_POSITIVE, "删除") { _, _ -> listener?.delete() }
    }

    fun setOnDeleteListener(listener: OnDeleteListener) {
        this.listener = listener
    }
}
