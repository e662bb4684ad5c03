package app.uk.co.incase.mayowynnebaxter.database.migration;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Schema step from database version 10 to 11.
 */
public class Migrate_10_11 {
    /**
     * Room runs this step only when it opens a version 10 database as version 11.
     */
    public static final Migration MIGRATION_10_11 = new Migration(10, 11) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // The statements of this step appear nowhere in the code, so none are invented here.
        }
    };
}
