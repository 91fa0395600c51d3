/*
 * Stores and reads scooter, fuel-record, maintenance-record and category rows in a local SQLite
 * database at schema version 10. The constructor opens one writable handle, keeps it in a field,
 * and every query and write here goes through it. Many edit and delete methods take a Cursor, use
 * column 0 as the row _id and write back by that _id, so the cursor must come from a query whose
 * first column is _id. Several queries filter by the scooter name held in AppPrefs, and fuel and
 * maintenance rows point to their scooter only by that name text. onUpgrade steps the schema
 * forward one version at a time and then calls onCreate to add any tables still missing.
 */
package app.database;

import app.util.AppPrefs;
import app.util.CursorUtils;
import app.util2.DateUtils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

import com.DalmeVia.ScooterHelper.R;

public class ScooterDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Used for resource strings in insertCategoryFromResource and for SharedPreferences in upgrade
     * step 6.
     */
    private final Context context;
    //writable database handle opened once in the constructor
    private final SQLiteDatabase database;

    public ScooterDatabaseHelper(Context context) {
        // Version 10 is what onUpgrade steps toward: an installed database at a lower version runs
        // each upgrade step from its version up to 9.
        super(context, "scooter_helper_database", null, 10);
        this.context = context;
        // getWritableDatabase is what runs onCreate or onUpgrade, and upgrade step 6 reads the
        // context field, so the assignment above must come before this call.
        database = this.getWritableDatabase();
    }

    //records of the selected scooter whose date lies between startTime and endTime
    private Cursor queryByScooterAndDateRange(String table, String startTime, String endTime) {
        // Values go straight into the SQL text, so single quotes in the scooter name are doubled,
        // e.g. O'Neil becomes O''Neil. startTime and endTime are inserted unchanged. BETWEEN
        // includes both ends and compares the date column as text.
        String query = String.format("SELECT * FROM %s WHERE %s = '%s' AND (%s BETWEEN '%s' AND '%s') ORDER BY %s DESC, %s DESC",
                table, "scooter", AppPrefs.getSelectedScooterName().replace("'", "''"), "date", startTime, endTime, "date", "_id");
        return database.rawQuery(query, null);
    }

    private Cursor queryForCurrentScooter(String table) {
        // The scooter comes from AppPrefs, not from the selected column of scooter_table.
        String currentScooter = AppPrefs.getSelectedScooterName();
        return queryByScooter(table, currentScooter);
    }

    private Cursor queryByScooter(String table, String scooter) {
        // The name is bound as an argument, so it needs no quoting. Newest date comes first, and
        // rows with the same date put the higher _id first.
        return database.query(table, null, "scooter= ?", new String[]{scooter}, null, null, "date DESC, _id DESC");
    }

    //when a scooter is deleted, also delete all the fuel and maintain records for that scooter
    public void deleteScooter(Cursor cursor, int position) {
        // Moves the cursor to the row, reads its _id from column 0 and its name, then removes that
        // scooter's maintenance and fuel records before its own row.
        cursor.moveToPosition(position);
        final int index = cursor.getInt(0);
        final String scooterName = CursorUtils.getStringValue(cursor, "scooter");
        // Records are matched by name only, so if two scooter rows share a name, the records of
        // both are removed.
        database.delete("maintain_table",
                "scooter=?",
                new String[]{scooterName});
        database.delete("fuel_table",
                "scooter=?",
                new String[]{scooterName});
        database.delete("scooter_table",
                "_id=" + index,
                null);
    }

    /**
     * Inserts fifteen categories, each with a fixed UUID, by calling insertCategoryFromResource.
     * Nothing checks for rows that already exist, so a second call adds a second set. In an empty
     * table later inserts get larger _id values, so queryCategories, which sorts by _id DESC,
     * lists them from wheel back to parking fee.
     */
    public void insertDefaultCategories() {

        insertCategoryFromResource(R.string.parking_fee,
                "ic_cat_parking_fee",
                "850f5b52-fea8-4f17-afdb-24fb4aba0016");

        insertCategoryFromResource(R.string.expense,
                "ic_cat_bills",
                "850f5b52-fea8-4f17-afdb-24fb4aba0015");

        insertCategoryFromResource(R.string.washing,
                "ic_cat_washing",
                "850f5b52-fea8-4f17-afdb-24fb4aba0014");

        insertCategoryFromResource(R.string.transmission,
                "ic_cat_transmission",
                "850f5b52-fea8-4f17-afdb-24fb4aba0013");

        insertCategoryFromResource(R.string.synchronous_belt,
                "ic_cat_synchronous_belt",
                "850f5b52-fea8-4f17-afdb-24fb4aba0012");

        insertCategoryFromResource(R.string.pulley,
                "ic_cat_pulley",
                "850f5b52-fea8-4f17-afdb-24fb4aba0011");

        insertCategoryFromResource(R.string.spark_plug,
                "ic_cat_spark_plug",
                "850f5b52-fea8-4f17-afdb-24fb4aba0010");

        insertCategoryFromResource(R.string.absorber,
                "ic_cat_absorber",
                "850f5b52-fea8-4f17-afdb-24fb4aba0009");

        insertCategoryFromResource(R.string.air_filter,
                "ic_cat_air_filter",
                "850f5b52-fea8-4f17-afdb-24fb4aba0008");

        insertCategoryFromResource(R.string.battery,
                "ic_cat_battery",
                "850f5b52-fea8-4f17-afdb-24fb4aba0007");

        insertCategoryFromResource(R.string.brake_lining,
                "ic_cat_brake_lining",
                "850f5b52-fea8-4f17-afdb-24fb4aba0006");

        insertCategoryFromResource(R.string.engine_oil,
                "ic_cat_engine_oil",
                "850f5b52-fea8-4f17-afdb-24fb4aba0005");

        insertCategoryFromResource(R.string.gear_oil,
                "ic_cat_gear_oil",
                "850f5b52-fea8-4f17-afdb-24fb4aba0004");

        insertCategoryFromResource(R.string.light,
                "ic_cat_light",
                "850f5b52-fea8-4f17-afdb-24fb4aba0003");

        insertCategoryFromResource(R.string.wheel,
                "ic_cat_wheel",
                "850f5b52-fea8-4f17-afdb-24fb4aba0002");
    }

    /**
     * Changes only the name and icon of the row at position. Its category_uuid stays the same, and
     * maintenance rows that hold the old category text are not touched.
     */
    public void updateCategory(Cursor category, int position, String categoryName, String icon) {
        category.moveToPosition(position);
        final int index = category.getInt(0);
        final ContentValues categoryValue = new ContentValues();
        categoryValue.put("category", categoryName);
        categoryValue.put("icon", icon);
        database.update("category_table",
                categoryValue,
                "_id=" + index,
                null);
    }

    public void insertCategoryFromResource(int stringResourceID, String defaultIcon, String uuid) {
        // The name is read through the stored context, so it is stored in the language active at
        // the time of the call.
        insertCategory(context.getString(stringResourceID), defaultIcon, uuid);
    }

    public void updateMaintainCategory(Cursor cursor, String newCategory) {
        // Unlike the position-based methods, this one reads the cursor's current row, so the
        // caller must move the cursor to the record first.
        final int index = cursor.getInt(0);
        ContentValues maintainValue = new ContentValues();
        maintainValue.put("category", newCategory);
        database.update("maintain_table",
                maintainValue,
                "_id=" + index,
                null);
    }

    /**
     * Moves to position, takes the _id from column 0 and overwrites every data column of that fuel
     * row with the arguments.
     */
    public void updateFuelRecord(Cursor cursor, int position, int expense, float mileage, String category, float price, String date, String scooterName, String note, float volume, float gasDiscount) {
        cursor.moveToPosition(position);
        final int index = cursor.getInt(0);
        final ContentValues fuelValue = new ContentValues();
        fuelValue.put("dollar", expense);
        fuelValue.put("km", mileage);
        fuelValue.put("category", category);
        // The unit price fills the liter column and volume fills the volume column.
        fuelValue.put("liter", price);
        fuelValue.put("date", date);
        fuelValue.put("scooter", scooterName);
        fuelValue.put("note", note);
        fuelValue.put("volume", volume);
        fuelValue.put("discount", gasDiscount);
        database.update("fuel_table",
                fuelValue,
                "_id=" + index,
                null);
    }

    //edit the detailed maintain information from the database
    public void updateMaintainRecord(Cursor maintain,
                                     int position,
                                     int expense,
                                     String category,
                                     String categoryUUID,
                                     float mileage,
                                     String brand,
                                     String date,
                                     int reminderCheckbox,
                                     float remindMileage,
                                     String scooterName,
                                     String note) {

        // Overwrites every data column of the maintenance row at position. reminderCheckbox is
        // stored in the integer reminder column, and remindMileage is stored in reminder_km.
        maintain.moveToPosition(position);
        final int index = maintain.getInt(0);
        final ContentValues maintainValue = new ContentValues();
        maintainValue.put("dollar", expense);
        maintainValue.put("category", category);
        maintainValue.put("category_uuid", categoryUUID);
        maintainValue.put("km", mileage);
        maintainValue.put("brand", brand);
        maintainValue.put("date", date);
        maintainValue.put("reminder", reminderCheckbox);
        maintainValue.put("reminder_km", remindMileage);
        maintainValue.put("scooter", scooterName);
        maintainValue.put("note", note);
        database.update("maintain_table",
                maintainValue,
                "_id=" + index,
                null);
    }

    public void insertCategory(String category, String icon, String categoryUUID) {
        final ContentValues categoryValue = new ContentValues();
        categoryValue.put("category", category);
        categoryValue.put("icon", icon);
        categoryValue.put("category_uuid", categoryUUID);
        // Any category_uuid string is accepted, and nothing checks for duplicates.
        database.insert("category_table", null, categoryValue);
    }

    public void updateMaintainReminder(Cursor cursor, int reminderCheckbox) {
        // Reads the cursor's current row, so it must already be on the record to change.
        final int index = cursor.getInt(0);
        final ContentValues maintainValue = new ContentValues();
        maintainValue.put("reminder", reminderCheckbox);
        database.update("maintain_table", maintainValue, "_id=" + index, null);
    }

    /**
     * Visits every scooter row and sets selected to "true" only where the _id equals index and
     * "false" everywhere else. For rows with _id 3, 5 and 8 and index 5, only row 5 becomes
     * "true". If no _id matches, every row ends up "false".
     */
    public void selectScooter(int index) {
        Cursor cursor = queryScooters();
        // Places the cursor before the first row, so the first moveToNext lands on row 0.
        cursor.moveToPosition(-1);
        int selectedScooterIndex;
        String selectedScooter;
        while (cursor.moveToNext()) {
            selectedScooterIndex = cursor.getInt(0);
            ContentValues scooterValue = new ContentValues();

            if (selectedScooterIndex == index) {
                selectedScooter = "true";
            } else {
                selectedScooter = "false";
            }
            scooterValue.put("selected", selectedScooter);

            database.update("scooter_table", scooterValue, "_id=" + selectedScooterIndex, null);
        }

        // The cursor is opened here, so it is closed here once the loop ends.
        cursor.close();
    }

    //edit the detailed scooter information
    public void updateScooter(Cursor scooter,
                              int position,
                              String scooterName,
                              String brand,
                              String plate,
                              String productDate,
                              String category,
                              String fuelType,
                              String gasStationString) {
        // Writes every scooter column except selected. Fuel and maintenance rows still hold the
        // old name, and updateFuelScooter and updateMaintainScooter each rename one record at a
        // time.
        scooter.moveToPosition(position);
        final int index = scooter.getInt(0);
        final ContentValues scooterValue = new ContentValues();
        scooterValue.put("scooter", scooterName);
        scooterValue.put("brand", brand);
        scooterValue.put("license", plate);
        scooterValue.put("product_date", productDate);
        scooterValue.put("category", category);
        scooterValue.put("fuel_type", fuelType);
        scooterValue.put("gas_station", gasStationString);
        database.update("scooter_table",
                scooterValue,
                "_id=" + index,
                null);
    }

    public void updateFuelScooter(Cursor cursor, String newScooter) {
        // Reads the cursor's current row without moving it.
        final int index = cursor.getInt(0);
        ContentValues fuelValue = new ContentValues();
        fuelValue.put("scooter", newScooter);
        database.update("fuel_table", fuelValue, "_id=" + index, null);
    }

    public void addDefaultScooter(@Nullable Context context) {

        // With no context there is no app name to use, so nothing is inserted and AppPrefs is left
        // unchanged.
        if (context == null) {
            return;
        }

        final String appName = context.getString(R.string.app_name);

        //a scooter with default name (app name) but empty brand and license plate
        insertScooter(appName,
                "",
                "",
                DateUtils.getToday(),
                "ic_scooter",
                "95\u7121\u925b\u6c7d\u6cb9",
                "cpc",
                "true");

        //update the preference to remember the selected scooter
        AppPrefs.setSelectedScooter(appName, "ic_scooter");
    }

    public void updateMaintainScooter(Cursor cursor, String newScooter) {
        // Like updateFuelScooter, this works on the cursor's current row.
        final int index = cursor.getInt(0);
        ContentValues maintainValue = new ContentValues();
        maintainValue.put("scooter", newScooter);
        database.update("maintain_table", maintainValue, "_id=" + index, null);
    }

    //insert the detailed information in fuel database
    public void insertFuelRecord(int expense, float mileage, String category, float price, String date, String scooterName, String note, float volume, float gasDiscount) {
        // Uses the same column mapping as updateFuelRecord, so price goes into liter and volume
        // goes into volume.
        final ContentValues fuelValue = new ContentValues();
        fuelValue.put("dollar", expense);
        fuelValue.put("km", mileage);
        fuelValue.put("category", category);
        fuelValue.put("liter", price);
        fuelValue.put("date", date);
        fuelValue.put("scooter", scooterName);
        fuelValue.put("note", note);
        fuelValue.put("volume", volume);
        fuelValue.put("discount", gasDiscount);
        database.insert("fuel_table", null, fuelValue);
    }

    //insert the detailed information in maintain database
    public void insertMaintainRecord(int expense,
                                     String category,
                                     String categoryUUID,
                                     float mileage,
                                     String brand,
                                     String date,
                                     int reminder,
                                     float reminderMileage,
                                     String scooterName,
                                     String note) {
        // Uses the same columns as updateMaintainRecord, with reminder as an integer flag and
        // reminderMileage in reminder_km.
        final ContentValues maintainValue = new ContentValues();
        maintainValue.put("dollar", expense);
        maintainValue.put("category", category);
        maintainValue.put("category_uuid", categoryUUID);
        maintainValue.put("km", mileage);
        maintainValue.put("brand", brand);
        maintainValue.put("date", date);
        maintainValue.put("reminder", reminder);
        maintainValue.put("reminder_km", reminderMileage);
        maintainValue.put("scooter", scooterName);
        maintainValue.put("note", note);
        database.insert("maintain_table", null, maintainValue);
    }

    public void insertScooter(String scooter,
                              String brand,
                              String plate,
                              String productDate,
                              String category,
                              String fuelType,
                              String gasStationString,
                              String selectedString) {
        ContentValues scooterValue = new ContentValues();
        scooterValue.put("scooter", scooter);
        scooterValue.put("brand", brand);
        scooterValue.put("license", plate);
        scooterValue.put("product_date", productDate);
        scooterValue.put("category", category);
        scooterValue.put("fuel_type", fuelType);
        scooterValue.put("gas_station", gasStationString);
        // selected holds the text "true" or "false", the same strings selectScooter writes.
        scooterValue.put("selected", selectedString);
        database.insert("scooter_table", null, scooterValue);
    }

    public Cursor queryCategories() {
        // Newest category first.
        return database.query("category_table", null, null, null, null, null, "_id DESC");
    }

    public void deleteAllCategories() {
        // Removes every category row. With AUTOINCREMENT, SQLite does not reuse earlier _id
        // values, so later inserts continue above the previous highest _id.
        final String sql = "delete from category_table";
        database.execSQL(sql);
    }

    //close the database
    @Override
    public synchronized void close() {
        // Closes the handle opened in the constructor. Every method here uses that field, so the
        // helper cannot run queries after this call.
        database.close();
    }

    //default queries
    public Cursor queryAllFuel() {
        // Covers every scooter, in the same date-then-_id order as queryByScooter.
        return database.query("fuel_table", null, null, null, null, null, "date DESC, _id DESC");
    }

    public Cursor queryFuelForCurrentScooter() {
        return queryForCurrentScooter("fuel_table");
    }

    public void deleteCategory(Cursor cursor, int position) {
        // Only the category row is removed. Maintenance rows that point to it by name or UUID stay
        // in place.
        cursor.moveToPosition(position);
        final int index = cursor.getInt(0);
        database.delete("category_table", "_id=" + index, null);
    }

    public Cursor queryFuelForScooter(String scooter) {
        // Returns the same rows as queryFuelByScooterName.
        return queryByScooter("fuel_table", scooter);
    }

    //create the database
    @Override
    public void onCreate(SQLiteDatabase db) {

        //create the maintain table
        final String CREATE_TABLE_MAINTAIN_SQL = "CREATE TABLE IF NOT EXISTS maintain_table(_id INTEGER PRIMARY KEY AUTOINCREMENT,dollar INTEGER,category TEXT,km FLOAT,brand TEXT,date TEXT,reminder INTEGER,reminder_km FLOAT,scooter TEXT,note TEXT,category_uuid TEXT)";

        // IF NOT EXISTS on each table lets onUpgrade call this method at the end: tables already
        // present are left as they are and missing ones are created. Each table lists _id first,
        // which the cursor-based edit methods rely on.
        db.execSQL(CREATE_TABLE_MAINTAIN_SQL);

        //create the fuel table
        final String CREATE_TABLE_FUEL_SQL = "CREATE TABLE IF NOT EXISTS fuel_table(_id INTEGER PRIMARY KEY AUTOINCREMENT,dollar INTEGER,km FLOAT,liter FLOAT,category TEXT,date TEXT,scooter TEXT,note TEXT,volume TEXT,discount TEXT)";

        db.execSQL(CREATE_TABLE_FUEL_SQL);

        //create the category table
        final String CREATE_TABLE_CATEGORY_SQL = "CREATE TABLE IF NOT EXISTS category_table(_id INTEGER PRIMARY KEY AUTOINCREMENT,category TEXT,icon TEXT,category_uuid TEXT)";
        db.execSQL(CREATE_TABLE_CATEGORY_SQL);

        //create the scooter table
        final String CREATE_TABLE_SCOOTER_SQL = "CREATE TABLE IF NOT EXISTS scooter_table(_id INTEGER PRIMARY KEY AUTOINCREMENT,scooter TEXT,brand TEXT,license TEXT,product_date TEXT,category TEXT,fuel_type TEXT,gas_station TEXT,selected TEXT)";

        // selected is text, and its values "true" and "false" also decide the order in
        // queryScooters.
        db.execSQL(CREATE_TABLE_SCOOTER_SQL);
    }

    //disable write-ahead logging
    @Override
    public void onOpen(SQLiteDatabase db) {
        // Runs on every open, including the one started in the constructor, so write-ahead logging
        // is off for every session this helper opens.
        super.onOpen(db);
        db.disableWriteAheadLogging();
    }

    //upon database upgrade:
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //if it's the same version, no need to update databases
        if (newVersion <= oldVersion)
            return;

        // Each case N moves the schema from version N to N+1, so an upgrade from 7 to 10 runs
        // cases 7, 8 and 9 in that order. onCreate runs after them (a table it made first would
        // already have the columns the steps add).
        for (int version = oldVersion; version < newVersion; ++version) {
            // Steps with no case, such as any version from 10 up, do nothing.
            switch (version) {
                case 1:
                    //add reminder columns to maintain table
                    final String ADD_REMINDER_INTEGER = "ALTER TABLE maintain_table ADD COLUMN reminder INTEGER DEFAULT 0";
                    // Existing maintenance rows get reminder 0 and reminder_km 0.
                    db.execSQL(ADD_REMINDER_INTEGER);
                    final String ADD_REMINDER_FLOAT = "ALTER TABLE maintain_table ADD COLUMN reminder_km FLOAT DEFAULT 0";
                    db.execSQL(ADD_REMINDER_FLOAT);
                    break;

                case 2:
                    //add scooter column to maintain table
                    final String ADD_SCOOTER_MAINTAIN = "ALTER TABLE maintain_table ADD COLUMN scooter TEXT DEFAULT 'scooter'";
                    // Records created before this step get the text 'scooter' as their scooter
                    // name, so they only show up for a scooter with that name.
                    db.execSQL(ADD_SCOOTER_MAINTAIN);

                    //add scooter column to fuel table
                    final String ADD_SCOOTER_FUEL = "ALTER TABLE fuel_table ADD COLUMN scooter TEXT DEFAULT 'scooter'";
                    db.execSQL(ADD_SCOOTER_FUEL);

                    //create a new scooter table in its version 3 shape (cases 4, 6, 7 and 8 add the rest)
                    final String CREATE_TABLE_SCOOTER_SQL = "CREATE TABLE IF NOT EXISTS scooter_table(_id INTEGER PRIMARY KEY AUTOINCREMENT,scooter TEXT,brand TEXT,license TEXT,product_date TEXT)";
                    db.execSQL(CREATE_TABLE_SCOOTER_SQL);

                    break;

                case 3:
                    //rebuild the category table through a temporary table
                    final String CREATE_TABLE_CATEGORY_TEMP_SQL = "CREATE TABLE IF NOT EXISTS temp_table(_id INTEGER PRIMARY KEY AUTOINCREMENT,category TEXT,icon TEXT)";
                    // temp_table has the same three columns in the same order as the category
                    // table at this version, so SELECT * copies each row and its _id by position
                    // before the old table is dropped.
                    db.execSQL(CREATE_TABLE_CATEGORY_TEMP_SQL);

                    db.execSQL("INSERT INTO temp_table SELECT * FROM category_table");
                    db.execSQL("DROP TABLE category_table");
                    db.execSQL("ALTER TABLE temp_table RENAME TO category_table");
                    break;

                case 4:
                    //add icon column to scooter table
                    final String ADD_SCOOTER_ICON = "ALTER TABLE scooter_table ADD COLUMN category TEXT DEFAULT 'ic_scooter'";
                    // The column is named category but holds an icon name, with 'ic_scooter' for
                    // existing scooters.
                    db.execSQL(ADD_SCOOTER_ICON);
                    break;

                case 5:
                    //add maintain note column
                    final String ADD_MAINTAIN_NOTE = "ALTER TABLE maintain_table ADD COLUMN note TEXT";
                    db.execSQL(ADD_MAINTAIN_NOTE);
                    //add fuel note column
                    final String ADD_FUEL_NOTE = "ALTER TABLE fuel_table ADD COLUMN note TEXT";
                    db.execSQL(ADD_FUEL_NOTE);
                    break;

                case 6:
                    //add fuel type column, defaulting to the stored preference
                    final SharedPreferences sharedPreferences = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);

                    // The stored FuelType preference, or the fixed fallback string if there is
                    // none, is joined into the DEFAULT clause, so every existing scooter gets that
                    // value.
                    final String ADD_FUEL_TYPE =
                            "ALTER TABLE scooter_table ADD COLUMN fuel_type TEXT DEFAULT '" +
                                    sharedPreferences.getString("FuelType", "98\u7121\u925b\u6c7d\u6cb9") +
                                    "'";
                    db.execSQL(ADD_FUEL_TYPE);
                    break;

                case 7:
                    final String ADD_GAS_STATION =
                            "ALTER TABLE scooter_table ADD COLUMN gas_station TEXT DEFAULT 'cpc'";
                    // Existing scooters get the fixed gas-station string, and existing fuel rows
                    // get volume 0 and discount 0.
                    db.execSQL(ADD_GAS_STATION);
                    //add volume and discount to the fuel record
                    final String ADD_FUEL_VOLUME_PURCHASED = "ALTER TABLE fuel_table ADD COLUMN volume FLOAT DEFAULT 0";
                    db.execSQL(ADD_FUEL_VOLUME_PURCHASED);

                    final String ADD_GAS_DISCOUNT = "ALTER TABLE fuel_table ADD COLUMN discount FLOAT DEFAULT 0";
                    db.execSQL(ADD_GAS_DISCOUNT);
                    break;

                case 8:
                    //add the selected column to the scooter table
                    final String ADD_SELECTED =
                            "ALTER TABLE scooter_table ADD COLUMN selected TEXT DEFAULT 'false'";
                    // Existing scooters all get 'false', so none is selected until selectScooter
                    // or an insert with "true" sets one.
                    db.execSQL(ADD_SELECTED);
                    break;

                case 9:
                    //add UUID to category
                    final String ADD_CATEGORY_UUID_TO_MAINTAIN =
                            "ALTER TABLE maintain_table ADD COLUMN category_uuid TEXT DEFAULT ''";
                    // Older maintenance and category rows get an empty UUID, so a lookup by a
                    // non-empty UUID does not find them.
                    db.execSQL(ADD_CATEGORY_UUID_TO_MAINTAIN);
                    final String ADD_CATEGORY_UUID_TO_CATEGORY =
                            "ALTER TABLE category_table ADD COLUMN category_uuid TEXT DEFAULT ''";
                    db.execSQL(ADD_CATEGORY_UUID_TO_CATEGORY);
                    break;
                default:
                    break;
            }
        }

        //make sure all tables exist
        onCreate(db);
    }

    public Cursor queryFuelByScooterName(String scooterName) {
        final String FUEL_TABLE = "fuel_table";
        final String COLUMN_SCOOTER_NAME = "scooter";
        final String COLUMN_DATE = "date";
        // Returns the same rows as queryFuelForScooter, for a scooter given by name instead of the
        // one in AppPrefs.
        return database.query(FUEL_TABLE, null, COLUMN_SCOOTER_NAME + "= ?", new String[]{scooterName}, null, null, COLUMN_DATE + " DESC, _id DESC");
    }

    public Cursor queryFuelInDateRange(String startDate, String endDate) {
        // Limited to the scooter in AppPrefs. The dates are inserted into the SQL text as given.
        return queryByScooterAndDateRange("fuel_table", startDate, endDate);
    }

    public Cursor queryAllMaintain() {
        // Covers every scooter, with the newest date first.
        return database.query("maintain_table", null, null, null, null, null, "date DESC, _id DESC");
    }

    public Cursor queryMaintainForCurrentScooter() {
        return queryForCurrentScooter("maintain_table");
    }

    public Cursor queryMaintainForScooter(String scooter) {
        return queryByScooter("maintain_table", scooter);
    }

    public Cursor queryMaintainByCategory(String category) {
        // Limited to the scooter in AppPrefs and matched by category text. Newest insert comes
        // first, not newest date.
        return database.query("maintain_table",
                null,
                "scooter= ? and category= ?",
                new String[]{AppPrefs.getSelectedScooterName(), category},
                null,
                null,
                "_id DESC");
    }

    public Cursor queryMaintainByCategoryUuid(String categoryUUID) {
        // Same as queryMaintainByCategoryUuid's text twin above but matched by category_uuid,
        // which keeps working after a category is renamed.
        return database.query("maintain_table",
                null,
                "scooter= ? and category_uuid= ?",
                new String[]{AppPrefs.getSelectedScooterName(), categoryUUID},
                null,
                null,
                "_id DESC");
    }

    public void deleteFuelRecord(Cursor fuel, int position) {
        // Moves to position and deletes the fuel row whose _id is in column 0.
        fuel.moveToPosition(position);
        final int index = fuel.getInt(0);
        database.delete("fuel_table", "_id=" + index, null);
    }

    public Cursor queryMaintainByScooterName(String scooter) {
        // Same rows and order as queryMaintainForScooter.
        return database.query("maintain_table", null, "scooter= ?", new String[]{scooter}, null, null, "date DESC, _id DESC");
    }

    public Cursor queryMaintainInDateRange(String startDate, String endDate) {
        // Limited to the scooter in AppPrefs and to dates from startDate to endDate, both
        // included.
        return queryByScooterAndDateRange("maintain_table", startDate, endDate);
    }

    public void deleteMaintainRecord(Cursor maintain, int position) {
        // Deletes only the maintenance row at position, found by its _id.
        maintain.moveToPosition(position);
        final int index = maintain.getInt(0);
        database.delete("maintain_table", "_id=" + index, null);
    }

    public Cursor queryScooters() {
        // selected is sorted as text, and "true" sorts after "false", so the selected scooter
        // comes first and the rest follow, newest first.
        return database.query("scooter_table", null, null, null, null, null, "selected DESC, _id DESC");
    }

    public Cursor queryScooterByName(String scooterName) {
        // Names are not unique, so several rows may match. The newest row comes first.
        return database.query("scooter_table", null, "scooter= ?", new String[]{scooterName}, null, null, "_id DESC");
    }
}
