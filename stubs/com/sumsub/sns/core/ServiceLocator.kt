// Stand-in for the identity-check SDK's service locator and the objects it hands out (the SDK
// is not served): only what LivenessViewModelFactory reads, nothing more.
package com.sumsub.sns.core

import com.google.gson.Gson
import com.sumsub.sns.core.domain.FaceDetector
import okhttp3.OkHttpClient

class ServiceLocator(val session: Session) {
    val faceDetector = FaceDetector()
    val gson = Gson()
    val okHttpClient = OkHttpClient()
    val tokenProvider = TokenProvider()
    val settingsRepository = SettingsRepository()
    val commonRepository = CommonRepository()
}

/** The applicant's session; its flow is the verification flow the host was started for. */
class Session(val flowName: String?)

class TokenProvider

class CommonRepository

/** Keeps the SDK's settings; here in memory. */
class SettingsRepository {
    var dontShowSettingsDialog = false
        private set

    suspend fun setDontShowSettingsDialog() {
        dontShowSettingsDialog = true
    }
}
