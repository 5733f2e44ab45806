/*
 * Manages a SQLite database whose file lives under the app's own databases directory and is seeded
 * by copying a bundled asset of the same name. Callers run ensureDatabase first, which copies the
 * asset only when a read-only open of the file fails. They then call openDatabase to hold a
 * read-write handle in the database field, which close later releases. The SQLiteOpenHelper
 * callbacks create the notification table for a database built from scratch or upgraded from a
 * version below 4.
 */
package com.qualaro.triya.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.qualaro.data.AppSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NotificationDbHelper extends SQLiteOpenHelper {
    /**
     * Built once when the class loads, so AppSettings.packageName must be set before this class is
     * first touched.
     */
    private static String databasePath = ("/data/data/" + AppSettings.packageName + "/databases");
    private static String databaseName = "batman";
    private static String packageColumn = "package";
    private static String notificationTable = "notification";
    private static String notifIdColumn = "notif_id";
    private static String typeColumn = "type";
    private static String valueColumn = "value";
    private static String messageColumn = "message";
    private static String isReadColumn = "is_read";
    private static String extraValueColumn = "extraValue";
    private static String timestampColumn = "timestamp";
    private static String titleColumn = "title";
    /**
     * Builds the notification schema: notif_id is the integer primary key, message and type are
     * required, is_read defaults to false and timestamp defaults to the insert time.
     */
    private static final String createTableSql = ("CREATE TABLE " + notificationTable + " (" + notifIdColumn + " INTEGER PRIMARY KEY  NOT NULL , " + messageColumn + " VARCHAR NOT NULL , " + typeColumn + " VARCHAR NOT NULL , " + valueColumn + " VARCHAR, " + isReadColumn + " BOOL DEFAULT FALSE, " + extraValueColumn + " VARCHAR, " + timestampColumn + " DATETIME DEFAULT CURRENT_TIMESTAMP, " + titleColumn + " VARCHAR)");
    private SQLiteDatabase database;
    private final Context context;

    public NotificationDbHelper(Context context) {
        // Version 4 is the value onUpgrade compares against; the null factory means the default
        // cursor is used.
        super(context, databaseName, null, 4);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            this.database = db;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A database made here, not copied from the asset, needs the table too.
        db.execSQL(createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Example: a stored version of 3 opened at version 4 gets the table created here, while a
        // database already at version 4 never reaches this method.
        if (oldVersion < 4) {
            db.execSQL(createTableSql);
        }
    }

    @Override
    public synchronized void close() {
        // Releases the handle from openDatabase or onCreate before the helper closes its own.
        if (this.database != null) {
            this.database.close();
        }
        super.close();
    }

    // Tries to open the database file read-only to see whether it is present and usable.
    private boolean databaseExists() {
        SQLiteDatabase checkDB = null;
        try {
            String myPath = databasePath + "/" + databaseName;
            File f = new File(myPath);
            if (f.exists() && !f.isDirectory()) {
                // A SQLiteException leaves checkDB null, which counts as
                // missing.
                checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
            }
            if (checkDB != null) {
                checkDB.close();
            }
        } catch (SQLiteException e) {
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // True only when the file exists, is not a directory and opened read-only; that handle is
        // already closed by this point.
        return checkDB == null ? false : true;
    }

    public void ensureDatabase() throws IOException {
        // Copy failures are printed and not rethrown, so a missing asset leaves no file behind and
        // openDatabase then returns false.
        if (!databaseExists()) {
            try {
                copyDatabaseFromAssets();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    private void copyDatabaseFromAssets() throws IOException {
        // The asset must carry the same name as the database file.
        InputStream myInput = this.context.getAssets().open(databaseName);
        String outFileName = databasePath + "/" + databaseName;
        File databaseDir = new File(databasePath);
        if (!databaseDir.exists()) {
            // mkdir creates only the last directory, so the parent data directory must already
            // exist.
            databaseDir.mkdir();
        }
        OutputStream myOutput = new FileOutputStream(outFileName);
        byte[] buffer = new byte[1024];
        // Copies in 1024-byte chunks; a read of zero or -1 ends the loop, then flushes and closes
        // both streams.
        while (true) {
            int length = myInput.read(buffer);
            if (length > 0) {
                myOutput.write(buffer, 0, length);
            } else {
                myOutput.flush();
                myOutput.close();
                myInput.close();
                return;
            }
        }
    }

    public boolean openDatabase() {
        boolean success = false;
        try {
            // On failure the handle is reset to null and false is
            // returned.
            this.database = SQLiteDatabase.openDatabase(databasePath + "/" + databaseName, null, SQLiteDatabase.OPEN_READWRITE);
            success = true;
        } catch (SQLException sqlException) {
            this.database = null;
            sqlException.printStackTrace();
        } catch (Exception e) {
            this.database = null;
            e.printStackTrace();
        }
        return success;
    }
}
