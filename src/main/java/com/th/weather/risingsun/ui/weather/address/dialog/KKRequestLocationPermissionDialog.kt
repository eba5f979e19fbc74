/*
 * A dialog with two buttons, each of which dismisses it and then reports the choice to the
 * Callback given through setCallback. The callback is held only in a field, so it has to be set
 * before the user taps; with none set, either button just closes the dialog.
 */
package com.th.weather.risingsun.ui.weather.address.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.th.weather.risingsun.R

/**
 * Asks to turn on the system location: go to the settings, or pick a city by hand. Either choice
 * closes the dialog.
 */
class KKRequestLocationPermissionDialog : DialogFragment() {

    interface Callback {
        fun onGoToSettings()
        fun onManualSelect()
    }

    private var callback: Callback? = null

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_request_location, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.btnGoToSettings).setOnClickListener {
            // dismiss() runs before the callback, so the dialog is closed whatever the callback
            // then opens, and a tap still closes it when no callback is set.
            dismiss()
            callback?.onGoToSettings()
        }
        view.findViewById<View>(R.id.btnManualSelect).setOnClickListener {
            dismiss()
            callback?.onManualSelect()
        }
    }
}
