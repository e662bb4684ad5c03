package app.uk.co.incase.mayowynnebaxter.database.migration;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Schema step from database version 12 to 13.
 */
public class Migrate_12_13 {
    /**
     * Room runs this step only when it opens a version 12 database as version 13.
     */
    public static final Migration MIGRATION_12_13 = new Migration(12, 13) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // The statements of this step appear nowhere in the code, so none are invented here.
        }
    };
}
