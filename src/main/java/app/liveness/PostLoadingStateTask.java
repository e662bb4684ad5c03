/*
 * Timer task, scheduled by PostCompletedStateTask, that moves the view model to the shared loading
 * state.
 */
package app.liveness;

import java.util.TimerTask;

public final class PostLoadingStateTask extends TimerTask {

    public final LivenessViewModel viewModel;

    public PostLoadingStateTask(LivenessViewModel livenessViewModel) {
        this.viewModel = livenessViewModel;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public void run() {
        // Posted rather than set, since it runs off the main thread.
        this.viewModel.stateLiveData.postValue(LivenessViewModel.LivenessState.LoadingState.INSTANCE);
    }
}
