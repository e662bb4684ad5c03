/*
 * Lists the Applicant table operations: insert, clear all, and single-row lookup by questionnaire
 * id or by applicant id.
 */
package app.uk.co.incase.mayowynnebaxter.database;

import app.uk.co.incase.mayowynnebaxter.roommodel.Applicant;

public interface ApplicantDao {
    void insert(Applicant applicant);

    void deleteAllApplicants();

    Applicant getApplicantByQuestionnaireId(long questionnaireId);

    Applicant getApplicantByApplicantId(String applicantId);
}
