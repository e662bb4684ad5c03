package app.uk.co.incase.mayowynnebaxter.database.migration;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Schema step from database version 11 to 12.
 */
public class Migrate_11_12 {
    /**
     * Room runs this step only when it opens a version 11 database as version 12.
     */
    public static final Migration MIGRATION_11_12 = new Migration(11, 12) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // The statements of this step appear nowhere in the code, so none are invented here.
        }
    };
}
