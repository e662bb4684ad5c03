/*
 * Timer task that publishes the completed state and schedules the switch to the loading state two
 * seconds later, only once per view model.
 */
package app.liveness;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public final class PostCompletedStateTask extends TimerTask {

    public final LivenessViewModel viewModel;

    public PostCompletedStateTask(LivenessViewModel livenessViewModel) {
        this.viewModel = livenessViewModel;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public void run() {
        // postValue is used because the task runs on the Timer's background thread; the blurred
        // last image travels with the completed state.
        this.viewModel.stateLiveData.postValue(new LivenessViewModel.LivenessState.CompletedState(this.viewModel.blurredLastImage));
        // The stored timer stops a repeat run from scheduling a second loading transition.
        if (this.viewModel.loadingTimer == null) {
            Timer timer = new Timer();
            timer.schedule(new PostLoadingStateTask(this.viewModel), TimeUnit.SECONDS.toMillis(2L));
            this.viewModel.loadingTimer = timer;
        }
    }
}
