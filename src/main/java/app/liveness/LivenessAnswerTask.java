/*
 * Runnable that turns a liveness answer into a finish call on the fragment's view model, mapping
 * the answer type and the continue flag to a completion reason.
 */
package app.liveness;

import com.sumsub.sns.core.data.model.AnswerType;
import com.sumsub.sns.core.data.model.SNSLivenessReason;
import com.sumsub.sns.prooface.presentation.SNSLiveness3dFaceFragment;

import liveness.liveness.liveness.liveness.liveness.LivenessAnswer;

public final class LivenessAnswerTask implements Runnable {

    public final SNSLiveness3dFaceFragment fragment;

    public final LivenessAnswer answer;

    public LivenessAnswerTask(SNSLiveness3dFaceFragment fragment, LivenessAnswer answer) {
        this.fragment = fragment;
        this.answer = answer;
    }

    @Override // java.lang.Runnable
    public final void run() {
        LivenessViewModel viewModel = this.fragment.getViewModel();
        Boolean allowContinueFlag = this.answer.getAllowContinue();
        // A missing flag counts as false.
        boolean allowContinue = allowContinueFlag == null ? false : allowContinueFlag.booleanValue();
        AnswerType answerType = this.answer.getAnswerType();
        // A missing answer type is treated as Red, so a null type with allowContinue true still
        // maps to CompletedUnsuccessfullyAllowContinue.
        AnswerType effectiveType = answerType == null ? AnswerType.Red : answerType;
        // Green gives VeritifcationSuccessfully; Red with allowContinue gives
        // CompletedUnsuccessfullyAllowContinue; Red without it, or any other type, gives
        // UnknownInternalError. The resolved type is passed along with the reason.
        viewModel.finish(effectiveType == AnswerType.Green ? SNSLivenessReason.VeritifcationSuccessfully.INSTANCE : (effectiveType == AnswerType.Red && allowContinue) ? SNSLivenessReason.CompletedUnsuccessfullyAllowContinue.INSTANCE : SNSLivenessReason.UnknownInternalError.INSTANCE, effectiveType);
    }
}
