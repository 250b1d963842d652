/*
 * Stores and reads saved posts in an SQLite database with three current tables. DownloadDetails
 * holds one row per saved post, MediaData holds one row per media file linked to it through
 * DownloadId, and ProfileData holds a row per user name matched to posts by ProfileName.
 * addNewInstaObject writes the post and its media rows, then addNewProfileDetails inserts or
 * refreshes the profile. getData and getInstaDataById join posts to profiles by name and load
 * media through getMediaList, which deletes media rows whose path no longer resolves; a post left
 * with no media is deleted too, so these reads also write. onUpgrade moves data from the legacy
 * and intermediate tables of schema versions 1 to 3 into the current tables.
 */
package photo.instadownloader.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import photo.instadownloader.model.InstaObject;
import photo.instadownloader.model.Media;
import photo.instadownloader.model.MediaDimensions;
import photo.instadownloader.model.ProfileObject;
import photo.instadownloader.util.AppUtils;

public class InstaDbHelper extends SQLiteOpenHelper {
    /**
     * Tag used for every Log.d call in this class.
     */
    private String logTag = "SQLiteDatabaseHelper";
    /**
     * File name handed to SQLiteOpenHelper, which keeps the database under the app's database
     * directory.
     */
    public static String DATABASE_NAME = "Data.db";
    /**
     * Primary key column name shared by every table here; SQLite matches column names without
     * regard to case, so the "_id" used in deleteRecord finds the same column.
     */
    public String colId = "_ID";
    // Columns of the legacy DownloadData table
    public String tableDownloadData = "DownloadData";
    public String colOldProfileName = "ProfileName";
    public String colOldProfilePicUrl = "ProfilePicURL";
    public String colOldProfilePicPath = "ProfilePicPath";
    public String colOldMediaFileName = "MediaFileName";
    public String colOldMediaFileInternalPath = "MediaFileInternalPath";
    public String colOldIsVideo = "IsVideo";
    public String colOldDownloadTime = "DownloadTime";
    public String colOldIsInsideInternal = "IsInsideInternal";
    public String colOldMediaFileSdCardPath = "MediaFileSdCardPath";
    public String colOldSdCardExportTime = "SdCardExportTime";
    public String colOldCaption = "Caption";
    public String colOldIsChecked = "IsChecked";

    // Columns of the intermediate DownloadDataNew and AlbumData tables
    public String tableDownloadDataNew = "DownloadDataNew";
    public String colInstaDataUrl = "InstaDataUrl";
    public String colProfileName = "ProfileName";
    public String colProfilePicUrl = "ProfilePicURL";
    public String colProfilePicPath = "ProfilePicPath";
    public String colProfileFullName = "ProfileFullName";
    public String colCaption = "Caption";
    public String colIsAlbum = "IsAlbum";
    public String colDimensionHeight = "DimensionHeight";
    public String colDimensionWidth = "DimensionWidth";
    public String colDisplayUrl = "DisplayUrl";
    public String colDisplayUrlSavedPath = "DisplayUrlSavedPath";
    public String colDisplayMediaType = "DisplayMediaType";
    public String colVideoUrl = "VideoUrl";
    public String colVideoSavedPath = "VideoSavedPath";
    public String colIsChecked = "IsChecked";
    public String colDownloadTime = "DownloadTime";
    public String colIsInsideInternalStorage = "IsInsideInternalStorage";
    public String tableAlbumData = "AlbumData";
    public String colDownloadId = "DownloadId";
    /**
     * Set only by addNewInstaObject and closed at its end; the other methods use local database
     * handles.
     */
    private SQLiteDatabase writableDb;

    /**
     * Legacy schema, used only during upgrades: it is created in the version 1 step and dropped at
     * the end of the version 2 step.
     */
    public String createDownloadDataTable = "create table " + tableDownloadData
            + " (" + colId + " integer primary key AUTOINCREMENT, "
            + colOldProfileName + " text ,"
            + colOldProfilePicUrl + " text ,"
            + colOldProfilePicPath + " text ,"
            + colOldMediaFileName + " text ,"
            + colOldMediaFileInternalPath + " text ,"
            + colOldIsVideo + " integer ,"
            + colOldDownloadTime + " text ,"
            + colOldIsInsideInternal + " integer ,"
            + colOldMediaFileSdCardPath + " text ,"
            + colOldSdCardExportTime + " text ,"
            + colOldCaption + " text,"
            + colOldIsChecked + " integer)";


    /**
     * Intermediate schema read only by the version 3 upgrade step. DisplayMediaType 1 marks a
     * video, and IsAlbum 1 means the media sit in AlbumData rather than on this row.
     */
    String createDownloadDataNewTable = "create table " + tableDownloadDataNew
            + " (" + colId + " integer primary key AUTOINCREMENT, "
            + colInstaDataUrl + " text ,"
            + colProfileName + " text ,"
            + colProfilePicUrl + " text ,"
            + colProfilePicPath + " text ,"
            + colProfileFullName + " text ,"
            + colCaption + " text ,"
            + colIsAlbum + " integer DEFAULT 0,"
            + colDimensionHeight + " integer DEFAULT 0,"
            + colDimensionWidth + " integer DEFAULT 0,"
            + colDisplayUrl + " text ,"
            + colDisplayUrlSavedPath + " text ,"
            + colDisplayMediaType + " integer DEFAULT 0,"
            + colVideoUrl + " text ,"
            + colVideoSavedPath + " text ,"
            + colDownloadTime + " text ,"
            + colIsInsideInternalStorage + " integer  DEFAULT 0,"
            + colIsChecked + " integer DEFAULT 0)";

    /**
     * Child rows of an album post; DownloadId holds the _ID of the parent DownloadDataNew row,
     * which the version 3 step uses as its join key.
     */
    String createAlbumDataTable = "create table " + tableAlbumData
            + " (" + colId + " integer primary key AUTOINCREMENT, "
            + colDownloadId + " integer,"
            + colDimensionHeight + " integer DEFAULT 0,"
            + colDimensionWidth + " integer DEFAULT 0,"
            + colDisplayUrl + " text ,"
            + colDisplayUrlSavedPath + " text ,"
            + colDisplayMediaType + " integer DEFAULT 0,"
            + colVideoUrl + " text ,"
            + colVideoSavedPath + " text)";


    private String tableProfileData = "ProfileData";
    private String colUpdateTime = "UpdateTime";
    private String colProfileBio = "ProfileBio";
    private String colProfileWebsite = "ProfileWebsite";
    /**
     * One row per profile name; uniqueness comes from the count check in addNewProfileDetails, not
     * from a constraint. UpdateTime is declared text and receives epoch milliseconds from the Java
     * writes.
     */
    private String createProfileDataTable = "create table " + tableProfileData
            + " (" + colId + " integer primary key AUTOINCREMENT, "
            + colProfileName + " TEXT NOT NULL DEFAULT 'Insta User' ,"
            + colProfilePicUrl + " text ,"
            + colProfilePicPath + " text ,"
            + colProfileFullName + " text,"
            + colProfileBio + " text ,"
            + colProfileWebsite + " text,"
            + colUpdateTime + " text)";

    private String colMediaUrl = "MediaUrl";
    private String colMediaSavedPath = "MediaSavedPath";
    private String colMediaType = "MediaType";
    private String tableMediaData = "MediaData";
    /**
     * MediaType is 1 for a video and 0 for an image, matching the boolean written by
     * addNewInstaObject and read back in getMediaList. DownloadId holds the _ID of the owning
     * DownloadDetails row.
     */
    private String createMediaDataTable = "create table " + tableMediaData
            + " (" + colId + " integer primary key AUTOINCREMENT, "
            + colDownloadId + " integer,"
            + colDimensionHeight + " integer DEFAULT 0,"
            + colDimensionWidth + " integer DEFAULT 0,"
            + colMediaUrl + " text ,"
            + colMediaSavedPath + " text ,"
            + colMediaType + " integer DEFAULT 0,"
            + colUpdateTime + " text)";

    private String colProfileId = "ProfileId";
    private String tableDownloadDetails = "DownloadDetails";
    /**
     * UpdateTime is an integer of epoch milliseconds that getData sorts on;
     * IsInsideInternalStorage is 1 while files are internal and 0 after updateSaveToSdCard;
     * IsChecked starts at 0 until updateAllDataToChecked.
     */
    private String createDownloadDetailsTable = "create table " + tableDownloadDetails
            + " (" + colId + " integer primary key AUTOINCREMENT, "
            + colInstaDataUrl + " text ,"
            + colProfileName + " text DEFAULT 'Insta User',"
            + colCaption + " text ,"
            + colUpdateTime + " INTEGER DEFAULT 0,"
            + colIsInsideInternalStorage + " integer  DEFAULT 0,"
            + colIsChecked + " integer DEFAULT 0)";


    public InstaDbHelper(Context context) {
        // Schema version 4: SQLiteOpenHelper calls onCreate for a new file and onUpgrade with the
        // stored version when an older file is opened.
        super(context, DATABASE_NAME, null, 4);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(logTag, "onCreate: ");
        // A fresh install gets only the three current tables; the legacy and intermediate tables
        // are never created here.
        db.execSQL(createProfileDataTable);
        db.execSQL(createMediaDataTable);
        db.execSQL(createDownloadDetailsTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Log.d(logTag, "onUpgrade: ");
        // Version 1 falls through into the version 2 step, which builds the current tables from
        // the legacy one; every other old version runs only its own block and then breaks.
        switch (oldVersion) {
            case 1:
                // Creates the legacy table before falling into the version 2 step, whose copy
                // statements read DownloadData and whose DROP TABLE needs it to exist.
                sqLiteDatabase.execSQL(createDownloadDataTable);
            case 2:
                // The three current tables come first, because the copy statements below insert
                // into them.
                sqLiteDatabase.execSQL(createProfileDataTable);
                sqLiteDatabase.execSQL(createMediaDataTable);
                sqLiteDatabase.execSQL(createDownloadDetailsTable);
                // Runs while DownloadData still exists, since it reads every legacy row; the drop
                // comes only after all copies.
                transferOldTableDataToNew(sqLiteDatabase);
                Log.d(logTag, "onUpgrade: ");
                // Builds one profile row per legacy ProfileName with UpdateTime set to
                // max(DownloadTime). With a lone max() aggregate, SQLite takes the bare picture
                // URL and path columns from the row holding that maximum. Example: two rows for
                // one name with times t1 < t2 give a single profile row carrying the t2 row's
                // picture fields.
                sqLiteDatabase.execSQL("insert into " + tableProfileData + " (" +
                        colProfileName + "," +
                        colProfilePicUrl + "," +
                        colProfilePicPath + "," +
                        colUpdateTime + ") " +
                        "select " +
                        colOldProfileName + "," +
                        colOldProfilePicUrl + "," +
                        colOldProfilePicPath + ",max(" +
                        colOldDownloadTime + ") from " +
                        tableDownloadData + " group by " +
                        colOldProfileName + " order by " +
                        colOldDownloadTime + " asc");
                // Copies the legacy _ID explicitly, so the MediaData rows built next, which take
                // the same _ID as their DownloadId, point at the right details row. UpdateTime
                // takes DownloadTime for internal files and SdCardExportTime otherwise.
                sqLiteDatabase.execSQL("insert into " + tableDownloadDetails + " (" +
                        colId + "," +
                        colProfileName + "," +
                        colCaption + "," +
                        colUpdateTime + "," +
                        colIsInsideInternalStorage + "," +
                        colIsChecked + ") " +
                        "select " +
                        colId + "," +
                        colOldProfileName + "," +
                        colOldCaption + "," +
                        "case when " +
                        colOldIsInsideInternal + "=1 then " +
                        colOldDownloadTime + " else " +
                        colOldSdCardExportTime + " end," +
                        colOldIsInsideInternal + "," +
                        colOldIsChecked + " from " +
                        tableDownloadData + " order by " +
                        colId + " asc");
                // One media row per legacy row. The saved path and time are chosen by the same
                // internal flag as above, and MediaType copies IsVideo. MediaUrl stays null and
                // the dimensions keep their default of 0.
                sqLiteDatabase.execSQL("insert into " + tableMediaData + "(" +
                        colDownloadId + "," +
                        colMediaSavedPath + "," +
                        colMediaType + "," +
                        colUpdateTime + ")" +
                        " select " +
                        colId + "," +
                        "case when " +
                        colOldIsInsideInternal + "=1 then " +
                        colOldMediaFileInternalPath + " else  " +
                        colOldMediaFileSdCardPath + " end," +
                        colOldIsVideo + "," +
                        "case when " +
                        colOldIsInsideInternal + "=1 then " +
                        colOldDownloadTime + " else  " +
                        colOldSdCardExportTime + " end " +
                        " from " +
                        tableDownloadData);
                // The drop must come last because all three copies above select from this table.
                sqLiteDatabase.execSQL("DROP TABLE " + tableDownloadData);
                break;
            // Rebuilds the current tables from DownloadDataNew and AlbumData. Each non-album row
            // (IsAlbum=0) yields one media row, using VideoUrl and VideoSavedPath when
            // DisplayMediaType is 1 and DisplayUrl and DisplayUrlSavedPath otherwise. Each
            // AlbumData child of an album row (IsAlbum=1) yields one media row with the same
            // choice, joined to its parent for the parent's DownloadTime.
            case 3:
                sqLiteDatabase.execSQL(createProfileDataTable);
                sqLiteDatabase.execSQL(createMediaDataTable);
                sqLiteDatabase.execSQL(createDownloadDetailsTable);

                // Same per-name grouping as the version 2 step, now also carrying ProfileFullName
                // from the row with the latest DownloadTime.
                sqLiteDatabase.execSQL("insert into " + tableProfileData + "(" +
                        colProfileName + "," +
                        colProfilePicUrl + "," +
                        colProfilePicPath + "," +
                        colProfileFullName + "," +
                        colUpdateTime + ")" +
                        " select " +
                        colProfileName + "," +
                        colProfilePicUrl + "," +
                        colProfilePicPath + "," +
                        colProfileFullName + ",max(" +
                        colDownloadTime + ") from " +
                        tableDownloadDataNew + " group by " +
                        colProfileName + " ORDER BY " +
                        colDownloadTime + " ASC");

                // Keeps each DownloadDataNew _ID as the details _ID; the single and album media
                // copies that follow use that id, directly or through AlbumData.DownloadId, as
                // their DownloadId.
                sqLiteDatabase.execSQL("insert into " + tableDownloadDetails + " (" +
                        colId + "," +
                        colInstaDataUrl + "," +
                        colProfileName + "," +
                        colCaption + "," +
                        colUpdateTime + "," +
                        colIsInsideInternalStorage + "," +
                        colIsChecked + ")" +
                        " select " +
                        colId + "," +
                        colInstaDataUrl + "," +
                        colProfileName + "," +
                        colCaption + "," +
                        colDownloadTime + "," +
                        colIsInsideInternalStorage + "," +
                        colIsChecked + " from " +
                        tableDownloadDataNew + " order by " +
                        colId + " ASC");

                // Single media entries
                sqLiteDatabase.execSQL("insert into " + tableMediaData + " (" +
                        colDownloadId + "," +
                        colDimensionHeight + "," +
                        colDimensionWidth + "," +
                        colMediaUrl + "," +
                        colMediaSavedPath + "," +
                        colMediaType + "," +
                        colUpdateTime + ")" +
                        " select " +
                        colId + "," +
                        colDimensionHeight + "," +
                        colDimensionWidth + "," +
                        "case when " +
                        colDisplayMediaType + "=1 then " +
                        colVideoUrl + " else " +
                        colDisplayUrl + " end," +
                        "case when " +
                        colDisplayMediaType + "=1 then " +
                        colVideoSavedPath + " else " +
                        colDisplayUrlSavedPath + " end," +
                        colDisplayMediaType + "," +
                        colDownloadTime +
                        " from " + tableDownloadDataNew + " where " + colIsAlbum + "=0");


                // Album entries
                sqLiteDatabase.execSQL("insert into " + tableMediaData + "(" +
                        colDownloadId + "," +
                        colDimensionHeight + "," +
                        colDimensionWidth + "," +
                        colMediaUrl + "," +
                        colMediaSavedPath + "," +
                        colMediaType + "," +
                        colUpdateTime + ")" +
                        " select " +
                        tableAlbumData + "." + colDownloadId + "," +
                        tableAlbumData + "." + colDimensionHeight + "," +
                        tableAlbumData + "." + colDimensionWidth + "," +
                        "case when " +
                        tableAlbumData + "." + colDisplayMediaType + "=1 then " +
                        tableAlbumData + "." + colVideoUrl + " else " +
                        tableAlbumData + "." + colDisplayUrl + " end," +
                        "case when " +
                        tableAlbumData + "." + colDisplayMediaType + "=1 then " +
                        tableAlbumData + "." + colVideoSavedPath + " else " +
                        tableAlbumData + "." + colDisplayUrlSavedPath + " end," +
                        tableAlbumData + "." + colDisplayMediaType + "," +
                        tableDownloadDataNew + "." + colDownloadTime +
                        " from " + tableAlbumData + " inner join " + tableDownloadDataNew + " On " + tableAlbumData + "." + colDownloadId + "=" + tableDownloadDataNew + "." + colId + " where " + colIsAlbum + "=1");

                // Both source tables are dropped only after the four copies, since each copy reads
                // from one or both of them.
                sqLiteDatabase.execSQL("DROP TABLE " + tableDownloadDataNew);
                sqLiteDatabase.execSQL("DROP TABLE " + tableAlbumData);
                break;
            default:
                break;
        }
    }

    /**
     * Writes a new post: first one DownloadDetails row, then one MediaData row per Media, then the
     * profile through addNewProfileDetails. It returns the same object, with its record id and
     * each media record id set from the insert results.
     */
    public InstaObject addNewInstaObject(InstaObject mInstaObject) {
        Log.d(logTag, "addNewInstaObject: ");
        ContentValues values = new ContentValues();
        values.put(colInstaDataUrl, mInstaObject.getInstaDataUrl());
        Log.d(logTag, "Insta Data URL " + mInstaObject.getInstaDataUrl());
        values.put(colProfileName, mInstaObject.getUsername());
        Log.d(logTag, "Profile Name " + mInstaObject.getUsername());
        values.put(colCaption, mInstaObject.getText());
        Log.d(logTag, "Caption " + mInstaObject.getText());
        // Epoch milliseconds; readers return this value as the decimal string in extraUrl and sort
        // newest first on it.
        values.put(colUpdateTime, System.currentTimeMillis());
        Log.d(logTag, "Update Time " + System.currentTimeMillis());
        // Every new post starts as internal and unchecked, so getUncheckedCount counts it until
        // updateAllDataToChecked runs.
        values.put(colIsInsideInternalStorage, 1);
        Log.d(logTag, "Is Inside Internal Storage True");
        values.put(colIsChecked, 0);
        Log.d(logTag, "Is Checked false");
        writableDb = getWritableDatabase();
        long newRecId = writableDb.insert(tableDownloadDetails, null, values);

        if (newRecId != 0 && newRecId != -1) {
            for (Media media : mInstaObject.getMediaList()) {
                ContentValues mediaValues = new ContentValues();
                // Links each media row to the details row just created, which is the key
                // getMediaList and deleteInstaObject look up.
                mediaValues.put(colDownloadId, newRecId);
                Log.d(logTag, "Download Id " + newRecId);
                mediaValues.put(colDimensionHeight, media.getDimensions().getHeight());
                Log.d(logTag, "DimensionHeight " + media.getDimensions().getHeight());
                mediaValues.put(colDimensionWidth, media.getDimensions().getWidth());
                Log.d(logTag, "DimensionWidth " + media.getDimensions().getWidth());
                mediaValues.put(colMediaUrl, media.getMediaUrl());
                Log.d(logTag, "MediaUrl " + media.getMediaUrl());
                mediaValues.put(colMediaSavedPath, media.getMediaSavedPath());
                Log.d(logTag, "MediaSavedPath " + media.getMediaSavedPath());
                // The Boolean is bound as 1 or 0, which getMediaList turns back into isVideo by
                // comparing with 1.
                mediaValues.put(colMediaType, media.isVideo());
                Log.d(logTag, "MediaType " + media.isVideo());
                long new_Med_Id = writableDb.insert(tableMediaData, null, mediaValues);
                // Stored so updateSaveToSdCard can find this row by _ID; a failed insert leaves -1
                // here.
                media.setMediaRecordId(new_Med_Id);
                mediaValues.clear();
            }
            // The profile is touched only after the post row exists, so a failed post insert does
            // not refresh the profile's UpdateTime.
            addNewProfileDetails(mInstaObject);
        }
        mInstaObject.setRecordId(newRecId);
        values.clear();
        writableDb.close();

        return mInstaObject;

    }

    /**
     * Inserts or updates the profile row for the post's user name. The count decides the branch:
     * with one or more matches, the picture URL, picture path, full name and time are overwritten
     * on every matching row; with none, a row is inserted that also carries the name. Example: a
     * user's first saved post inserts, and each later one updates. Bio and website are never
     * written here.
     */
    public void addNewProfileDetails(InstaObject instaObject) {
        Log.d(logTag, "addNewProfileDetails: ");
        SQLiteDatabase writableDb = getWritableDatabase();
        ContentValues profileValues = new ContentValues();
        profileValues.put(colProfilePicUrl, instaObject.getProfilePicUrl());
        Log.d(logTag, "ProfilePicURL " + instaObject.getProfilePicUrl());
        profileValues.put(colProfilePicPath, instaObject.getProfilePicDataPath());
        Log.d(logTag, "ProfilePicPath " + instaObject.getProfilePicDataPath());
        profileValues.put(colProfileFullName, instaObject.getFullName());
        Log.d(logTag, "ProfileFullName " + instaObject.getFullName());
        profileValues.put(colUpdateTime, System.currentTimeMillis());
        Log.d(logTag, "UpdateTime " + System.currentTimeMillis());
        // Counts rows whose ProfileName equals the username, bound as a parameter rather than
        // built into the SQL text.
        long queryCount = DatabaseUtils.queryNumEntries(writableDb, tableProfileData, colProfileName + "=?", new String[]{instaObject.getUsername()});
        if (queryCount > 0) {
            Log.d(logTag, "profile record update ");
            writableDb.update(tableProfileData, profileValues, colProfileName + "=?", new String[]{instaObject.getUsername()});
        } else {
            Log.d(logTag, "profile record insert");
            // The name goes in only on insert; on update it is the match key and stays unchanged.
            profileValues.put(colProfileName, instaObject.getUsername());
            writableDb.insert(tableProfileData, null, profileValues);
        }
        writableDb.close();

    }

    /**
     * Records that a post's media now sit in the download directory; this method changes only
     * database rows and the passed object, not any file. Each media row gets its new path and
     * time, then the details row gets IsInsideInternalStorage 0 and a fresh UpdateTime, which puts
     * it first in getData's newest-first order.
     */
    public InstaObject updateSaveToSdCard(InstaObject instaObject) {
        SQLiteDatabase writableDb = getWritableDatabase();
        ContentValues cvProfileData = new ContentValues();
        // Despite its name, this holds the DownloadDetails values, applied once after the media
        // loop.
        cvProfileData.put(colIsInsideInternalStorage, 0);
        for (Media media : instaObject.getMediaList()) {
            ContentValues cvMediaData = new ContentValues();
            String mediaUpdatePath = resolveSdCardPath(media.getMediaSavedPath());
            Log.d(logTag, "updateSaveToSdCard: mediaUpdatePath " + mediaUpdatePath + " media rec id " + media.getMediaRecordId());
            // Media whose saved path resolves to empty keep their old row and path, while the
            // details row below is still marked as moved.
            if (!AppUtils.isEmpty(mediaUpdatePath)) {
                cvMediaData.put(colMediaSavedPath, mediaUpdatePath);
                cvMediaData.put(colUpdateTime, System.currentTimeMillis());
                media.setMediaSavedPath(mediaUpdatePath);
                // Matched by the media record id, so the Media objects must have been loaded or
                // saved through this class so that the id is set.
                long mediaUpdateCount = writableDb.update(tableMediaData, cvMediaData, colId + "=?", new String[]{String.valueOf(media.getMediaRecordId())});
                Log.d(logTag, "updateSaveToSdCard: mediaUpdateCount " + mediaUpdateCount);
            }
        }
        cvProfileData.put(colUpdateTime, System.currentTimeMillis());
        // Matched by the post's record id; this gives a count of 0 when the id is -1 from a failed
        // insert.
        long detailsUpdateCount = writableDb.update(tableDownloadDetails, cvProfileData, colId + "=?", new String[]{String.valueOf(instaObject.getRecordId())});
        Log.d(logTag, "updateSaveToSdCard: " + detailsUpdateCount + " rows updated");
        writableDb.close();
        // The flag mirrors IsInsideInternalStorage (true means internal), so the returned object
        // matches what getData would now load.
        instaObject.setFlag(false);
        return instaObject;
    }

    // Maps a saved media path to the same file name inside the download directory
    private String resolveSdCardPath(String mediaSavedPath) {
        // An empty input gives an empty result, which updateSaveToSdCard treats as "skip this
        // media".
        if (AppUtils.isEmpty(mediaSavedPath)) {
            return "";
        }
        // Only the last path segment survives. Example: a saved path ending in "/files/img_1.jpg"
        // becomes the download directory plus "/img_1.jpg", and any parent folders are dropped.
        File file = new File(mediaSavedPath);
        return AppUtils.getDownloadDirectory() + File.separator + file.getName();
    }

    public long getUncheckedCount() {
        Log.d(logTag, "getUnCheckCountData: ");
        SQLiteDatabase database = this.getReadableDatabase();
        // The "0" is bound as text, but IsChecked has integer affinity, so SQLite compares it as
        // the number 0.
        long count = DatabaseUtils.queryNumEntries(database, tableDownloadDetails, colIsChecked + "=?", new String[]{"0"});
        database.close();
        return count;
    }

    public void updateAllDataToChecked() {
        Log.d(logTag, "updateAllDataToChecked: ");
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(colIsChecked, 1);
        // Only rows still at 0 are rewritten, so the logged count equals the value
        // getUncheckedCount returned just before.
        int updateCount = sqLiteDatabase.update(tableDownloadDetails, values, colIsChecked + "=?", new String[]{String.valueOf(0)});
        Log.d(logTag, "updateAllDataToChecked: " + updateCount + " unchecked records updated");
        sqLiteDatabase.close();
    }


    /**
     * Loads one post with its profile picture path, full name and media, or returns null when it
     * is missing or has no media left.
     */
    public InstaObject getInstaDataById(long id) {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        // The inner join on ProfileName means a post without a ProfileData row of the same name
        // yields no row, and the method returns null. The numeric id is appended to the SQL
        // directly.
        Cursor cursor = sqLiteDatabase.rawQuery("select " +
                tableDownloadDetails + "." + colId + "," +
                tableDownloadDetails + "." + colInstaDataUrl + "," +
                tableDownloadDetails + "." + colProfileName + "," +
                tableDownloadDetails + "." + colCaption + "," +
                tableDownloadDetails + "." + colUpdateTime + "," +
                tableDownloadDetails + "." + colIsInsideInternalStorage + "," +
                tableProfileData + "." + colProfilePicPath + "," +
                tableProfileData + "." + colProfileFullName +
                " from " +
                tableDownloadDetails + " inner join " +
                tableProfileData + " on " +
                tableDownloadDetails + "." + colProfileName + "=" +
                tableProfileData + "." + colProfileName +
                " where " + tableDownloadDetails + "." + colId + "=" + id, null);
        if (cursor.getCount() > 0) {
            InstaObject instaObject;
            cursor.moveToFirst();
            // Columns are looked up by bare name; this works because each name appears only once
            // in the select list.
            int indexId = cursor.getColumnIndex(colId);
            int indexInstaUrl = cursor.getColumnIndex(colInstaDataUrl);
            int indexProfileName = cursor.getColumnIndex(colProfileName);
            int indexCaption = cursor.getColumnIndex(colCaption);
            int indexDownloadTime = cursor.getColumnIndex(colUpdateTime);
            int indexIsInternalStorage = cursor.getColumnIndex(colIsInsideInternalStorage);
            int indexProfilePicPath = cursor.getColumnIndex(colProfilePicPath);
            int indexProfileFullName = cursor.getColumnIndex(colProfileFullName);

            // Media are loaded first because getMediaList may delete stale media rows and decides
            // whether the post survives.
            List<Media> mediaList = getMediaList(cursor.getInt(indexId));

            // With no media left, the details row is deleted as well, so the post disappears from
            // later reads, and the caller gets null.
            if (mediaList == null) {
                deleteRecord(tableDownloadDetails, cursor.getInt(indexId));
                cursor.close();
                return null;
            } else {
                instaObject = new InstaObject(cursor.getString(indexInstaUrl));
                instaObject.setRecordId(cursor.getInt(indexId));
                Log.d(logTag, "Id " + cursor.getInt(indexId));
                instaObject.setUsername(cursor.getString(indexProfileName));
                Log.d(logTag, "UserName " + cursor.getString(indexProfileName));
                instaObject.setText(cursor.getString(indexCaption));
                Log.d(logTag, "Caption " + cursor.getString(indexCaption));
                // extraUrl carries UpdateTime as a decimal string, for example 1700000000000
                // becomes "1700000000000".
                instaObject.setExtraUrl("" + cursor.getLong(indexDownloadTime));
                Log.d(logTag, "UpdateTime " + cursor.getLong(indexDownloadTime));
                // True means the files are still recorded as internal storage.
                instaObject.setFlag(cursor.getInt(indexIsInternalStorage) == 1);
                Log.d(logTag, "IsInsideInternalStorage " + (cursor.getInt(indexIsInternalStorage) == 1));
                instaObject.setProfilePicDataPath(cursor.getString(indexProfilePicPath));
                Log.d(logTag, "ProfilePicDataPath " + cursor.getString(indexProfilePicPath));
                instaObject.setFullName(cursor.getString(indexProfileFullName));
                Log.d(logTag, "ProfileFull Name " + cursor.getString(indexProfileFullName));
                instaObject.addMediaList(mediaList);
                cursor.close();
                sqLiteDatabase.close();
                return instaObject;
            }

        } else {
            cursor.close();
            return null;
        }

    }


    /**
     * Returns every post that still has media, newest UpdateTime first, as a list that is empty
     * rather than null when none are left.
     */
    public ArrayList getData() {
        ArrayList<InstaObject> arrayList = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        // Same join as getInstaDataById, without the id filter, so posts whose user name has no
        // ProfileData row are left out.
        Cursor cursor = sqLiteDatabase.rawQuery("select " +
                tableDownloadDetails + "." + colId + "," +
                tableDownloadDetails + "." + colInstaDataUrl + "," +
                tableDownloadDetails + "." + colProfileName + "," +
                tableDownloadDetails + "." + colCaption + "," +
                tableDownloadDetails + "." + colUpdateTime + "," +
                tableDownloadDetails + "." + colIsInsideInternalStorage + "," +
                tableProfileData + "." + colProfilePicPath + "," +
                tableProfileData + "." + colProfileFullName +
                " from " + tableDownloadDetails + " inner join " + tableProfileData + " on " + tableDownloadDetails + "." + colProfileName + "=" + tableProfileData + "." + colProfileName + " order by " + tableDownloadDetails + "." + colUpdateTime + " desc", null);
        if (cursor.getCount() > 0) {
            int indexId = cursor.getColumnIndex(colId);
            int indexInstaUrl = cursor.getColumnIndex(colInstaDataUrl);
            int indexProfileName = cursor.getColumnIndex(colProfileName);
            int indexCaption = cursor.getColumnIndex(colCaption);
            int indexDownloadTime = cursor.getColumnIndex(colUpdateTime);
            int indexIsInternalStorage = cursor.getColumnIndex(colIsInsideInternalStorage);
            int indexProfilePicPath = cursor.getColumnIndex(colProfilePicPath);
            int indexProfileFullName = cursor.getColumnIndex(colProfileFullName);


            // Each row is reached by absolute position; getMediaList runs once per row, so loading
            // N posts runs N extra media queries.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);

                List<Media> mediaList = getMediaList(cursor.getInt(indexId));

                // A post whose media all failed to resolve is deleted and skipped, so the returned
                // list can be shorter than the cursor.
                if (mediaList == null) {
                    deleteRecord(tableDownloadDetails, cursor.getInt(indexId));
                } else {

                    InstaObject instaObject = new InstaObject(cursor.getString(indexInstaUrl));
                    instaObject.setRecordId(cursor.getInt(indexId));
                    instaObject.setUsername(cursor.getString(indexProfileName));
                    instaObject.setText(cursor.getString(indexCaption));
                    instaObject.setExtraUrl("" + cursor.getLong(indexDownloadTime));
                    instaObject.setFlag(cursor.getInt(indexIsInternalStorage) == 1);
                    instaObject.setProfilePicDataPath(cursor.getString(indexProfilePicPath));
                    instaObject.setFullName(cursor.getString(indexProfileFullName));
                    instaObject.addMediaList(mediaList);
                    arrayList.add(instaObject);
                }

            }
            cursor.close();
            sqLiteDatabase.close();

        } else {
            cursor.close();
        }
        Log.d(logTag, "getData: totalDataListCount " + arrayList.size());
        return arrayList;
    }

    /**
     * Returns all profiles with the most recently updated first. ProfileBio and ProfileWebsite are
     * read, but no write in this class sets them, so rows written here return null for both.
     */
    public ArrayList getProfileList() {
        ArrayList<ProfileObject> profileObjectArrayList = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        // The string "select *from" is accepted by SQLite as "select * from".
        Cursor cursor = sqLiteDatabase.rawQuery("select *from " + tableProfileData + " order by " + colUpdateTime + " desc", null);
        if (cursor.getCount() > 0) {
            int indexId = cursor.getColumnIndex(colId);
            int indexProfileName = cursor.getColumnIndex(colProfileName);
            int indexProfilePicUrl = cursor.getColumnIndex(colProfilePicUrl);
            int indexProfilePicPath = cursor.getColumnIndex(colProfilePicPath);
            int indexProfileFullName = cursor.getColumnIndex(colProfileFullName);
            int indexProfileBio = cursor.getColumnIndex(colProfileBio);
            int indexProfileWebsite = cursor.getColumnIndex(colProfileWebsite);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                ProfileObject profileObject = new ProfileObject(cursor.getInt(indexId));
                profileObject.setProfileName(cursor.getString(indexProfileName));
                profileObject.setProfileFullName(cursor.getString(indexProfileFullName));
                profileObject.setProfilePicUrl(cursor.getString(indexProfilePicUrl));
                profileObject.setProfilePicPath(cursor.getString(indexProfilePicPath));
                profileObject.setProfileBio(cursor.getString(indexProfileBio));
                profileObject.setProfileWebsite(cursor.getString(indexProfileWebsite));

                profileObjectArrayList.add(profileObject);
            }


        }
        cursor.close();
        sqLiteDatabase.close();
        return profileObjectArrayList;

    }


    /**
     * Returns the first profile row whose ProfileName matches, or null when none does.
     * String.valueOf turns a null argument into the text "null", which is then matched literally.
     */
    public ProfileObject getProfileByName(String nameProfileName) {
        ProfileObject profileObject = null;
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("select *from " + tableProfileData + " where  " + colProfileName + "=?", new String[]{String.valueOf(nameProfileName)});
        if (cursor.getCount() > 0) {
            int indexId = cursor.getColumnIndex(colId);
            int indexProfileName = cursor.getColumnIndex(colProfileName);
            int indexProfilePicUrl = cursor.getColumnIndex(colProfilePicUrl);
            int indexProfilePicPath = cursor.getColumnIndex(colProfilePicPath);
            int indexProfileFullName = cursor.getColumnIndex(colProfileFullName);
            int indexProfileBio = cursor.getColumnIndex(colProfileBio);
            int indexProfileWebsite = cursor.getColumnIndex(colProfileWebsite);
            // The loop returns on its first pass, so only the first matching row is used.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                profileObject = new ProfileObject(cursor.getInt(indexId));
                profileObject.setProfileName(cursor.getString(indexProfileName));
                profileObject.setProfileFullName(cursor.getString(indexProfileFullName));
                profileObject.setProfilePicUrl(cursor.getString(indexProfilePicUrl));
                profileObject.setProfilePicPath(cursor.getString(indexProfilePicPath));
                profileObject.setProfileBio(cursor.getString(indexProfileBio));
                profileObject.setProfileWebsite(cursor.getString(indexProfileWebsite));
                cursor.close();
                sqLiteDatabase.close();
                return profileObject;
            }


        }
        cursor.close();
        sqLiteDatabase.close();
        return profileObject;

    }

    // Returns the media of a download, removing records whose saved file no longer resolves; null if none remain
    private List<Media> getMediaList(int id) {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        List<Media> mediaList;
        // The download id is concatenated as a number; every MediaData row with that DownloadId is
        // returned, in the order SQLite yields them.
        Cursor cursor = sqLiteDatabase.rawQuery("Select *from " + tableMediaData + " where " + colDownloadId + "=" + id, null);
        if (cursor.getCount() > 0) {
            mediaList = new ArrayList<>();
            int indexId = cursor.getColumnIndex(colId);
            int indexDimensionHeight = cursor.getColumnIndex(colDimensionHeight);
            int indexDimensionWidth = cursor.getColumnIndex(colDimensionWidth);
            int indexMediaUrl = cursor.getColumnIndex(colMediaUrl);
            int indexMediaSavedPath = cursor.getColumnIndex(colMediaSavedPath);
            int indexMediaType = cursor.getColumnIndex(colMediaType);

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String mediaSavedPath = cursor.getString(indexMediaSavedPath);
                // AppUtils.fileToUri is the sole test of whether a saved path is still usable; a
                // null result deletes that media row at once, and the deletion is permanent.
                Uri uri = AppUtils.fileToUri(mediaSavedPath);
                if (uri == null) {
                    deleteRecord(tableMediaData, cursor.getInt(indexId));
                } else {
                    Log.d(logTag, "getMediaList: ");
                    Media media = new Media();
                    media.setMediaRecordId(cursor.getInt(indexId));
                    Log.d(logTag, "MedRecID " + cursor.getInt(indexId));
                    media.setDimensions(new MediaDimensions(cursor.getInt(indexDimensionHeight), cursor.getInt(indexDimensionWidth)));
                    Log.d(logTag, "Height " + cursor.getInt(indexDimensionHeight) + " Width" + cursor.getInt(indexDimensionWidth));
                    media.setMediaUrl(cursor.getString(indexMediaUrl));
                    Log.d(logTag, "MediaURL " + cursor.getString(indexMediaUrl));
                    media.setMediaSavedPath(cursor.getString(indexMediaSavedPath));
                    Log.d(logTag, "MediaSavedPath " + cursor.getString(indexMediaSavedPath));
                    // MediaType 1 means video; any other value, including the default 0, is read
                    // as an image.
                    media.setVideo(cursor.getInt(indexMediaType) == 1);
                    Log.d(logTag, "IsVideo " + (cursor.getInt(indexMediaType) == 1));
                    mediaList.add(media);
                }
            }
            cursor.close();
            sqLiteDatabase.close();
            // A cursor with rows that all got deleted ends here as null, which makes getData and
            // getInstaDataById delete the parent post.
            if (mediaList.size() > 0) {
                return mediaList;
            } else {
                return null;
            }

        }
        cursor.close();
        sqLiteDatabase.close();
        return null;
    }

    /**
     * Deletes a post's media rows first, then the details row itself, both keyed on the record id.
     * The ProfileData row and any saved files are left in place.
     */
    public void deleteInstaObject(InstaObject instaObject) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        int mediaDeleteCount = sqLiteDatabase.delete(tableMediaData, colDownloadId + "=?", new String[]{String.valueOf(instaObject.getRecordId())});
        Log.d(logTag, "deleteInstaObject: media deleted " + mediaDeleteCount);
        int detailsDeleteCount = sqLiteDatabase.delete(tableDownloadDetails, colId + "=?", new String[]{String.valueOf(instaObject.getRecordId())});
        Log.d(logTag, "deleteInstaObject: downloaddetails deleted " + detailsDeleteCount);
        sqLiteDatabase.close();
    }

    private void deleteRecord(String tableName, int id) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        // "_id" matches the column declared as "_ID" because SQLite column names are not
        // case-sensitive.
        sqLiteDatabase.delete(tableName, "_id=?", new String[]{String.valueOf(id)});
        sqLiteDatabase.close();
    }

    /**
     * Copies each legacy DownloadData row into DownloadDataNew, using the database handle passed
     * in by onUpgrade and leaving it open.
     */
    private void transferOldTableDataToNew(SQLiteDatabase sqLiteDatabase) {
        Log.d(logTag, "transferOldTableDataToNew: ");
        // Reading in ascending _ID order inserts the rows in the same order.
        String getOldTableQuery = "select *from " + tableDownloadData + " ORDER BY " + colId + " ASC";
        Cursor oldTableData = sqLiteDatabase.rawQuery(getOldTableQuery, null);
        // An empty legacy table skips the loop, but the cursor is still closed at the end.
        if (oldTableData.getCount() > 0) {
            Log.d(logTag, "transferOldTableDataToNew: cursor count " + oldTableData.getCount());

            int indexIdOld = oldTableData.getColumnIndex(colId);
            int indexProfileNameOld = oldTableData.getColumnIndex(colOldProfileName);
            int indexProfilePicUrlOld = oldTableData.getColumnIndex(colOldProfilePicUrl);
            int indexProfilePicPathOld = oldTableData.getColumnIndex(colOldProfilePicPath);
            int indexMediaFileInternalPath = oldTableData.getColumnIndex(colOldMediaFileInternalPath);
            int indexDownloadTimeOld = oldTableData.getColumnIndex(colOldDownloadTime);
            int indexIsVideoOld = oldTableData.getColumnIndex(colOldIsVideo);
            int indexIsInsideInternalOld = oldTableData.getColumnIndex(colOldIsInsideInternal);
            int indexMediaFileSdCardPathOld = oldTableData.getColumnIndex(colOldMediaFileSdCardPath);
            int indexCaption = oldTableData.getColumnIndex(colOldCaption);
            int indexIsChecked = oldTableData.getColumnIndex(colOldIsChecked);

            for (int i = 0; i < oldTableData.getCount(); i++) {
                oldTableData.moveToPosition(i);
                ContentValues contentValues = new ContentValues();
                contentValues.put(colProfileName, oldTableData.getString(indexProfileNameOld));
                Log.d(logTag, "transferOldTableDataToNew: profile name " + oldTableData.getString(indexProfileNameOld));
                contentValues.put(colProfilePicUrl, oldTableData.getString(indexProfilePicUrlOld));
                Log.d(logTag, "transferOldTableDataToNew: profile pic url " + oldTableData.getString(indexProfilePicUrlOld));
                contentValues.put(colProfilePicPath, oldTableData.getString(indexProfilePicPathOld));
                Log.d(logTag, "transferOldTableDataToNew: profile pic path " + oldTableData.getString(indexProfilePicPathOld));
                // IsVideo chooses which saved-path column receives the file path: VideoSavedPath
                // for videos and DisplayUrlSavedPath for images. DisplayMediaType records the same
                // choice as 1 or 0.
                if (oldTableData.getInt(indexIsVideoOld) == 1) {
                    contentValues.put(colDisplayMediaType, 1);
                    Log.d(logTag, "transferOldTableDataToNew: media type video");
                    // IsInsideInternal chooses the source path: MediaFileInternalPath when it is
                    // 1, MediaFileSdCardPath otherwise. The same value is copied into
                    // IsInsideInternalStorage.
                    if (oldTableData.getInt(indexIsInsideInternalOld) == 1) {
                        contentValues.put(colIsInsideInternalStorage, 1);
                        Log.d(logTag, "transferOldTableDataToNew: stored inside internal storage ");
                        contentValues.put(colVideoSavedPath, oldTableData.getString(indexMediaFileInternalPath));
                        Log.d(logTag, "transferOldTableDataToNew: internal storage path " + oldTableData.getString(indexMediaFileInternalPath));
                    } else {
                        contentValues.put(colIsInsideInternalStorage, 0);
                        Log.d(logTag, "transferOldTableDataToNew: media is on sd card");
                        contentValues.put(colVideoSavedPath, oldTableData.getString(indexMediaFileSdCardPathOld));
                        Log.d(logTag, "transferOldTableDataToNew: sdcard saved path " + oldTableData.getString(indexMediaFileSdCardPathOld));
                    }
                } else {
                    contentValues.put(colDisplayMediaType, 0);
                    Log.d(logTag, "transferOldTableDataToNew: media type is image ");
                    if (oldTableData.getInt(indexIsInsideInternalOld) == 1) {
                        Log.d(logTag, "transferOldTableDataToNew: media stored on internal storage ");
                        contentValues.put(colIsInsideInternalStorage, 1);
                        contentValues.put(colDisplayUrlSavedPath, oldTableData.getString(indexMediaFileInternalPath));
                        Log.d(logTag, "transferOldTableDataToNew: image save path " + oldTableData.getString(indexMediaFileInternalPath));
                    } else {
                        Log.d(logTag, "transferOldTableDataToNew: media stored on sdcard storage ");
                        contentValues.put(colIsInsideInternalStorage, 0);
                        contentValues.put(colDisplayUrlSavedPath, oldTableData.getString(indexMediaFileSdCardPathOld));
                        Log.d(logTag, "transferOldTableDataToNew: image save path " + oldTableData.getString(indexMediaFileSdCardPathOld));
                    }

                }
                // DownloadTime is copied unchanged in both branches; the legacy SdCardExportTime
                // is not carried over by this method.
                contentValues.put(colDownloadTime, oldTableData.getString(indexDownloadTimeOld));
                contentValues.put(colCaption, oldTableData.getString(indexCaption));
                contentValues.put(colIsChecked, oldTableData.getInt(indexIsChecked));
                // No _ID is supplied, so AUTOINCREMENT gives each new row its own id. On an SQL
                // error, insert returns -1 instead of throwing, and the loop goes on to the next
                // row.
                long inserted = sqLiteDatabase.insert(tableDownloadDataNew, null, contentValues);
                Log.d(logTag, "transferOldTableDataToNew: new record added with id" + inserted);
            }
        }
        Log.d(logTag, "transferOldTableDataToNew: transfer data done");
        oldTableData.close();
    }

}
