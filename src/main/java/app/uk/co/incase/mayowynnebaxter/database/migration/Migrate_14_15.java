package app.uk.co.incase.mayowynnebaxter.database.migration;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Schema step from database version 14 to 15.
 */
public class Migrate_14_15 {
    /**
     * Room runs this step only when it opens a version 14 database as version 15.
     */
    public static final Migration MIGRATION_14_15 = new Migration(14, 15) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // The statements of this step appear nowhere in the code, so none are invented here.
        }
    };
}
