/*
 * Builds a rounded white tips dialog entirely in code: an optional centred title, an HTML-rendered
 * body and a horizontal row of equal-weight buttons. The window background is made transparent so
 * only the rounded root shows, and the root is sized to dp(300) wide. Until setButtonListener
 * installs a listener, the single button dismisses the dialog. startCountDown disables the button
 * for a few seconds, using a main-looper Handler that rewrites its label each second.
 */
package cn.draritro.component.tools.view.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/**
 * 提示对话框：标题（有时才显示）、内容（可含 <br> 等 HTML）和一个按钮。
 * A button without a listener dismisses the dialog; with one, the listener decides.
 */
open class K3TipsDialog(activity: Activity) : Dialog(activity) {
    private val titleView = TextView(activity)
    private val contentView = TextView(activity)

    /** 按钮所在的行；K3TipsConfirmDialog 在其中加上取消按钮 */
    protected val buttonRow = LinearLayout(activity)
    private val button = Button(activity)
    /**
     * Kept apart from the button's label because the countdown overwrites the label with a seconds
     * suffix and needs the plain text to rebuild and restore it.
     */
    private var buttonText = "确定"
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The pending tick of the latest countdown, so a new startCountDown can cancel it before
     * starting over.
     */
    private var countDown: Runnable? = null

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val padding = dp(20)
        val root = LinearLayout(activity)
        root.orientation = LinearLayout.VERTICAL
        root.setPadding(padding, padding, padding, padding)
        root.background = GradientDrawable().apply {
            setColor(Color.WHITE)
            cornerRadius = dp(8).toFloat()
        }

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.setTextColor(Color.BLACK)
        titleView.gravity = Gravity.CENTER
        titleView.visibility = View.GONE
        root.addView(titleView, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { bottomMargin = padding / 2 })

        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        contentView.setTextColor(Color.DKGRAY)
        root.addView(contentView, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))

        buttonRow.orientation = LinearLayout.HORIZONTAL
        root.addView(buttonRow, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { topMargin = padding })
        button.text = buttonText
        button.setOnClickListener { dismiss() }
        buttonRow.addView(button, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))

        setContentView(root, LinearLayout.LayoutParams(dp(300), WRAP_CONTENT))
    }

    override fun setTitle(title: CharSequence?) {
        titleView.text = title
        // Null and empty both hide the view, so no blank line or bottom margin appears when no
        // title is given.
        titleView.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    fun setContent(content: String?) {
        @Suppress("DEPRECATION")
        contentView.text = Html.fromHtml(content ?: "")
    }

    fun setButtonText(text: String?) {
        // A null text becomes an empty label. Changing buttonText also changes what later
        // countdown ticks show.
        buttonText = text ?: ""
        button.text = buttonText
    }

    fun setButtonListener(listener: View.OnClickListener?) {
        button.setOnClickListener(listener ?: View.OnClickListener { dismiss() })
    }

    /**
     * 倒计时：按钮先显示剩余秒数且不可点，COUNT_DOWN_SECONDS 秒后恢复
     */
    fun startCountDown() {
        countDown?.let { handler.removeCallbacks(it) }
        var left = COUNT_DOWN_SECONDS
        button.isEnabled = false
        val tick = object : Runnable {
            override fun run() {
                // With COUNT_DOWN_SECONDS = 5 the label shows 5s, 4s, 3s, 2s and 1s at one-second
                // steps. On the sixth run the plain text returns and the button is enabled, about
                // five seconds after the call.
                if (left > 0) {
                    button.text = "$buttonText(${left}s)"
                    left--
                    handler.postDelayed(this, 1000)
                } else {
                    button.text = buttonText
                    button.isEnabled = true
                }
            }
        }
        countDown = tick
        // The first tick runs at once, so the seconds suffix appears without a one-second delay.
        tick.run()
    }

    protected fun dp(value: Int): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel: at density 2.75, dp(20) gives
        // 55.5 and so 55 px.
        return (value * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    companion object {
        const val COUNT_DOWN_SECONDS = 5
    }
}
