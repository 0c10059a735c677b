/*
 * Shows a dimmed dialog that the user cannot cancel, holding a spinner and, optionally, a white
 * caption beneath it, all built in code rather than from a layout. The drawable and text given to
 * the constructor are stored and applied when onCreateView builds the views. The setters update
 * the stored value and also any view already built, so they can be called before or after the
 * dialog is shown.
 */
package com.solbenex.livelifecycle.core.dialog

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.solbenex.livelifecycle.core.R

class LoadingDialog(
    private var loadingImage: Drawable? = null,
    private var loadingText: String? = null
) : BaseDialogFragment()  {
    /**
     * Null until onCreateView runs, so the setters use safe calls and only store the value before
     * then.
     */
    private var progressBar: ProgressBar? = null
    private var textView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A copy restored after rotation is not the new activity's loadingDialog, so its
        // stopLoading could never close it.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun onStart() {
        super.onStart()
        // The attributes are changed and then assigned back so the window applies them; 0.5
        // darkens the content behind by half.
        val param = dialog!!.window!!.attributes
        param.dimAmount = 0.5f
        dialog!!.window!!.attributes = param
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Set while the view is being built, so back presses and outside touches do not close the
        // dialog.
        isCancelable = false

        if (loadingImage == null) {
            // Default spinner image, used only when no drawable was supplied.
            loadingImage = ContextCompat.getDrawable(requireContext(), R.drawable.ic_loading_completed_progress)
        }

        val linearLayout = LinearLayout(requireContext())
        linearLayout.orientation = LinearLayout.VERTICAL
        linearLayout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        progressBar = ProgressBar(requireContext(), null, android.R.attr.progressBarStyle)
        progressBar!!.indeterminateDrawable = loadingImage
        val progressLp = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        progressLp.gravity = Gravity.CENTER
        progressBar!!.layoutParams = progressLp

        linearLayout.addView(progressBar)

         /* Text */
        if (loadingText != null) {
            textView = TextView(requireContext())
            textView!!.setTextColor(Color.WHITE)
            textView!!.textSize = 12f
            textView!!.text = loadingText
            val textLp = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            textLp.gravity = Gravity.CENTER
            // Assigned directly, so this is 13 raw pixels rather than dp.
            textLp.topMargin = 13
            textView!!.layoutParams = textLp

            linearLayout.addView(textView)
        }
        return linearLayout
    }

    fun setLoadingDrawable(loadingImage: Drawable) {
        this.loadingImage = loadingImage
        progressBar?.indeterminateDrawable = loadingImage
    }

    fun setLoadingText(loadingText: String) {
        this.loadingText = loadingText
        textView?.text = loadingText
    }

}
