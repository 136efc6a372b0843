/*
 * Extends the single-button tips dialog into a confirm dialog by inserting a cancel button to the
 * left of the inherited button in the protected buttonRow. The inherited button becomes the
 * positive action. Either button simply dismisses when given a null listener. create applies the
 * title, content and both buttons in one call.
 */
package cn.draritro.component.tools.view.dialog

import android.app.Activity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.LinearLayout

/**
 * 确认对话框：K3TipsDialog 的按钮作确定键，左边再加一个取消键
 */
class K3TipsConfirmDialog(activity: Activity) : K3TipsDialog(activity) {
    private val negativeButton = Button(activity)

    init {
        negativeButton.text = "取消"
        negativeButton.setOnClickListener { dismiss() }
        // Index 0 puts this button before the inherited one. Both have width 0 and weight 1, so
        // they split the row evenly, with a dp(10) gap on this button's right.
        buttonRow.addView(negativeButton, 0, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f).apply { rightMargin = dp(10) })
    }

    fun setPositiveButton(text: String?, listener: View.OnClickListener?) {
        setButtonText(text)
        setButtonListener(listener)
    }

    fun setNegativeButton(text: String?, listener: View.OnClickListener?) {
        negativeButton.text = text
        negativeButton.setOnClickListener(listener ?: View.OnClickListener { dismiss() })
    }

    companion object {
        @JvmStatic
        fun create(
            activity: Activity,
            title: String?,
            content: String?,
            positiveText: String?,
            positiveListener: View.OnClickListener?,
            negativeText: String?,
            negativeListener: View.OnClickListener?
        ): K3TipsConfirmDialog {
            val dialog = K3TipsConfirmDialog(activity)
            dialog.setTitle(title)
            dialog.setContent(content)
            dialog.setPositiveButton(positiveText, positiveListener)
            dialog.setNegativeButton(negativeText, negativeListener)
            return dialog
        }
    }
}
