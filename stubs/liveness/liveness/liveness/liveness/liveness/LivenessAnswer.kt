// Stand-in for the identity-check SDK's liveness answer from its server (not served).
package liveness.liveness.liveness.liveness.liveness

import com.sumsub.sns.core.data.model.AnswerType

data class LivenessAnswer(val answerType: AnswerType?, val allowContinue: Boolean?)
