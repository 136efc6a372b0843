/*
 * Builds a modal loading dialog in code: a rounded, translucent black panel with a spinning
 * ProgressBar and an optional line of text. Builder collects the text settings and build passes
 * the Builder to the private constructor. The init block reads those settings once, so changes
 * made to the Builder later do not reach a dialog already built.
 */
package cn.draritro.component.tools.view.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * 圆形进度的加载对话框，可带一行文字；用 Builder 创建
 */
class K3CircleProgressLoadingDialog private constructor(context: Context, builder: Builder) : Dialog(context) {

    init {
        // The title feature must be requested before setContentView, which is why this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Touches outside the panel do not dismiss it; the cancelable flag keeps its default.
        setCanceledOnTouchOutside(false)
        // Sizes are in dp scaled by density, e.g. 16 dp at a density of 2.0 gives 32 px of
        // padding.
        val density = context.resources.displayMetrics.density
        val padding = (16 * density).toInt()
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.gravity = Gravity.CENTER
        root.setPadding(padding, padding, padding, padding)
        root.background = GradientDrawable().apply {
            // Alpha 0xCC makes the black about 80% opaque.
            setColor(Color.argb(0xCC, 0, 0, 0))
            cornerRadius = 8 * density
        }
        root.addView(ProgressBar(context))
        // The text is shown only when hasMessage is set and the message is non-empty.
        if (builder.hasMessage && !builder.message.isNullOrEmpty()) {
            val messageView = TextView(context)
            messageView.text = builder.message
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.textSize.toFloat())
            val c = builder.textColor
            // textColor is read as {a, r, g, b}; null or any other length falls back to white.
            messageView.setTextColor(if (c != null && c.size == 4) Color.argb(c[0], c[1], c[2], c[3]) else Color.WHITE)
            // The gap above the text is half the padding.
            root.addView(messageView, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply { topMargin = padding / 2 })
        }
        setContentView(root)
    }

    class Builder(private val context: Context) {
        internal var message: String? = null
        internal var textSize = 14
        internal var textColor: IntArray? = null
        internal var hasMessage = false

        /**
         * @param message 文字
         * @param textSize 字号（sp）
         * @param textColor 颜色 {a, r, g, b}
         */
        fun setMessage(message: String?, textSize: Int, textColor: IntArray?): Builder {
            this.message = message
            this.textSize = textSize
            this.textColor = textColor
            return this
        }

        /** 是否显示文字 */
        fun hasMessage(hasMessage: Boolean): Builder {
            this.hasMessage = hasMessage
            return this
        }

        fun build(): K3CircleProgressLoadingDialog {
            return K3CircleProgressLoadingDialog(context, this)
        }
    }
}
