/*
 * Creates and maintains a local SQLite database named construction. It holds eleven tables:
 * expense parties, bill parties, work rates, expenses, bills with their line items, material
 * entries, and the name lists used to fill pickers. Each table's schema lives in a pair of CREATE
 * and DROP constants, which onCreate, onUpgrade and the delete*Ldb resets all reuse, so a column
 * change is made in one CREATE string. Most write and cursor methods take an SQLiteDatabase from
 * the caller and leave opening, closing and transactions to it. The getAll*, getworknumber and
 * getallasyncdata readers fetch the helper's own readable database and return plain lists, maps or
 * counts. A bill and its items are linked only by the billno text, which updateBillLdb and
 * updateBillItemsLdb rewrite in step.
 */
package com.qualarix.sitesmanagement.dbmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The framework calls onCreate the first time the database file is opened, and onUpgrade when
 * DB_VERSION is higher than the version recorded in the file.
 */
public class DbHandler extends SQLiteOpenHelper {
    /**
     * Recorded in the file on first creation. Raising it makes the next getReadableDatabase or
     * getWritableDatabase call run onUpgrade, which here drops every table and its rows.
     */
    private static final int DB_VERSION = 1;
    /**
     * name is UNIQUE, so a second insert with the same name is rejected and saveExpensePartiesTldb
     * returns -1. updateExpensePartiesLdb finds rows by this name.
     */
    private static final String CREATE_TABLE = "CREATE TABLE expense_parties(id integer primary key autoincrement, " +
            "name text NOT NULL UNIQUE,address text,pan_no text,site_id text,sync_status integer)";

    /**
     * Also UNIQUE on name, so duplicate inserts through saveBillsPartiesTldb return -1. Bank
     * details are plain text columns with no format check.
     */
    private static final String CREATE_BILL_PARTY_TABLE = "CREATE TABLE bills_party(id integer primary key autoincrement," +
            "name text NOT NULL UNIQUE,pan_no text,bank_ac text,ifsc text,bankname text,site_id text,sync_status integer)";

    /**
     * Names are not unique here, so readWorkDetailFLDB can return several rows for one work name.
     * rate is text, so any arithmetic on it must parse it first.
     */
    private static final String CREATE_BILL_WORK_TABLE = "CREATE TABLE bills_work(id integer primary key autoincrement," +
            "name text,unit text,rate text)";


    /**
     * amount is NOT NULL, so an insert with a null amount is rejected and writes no row. status
     * takes 'Pending' whenever an insert leaves it out, which insertExpenseData does and
     * syncExpenseData does not.
     */
    private static final String CREATE_EXPENSE_TABLE = "CREATE TABLE expenses(id integer primary key autoincrement, " +
            "party text,head text,particular text,amount text NOT NULL,remark text,image text,sync_status integer," +
            "uname text,datetime text,status DEFAULT 'Pending')";


    /**
     * Bill header. billno is plain text with no uniqueness, and rows in new_bills_item_entry
     * belong to a bill only by carrying the same billno.
     */
    private static final String CREATE_NEW_BILL_ENTRY_TABLE = "CREATE TABLE new_bills_entry(id integer primary key autoincrement, " +
            "party text,date text,billno text,fromdate text,todate text,uname text,site_id text,sync_status integer," +
            "status DEFAULT 'Pending')";

    /**
     * qty and amount are stored exactly as passed; nothing here derives amount from rate and qty.
     */
    private static final String CREATE_NEW_BILL_ITEM_ENTRY_TABLE = "CREATE TABLE new_bills_item_entry(id integer primary key autoincrement, " +
            "name text,unit text,rate text,qty text,amount text,billno text,site_id text,sync_status integer)";

    /**
     * The four one-column lookup tables (this one, materials, material_supplier and units) are
     * read only by the sorted getAll*Labels methods. Their names have no UNIQUE constraint.
     */
    private static final String CREATE_HEAD_TABLE = "CREATE TABLE expense_head (id integer primary key autoincrement, name text)";
    private static final String CREATE_MATERIAL_TABLE = "CREATE TABLE materials(id integer primary key autoincrement, name text )";
    private static final String CREATE_SUPPLIER_TABLE = "CREATE TABLE material_supplier(id integer primary key autoincrement, name text )";
    private static final String CREATE_UNIT_TABLE = "CREATE TABLE units(id integer primary key autoincrement, name text )";
    /**
     * Like expenses, status defaults to 'Pending' unless the insert sets it explicitly, as
     * syncMaterialsEntryData does.
     */
    private static final String CREATE_MATERIAL_ENTRY_TABLE = "CREATE TABLE material_entry(id integer primary key autoincrement, " +
            "supplier text,material text,unit text,qty text,vehical text,image text,uname text,datetime text," +
            "sync_status integer,status DEFAULT 'Pending')";

    /**
     * Each DROP uses IF EXISTS, so onUpgrade and the resets succeed even when the table is
     * missing. Each DROP pairs with the CREATE of the same table.
     */
    private static final String DROP_TABLE = "DROP TABLE IF EXISTS expense_parties";
    private static final String DROP_BILL_PARTY_TABLE = "DROP TABLE IF EXISTS bills_party";
    private static final String DROP_BILL_WORK_TABLE = "DROP TABLE IF EXISTS bills_work";
    private static final String DROP_EXPENSE_TABLE = "DROP TABLE IF EXISTS expenses";
    private static final String DROP_NEW_BILL_ENTRY_TABLE = "DROP TABLE IF EXISTS new_bills_entry";
    private static final String DROP_NEW_BILL_ITEM_ENTRY_TABLE = "DROP TABLE IF EXISTS new_bills_item_entry";
    private static final String DROP_MATERIAL_ENTRY_TABLE = "DROP TABLE IF EXISTS material_entry";
    private static final String DROP_HEAD_TABLE = "DROP TABLE IF EXISTS expense_head";
    private static final String DROP_MATERIAL_TABLE = "DROP TABLE IF EXISTS materials";
    private static final String DROP_SUPPLIER_TABLE = "DROP TABLE IF EXISTS material_supplier";
    private static final String DROP_UNIT_TABLE = "DROP TABLE IF EXISTS units";

    /**
     * Every instance works on the same file, construction; the null argument selects the default
     * cursor factory.
     */
    public DbHandler(Context context) {
        super(context, "construction", null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
        db.execSQL(CREATE_HEAD_TABLE);
        db.execSQL(CREATE_EXPENSE_TABLE);
        db.execSQL(CREATE_MATERIAL_TABLE);
        db.execSQL(CREATE_SUPPLIER_TABLE);
        db.execSQL(CREATE_UNIT_TABLE);
        db.execSQL(CREATE_MATERIAL_ENTRY_TABLE);
        db.execSQL(CREATE_BILL_PARTY_TABLE);
        db.execSQL(CREATE_BILL_WORK_TABLE);
        db.execSQL(CREATE_NEW_BILL_ENTRY_TABLE);
        db.execSQL(CREATE_NEW_BILL_ITEM_ENTRY_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(DROP_TABLE);
        db.execSQL(DROP_HEAD_TABLE);
        db.execSQL(DROP_EXPENSE_TABLE);
        db.execSQL(DROP_MATERIAL_TABLE);
        db.execSQL(DROP_SUPPLIER_TABLE);
        db.execSQL(DROP_UNIT_TABLE);
        db.execSQL(DROP_MATERIAL_ENTRY_TABLE);
        db.execSQL(DROP_BILL_PARTY_TABLE);
        db.execSQL(DROP_BILL_WORK_TABLE);
        db.execSQL(DROP_NEW_BILL_ENTRY_TABLE);
        db.execSQL(DROP_NEW_BILL_ITEM_ENTRY_TABLE);
        onCreate(db);
    }

    /**
     * Returns the new row id, or -1 when SQLite rejects the row. For example, saving the name
     * 'ABC' twice gives a valid id the first time and -1 the second.
     */
    public long saveExpensePartiesTldb(String name, String add, String pan, String siteid, int syncStatus, SQLiteDatabase db){
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("address", add);
        values.put("pan_no", pan);
        values.put("site_id", siteid);
        values.put("sync_status", syncStatus);
        return db.insert("expense_parties", null, values);
    }

    /**
     * Returns the row id or -1, the latter on a repeated name because of the UNIQUE constraint on
     * bills_party.name.
     */
    public long saveBillsPartiesTldb(String name, String pan, String bankAc, String ifsc, String bankName,String siteid, int syncStatus, SQLiteDatabase db){
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("pan_no", pan);
        values.put("bank_ac", bankAc);
        values.put("ifsc", ifsc);
        values.put("bankname", bankName);
        values.put("site_id", siteid);
        values.put("sync_status", syncStatus);
        return db.insert("bills_party", null, values);
    }
    /**
     * Adds one line of a bill, tied to its header only through billno, so billno must equal the
     * value saved by insertbillentry. The insert result is discarded, so a rejected row goes
     * unnoticed by the caller.
     */
    public void saveNewBillItems(String name, String unit, String rate,String qty, String amount,String billno,String site, int syncStatus, SQLiteDatabase db){
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("unit", unit);
        values.put("rate", rate);
        values.put("qty", qty);
        values.put("amount", amount);
        values.put("billno", billno);
        values.put("site_id", site);
        values.put("sync_status", syncStatus);
        db.insert("new_bills_item_entry", null, values);
    }

    /**
     * Appends one name with no duplicate check, so saving the same head twice makes it appear
     * twice in getAllHeadLabels.
     */
    public void saveExpenseHeadTldb(String name,SQLiteDatabase db){
        ContentValues values = new ContentValues();
        values.put("name", name);
        db.insert("expense_head", null, values);
    }

    /**
     * Same one-column insert as saveExpenseHeadTldb, into materials; duplicates are kept.
     */
    public void saveMaterialsTldb(String name,SQLiteDatabase db){
        ContentValues values = new ContentValues();
        values.put("name", name);
        db.insert("materials", null, values);
    }

    /**
     * Same pattern for supplier names, read back by getAllSupplierLabels.
     */
    public void saveSuppliersTldb(String name,SQLiteDatabase db){
        ContentValues values = new ContentValues();
        values.put("name", name);
        db.insert("material_supplier", null, values);
    }

    /**
     * Same pattern for unit names, read back by getAllUnitLabels.
     */
    public void saveUnitsTldb(String name,SQLiteDatabase db){
        ContentValues values = new ContentValues();
        values.put("name", name);
        db.insert("units", null, values);
    }

    /**
     * No uniqueness on name, so saving one work twice yields two rows, and readWorkDetailFLDB then
     * returns both.
     */
    public void saveBillsWorkTldb(String name,String unit,String rate,SQLiteDatabase db){
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("unit", unit);
        values.put("rate", rate);
        db.insert("bills_work", null, values);
    }

    /**
     * status is not put, so the column default 'Pending' applies. The date string is stored as
     * given, and getAllExpenseAccToDate later matches it only by exact text equality.
     */
    public void insertExpenseData(String party, String head, String particulars, String amt, String remark, String img, String uname, String date, int syncstatus,SQLiteDatabase db){
            ContentValues values = new ContentValues();
            values.put("party", party);
            values.put("head", head);
            values.put("particular", particulars);
            values.put("amount",amt);
            values.put("remark", remark);
            values.put("image", img);
            values.put("uname", uname);
            values.put("sync_status", syncstatus);
            values.put("datetime",date);
            db.insert("expenses", null, values);
    }

    /**
     * Like insertExpenseData, leaves status to its 'Pending' default. vehical and image are stored
     * as passed.
     */
    public void insertMaterialsEntryData(String supplier, String material, String unit, String qty, String vehical, String img, String uname, String date, int syncstatus,SQLiteDatabase db){
        ContentValues values = new ContentValues();
        values.put("supplier", supplier);
        values.put("material", material);
        values.put("unit", unit);
        values.put("qty",qty);
        values.put("vehical", vehical);
        values.put("image", img);
        values.put("uname", uname);
        values.put("datetime",date);
        values.put("sync_status", syncstatus);
        db.insert("material_entry", null, values);
    }
    /**
     * Creates a bill header with status defaulting to 'Pending'. The items saved by
     * saveNewBillItems under the same billno become its lines.
     */
    public void insertbillentry(String party,String billno,String date,String fdate,String tdate,String uname,String site,int syncstatus,SQLiteDatabase db){
        ContentValues values = new ContentValues();
        values.put("party", party);
        values.put("billno", billno);
        values.put("date", date);
        values.put("fromdate",fdate);
        values.put("todate", tdate);
        values.put("uname", uname);
        values.put("site_id", site);
        values.put("sync_status", syncstatus);
        db.insert("new_bills_entry", null, values);
    }


    /**
     * Unlike insertbillentry, this writes status explicitly, so the 'Pending' default does not
     * apply. A null status is stored as NULL rather than replaced by the default.
     */
    public void syncbillentry(String party,String date,String billno,String fdate,String tdate,String uname,String site,int syncstatus,String status,SQLiteDatabase db){
        ContentValues values = new ContentValues();
        values.put("party", party);
        values.put("billno", billno);
        values.put("date", date);
        values.put("fromdate",fdate);
        values.put("todate", tdate);
        values.put("site_id", site);
        values.put("uname", uname);
        values.put("sync_status", syncstatus);
        values.put("status", status);
        db.insert("new_bills_entry", null, values);
    }



    /**
     * Writes status explicitly and puts no image, so the new row's image column is NULL.
     */
    public void syncExpenseData(String party, String head, String particulars, String amt, String remark, String uname, String date, int syncstatus,String status,SQLiteDatabase db){
        ContentValues values = new ContentValues();
        values.put("party", party);
        values.put("head", head);
        values.put("particular", particulars);
        values.put("amount",amt);
        values.put("remark", remark);
        values.put("sync_status", syncstatus);
        values.put("uname", uname);
        values.put("datetime",date);
        values.put("status", status);
        db.insert("expenses", null, values);
    }

    /**
     * Same shape as syncExpenseData for material entries: explicit status, image left NULL.
     */
    public void syncMaterialsEntryData(String supplier, String material, String unit, String qty, String vehical, String uname, String date, int syncstatus,String status,SQLiteDatabase db){
        ContentValues values = new ContentValues();
        values.put("supplier", supplier);
        values.put("material", material);
        values.put("unit", unit);
        values.put("qty",qty);
        values.put("vehical", vehical);
        values.put("uname", uname);
        values.put("datetime",date);
        values.put("sync_status", syncstatus);
        values.put("status", status);
        db.insert("material_entry", null, values);
    }

    /**
     * Returns an open cursor over every party, with columns in projection order from name at index
     * 0 to sync_status at index 4. The caller must close it.
     */
    public Cursor readExpensePartiesFldb(SQLiteDatabase db){
        String [] projection = {"name","address","pan_no",
            "site_id","sync_status"};
        return db.query("expense_parties",projection,null,null,null,null,null);
    }

    /**
     * No selection or ordering is given, so every bill party comes back in table order rather than
     * sorted by name.
     */
    public Cursor readBillsPartiesFldb(SQLiteDatabase db){
        String [] projection = {"name","pan_no","bank_ac",
                "ifsc","bankname","site_id"
                ,"sync_status"};
        return db.query("bills_party",projection,null,null,null,null,null);
    }

    /**
     * Unlike the maps built by getAllExpense, this cursor includes the image column.
     */
    public Cursor readExpenseFldb(SQLiteDatabase db){
        String [] projection = {"id","party","head","particular",
                "amount","remark","image","uname","datetime","sync_status"};
        return db.query("expenses",projection,null,null,null,null,null);
    }

    /**
     * Carries image and sync_status, neither of which getAllMaterialEntry puts into its maps.
     */
    public Cursor readMaterialsEntryFldb(SQLiteDatabase db){
        String [] projection = {"id","supplier","material","unit",
                "qty","vehical","image","uname","datetime","sync_status"};
        return db.query("material_entry",projection,null,null,null,null,null);
    }
    /**
     * Reads sync_status but not status, while readNewBillEntryAccToBillno reads status but not
     * sync_status.
     */
    public Cursor readNewBillEntryFldb(SQLiteDatabase db){
        String [] projection = {"party","billno","date",
                "fromdate","todate","uname","sync_status"};
        return db.query("new_bills_entry",projection,null,null,null,null,null);
    }
    /**
     * LIKE ignores ASCII letter case and treats % and _ in the argument as wildcards. For example,
     * the argument 'b_1' would match a stored 'B21'.
     */
    public Cursor readNewBillEntryAccToBillno(SQLiteDatabase db,String billno){
        String [] projection = {"party","billno","date",
                "fromdate","todate","uname","status"};
        return db.query("new_bills_entry",projection,"billno LIKE ?",new String[]{billno},null,null,null);
    }
    /**
     * Returns rate at index 0 and unit at index 1. Because names in bills_work can repeat, the
     * cursor may hold several rows for one name.
     */
    public Cursor readWorkDetailFLDB(String name,SQLiteDatabase db){
        String [] projection = {"rate","unit"};
        return db.query("bills_work",projection,"name LIKE ?",new String[]{name},null,null,null);
    }


    /**
     * Updates every party whose name matches under LIKE rules. UNIQUE is case-sensitive, so 'Abc'
     * and 'abc' can both exist, and an argument of 'abc' updates both.
     */
    public void updateExpensePartiesLdb(String party,int syncStatus,SQLiteDatabase db){
        ContentValues values = new ContentValues();
        values.put("sync_status", syncStatus);
        db.update("expense_parties", values, "name LIKE ?", new String[]{party});
    }
    /**
     * Renames the bill from foldbillno to billno and sets its sync_status in one statement. Pair
     * it with updateBillItemsLdb using the same two values; otherwise getNewBillItems(billno)
     * finds none of the bill's lines.
     */
    public void updateBillLdb(String foldbillno,String billno,int syncStatus,SQLiteDatabase db){
        ContentValues values = new ContentValues();
        values.put("sync_status", syncStatus);
        values.put("billno", billno);
        db.update("new_bills_entry", values, "billno LIKE ?", new String[]{foldbillno});
    }
    /**
     * Item rows keep their sync_status; only billno moves from foldbillno to billno, using the
     * same LIKE matching as updateBillLdb.
     */
    public void updateBillItemsLdb(String foldbillno,String billno,SQLiteDatabase db){
        ContentValues values = new ContentValues();
        values.put("billno", billno);
        db.update("new_bills_item_entry", values, "billno LIKE ?", new String[]{foldbillno});
    }
    /**
     * Same LIKE-based match as updateExpensePartiesLdb, applied to bills_party.
     */
    public void updateBillsPartiesLdb(String party,int syncStatus,SQLiteDatabase db){
        ContentValues values = new ContentValues();
        values.put("sync_status", syncStatus);
        db.update("bills_party", values, "name LIKE ?", new String[]{party});
    }

    /**
     * Empties the table by dropping and recreating it. Dropping also removes the table's
     * sqlite_sequence entry, so new ids start again from 1.
     */
    public void deleteExpensePartiesLdb(SQLiteDatabase db){
        db.execSQL(DROP_TABLE);
        db.execSQL(CREATE_TABLE);
    }

    public void deleteBillsPartiesLdb(SQLiteDatabase db){
        db.execSQL(DROP_BILL_PARTY_TABLE);
        db.execSQL(CREATE_BILL_PARTY_TABLE);
    }
    public void deleteBillsWorkLdb(SQLiteDatabase db){
        db.execSQL(DROP_BILL_WORK_TABLE);
        db.execSQL(CREATE_BILL_WORK_TABLE);
    }

    /**
     * Clears every expense, including rows with sync_status 1 that getallasyncdata would otherwise
     * count.
     */
    public void deleteExpenseLdb(SQLiteDatabase db){
        db.execSQL(DROP_EXPENSE_TABLE);
        db.execSQL(CREATE_EXPENSE_TABLE);
    }
    public void deleteMaterialEntryLdb(SQLiteDatabase db){
        db.execSQL(DROP_MATERIAL_ENTRY_TABLE);
        db.execSQL(CREATE_MATERIAL_ENTRY_TABLE);
    }
    public void deleteExpenseHeadLdb(SQLiteDatabase db){
        db.execSQL(DROP_HEAD_TABLE);
        db.execSQL(CREATE_HEAD_TABLE);
    }
    public void deleteMaterialsLdb(SQLiteDatabase db){
        db.execSQL(DROP_MATERIAL_TABLE);
        db.execSQL(CREATE_MATERIAL_TABLE);
    }
    public void deleteMaterialsSuppliersLdb(SQLiteDatabase db){
        db.execSQL(DROP_SUPPLIER_TABLE);
        db.execSQL(CREATE_SUPPLIER_TABLE);
    }
    public void deleteMaterialsUnitsLdb(SQLiteDatabase db){
        db.execSQL(DROP_UNIT_TABLE);
        db.execSQL(CREATE_UNIT_TABLE);
    }
    /**
     * Clears only bill headers; new_bills_item_entry keeps its rows unless deleteNewBillItemLdb is
     * also called.
     */
    public void deleteNewBillLdb(SQLiteDatabase db){
        db.execSQL(DROP_NEW_BILL_ENTRY_TABLE);
        db.execSQL(CREATE_NEW_BILL_ENTRY_TABLE);
    }
    public void deleteNewBillItemLdb(SQLiteDatabase db){
        db.execSQL(DROP_NEW_BILL_ITEM_ENTRY_TABLE);
        db.execSQL(CREATE_NEW_BILL_ITEM_ENTRY_TABLE);
    }

    /**
     * Deletes one line item, identified by the string found under the "id" key in getNewBillItems
     * maps. An id with no matching row deletes nothing.
     */
    public void deletebillitemsfldbwithid(SQLiteDatabase db,String id){
       db.execSQL("DELETE FROM new_bills_item_entry WHERE id = ?", new Object[]{id});
    }
    /**
     * Closes the helper's shared database on return, so a caller still holding a database object
     * from this helper must not keep using it after this call. Names sort in SQLite's binary
     * order, so 'Zeta' comes before 'alpha'. An empty table gives an empty list.
     */
    public List<String> getAllPartiesLabels(){
        List<String> labels = new ArrayList<String>();
        String selectQuery = "SELECT name FROM expense_parties ORDER BY name";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        // moveToFirst returns false on an empty result, which skips the do-while so no row is read
        // from an empty cursor.
        if (c.moveToFirst()) {
            do {
                labels.add(c.getString(0));
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return labels;
    }

    /**
     * Same read, sort and close steps as getAllPartiesLabels, over expense_head.
     */
    public List<String> getAllHeadLabels(){
        List<String> labels = new ArrayList<String>();
        String selectQuery = "SELECT name FROM expense_head ORDER BY name";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                labels.add(c.getString(0));
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return labels;
    }
    /**
     * Sorted work names. A name saved twice in bills_work appears twice in the list.
     */
    public List<String> getAllWorkLabels(){
        List<String> labels = new ArrayList<String>();
        String selectQuery = "SELECT name FROM bills_work ORDER BY name";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                labels.add(c.getString(0));
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return labels;
    }
    /**
     * Same pattern over materials.
     */
    public List<String> getAllMaterialsLabels(){
        List<String> labels = new ArrayList<String>();
        String selectQuery = "SELECT name FROM materials ORDER BY name";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                labels.add(c.getString(0));
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return labels;
    }
    /**
     * Same pattern over material_supplier.
     */
    public List<String> getAllSupplierLabels(){
        List<String> labels = new ArrayList<String>();
        String selectQuery = "SELECT name FROM material_supplier ORDER BY name";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                labels.add(c.getString(0));
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return labels;
    }
    /**
     * Same pattern over bills_party; names here are unique, so the list has no repeats.
     */
    public List<String> getAllBillPartyLabels(){
        List<String> labels = new ArrayList<String>();
        String selectQuery = "SELECT name FROM bills_party ORDER BY name";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                labels.add(c.getString(0));
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return labels;
    }
    /**
     * Counts rows by stepping the cursor once per row: three work rows give 3, an empty table
     * gives 0. Unlike the label readers, this leaves the database open.
     */
    public int getworknumber(){
        String selectQuery = "SELECT * FROM bills_work";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        int index = 0;
        if (c.moveToFirst()) {
            do {
                index++;
            } while (c.moveToNext());
        }
        c.close();
        return  index;
    }
    // Counts rows still marked sync_status = 1 across expenses, material entries and bills
    public int getallasyncdata(){
        String selectQuery = "SELECT * FROM expenses WHERE sync_status = 1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        // index carries across all three queries, so the result is their sum. For example, 2
        // pending expenses, 0 material entries and 1 bill give 3.
        int index = 0;
        if (c.moveToFirst()) {
            do {
                index++;
            } while (c.moveToNext());
        }
        c.close();

        // The previous cursor is closed before c is reassigned, so only one cursor is open at a
        // time on db.
        selectQuery = "SELECT * FROM material_entry WHERE sync_status = 1";
        c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                index++;
            } while (c.moveToNext());
        }
        c.close();

        // new_bills_item_entry is not queried, so item rows never add to the total even though
        // they have a sync_status column.
        selectQuery = "SELECT * FROM new_bills_entry WHERE sync_status = 1";
        c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                index++;
            } while (c.moveToNext());
        }
        c.close();
        return  index;
    }

    /**
     * Uses exact = matching, unlike the LIKE lookups, so letter case must agree. String.valueOf
     * turns a null billno into the text "null". Each row becomes a map with keys id, name, unit,
     * rate, qty and amount; an empty list means the bill has no lines.
     */
    public ArrayList<HashMap<String,String>> getNewBillItems(String billno) {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<HashMap<String, String>> itemList = new ArrayList<HashMap<String, String>>();
        String query = "SELECT id,name,unit, rate,qty,amount FROM new_bills_item_entry WHERE billno = ?";
        Cursor cursor = db.rawQuery(query,new String[]{String.valueOf(billno)});
        // Starting before the first row, moveToNext visits every row and returns false at once on
        // an empty cursor, so no moveToFirst check is needed.
        while(cursor.moveToNext())
        {
            HashMap<String,String> item = new HashMap<>();
            item.put("id",cursor.getString(cursor.getColumnIndex("id")));
            item.put("name",cursor.getString(cursor.getColumnIndex("name")));
            item.put("unit",cursor.getString(cursor.getColumnIndex("unit")));
            item.put("rate",cursor.getString(cursor.getColumnIndex("rate")));
            item.put("qty",cursor.getString(cursor.getColumnIndex("qty")));
            item.put("amount",cursor.getString(cursor.getColumnIndex("amount")));
            itemList.add(item);

        }
        cursor.close();
        return itemList;

    }

    /**
     * Newest bill first by id. The date column is stored under the key billdate, and the integer
     * sync_status comes back as text such as "1".
     */
    public ArrayList<HashMap<String,String>> getAllNewBill(){
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<HashMap<String, String>> billList = new ArrayList<HashMap<String, String>>();
        String query = "SELECT * FROM new_bills_entry ORDER BY id DESC";
        Cursor cursor = db.rawQuery(query,null);
        while(cursor.moveToNext())
        {
            HashMap<String,String> bill = new HashMap<>();
            bill.put("id",cursor.getString(cursor.getColumnIndex("id")));
            bill.put("party",cursor.getString(cursor.getColumnIndex("party")));
            bill.put("billno",cursor.getString(cursor.getColumnIndex("billno")));
            bill.put("billdate",cursor.getString(cursor.getColumnIndex("date")));
            bill.put("fromdate",cursor.getString(cursor.getColumnIndex("fromdate")));
            bill.put("todate",cursor.getString(cursor.getColumnIndex("todate")));
            bill.put("sync_status",cursor.getString(cursor.getColumnIndex("sync_status")));
            bill.put("status",cursor.getString(cursor.getColumnIndex("status")));
            bill.put("uname",cursor.getString(cursor.getColumnIndex("uname")));
            billList.add(bill);

        }
        cursor.close();
        return billList;
    }
    /**
     * Same map layout and ordering as getAllNewBill, limited to rows whose party equals the
     * argument exactly.
     */
    public ArrayList<HashMap<String,String>> getAllNewBillAccToParty(String party){
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<HashMap<String, String>> billList = new ArrayList<HashMap<String, String>>();
        String query = "SELECT * FROM new_bills_entry WHERE party = ? ORDER BY id DESC";
        Cursor cursor = db.rawQuery(query,new String[]{String.valueOf(party)});
        while(cursor.moveToNext())
        {
            HashMap<String,String> bill = new HashMap<>();
            bill.put("id",cursor.getString(cursor.getColumnIndex("id")));
            bill.put("party",cursor.getString(cursor.getColumnIndex("party")));
            bill.put("billno",cursor.getString(cursor.getColumnIndex("billno")));
            bill.put("billdate",cursor.getString(cursor.getColumnIndex("date")));
            bill.put("fromdate",cursor.getString(cursor.getColumnIndex("fromdate")));
            bill.put("todate",cursor.getString(cursor.getColumnIndex("todate")));
            bill.put("sync_status",cursor.getString(cursor.getColumnIndex("sync_status")));
            bill.put("status",cursor.getString(cursor.getColumnIndex("status")));
            bill.put("uname",cursor.getString(cursor.getColumnIndex("uname")));
            billList.add(bill);

        }
        cursor.close();
        return billList;
    }

    /**
     * Exact text match on the date column, so the argument must be formatted exactly as the bill's
     * date was saved.
     */
    public ArrayList<HashMap<String,String>> getAllNewBillAccToDate(String date){
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<HashMap<String, String>> billList = new ArrayList<HashMap<String, String>>();
        String query = "SELECT * FROM new_bills_entry WHERE date = ? ORDER BY id DESC";
        Cursor cursor = db.rawQuery(query,new String[]{String.valueOf(date)});
        while(cursor.moveToNext())
        {
            HashMap<String,String> bill = new HashMap<>();
            bill.put("id",cursor.getString(cursor.getColumnIndex("id")));
            bill.put("party",cursor.getString(cursor.getColumnIndex("party")));
            bill.put("billno",cursor.getString(cursor.getColumnIndex("billno")));
            bill.put("billdate",cursor.getString(cursor.getColumnIndex("date")));
            bill.put("fromdate",cursor.getString(cursor.getColumnIndex("fromdate")));
            bill.put("todate",cursor.getString(cursor.getColumnIndex("todate")));
            bill.put("sync_status",cursor.getString(cursor.getColumnIndex("sync_status")));
            bill.put("status",cursor.getString(cursor.getColumnIndex("status")));
            bill.put("uname",cursor.getString(cursor.getColumnIndex("uname")));
            billList.add(bill);

        }
        cursor.close();
        return billList;
    }

    /**
     * Newest expense first. The maps hold no image key, so get("image") returns null;
     * readExpenseFldb carries that column.
     */
    public ArrayList<HashMap<String,String>> getAllExpense(){
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<HashMap<String, String>> expenseList = new ArrayList<HashMap<String, String>>();
        String query = "SELECT * FROM expenses ORDER BY id DESC";
        Cursor cursor = db.rawQuery(query,null);
        while(cursor.moveToNext())
        {
            HashMap<String,String> expense = new HashMap<>();
            expense.put("id",cursor.getString(cursor.getColumnIndex("id")));
            expense.put("party",cursor.getString(cursor.getColumnIndex("party")));
            expense.put("head",cursor.getString(cursor.getColumnIndex("head")));
            expense.put("particular",cursor.getString(cursor.getColumnIndex("particular")));
            expense.put("amount",cursor.getString(cursor.getColumnIndex("amount")));
            expense.put("remark",cursor.getString(cursor.getColumnIndex("remark")));
            expense.put("sync_status",cursor.getString(cursor.getColumnIndex("sync_status")));
            expense.put("status",cursor.getString(cursor.getColumnIndex("status")));
            expense.put("uname",cursor.getString(cursor.getColumnIndex("uname")));
            expense.put("datetime",cursor.getString(cursor.getColumnIndex("datetime")));
            expenseList.add(expense);

        }
        cursor.close();
        return expenseList;
    }
    /**
     * Same map layout as getAllExpense, limited to an exact party match.
     */
    public ArrayList<HashMap<String,String>> getAllExpenseAccToParty(String party){
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<HashMap<String, String>> expenseList = new ArrayList<HashMap<String, String>>();
        String query = "SELECT * FROM expenses WHERE party = ? ORDER BY id DESC";
        Cursor cursor = db.rawQuery(query,new String[]{String.valueOf(party)});
        while(cursor.moveToNext())
        {
            HashMap<String,String> expense = new HashMap<>();
            expense.put("id",cursor.getString(cursor.getColumnIndex("id")));
            expense.put("party",cursor.getString(cursor.getColumnIndex("party")));
            expense.put("head",cursor.getString(cursor.getColumnIndex("head")));
            expense.put("particular",cursor.getString(cursor.getColumnIndex("particular")));
            expense.put("amount",cursor.getString(cursor.getColumnIndex("amount")));
            expense.put("remark",cursor.getString(cursor.getColumnIndex("remark")));
            expense.put("sync_status",cursor.getString(cursor.getColumnIndex("sync_status")));
            expense.put("status",cursor.getString(cursor.getColumnIndex("status")));
            expense.put("uname",cursor.getString(cursor.getColumnIndex("uname")));
            expense.put("datetime",cursor.getString(cursor.getColumnIndex("datetime")));
            expenseList.add(expense);

        }
        cursor.close();
        return expenseList;
    }

    /**
     * Matches datetime by exact equality: a stored value with a time part never equals a date-only
     * argument.
     */
    public ArrayList<HashMap<String,String>> getAllExpenseAccToDate(String date){
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<HashMap<String, String>> expenseList = new ArrayList<HashMap<String, String>>();
        String query = "SELECT * FROM expenses WHERE datetime = ? ORDER BY id DESC";
        Cursor cursor = db.rawQuery(query,new String[]{String.valueOf(date)});
        while(cursor.moveToNext())
        {
            HashMap<String,String> expense = new HashMap<>();
            expense.put("id",cursor.getString(cursor.getColumnIndex("id")));
            expense.put("party",cursor.getString(cursor.getColumnIndex("party")));
            expense.put("head",cursor.getString(cursor.getColumnIndex("head")));
            expense.put("particular",cursor.getString(cursor.getColumnIndex("particular")));
            expense.put("amount",cursor.getString(cursor.getColumnIndex("amount")));
            expense.put("remark",cursor.getString(cursor.getColumnIndex("remark")));
            expense.put("sync_status",cursor.getString(cursor.getColumnIndex("sync_status")));
            expense.put("status",cursor.getString(cursor.getColumnIndex("status")));
            expense.put("uname",cursor.getString(cursor.getColumnIndex("uname")));
            expense.put("datetime",cursor.getString(cursor.getColumnIndex("datetime")));
            expenseList.add(expense);

        }
        cursor.close();
        return expenseList;
    }
    /**
     * Maps hold id, supplier, material, unit, qty, vehical, status, uname and datetime, newest
     * first, but no image or sync_status.
     */
    public ArrayList<HashMap<String,String>> getAllMaterialEntry(){
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<HashMap<String, String>> entryList = new ArrayList<HashMap<String, String>>();
        String query = "SELECT * FROM material_entry ORDER BY id DESC";
        Cursor cursor = db.rawQuery(query,null);
        while(cursor.moveToNext())
        {
            HashMap<String,String> entry = new HashMap<>();
            entry.put("id",cursor.getString(cursor.getColumnIndex("id")));
            entry.put("supplier",cursor.getString(cursor.getColumnIndex("supplier")));
            entry.put("material",cursor.getString(cursor.getColumnIndex("material")));
            entry.put("unit",cursor.getString(cursor.getColumnIndex("unit")));
            entry.put("qty",cursor.getString(cursor.getColumnIndex("qty")));
            entry.put("vehical",cursor.getString(cursor.getColumnIndex("vehical")));
            entry.put("status",cursor.getString(cursor.getColumnIndex("status")));
            entry.put("uname",cursor.getString(cursor.getColumnIndex("uname")));
            entry.put("datetime",cursor.getString(cursor.getColumnIndex("datetime")));
            entryList.add(entry);

        }
        cursor.close();
        return entryList;
    }
    /**
     * Filters by exact supplier text; the maps have the same keys as getAllMaterialEntry.
     */
    public ArrayList<HashMap<String,String>> getAllMaterialEntryAccToParty(String supplier){
       SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<HashMap<String, String>> entryList = new ArrayList<HashMap<String, String>>();
        String query = "SELECT * FROM material_entry WHERE supplier = ? ORDER BY id DESC";
        Cursor cursor = db.rawQuery(query,new String[]{String.valueOf(supplier)});
        while(cursor.moveToNext())
        {
            HashMap<String,String> entry = new HashMap<>();
            entry.put("id",cursor.getString(cursor.getColumnIndex("id")));
            entry.put("supplier",cursor.getString(cursor.getColumnIndex("supplier")));
            entry.put("material",cursor.getString(cursor.getColumnIndex("material")));
            entry.put("unit",cursor.getString(cursor.getColumnIndex("unit")));
            entry.put("qty",cursor.getString(cursor.getColumnIndex("qty")));
            entry.put("vehical",cursor.getString(cursor.getColumnIndex("vehical")));
            entry.put("status",cursor.getString(cursor.getColumnIndex("status")));
            entry.put("uname",cursor.getString(cursor.getColumnIndex("uname")));
            entry.put("datetime",cursor.getString(cursor.getColumnIndex("datetime")));
            entryList.add(entry);

        }
        cursor.close();
        return entryList;
    }

    /**
     * Exact equality on datetime, as in getAllExpenseAccToDate, so the argument must equal the
     * stored string.
     */
    public ArrayList<HashMap<String,String>> getAllMaterialEntryAccToDate(String date){
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<HashMap<String, String>> entryList = new ArrayList<HashMap<String, String>>();
        String query = "SELECT * FROM material_entry WHERE datetime = ? ORDER BY id DESC";
        Cursor cursor = db.rawQuery(query,new String[]{String.valueOf(date)});
        while(cursor.moveToNext())
        {
            HashMap<String,String> entry = new HashMap<>();
            entry.put("id",cursor.getString(cursor.getColumnIndex("id")));
            entry.put("supplier",cursor.getString(cursor.getColumnIndex("supplier")));
            entry.put("material",cursor.getString(cursor.getColumnIndex("material")));
            entry.put("unit",cursor.getString(cursor.getColumnIndex("unit")));
            entry.put("qty",cursor.getString(cursor.getColumnIndex("qty")));
            entry.put("vehical",cursor.getString(cursor.getColumnIndex("vehical")));
            entry.put("status",cursor.getString(cursor.getColumnIndex("status")));
            entry.put("uname",cursor.getString(cursor.getColumnIndex("uname")));
            entry.put("datetime",cursor.getString(cursor.getColumnIndex("datetime")));
            entryList.add(entry);

        }
        cursor.close();
        return entryList;
    }


    /**
     * Same read, sort and close steps as getAllPartiesLabels, over units.
     */
    public List<String> getAllUnitLabels(){
        List<String> labels = new ArrayList<String>();
        String selectQuery = "SELECT name FROM units ORDER BY name";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                labels.add(c.getString(0));
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return labels;
    }


}
