/*
 * Declares the app's Room database: 22 entity classes at schema version 16, with four
 * type-converter classes registered for all of them. Callers take the single process-wide instance
 * from getDatabase and reach tables through its DAO accessors. Most accessors are abstract and
 * implemented by Room's generated subclass. The witness and applicant DAOs are instead built by
 * hand on first use and cached in volatile fields.
 */
package app.uk.co.incase.mayowynnebaxter.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import app.uk.co.incase.mayowynnebaxter.database.RoomTypeConverters.DateTypeConverter;
import app.uk.co.incase.mayowynnebaxter.database.RoomTypeConverters.ListTypeConverter;
import app.uk.co.incase.mayowynnebaxter.database.RoomTypeConverters.ProcessStepsTypeConverter;
import app.uk.co.incase.mayowynnebaxter.database.RoomTypeConverters.QuestionValueConverter;

import app.uk.co.incase.mayowynnebaxter.database.migration.Migrate_10_11;
import app.uk.co.incase.mayowynnebaxter.database.migration.Migrate_11_12;
import app.uk.co.incase.mayowynnebaxter.database.migration.Migrate_12_13;
import app.uk.co.incase.mayowynnebaxter.database.migration.Migrate_13_14;
import app.uk.co.incase.mayowynnebaxter.database.migration.Migrate_14_15;
import app.uk.co.incase.mayowynnebaxter.database.migration.Migrate_15_16;
import app.uk.co.incase.mayowynnebaxter.database.migration.Migrate_1_2;
import app.uk.co.incase.mayowynnebaxter.database.migration.Migrate_2_3;
import app.uk.co.incase.mayowynnebaxter.database.migration.Migrate_3_4;
import app.uk.co.incase.mayowynnebaxter.database.migration.Migrate_4_5;
import app.uk.co.incase.mayowynnebaxter.database.migration.Migrate_5_6;
import app.uk.co.incase.mayowynnebaxter.database.migration.Migrate_6_7;
import app.uk.co.incase.mayowynnebaxter.database.migration.Migrate_7_8;
import app.uk.co.incase.mayowynnebaxter.database.migration.Migrate_8_9;
import app.uk.co.incase.mayowynnebaxter.database.migration.Migrate_9_10;
import app.uk.co.incase.mayowynnebaxter.roommodel.Applicant;
import app.uk.co.incase.mayowynnebaxter.roommodel.Attachment;
import app.uk.co.incase.mayowynnebaxter.roommodel.Case;
import app.uk.co.incase.mayowynnebaxter.roommodel.CaseUpdate;
import app.uk.co.incase.mayowynnebaxter.roommodel.Document;
import app.uk.co.incase.mayowynnebaxter.roommodel.DocumentDates;
import app.uk.co.incase.mayowynnebaxter.roommodel.DocumentOption;
import app.uk.co.incase.mayowynnebaxter.roommodel.DocumentReadConfirmation;
import app.uk.co.incase.mayowynnebaxter.roommodel.DocumentSignature;
import app.uk.co.incase.mayowynnebaxter.roommodel.Information;
import app.uk.co.incase.mayowynnebaxter.roommodel.LoginCredentials;
import app.uk.co.incase.mayowynnebaxter.roommodel.Message;
import app.uk.co.incase.mayowynnebaxter.roommodel.MessagingUser;
import app.uk.co.incase.mayowynnebaxter.roommodel.Organisation;
import app.uk.co.incase.mayowynnebaxter.roommodel.Process;
import app.uk.co.incase.mayowynnebaxter.roommodel.Question;
import app.uk.co.incase.mayowynnebaxter.roommodel.QuestionnaireAttachments;
import app.uk.co.incase.mayowynnebaxter.roommodel.QuestionnaireSignature;
import app.uk.co.incase.mayowynnebaxter.roommodel.Questionnaires;
import app.uk.co.incase.mayowynnebaxter.roommodel.Steps;
import app.uk.co.incase.mayowynnebaxter.roommodel.VideoCall;
import app.uk.co.incase.mayowynnebaxter.roommodel.Witness;

/**
 * The version must equal the last migration target, 16. Raising it without registering a matching
 * migration sends upgrades down the destructive fallback, which wipes local data. exportSchema =
 * false means Room writes no schema file, so the migrations are the only record of schema history.
 */
@Database(entities = {Applicant.class, Attachment.class, Case.class, CaseUpdate.class, Document.class,
        DocumentDates.class, DocumentOption.class, DocumentReadConfirmation.class,
        DocumentSignature.class, Information.class, LoginCredentials.class, Message.class,
        MessagingUser.class, Organisation.class, Process.class, Question.class,
        QuestionnaireAttachments.class, QuestionnaireSignature.class, Questionnaires.class,
        Steps.class, VideoCall.class, Witness.class}, version = 16, exportSchema = false)
@TypeConverters({DateTypeConverter.class, ListTypeConverter.class, ProcessStepsTypeConverter.class,
        QuestionValueConverter.class})
public abstract class AppDatabase extends RoomDatabase {
    // Not volatile, because it is read and written only inside the synchronized getDatabase, which
    // already makes the write visible to later callers.
    private static AppDatabase INSTANCE;
    // Cache for the hand-built DAOs; null until the matching accessor is first called.
    private volatile WitnessDao witnessDao;
    private volatile ApplicantDao applicantDao;

    /**
     * Lazily builds the singleton; synchronized, so concurrent first calls build one instance.
     */
    public static synchronized AppDatabase getDatabase(Context context) {
        if (INSTANCE == null) {
            // Registers every single-step migration from 1→2 through 15→16, so Room can upgrade a
            // database at any of those versions by running them in order. For example, a database
            // at version 13 runs 13→14, 14→15 and then 15→16. When no path exists, such as on a
            // downgrade, fallbackToDestructiveMigration drops and recreates the tables instead of
            // failing, losing all stored data.
            INSTANCE =
                    Room.databaseBuilder(context, AppDatabase.class, "inCase")
                            .fallbackToDestructiveMigration()
                            .addMigrations(
                                    Migrate_1_2.MIGRATION_1_2,
                                    Migrate_2_3.MIGRATION_2_3,
                                    Migrate_3_4.MIGRATION_3_4,
                                    Migrate_4_5.MIGRATION_4_5,
                                    Migrate_5_6.MIGRATION_5_6,
                                    Migrate_6_7.MIGRATION_6_7,
                                    Migrate_7_8.MIGRATION_7_8,
                                    Migrate_8_9.MIGRATION_8_9,
                                    Migrate_9_10.MIGRATION_9_10,
                                    Migrate_10_11.MIGRATION_10_11,
                                    Migrate_11_12.MIGRATION_11_12,
                                    Migrate_12_13.MIGRATION_12_13,
                                    Migrate_13_14.MIGRATION_13_14,
                                    Migrate_14_15.MIGRATION_14_15,
                                    Migrate_15_16.MIGRATION_15_16
                            )
                            .build();
        }
        // Later calls get this same instance whatever context they pass; only the first call's
        // context reaches the builder.
        return INSTANCE;
    }

    // Abstract accessors such as this one are implemented by Room's generated subclass of
    // AppDatabase.
    public abstract CaseDao caseDao();

    public abstract MessagesDao messageDao();

    public abstract CaseUpdateDao updateDao();

    public abstract DocumentDao documentDao();

    public abstract ProcessDao processDao();

    /**
     * The given WitnessDao_Impl and ApplicantDao_Impl are handed out here, so Room generates no
     * second copy of them.
     */
    public WitnessDao witnessDao() {
        // Builds the implementation on first call and returns the cached one after that, so each
        // database object hands out one WitnessDao.
        if (witnessDao == null) {
            witnessDao = new WitnessDao_Impl(this);
        }
        return witnessDao;
    }

    public ApplicantDao applicantDao() {
        // Same lazy pattern as witnessDao. The implementation is passed this database, so its
        // statements run against the same connection and transactions.
        if (applicantDao == null) {
            applicantDao = new ApplicantDao_Impl(this);
        }
        return applicantDao;
    }

    public abstract SignatoriesDao signatoriesDao();

    public abstract InformationDao informationDao();

    public abstract QuestionnairesDao questionnairesDao();

    public abstract QuestionsDao questionsDao();

    public abstract VideoCallDao videoCallDao();

    public abstract LoginCredentialsDao loginCredentialsDao();
}
