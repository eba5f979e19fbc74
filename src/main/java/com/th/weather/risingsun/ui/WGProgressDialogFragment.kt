/*
 * Shows a progress dialog built from dialog_progress, with its message taken from messageResId or
 * R.string.loading. View lookups go through a cache that is cleared in onDestroyView. A recreated
 * view therefore never gets references from an earlier one.
 */
package com.th.weather.risingsun.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.th.weather.risingsun.R

class WGProgressDialogFragment : DialogFragment() {

    /**
     * Read only in onViewCreated, so it must be set before the view is created. A later change
     * does not update the text.
     */
    var messageResId: Int? = null


    private val viewCache = mutableMapOf<Int, View>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_progress, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 设置进度消息的文本，未指定时使用默认文本
        val tvMessage = findCachedView(R.id.tvMessage) as TextView
        tvMessage.text = getString(messageResId ?: R.string.loading)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
    // 缓存视图查找的辅助方法
    fun findCachedView(id: Int): View? {
        return viewCache.getOrPut(id) {
            // This return null exits findCachedView without storing anything. A missing view or id
            // is therefore never cached.
            view?.findViewById<View>(id) ?: return null
        }
    }

    // 在onDestroyView中清理缓存
    fun clearViewCache() {
        viewCache.clear()
    }
}
