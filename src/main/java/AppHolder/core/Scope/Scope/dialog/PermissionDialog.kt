/*
 * Shows a full-width explanation panel pinned to the top of the screen for a permission, choosing
 * its title, text and icon from an integer type, then calls the listener's onRequest as soon as
 * the panel appears. Callers build it with a type, may set a listener, then call show().
 */
package AppHolder.core.Scope.Scope.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.th.weather.risingsun.R

class PermissionDialog : Dialog {

    /**
     * Codes 1 camera, 2 storage for files, 3 location, 4 storage for album images; any other value
     * keeps the layout's default text and icon.
     */
    private var type: Int

    private var listener: Listener? = null

    /** The listener asks for the permissions once the explanation is on screen. */
    fun setListener(listener: Listener) {
        this.listener = listener
    }

    interface Listener {
        fun onRequest()
    }

    constructor(context: Context, type: Int) : super(context) {
        this.type = type
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_permission)
        window!!.run {
            setBackgroundDrawable(ColorDrawable(Color.parseColor("#80000000")))
            // Spans the screen width, takes the height of its content and sits at the top edge.
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.TOP)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun show() {
        // The base show() must run first, since onCreate and its setContentView run on the first
        // show; before that the findViewById calls below would find no views.
        super.show()
        when (type) {
            1 -> {
                findViewById<TextView>(R.id.tv_title).text = "相机权限使用说明"
                findViewById<TextView>(R.id.tv_content).text = "用于拍摄图片和视频，请开启权限，方便您继续使用功能"
                findViewById<ImageView>(R.id.im_image).setImageResource(R.mipmap.ic_permission_camera)
            }
            2 -> {
                findViewById<TextView>(R.id.tv_title).text = "存储权限使用说明"
                findViewById<TextView>(R.id.tv_content).text = "需要访问您的“存储权限”，提供全面的管理文件服务，请开启权限"
                findViewById<ImageView>(R.id.im_image).setImageResource(R.mipmap.ic_permission_storage)
            }
            3 -> {
                findViewById<TextView>(R.id.tv_title).text = "位置权限使用说明"
                findViewById<TextView>(R.id.tv_content).text = "基于您的位置信息获取天气信息，请开启权限"
                findViewById<ImageView>(R.id.im_image).setImageResource(R.mipmap.ic_permission_location)
            }

            // Shares type 2's title and icon and differs only in the content text.
            4 -> {
                findViewById<TextView>(R.id.tv_title).text = "存储权限使用说明"
                findViewById<TextView>(R.id.tv_content).text = "需要访问您的“存储权限”，获取相册图片"
                findViewById<ImageView>(R.id.im_image).setImageResource(R.mipmap.ic_permission_storage)
            }
        }
        // Runs on every show, after the text is set, so the request comes while the explanation is
        // visible; with no listener nothing is requested.
        listener?.onRequest()
    }
}
