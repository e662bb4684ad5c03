// Stand-in for the identity-check SDK's face overlay view (not served): a plain view; its one
// called member, kept under the name the project's code uses, draws nothing here.
package com.sumsub.sns.prooface.presentation.view

import android.content.Context
import android.view.View

class SNSLivenessFaceView(context: Context) : View(context) {
    fun aQPBWG39qi8FJPg2Trw6IG7W8K() {
    }
}
