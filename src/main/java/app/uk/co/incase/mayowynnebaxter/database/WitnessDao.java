/*
 * Witness operations: insert, clearing all rows, looking up one witness by document together with
 * a signatory or user id, and counts of required and completed witness signatures per update and
 * of witnesses per document.
 */
package app.uk.co.incase.mayowynnebaxter.database;

import androidx.lifecycle.LiveData;

import app.uk.co.incase.mayowynnebaxter.roommodel.Witness;

/**
 * Witnesses of document signatures; AppDatabase hands out the given WitnessDao_Impl.
 */
public interface WitnessDao {
    void insert(Witness witness);

    void deleteAllWitnesses();

    LiveData<Witness> getWitnessByDocumentIdAndSignatoryId(long documentId, String signatureId);

    Witness getWitnessByDocumentIdAndUserIdSync(long documentId, long userId);

    long countRequiredWitnessSignaturesNumberForUpdate(long updateId);

    long countWitnessCompletedSignaturesForUpdate(long updateId);

    int countWitnessesForDocumentId(long documentId);
}
