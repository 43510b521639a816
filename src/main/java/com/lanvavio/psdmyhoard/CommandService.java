/*
 * Runs developer commands sent as Intents, which IntentService handles one at a time on a worker
 * thread. The string extra "cmd" selects createDb (needs a "version" extra), exportDb, or importDb
 * (needs a "path" extra). createDb and importDb first copy the current database file to the app's
 * external files directory, so the previous data survives. createDb then deletes the database file
 * and fills a fresh one with sample data for the chosen schema version. A missing command or
 * missing extra only logs.
 */
package com.lanvavio.psdmyhoard;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.common.io.Files;
import com.lanvavio.arch.db.DbFactory;
import com.lanvavio.arch.db.PersistenceManager;
import com.lanvavio.psdmyhoard.sample.SampleDataGenerator;
import com.lanvavio.psdmyhoard.sample.SampleDataV2;
import com.lanvavio.psdmyhoard.sample.SampleDataV3;
import com.lanvavio.psdmyhoard.sample.SampleDataV4;
import com.lanvavio.psdstoremanagerentities.v2.db.DBDescription;

import java.io.File;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class CommandService extends IntentService
{

    public CommandService()
    {
        super("CommandService");
    }

    /**
     * Accepted versions are exactly "v2" through "v5". Each one wipes the current database, then
     * populates through that version's description class so the sample data matches its schema;
     * "v5" uses the current description. Any other string logs an error and leaves the database
     * untouched.
     */
    private void createTestData(String version)
    {
        DbFactory dbcf = DbFactory.getInstance();
        PersistenceManager db = null;
        try
        {
            if (version.equals("v2"))
            {
                resetDatabase();
                SampleDataV2.populate(dbcf.getDb(this, new DBDescription()), this);
                Log.i(getClass().getName(), "Created test-data V2 DB");
            }
            else if (version.equals("v3"))
            {
                resetDatabase();
                SampleDataV3.populate(dbcf.getDb(this, new com.lanvavio.psdstoremanagerentities.v3.db.MyHoardDBDescription()), this);
                Log.i(getClass().getName(), "Created test-data V3 DB");
            }
            else if (version.equals("v4"))
            {
                resetDatabase();
                SampleDataV4.populate(dbcf.getDb(this, new com.lanvavio.psdstoremanagerentities.v4.db.MyHoardDBDescription()), this);
                Log.i(getClass().getName(), "Created test-data V4 DB");
            }
            else if (version.equals("v5"))
            {
                resetDatabase();
                SampleDataGenerator.populate(dbcf.getDb(this, new com.lanvavio.psdstoremanagerentities.db.MyHoardDBDescription()), this);
                Log.i(getClass().getName(), "Created test-data V5 DB");
            }
            else
            {
                Log.e(getClass().getName(), "Error");
            }
        }
        finally
        {
            if (db != null) db.close();
        }
    }

    /**
     * Copies the database to a file of the same name in the app-specific external directory,
     * overwriting an earlier backup. Nothing is copied when the database file does not exist yet.
     * Any exception is logged and swallowed, so callers carry on.
     */
    private void backupDatabase()
    {
        File bp = this.getExternalFilesDir(null);

        com.lanvavio.psdstoremanagerentities.db.MyHoardDBDescription dbd
                = new com.lanvavio.psdstoremanagerentities.db.MyHoardDBDescription();

        try
        {
            // getExternalFilesDir returns null when shared storage is unavailable.
            if (bp == null)
            {
                Log.e(getClass().getName(), "Unable to write DB backup!");
            }
            else
            {
                if (!bp.exists())
                {
                    bp.mkdirs();
                }

                File bf = new File(bp, dbd.getName());

                File parentDir = bf.getParentFile();

                if (!parentDir.exists())
                {
                    parentDir.createNewFile();
                }

                File dbf = this.getDatabasePath(dbd.getName());

                if (dbf.exists())
                {
                    Log.i(this.getClass().getName(), String.format("copying '%s' to '%s'", dbf.getAbsolutePath(), bf.getAbsolutePath()));
                    Files.copy(dbf, bf);
                }

            }
        }
        catch (Exception ex)
        {
            Log.e(this.getClass().getName(), "Error creating backup!");
        }

    }

    /**
     * Copies the file at zipPath as-is over the current database after a backup. A missing source
     * file returns before any backup is taken.
     */
    private void importDatabase(String zipPath)
    {
        try
        {
            File zf = new File(zipPath);
            if (!zf.exists())
            {
                Log.e(this.getClass().getName(), String.format("Cannot import DB '%s' -- does not exist!", zipPath));
                return;
            }

            // The backup is taken before the copy, so the replaced database can be recovered from
            // the external directory.
            backupDatabase();

            File dbf = this.getDatabasePath(new com.lanvavio.psdstoremanagerentities.db.MyHoardDBDescription().getName());
            Files.copy(zf, dbf);

        }
        catch (Exception ex)
        {
            Log.e(this.getClass().getName(), "Error importing DB!");
        }
    }



    /**
     * Only the current-schema database file is backed up and deleted, whichever version
     * createTestData was given.
     */
    protected void resetDatabase()
    {
        backupDatabase();

        com.lanvavio.psdstoremanagerentities.db.MyHoardDBDescription dbd
                = new com.lanvavio.psdstoremanagerentities.db.MyHoardDBDescription();

        File dbf = this.getDatabasePath(dbd.getName());
        if (dbf.exists())
        {
            dbf.delete();
        }
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent)
    {
        String cmd = intent.getStringExtra("cmd");
        String path;
        String version;

        if (cmd == null)
        {
            Log.i(getClass().getName(), "No parameters!");
            return;
        }

        // Unknown commands reach default and are ignored without a log entry.
        switch (cmd)
        {
            case "createDb":
                Log.i(getClass().getName(), "Creating DB!");

                version = intent.getStringExtra("version");
                if (version == null)
                {
                    Log.e(this.getClass().getName(), "Error!");

                    break;
                }

                createTestData(version);
                break;

            case "exportDb":
                Log.i(getClass().getName(), "exporting DB!");

                backupDatabase();
                break;

            case "importDb":
                Log.i(getClass().getName(), "importing DB!");

                path = intent.getStringExtra("path");
                if (path == null)
                {
                    Log.e(this.getClass().getName(), "Error!");

                    break;
                }

                importDatabase(path);
                break;

            default:
                break;
        }
    }
}
