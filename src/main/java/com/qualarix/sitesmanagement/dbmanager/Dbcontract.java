/*
 * Holds string constants that name a local database, its tables and columns, and the web endpoints
 * the app calls. They are grouped by feature: expense parties and expenses, materials and material
 * entries, bills with their items, bill parties and bill work. Nothing here has state or
 * behaviour; other code reads these values to build queries and requests, so changing a value
 * changes the name used wherever it is read. Several endpoint strings end in a query key with an
 * empty value, so callers must append that value before sending.
 */
package com.qualarix.sitesmanagement.dbmanager;

/**
 * Has only static final fields, so code uses it by class name and never needs an instance.
 */
public class Dbcontract {

    public static final String DATABASE_NAME = "construction";

    public static final String LOGIN_URL = "https://backend.example/appfiles/files/login.php";

    //Expenses
    public static final String SERVER_URL = "https://backend.example/appfiles/files/insertexpenseparties.php";
    /**
     * Table name for expense parties; the column names that follow, down to STATUS, are grouped
     * with it.
     */
    public static final String TABLE_NAME = "expense_parties";
    public static final String SYNC_STATUS = "sync_status";
    public static final String NAME="name";
    public static final String PANNO="pan_no";
    public static final String SITEID="site_id";
    public static final String ADDRESS="address";
    /**
     * The stored keys are "uname" and "datetime", so anything that reads or writes these columns
     * must use those values, not the constant names.
     */
    public static final String CREATED_BY="uname";
    public static final String CREATED_AT="datetime";
    public static final String STATUS="status";
    /**
     * These two integer codes, 0 and 1, are named for the outcome of a sync; compare against the
     * names, since the bare numbers carry no meaning on their own.
     */
    public static final int SYNC_STATUS_OK = 0;
    public static final int SYNC_STATUS_FAILED = 1;

    /**
     * Ends with "id=" and no value, so a caller appends the id; for example, GET_EXPENSE_PARTIES +
     * "5" gives a URL whose id parameter is 5.
     */
    public static final String GET_EXPENSE_PARTIES="https://backend.example/appfiles/files/getexpenseparties.php?id=";
    public static final String EXPENSE_TABLE_NAME = "expenses";
    public static final String EXPENSE_PARTY = "party";
    public static final String EXPENSE_HEAD = "head";
    public static final String EXPENSE_PARTICULAR = "particular";
    public static final String EXPENSE_AMOUNT = "amount";
    public static final String EXPENSE_REMARK = "remark";
    public static final String EXPENSE_IMAGE = "image";

    public static final String EXPENSE_SERVER_URL = "https://backend.example/appfiles/insertexpenses.php";

    public static final String GET_EXPENSE_HEAD="https://backend.example/appfiles/files/getexpensehead.php";

    public static final String GET_ALL_EXPENSE_ENTRY="https://backend.example/appfiles/files/getallexpense.php?id=";

    //Materials

    public static final String GET_MATERIALS = "https://backend.example/appfiles/files/getmaterials.php";

    public static final String GET_UNITS = "https://backend.example/appfiles/files/getunits.php";

    public static final String GET_SUPPLIERS= "https://backend.example/appfiles/files/getsuppliers.php?id=";

    public static final String MATERIALS_SERVER_URL="https://backend.example/appfiles/insertmaterials.php";
    public static final String MATERIAL_TABLE_NAME = "materials";
    public static final String MATERIALS_UNITS_TABLE_NAME = "units";
    public static final String MATERIAL_SUPPLIER_TABLE_NAME = "material_supplier";
    /**
     * All three hold the same string "name", so they differ only by the table name they are paired
     * with, and code cannot tell them apart by value.
     */
    public static final String MATERIAL_NAME= "name";
    public static final String MATERIAL_UNIT= "name";
    public static final String MATERIAL_SUPPLIER = "name";


    //Materials Entry

    public static final String MATERIAL_ENTRY_TABLE_NAME="material_entry";
    /**
     * Column names for the material_entry table; "vehical" is spelled the same in the constant and
     * its value, so stored data and lookups must use that exact spelling.
     */
    public static final String MATERIAL_ENTRY_SUPPLIER = "supplier";
    public static final String MATERIAL_ENTRY_MATERIAL_NAME = "material";
    public static final String MATERIAL_ENTRY_QTY="qty";
    public static final String MATERIAL_ENTRY_UNIT="unit";
    public static final String MATERIAL_ENTRY_VEHICAL="vehical";

    public static final String GET_ALL_MATERIAL_ENTRY="https://backend.example/appfiles/files/getallmaterialsentry.php?id=";


    //Bills


    public static final String NEW_BILLS_ITEM_ENTRY_TABLE = "new_bills_item_entry";
    /**
     * Column names for new_bills_item_entry; name, qty and unit are the same strings used by the
     * material entry columns.
     */
    public static final String NEW_BILL_ITEM_NAME="name";
    public static final String NEW_BILL_ITEM_QTY="qty";
    public static final String NEW_BILL_ITEM_UNIT="unit";
    public static final String NEW_BILL_ITEM_RATE="rate";
    public static final String NEW_BILL_ITEM_AMOUNT="amount";

    public static final String NEW_BILL_ITEM_ENTRY="https://backend.example/appfiles/files/insertbillitems.php";

    public static final String NEW_BILLS_ENTRY_TABLE = "new_bills_entry";
    /**
     * Column names for new_bills_entry; its bill number key "billno" is also the query key in
     * GET_NEW_BILL_ITEM_ENTRY.
     */
    public static final String NEW_BILL_NO="billno";
    public static final String NEW_BILL_SITE_ID="site_id";
    public static final String NEW_BILL_PARTY_NAME="party";
    public static final String NEW_BILL_DATE="date";
    public static final String NEW_BILL_FROM_DATE="fromdate";
    public static final String NEW_BILL_TO_DATE="todate";

    public static final String GET_NEW_BILL_ENTRY="https://backend.example/appfiles/files/getnewbillentry.php?id=";
    /**
     * Unlike the other GET URLs, this one ends in "billno=" rather than "id=", so a bill number is
     * appended to it instead of an id.
     */
    public static final String GET_NEW_BILL_ITEM_ENTRY="https://backend.example/appfiles/files/getnewbillitem.php?billno=";


    public static final String NEW_BILL_ENTRY="https://backend.example/appfiles/files/insertbilldata.php";

    //Bills Parties

    public static final String BILL_INSERT_URL = "https://backend.example/appfiles/files/insertbillparties.php";
    /**
     * Table name for bill parties; its pan_no and site_id columns use the same strings as PANNO
     * and SITEID for expense parties.
     */
    public static final String BILLS_PARTIES_TABLE = "bills_party";
    public static final String BILLS_PARTY_NAME="name";
    public static final String BILLS_PARTY_BANKNAME="bankname";
    public static final String BILLS_PARTY_BANK_AC="bank_ac";
    public static final String BILLS_PARTY_PANNO="pan_no";
    public static final String BILLS_PARTY_SITEID="site_id";
    public static final String BILLS_PARTY_IFSC="ifsc";


    public static final String GET_BILLS_PARTY="https://backend.example/appfiles/files/getbillparties.php";

    /**
     * Table and column names for bill work entries, each of which holds a name, a unit and a rate.
     */
    public static final String BILLS_WORK_TABLE = "bills_work";
    public static final String BILLS_WORK_NAME="name";
    public static final String BILLS_WORK_UNIT="unit";
    public static final String BILLS_WORK_RATE="rate";



    /**
     * Like the other URLs ending in "id=", this one must have its id appended before it is used.
     */
    public static final String GET_BILLS_WORK="https://backend.example/appfiles/files/getbillwork.php?id=";

}
