// Stand-in for the identity-check SDK's liveness screen (not served): a plain fragment that
// builds the liveness view model through LivenessViewModelFactory and holds the views and the
// dialog field the project's listeners use. Names are kept exactly as the project's code calls
// them; the two calls without a job here do nothing.
package com.sumsub.sns.prooface.presentation

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.liveness.LivenessViewModel
import app.liveness.LivenessViewModelFactory
import com.sumsub.sns.core.ServiceLocator
import com.sumsub.sns.prooface.presentation.view.SNSLivenessFaceView

class SNSLiveness3dFaceFragment(private val serviceLocator: ServiceLocator) : Fragment() {
    @JvmField
    var CcNH03k5D1zMIVxg: Dialog? = null

    val viewModel: LivenessViewModel by lazy {
        ViewModelProvider(this, LivenessViewModelFactory(this, serviceLocator, arguments))
            .get(LivenessViewModel::class.java)
    }

    private var title: TextView? = null
    private var faceView: SNSLivenessFaceView? = null
    private var container: ViewGroup? = null

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, state: Bundle?): View {
        val context = requireContext()
        return FrameLayout(context).also { root ->
            title = TextView(context).also(root::addView)
            faceView = SNSLivenessFaceView(context).also(root::addView)
            container = FrameLayout(context).also(root::addView)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        title = null
        faceView = null
        container = null
    }

    fun BrgR3uHjN1(): TextView? = title

    fun mZ0h7jupwks0hq9qd(): SNSLivenessFaceView? = faceView

    fun BJYAvpe7fHVNBfYQ4ZGQbpQr05E8u(): ViewGroup? = container

    fun cVWppeQouKpFKdzcwRhwcXeDq1t() {
    }

    companion object {
        @JvmStatic
        fun BJYAvpe7fHVNBfYQ4ZGQbpQr05E8u(fragment: SNSLiveness3dFaceFragment) {
        }
    }
}
