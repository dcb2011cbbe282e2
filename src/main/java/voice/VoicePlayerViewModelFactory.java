/*
 * Builds a VoicePlayerViewModel with the given voiceId, because that ViewModel has no no-argument
 * constructor; any other requested class is rejected with IllegalArgumentException.
 */
package voice;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class VoicePlayerViewModelFactory implements ViewModelProvider.Factory {

    public String voiceId;

    public VoicePlayerViewModelFactory(String voiceId) {
        this.voiceId = voiceId;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        if (modelClass.isAssignableFrom(VoicePlayerViewModel.class)) {
            //noinspection unchecked
            return (T) new VoicePlayerViewModel(voiceId);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
