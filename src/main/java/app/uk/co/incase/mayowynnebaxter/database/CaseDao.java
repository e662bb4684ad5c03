package app.uk.co.incase.mayowynnebaxter.database;

import androidx.lifecycle.LiveData;

import app.uk.co.incase.mayowynnebaxter.roommodel.Case;
import app.uk.co.incase.mayowynnebaxter.roommodel.Organisation;

import java.util.List;

/**
 * Room DAO for cases and their organisations.
 */
public interface CaseDao {

    long insert(Case caseItem);

    long insert(Organisation organisation);


    void update(Case... cases);

    void delete(Case... cases);

    /**
     * LiveData emits again whenever the table changes; observe it, do not read its value once.
     */
    LiveData<Case> getCase(long id);

    LiveData<List<Case>> getAllCases();

    /**
     * Blocking variant; call it off the main thread.
     */
    List<Case> getAllCasesSync();

    void deleteAll();

    void deleteAllOrganisations();

    void deleteCaseById(long caseId);

    /**
     * Outstanding update total across every case except caseId, so a screen can badge other cases.
     */
    LiveData<Integer> getSumOfOutstandingCasesApartFromCurrentCase(long caseId);
}
