/*
 * Supplies the options for one document. The constructor fetches the DocumentOptions singleton,
 * and init binds the public options LiveData to the given document id. Options stays null until
 * init runs, so observers must attach after it.
 */
package app.uk.co.incase.mayowynnebaxter.viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.uk.co.incase.mayowynnebaxter.repositories.DocumentOptions;
import app.uk.co.incase.mayowynnebaxter.roommodel.DocumentOption;

import java.util.List;

public class ChooseDocumentOptionsViewModel extends AndroidViewModel {

    private final DocumentOptions documentOptions;
    public LiveData<List<DocumentOption>> options;



    public ChooseDocumentOptionsViewModel(@NonNull Application application) {
        super(application);
        documentOptions = DocumentOptions.getInstance(application);
    }

    public void init(long currentDocumentId) {
        options = documentOptions.getOptionsForDocument(currentDocumentId);
    }
}
