// Stand-ins for the identity-check SDK's models (not served): the identity type the liveness
// factory falls back to, the server's answer types and the reasons a liveness check finishes.
// Names are kept exactly as the project's code calls them.
package com.sumsub.sns.core.data.model

class IdentityType {
    companion object {
        fun getSelfie_Gm96dUI(): String = "SELFIE"
    }
}

enum class AnswerType { Green, Red }

sealed class SNSLivenessReason {
    data object VeritifcationSuccessfully : SNSLivenessReason()
    data object CompletedUnsuccessfullyAllowContinue : SNSLivenessReason()
    data object UnknownInternalError : SNSLivenessReason()
}
