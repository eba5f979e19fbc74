package com.th.weather.risingsun.ui.weather.address.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.th.weather.risingsun.R

/**
 * Shows the progress of a location request: 1 locating, 2 located (with the place), 3 failed.
 * The state may be set before the view exists; it is shown once the view is created.
 */
class KKLocationDialog : DialogFragment() {

    private var status = 1
    private var address = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_location, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        render()
    }

    fun updateState(status: Int, address: String = "") {
        this.status = status
        this.address = address
        render()
    }

    private fun render() {
        val root = view ?: return
        root.findViewById<View>(R.id.pbLocating).visibility = if (status == 1) View.VISIBLE else View.GONE
        root.findViewById<TextView>(R.id.tvLocationStatus).text = when (status) {
            2 -> getString(R.string.city_located, address)
            3 -> getString(R.string.city_locate_failed)
            else -> getString(R.string.city_locating)
        }
    }
}
