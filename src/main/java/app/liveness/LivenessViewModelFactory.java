/*
 * Saved-state view-model factory that builds a LivenessViewModel from services held by a
 * ServiceLocator. The document set type is read from the saved-state handle, so values in the
 * default bundle given to the constructor can supply it to the face-verification repository.
 */
package app.liveness;

import android.os.Bundle;

import androidx.lifecycle.AbstractSavedStateViewModelFactory;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.savedstate.SavedStateRegistryOwner;

import com.sumsub.sns.core.ServiceLocator;
import com.sumsub.sns.core.data.model.IdentityType;
import com.sumsub.sns.core.domain.SendLogUseCase;

import liveness.liveness.liveness.liveness.data.FaceVerificationRepository;
import liveness.liveness.liveness.liveness.data.LivenessRepository;

public final class LivenessViewModelFactory extends AbstractSavedStateViewModelFactory {

    public final ServiceLocator serviceLocator;

    /**
     * The bundle provides default values for the SavedStateHandle that is later passed to create.
     */
    public LivenessViewModelFactory(SavedStateRegistryOwner savedStateRegistryOwner, ServiceLocator serviceLocator, Bundle bundle) {
        super(savedStateRegistryOwner, bundle);
        this.serviceLocator = serviceLocator;
    }

    @Override // androidx.lifecycle.AbstractSavedStateViewModelFactory
    public <T extends ViewModel> T create(String key, Class<T> modelClass, SavedStateHandle handle) {
        String idDocSetType;
        // Falls back to the selfie document set type when none was passed
        return (T) new LivenessViewModel(this.serviceLocator.getFaceDetector(), this.serviceLocator.getGson(), new LivenessRepository(), new FaceVerificationRepository(this.serviceLocator.getOkHttpClient(), (idDocSetType = handle.get("EXTRA_ID_DOC_SET_TYPE")) == null ? IdentityType.Companion.getSelfie_Gm96dUI() : idDocSetType, this.serviceLocator.getSession(), this.serviceLocator.getGson(), this.serviceLocator.getTokenProvider()), this.serviceLocator.getSettingsRepository(), this.serviceLocator.getCommonRepository(), this.serviceLocator.getSession().getFlowName(), new SendLogUseCase(this.serviceLocator));
    }
}
