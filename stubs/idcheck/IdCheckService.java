/*
 * STAND-IN for the identity-check (verification) service that the questionnaire's id-check
 * question hands its applicant to. That service is outside this project and is not rebuilt here:
 * this class only lets the app's code run. It opens an applicant when none is given, keeps the one
 * it is given, and reports the check as completed at once, with no document or face check behind
 * it.
 */
package idcheck;

import java.util.UUID;

public final class IdCheckService {

    /** What the service reports for one check. */
    public static final class Result {
        public final String applicantId;
        public final String accessToken;
        public final String reviewStatus;

        Result(String applicantId, String accessToken, String reviewStatus) {
            this.applicantId = applicantId;
            this.accessToken = accessToken;
            this.reviewStatus = reviewStatus;
        }
    }

    private IdCheckService() {
    }

    /** Runs a check for the given applicant, or for a new one when applicantId is null. */
    public static Result check(String applicantId) {
        String id = applicantId != null ? applicantId : UUID.randomUUID().toString();
        return new Result(id, UUID.randomUUID().toString(), "completed");
    }
}
