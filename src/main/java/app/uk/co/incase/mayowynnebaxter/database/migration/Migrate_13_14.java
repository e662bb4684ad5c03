package app.uk.co.incase.mayowynnebaxter.database.migration;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Schema step from database version 13 to 14.
 */
public class Migrate_13_14 {
    /**
     * Room runs this step only when it opens a version 13 database as version 14.
     */
    public static final Migration MIGRATION_13_14 = new Migration(13, 14) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // The statements of this step appear nowhere in the code, so none are invented here.
        }
    };
}
