/*
 * Sets up a transparent, full-width, dimmed window before subclasses bind their views, plays the
 * enter animation on each start, and holds the close until the exit animation ends. The exiting
 * flag keeps a second dismiss from restarting the exit animation.
 */
package AppHolder.core.Scope.Scope.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

/**
 * A full-width dialog over a dimmed screen: subclasses give the layout, the dim amount, optional
 * enter and exit animations (played on the layout's root) and bind their views in initView.
 */
abstract class BaseDialog(context: Context) : Dialog(context) {

    abstract val layoutId: Int

    open val dimAmount: Float
        get() = 0.5f

    abstract fun getEnterAnim(): AnimatorSet?

    abstract fun getExitAnim(): AnimatorSet?

    abstract fun initView()

    private var exiting = false

    /**
     * The first child of the content frame is the inflated layout's root, so this is only valid
     * after setContentView in onCreate.
     */
    private val root: View
        get() = findViewById<ViewGroup>(android.R.id.content).getChildAt(0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setDimAmount(dimAmount)
        }
        // Runs after setContentView, so subclasses can find their views here.
        initView()
    }

    override fun onStart() {
        super.onStart()
        // onStart runs on every show, so the enter animation replays each time the dialog appears.
        getEnterAnim()?.apply { setTarget(root) }?.start()
    }

    override fun dismiss() {
        val exit = getExitAnim()
        // With no exit animation, a repeated dismiss during the exit, or a dialog not showing, the
        // dialog closes at once.
        if (exit == null || exiting || !isShowing) {
            super.dismiss()
            return
        }
        exiting = true
        exit.setTarget(root)
        exit.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                exiting = false
                // Calls Dialog.dismiss directly, skipping this override so the exit animation does
                // not start again.
                super@BaseDialog.dismiss()
            }
        })
        exit.start()
    }
}
