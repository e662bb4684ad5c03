// Stand-ins for the identity-check SDK's liveness repositories (not served): the factory builds
// them with what they would talk to the SDK's server with; nothing here calls them.
package liveness.liveness.liveness.liveness.data

import com.google.gson.Gson
import com.sumsub.sns.core.Session
import com.sumsub.sns.core.TokenProvider
import okhttp3.OkHttpClient

class LivenessRepository

class FaceVerificationRepository(
    val okHttpClient: OkHttpClient,
    val idDocSetType: String,
    val session: Session,
    val gson: Gson,
    val tokenProvider: TokenProvider,
)
