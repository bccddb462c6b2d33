package com.custom.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.custom.android.kmon.dao.GiacenzaUpdateData;
import com.custom.android.kmon.dao.MenuSection;
import com.custom.android.log.LibLog;
import com.custom.android.ordermanager.DAL;
import com.custom.android.ordermanager.MyContext;
import com.custom.android.terminal.dao.TerminalBuoniPasto;
import com.custom.android.terminal.dao.TerminalClerk;
import com.custom.android.terminal.dao.TerminalCustomer;
import com.custom.android.terminal.dao.TerminalDepartment;
import com.custom.android.terminal.dao.TerminalListini;
import com.custom.android.terminal.dao.TerminalMenu;
import com.custom.android.terminal.dao.TerminalMenuComp;
import com.custom.android.terminal.dao.TerminalMenuCompPlu;
import com.custom.android.terminal.dao.TerminalMenuCompSection;
import com.custom.android.terminal.dao.TerminalOptions;
import com.custom.android.terminal.dao.TerminalPlu;
import com.custom.android.terminal.dao.TerminalRoom;
import com.custom.android.terminal.dao.TerminalSubPage;
import com.custom.android.terminal.dao.TerminalSubPagePlu;
import com.custom.android.terminal.dao.TerminalTable;
import com.custom.android.terminal.dao.TerminalVariant;
import com.custom.android.utils.Converti;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import unnamed.ListLogger;
import unnamed.PathResolver;
import unnamed.ResultLogger;

public class DatabaseHelper extends SQLiteOpenHelper {

  // Database Version
  private static final int DATABASE_VERSION = 1;

  // Database path
  private static String DB_PATH = "";

  // Database Name
  private static final String DATABASE_NAME = "OrderManager.db";

  // department selection modes
  public static int ALL_DEPT;
  public static int ONLY_DEPT = 1;
  public static int ONLY_CUSTOM = 2;

  // Dataabse Tables
  static final String TABLE_MENU = "Menu";
  static final String TABLE_PLU = "Plu";
  static final String TABLE_ROOM = "Room";
  static final String TABLE_TABLEDESK = "TableDesk";
  static final String TABLE_DEPARTMENT = "Department";
  static final String TABLE_OPERATOR = "Operator";
  static final String TABLE_DEVICE_OPTIONS = "DeviceOption";
  static final String TABLE_OPERATION_SPOOLER = "OperationSpooler";
  static final String TABLE_DEPARTMENT_CHANGE = "DepartmentChange";
  static final String TABLE_DEVICE_PREFERENCE = "DevicePreference";
  static final String TABLE_LISTINI = "Listini";
  static final String TABLE_BP = "BuoniPasto";
  static final String TABLE_AZ_BP = "AziendeBuoniPasto";
  static final String TABLE_CUSTOM_SUBPAGE = "CustomSubpage";
  static final String TABLE_SUBPAGE = "Subpage";
  static final String TABLE_CUSTOMPAGE = "CustomPage";
  static final String TABLE_MENUPLU = "MenuPlu";
  static final String TABLE_MENUPLUSECTION = "MenuPluSection";
  static final String TABLE_MENUPLULIST = "MenuPluList";
  static final String TABLE_NOTIFICATION = "Notification";
  static final String TABLE_PARKING = "OrderParking";
  static final String TABLE_CUSTOMER = "Customer";

  // contexct
  public Context context;

  private static SQLiteDatabase sqliteDataBase;
  private static int openCounter;
  private static Object counterMutex = new Object();

  public DatabaseHelper( Context context) {
    super( context, DATABASE_NAME, null, DATABASE_VERSION);
    DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
    this.context = context;
  }

  // when we're creating tables, boolean
  // values are treated as string by converting
  // them with this method
  public static String booleToString( boolean value) {
    return value ? "TRUE" : "FALSE";
  }

  // clean up a variable, get its value
  // as boolean and return back to caller
  public static boolean stringToBool( String value) {
    return (value == null || value.equals( "") || value.toUpperCase().equals( "TRUE") ||
            value.toUpperCase().equals( "1") || value.toUpperCase().equals( "S") );
  }

  public static boolean stringToBoolExcludeNull( String value) {
    if( value == null || value.trim().equals( ""))
      return false;

    return stringToBool( value);
  }

  // add address column to customer table
  private void AddAddressCustomer (){
    sqliteDataBase.execSQL("ALTER TABLE Customer ADD COLUMN Indirizzo VARCHAR DEFAULT NULL ;");
  }

  // add bis and tris columns to plu table
  private void AddBisTrisToPLU() {
    String strSql = "";

    // add bis value
    strSql = "alter table Plu add column Bis INTEGER DEFAULT 0;";
    sqliteDataBase.execSQL( strSql);

    // add tris value
    strSql = "alter table Plu add column Tris INTEGER DEFAULT 0;";
    sqliteDataBase.execSQL( strSql);
  }

  // create table with buoni pasto
  // in db
  private void AddBuoniPasto (){
    String CREATE_BP_TABLE = "CREATE TABLE BuoniPasto "
            + "('ID_BuoniPasto' integer NOT NULL,"
            + "'Descrizione' varchar, "
            + "'Importo' VARCHAR ,"
            + "'Colore' varchar,"
            + "'ColoreTesto' varchar, "
            + "'AziendaEmettitrice' varchar,"
            + "'FotoPath' TEXT, "
            + "'Deleted' VARCHAR , "
            + "'DescrizioneCompany' varchar, "
            + "'ColoreCompany' varchar, "
            + "PRIMARY KEY ('ID_BuoniPasto')"
            + ")";
    sqliteDataBase.execSQL(CREATE_BP_TABLE);
  }

  // add CHANGE LIST column to PLU table
  private void AddChangeListToPLU() {
    String strSql = "";

    // add IsChangeList value
    strSql = "alter table Plu add column ChangeList INTEGER DEFAULT 0;";
    sqliteDataBase.execSQL( strSql);
  }

  // add credit flag column
  // to customer table
  private void AddCreditoToCustomerTable() {
    String strSql = "";

    // add column is credito to customer table
    strSql = "alter table Customer add column isCredito INTEGER DEFAULT 0;";
    sqliteDataBase.execSQL( strSql);
  }

  // initialize direct payment POS default values
  private void AddDirectPaymentPreferences() {
      sqliteDataBase.execSQL("insert into DevicePreference (Description, OperatorID, Value) " +
                             "values('DIRECT_PAYMENT_ACTIVE', '*', '0');");

      sqliteDataBase.execSQL("insert into DevicePreference (Description, OperatorID, Value) " +
                             "values('DIRECT_PAYMENT_DEFAULT_CUSTOMER', '*', '-1');");

      sqliteDataBase.execSQL("insert into DevicePreference (Description, OperatorID, Value) " +
                             "values('DIRECT_PAYMENT_DEFAULT_PAYMENT_TYPE', '*', '-1');");

      sqliteDataBase.execSQL("insert into DevicePreference (Description, OperatorID, Value) " +
                              "values('DIRECT_PAYMENT_IS_FISCAL', '*', '1');");

      sqliteDataBase.execSQL("insert into DevicePreference (Description, OperatorID, Value) " +
              "values('LAYOUT_MANCINO', '*', '0');");
  }

  // add a column to table customer
  // holding the personal discount
  private void AddDiscountCustomer() {
    sqliteDataBase.execSQL( "ALTER TABLE Customer ADD COLUMN Sconto VARCHAR DEFAULT '0';");
  }

  private void AddEmailCustomer(){
    sqliteDataBase.execSQL("ALTER TABLE Customer ADD COLUMN Email VARCHAR DEFAULT NULL ;");
  }

  // activate / deactivate service custom pay
  private void AddEnableServiceCustomPay() {
    sqliteDataBase.execSQL("insert into DevicePreference (Description, OperatorID, Value) " +
                            "values('DIRECT_PAYMENT_CUSTOM_PAY', '*', '0');");
  }

  // add stock columns to plu table
  private void AddGiacenzaPLU() {
    // add column giacenza to plu
    sqliteDataBase.execSQL( "ALTER TABLE Plu ADD COLUMN Giacenza VARCHAR DEFAULT '0.0';");

    // add column giacenza min to plu
    sqliteDataBase.execSQL( "ALTER TABLE Plu ADD COLUMN QuantitaMinima VARCHAR DEFAULT '0.0';");
  }

  // set value for new layout mancino
  private void AddLayoutMancinoOp() {
    sqliteDataBase.execSQL("insert into DevicePreference (Description, OperatorID, Value) " +
            "values('LAYOUT_MANCINO', '*', '0');");
  }

  // add column to determine list price
  // depending on weight or not
  private void AddLogicaPesoPrezzo() {
    // get sql execution
    String strSql = "";
    // add measure type value
    strSql = "ALTER TABLE Plu ADD COLUMN TipoMisura INTEGER NOT NULL DEFAULT 0";
    sqliteDataBase.execSQL( strSql);
  }

  // add main page selection for practicability
  private void AddMainPageSettings() {
    sqliteDataBase.execSQL("INSERT INTO DevicePreference VALUES (NULL, 'MAIN_PAGE', '*', '0')");
  }

  // create the composed menu tables
  private void AddMenuPluComp(){
    String CREATE_PLU_TABLE = "CREATE TABLE MenuPlu(" +
            "'ID' INTEGER NOT NULL," +
            " 'Description' TEXT," +
            " 'DepartmentID' INTEGER NOT NULL," +
            " 'ForceCooking' VARCHAR DEFAULT 'FALSE'," +
            " 'Bis' INTEGER DEFAULT 0," +
            " 'Tris' INTEGER DEFAULT 0," +
            " 'ChangeList' INTEGER DEFAULT 0," +
            " TipoMisura INTEGER NOT NULL DEFAULT 0,"+
            " PRIMARY KEY(ID) " +
            ")";

    String CREATE_PLU_MENU_TABLE = "CREATE TABLE MenuPluSection(" +
            "'ID' INTEGER NOT NULL," +
            " 'ID_MenuPlu' INTEGER NOT NULL," +
            " 'Mandatory' INTEGER DEFAULT 0," +
            " PRIMARY KEY(ID) " +
            ")";
    String CREATE_PLU_MENU_LIST_TABLE = "CREATE TABLE MenuPluList(" +
            "'ID' INTEGER," +
            " 'ID_Plu' INTEGER NOT NULL," +
            " 'ID_MenuPluSection' INTEGER NOT NULL," +
            " 'Extra' INTEGER DEFAULT 0," +
            " PRIMARY KEY('ID' AUTOINCREMENT) " +
            ")";

    sqliteDataBase.execSQL(CREATE_PLU_TABLE);
    sqliteDataBase.execSQL(CREATE_PLU_MENU_TABLE);
    sqliteDataBase.execSQL(CREATE_PLU_MENU_LIST_TABLE);
  }

  // create a name for every order created
  private void AddNameBillPark (){
    sqliteDataBase.execSQL("ALTER TABLE OrderParking ADD COLUMN 'nameBill' VARCHAR");
  }

  // initialize nexi a2a pos default values
  private void AddNexiA2APosExternalSettings() {
    sqliteDataBase.execSQL("INSERT INTO DevicePreference (Description, OperatorID, Value) values('EXTERNAL_PAYMENT_NEXI_A2A', '*', '0');");
    sqliteDataBase.execSQL("INSERT INTO DevicePreference (Description, OperatorID, Value) values('EXTERNAL_PAYMENT_NEXI_A2A_MERCHANT_COPY', '*', '0');");
    sqliteDataBase.execSQL("INSERT INTO DevicePreference (Description, OperatorID, Value) values('EXTERNAL_PAYMENT_NEXI_A2A_CUSTOMER_COPY', '*', '0');");

    sqliteDataBase.execSQL(
    "CREATE TABLE pos_payment_response (id INTEGER PRIMARY KEY NOT NULL,"+
            " transaction_id TEXT,"+
            " response_class TEXT NOT NULL,"+
            " response TEXT)");
  }

  // create a table with parkings
  private void AddOrderParking() {
    sqliteDataBase.execSQL("CREATE TABLE OrderParking (" +
            "'ID' INTEGER PRIMARY KEY AUTOINCREMENT," +
            " 'Data'	VARCHAR," +
            " 'ID_Operator'	INTEGER," +
            " 'OperatorDesc'	VARCHAR," +
            " 'ID_Table'	INTEGER," +
            " 'DTime' VARCHAR" +
            ");");
  }

  // add payment type and customer id data
  // fields to operation spooler table
  private void AddPaymentToSpoolerOp() {
    String strSql = "";

    // add customer id info
    strSql = "alter table OperationSpooler add column CustomerId INTEGER DEFAULT 0;";
    sqliteDataBase.execSQL( strSql);

    // add payment type
    strSql = "alter table OperationSpooler add column PaymentTypeId INTEGER DEFAULT 0;";
    sqliteDataBase.execSQL( strSql);

    // add IsFiscal tag
    strSql = "alter table OperationSpooler add column IsFiscale INTEGER DEFAULT 0;";
    sqliteDataBase.execSQL( strSql);
  }

  // add color column to plu table
  private void AddPluColor() {
    // determine sql query
    sqliteDataBase.execSQL("alter table Plu add column Color VARCHAR DEFAULT '';");
  }

  // initialize external POS default values
  private void AddPosExternalSettings() {
    sqliteDataBase.execSQL("INSERT INTO DevicePreference (Description, OperatorID, Value) values('EXTERNAL_PAYMENT_PAX_P17', '*', '0');");
    sqliteDataBase.execSQL("INSERT INTO DevicePreference (Description, OperatorID, Value) values('EXTERNAL_PAYMENT_PAX_P17_IP', '*', '');");
    sqliteDataBase.execSQL("INSERT INTO DevicePreference (Description, OperatorID, Value) values('EXTERNAL_PAYMENT_PAX_P17_PORT', '*', '');");
    sqliteDataBase.execSQL("INSERT INTO DevicePreference (Description, OperatorID, Value) values('EXTERNAL_PAYMENT_PAX_P17_USER_COPY', '*', '0');");
    sqliteDataBase.execSQL("INSERT INTO DevicePreference (Description, OperatorID, Value) values('EXTERNAL_PAYMENT_PAX_AND', '*', '0');");
    sqliteDataBase.execSQL("INSERT INTO DevicePreference (Description, OperatorID, Value) values('EXTERNAL_PAYMENT_PAX_AND_USER_COPY', '*', '0');");
    sqliteDataBase.execSQL("INSERT INTO DevicePreference (Description, OperatorID, Value) values('EXTERNAL_PAYMENT_SELECTED', '*', '0');");
  }

  // add five price fields to the
  // department change table
  private void AddPriceDepartmentChange() {
    String strSql = "";

    // add price 1
    strSql = "ALTER TABLE DepartmentChange ADD COLUMN 'price1' VARCHAR";
    sqliteDataBase.execSQL( strSql);

    // add price 2
    strSql = "ALTER TABLE DepartmentChange ADD COLUMN 'price2' VARCHAR";
    sqliteDataBase.execSQL( strSql);

    // add price 3
    strSql = "ALTER TABLE DepartmentChange ADD COLUMN 'price3' VARCHAR";
    sqliteDataBase.execSQL( strSql);

    // add price 4
    strSql = "ALTER TABLE DepartmentChange ADD COLUMN 'price4' VARCHAR";
    sqliteDataBase.execSQL( strSql);

    strSql = "ALTER TABLE DepartmentChange ADD COLUMN 'priceNegative' VARCHAR";
    sqliteDataBase.execSQL( strSql);
  }

  // add color and three price fields
  // to the MENU PLU table
  private void AddPriceMenuPluComp() {
    // determine sql query
    sqliteDataBase.execSQL( "ALTER TABLE MenuPlu ADD COLUMN Color VARCHAR DEFAULT '';");

    // add price 1
    sqliteDataBase.execSQL( "ALTER TABLE MenuPlu ADD COLUMN Prezzo1 VARCHAR DEFAULT '0.0';");

    // add price 2
    sqliteDataBase.execSQL( "ALTER TABLE MenuPlu ADD COLUMN Prezzo2 VARCHAR DEFAULT '0.0';");

    // add price 3
    sqliteDataBase.execSQL( "ALTER TABLE MenuPlu ADD COLUMN Prezzo3 VARCHAR DEFAULT '0.0';");
  }

  private void addPriceMenuComp2() {
    // determine sql query
    sqliteDataBase.execSQL( "ALTER TABLE MenuPlu ADD COLUMN Prezzo4 VARCHAR DEFAULT '0.0';");

    // add price asporto
    sqliteDataBase.execSQL( "ALTER TABLE MenuPlu ADD COLUMN PrezzoAsporto VARCHAR DEFAULT '0.0';");
  }

  // add a text column named Extra1
  // holding the plu prices as json
  private void AddPriceToPLU() {
    // determine sql query
    sqliteDataBase.execSQL( "alter table Plu add column Extra1 Text DEFAULT '';");
  }

  // add quantità contiApertiToDb
  private void AddQuantityContiApertiPLU() {
    sqliteDataBase.execSQL("ALTER TABLE Plu ADD COLUMN QuantityContiAperti VARCHAR DEFAULT '0.0';");
  }

  // add a landline number column
  // to customer table
  private void AddTelFissoCustomer() {
    sqliteDataBase.execSQL("ALTER TABLE Customer ADD COLUMN TelFisso VARCHAR DEFAULT NULL ;");
  }

  // add type column to department table
  private void AddTypeToDepartment() {
    // determine sql query
    sqliteDataBase.execSQL( "ALTER TABLE Department ADD COLUMN type TYPEOF INTEGER DEFAULT 0");
  }

  // set value for cash sale stamp
  private void AddVersioneCorrispettivi() {
    sqliteDataBase.execSQL("INSERT INTO DeviceOption VALUES (NULL, 'VERSIONE_CORRISPETTIVI', '*', '6')");
  }

  // add view order to tables
  private void AddViewOrderToTable() {
    String strSql = "";

    // add ViewOrder value
    strSql = "alter table TableDesk add column ViewOrder INTEGER DEFAULT 0;";
    sqliteDataBase.execSQL( strSql);
  }

  // set value for automatic decimal comma
  private void AddVirgolaAutomaticaOp() {
    sqliteDataBase.execSQL("insert into DevicePreference (Description, OperatorID, Value) " +
            "values('VIRGOLA_AUTO', '*', '1');");
  }

  // create table with all customers
  private void CreateCustomerTable() {

    String CREATE_CUSTOMER_TABLE = "CREATE TABLE Customer "
      + "('ID' INTEGER PRIMARY KEY AUTOINCREMENT,"
      + " 'ID_Customer'	INTEGER,"
      + "'Description'	VARCHAR);";
    sqliteDataBase.execSQL(CREATE_CUSTOMER_TABLE);

  }

  // insert the "only dept" option
  private void CreateFlagOnlyDept() {
    String strSql = "insert into DeviceOption (Description, OperatorID, Value) values" +
            "('ONLY_DEPT', '*', '1');";
    sqliteDataBase.execSQL( strSql);
  }

  // create table with all listini
  private void CreateListiniTable() {

    String CREATE_LISTINI_TABLE = "CREATE TABLE Listini "
            + "('ID' INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " 'ID_Listini'	INTEGER,"
            + "'Description'	VARCHAR);";
    sqliteDataBase.execSQL(CREATE_LISTINI_TABLE);

  }

  // add table notification
  private void CreateNotificationTable() {
    // Create tables for the flow
    String CREATE_NOTIFICATION_TABLE = "CREATE TABLE Notification "
            + "('ID' INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " 'Title' VARCHAR,"
            + " 'Text' VARCHAR,"
            + " 'DTime' VARCHAR,"
            + " 'Read' VARCHAR,"
            + " 'JsonData' VARCHAR DEFAULT NULL"
            + ")"
            + ";";

    // execute query on database
    sqliteDataBase.execSQL(CREATE_NOTIFICATION_TABLE);
  }

  // create table for multiple app settings
  private void CreatePreferencesTable() {
    String strSql = "CREATE TABLE DevicePreference (" +
            "'ID' INTEGER PRIMARY KEY NOT NULL , " +
            "'Description' TEXT, " +
            "'OperatorID' TEXT, " +
            "'Value' TEXT);";

    sqliteDataBase.execSQL( strSql);
  }

  // Save a copy on the device storage of the DB
  public static synchronized String ManageDbSaveDBBackup( Context ctxOrig) {
    // compose destination path
    String destPath = Environment.getExternalStorageDirectory().toString().endsWith( "/") ?
            Environment.getExternalStorageDirectory().toString() :
            Environment.getExternalStorageDirectory().toString() + "/";

    // find original db path and name
    String dbPath = ctxOrig.getApplicationInfo().dataDir + "/databases/";
    String sourceDb = dbPath + DATABASE_NAME;

    // find backup file name
    destPath += "kom.sqlite";
    File kFile = new File( destPath);

    // delete previous backup if exists
    if( kFile.exists())
      kFile.delete();

    try {
      // backup db on memory card
      DatabaseHelper.copyDataBase( sourceDb, destPath);
    } catch ( Exception e) {
      // backup failure is ignored
    }

    return "";
  }

  // default number of columns of the cassa plu grid
  private void addCassaLayoutGridColumns() {
    sqliteDataBase.execSQL("INSERT INTO DevicePreference (Description, OperatorID, Value) values('CASSA_PLU_GRID_COLUMNS', '*', '3')");
  }

  private void addIsCopertoPlu() {
    // determine sql query
    sqliteDataBase.execSQL("alter table Plu add column IsCoperto INTEGER DEFAULT 0;");
  }

  //aggiunta numero massimo di selezioni
  private void addMaxArtSelection() {
    sqliteDataBase.execSQL("ALTER TABLE MenuPluSection ADD COLUMN max_qta_selez INTEGER NOT NULL DEFAULT 1 ;");
  }

  private void addObbligoCopertoSala() {
    // determine sql query
    sqliteDataBase.execSQL("ALTER TABLE Room ADD COLUMN ObbligoCopertoSala INTEGER DEFAULT 0;");
  }

  private void addPluMenuFisso() {
    // determine sql query
    sqliteDataBase.execSQL("alter table Plu add column IsMenuFisso INTEGER DEFAULT 0;");
  }

  // shift down the positions greater than the one
  // at index lENumber, used after an item is removed
  private ArrayList<Integer> adjustArray( ArrayList<Integer> arrPos, int lENumber) {
    // scroll elements passed
    for( int i = 0; i < arrPos.size(); i++) {
      // move to previous value
      if( arrPos.get( i) > arrPos.get( lENumber))
        arrPos.set( i, arrPos.get( i) - 1);
    }

    return arrPos;
  }

  // copy Database from assets folder
  // to databases folder of application
  private void copyDataBase() throws IOException {
    LibLog.WriteI("BEGIN copyDataBase");

    // Open your local db as the input stream
    InputStream myInput = context.getAssets().open(DATABASE_NAME);

    // Path to the just created empty db
    String outFileName = DB_PATH + DATABASE_NAME;

    // Open the empty db as the output stream
    OutputStream myOutput = new FileOutputStream( outFileName);

    // Transfer bytes from the inputfile to the outputfile
    byte[] buffer = new byte[1024];
    int length;
    while ((length = myInput.read(buffer)) > 0) {
      myOutput.write(buffer, 0, length);
    }

    // Close the streams
    myOutput.flush();
    myOutput.close();
    myInput.close();
    LibLog.WriteI("END copyDataBase");
  }

  // get all positions of subpages whose
  // father is the parental Id passed
  private ArrayList<Integer> getSubpagePosition( ArrayList<Department> subpageDept, long parentId){
    // create a integer list of values
    ArrayList<Integer> arrPos = new ArrayList<Integer>();

    // scroll elements to get all subpage contained
    for( int i = 0; i < subpageDept.size(); i++)
      // check father
      if( subpageDept.get( i).getId() == parentId) {
        arrPos.add( i);
      }

    return arrPos;
  }

  public boolean checkDataBase() {
    LibLog.WriteI("BEGIN checkDataBase");
    File dbFile = new File( DB_PATH + DATABASE_NAME);
    LibLog.WriteI("END checkDataBase");
    return dbFile.exists();
  }

  // check for database structure version and upgrade it;
  // from version 8 on errors of a step are ignored and
  // the version is increased anyway
  public void checkDbVersion() {
    String strSql = "";
    int currentVersion = getVersion();

    // upgrade from version 2 to 3
    if( currentVersion == 2) {
      // add field to plu table
      strSql = "alter table Plu add column ForceCooking VARCHAR DEFAULT 'FALSE';";
      sqliteDataBase.execSQL( strSql);
      strSql = "update Plu set ForceCooking='FALSE';";
      sqliteDataBase.execSQL( strSql);

      // add field to department change table
      strSql = "alter table DepartmentChange add column isCooking VARCHAR DEFAULT 'FALSE';";
      sqliteDataBase.execSQL( strSql);
      strSql = "update DepartmentChange set isCooking='FALSE';";
      sqliteDataBase.execSQL( strSql);

      // increment database version
      currentVersion++;
      sqliteDataBase.setVersion( currentVersion);
    }

    // upgrade from version 3 to 4
    if( currentVersion == 3) {
      // create listini table
      CreateListiniTable();

      // increment database version
      currentVersion++;
      sqliteDataBase.setVersion( currentVersion);
    }

    // upgrade from version 4 to 5
    if( currentVersion == 4) {
      // create customer table
      CreateCustomerTable();

      // increment database version
      currentVersion++;
      sqliteDataBase.setVersion( currentVersion);
    }

    // upgrade from version 5 to 6
    if( currentVersion == 5) {
      // add credit flag to customer table
      AddCreditoToCustomerTable();

      // increment database version
      currentVersion++;
      sqliteDataBase.setVersion( currentVersion);
    }

    // upgrade from version 6 to 7
    if( currentVersion == 6) {
      // add view order to tables
      AddViewOrderToTable();

      // increment database version
      currentVersion++;
      sqliteDataBase.setVersion( currentVersion);
    }

    // upgrade from version 7 to 8
    if( currentVersion == 7) {
      // add field to plu table
      AddBisTrisToPLU();

      // increment database version
      currentVersion++;
      sqliteDataBase.setVersion( currentVersion);
    }

    // upgrade from version 8 to 9
    if( currentVersion == 8) {
      // add notifications table
      try {
        CreateNotificationTable();
      } catch ( Exception ex) {
      } finally {
        // increment database version
        currentVersion++;
        sqliteDataBase.setVersion(currentVersion);
      }
    }

    // upgrade from version 9 to 10
    if( currentVersion == 9) {
      // update with new column for "only dept" option
      try {
        CreateFlagOnlyDept();
      } catch ( Exception ex) {
      } finally {
        // increment database version
        currentVersion++;
        sqliteDataBase.setVersion(currentVersion);
      }
    }

    // upgrade from version 10 to 11
    if( currentVersion == 10) {
      // add change list field to plu table
      try {
        AddChangeListToPLU();
      } catch ( Exception ex) {
      } finally {
        // increment database version
        currentVersion++;
        sqliteDataBase.setVersion(currentVersion);
      }
    }

    // upgrade from version 11 to 12
    if( currentVersion == 11) {
      // add fields to spooler table for
      // customer and payment handling
      try {
        AddPaymentToSpoolerOp();
      } catch ( Exception ex) {
      } finally {
        // increment database version
        currentVersion++;
        sqliteDataBase.setVersion(currentVersion);
      }
    }

    // upgrade from version 12 to 13
    if( currentVersion == 12) {
      // create preferences table with default values
      try {
        CreatePreferencesTable();
        AddDirectPaymentPreferences();

        // enable main page
        AddMainPageSettings();
      } catch ( Exception ex) {
      } finally {
        // increment database version
        currentVersion++;
        sqliteDataBase.setVersion(currentVersion);
      }
    }

    // upgrade from version 13 to 14
    if( currentVersion == 13) {
      // add field to department table
      try {
        AddTypeToDepartment();
      } catch ( Exception ex) {
      } finally {
        // increment database version
        currentVersion++;
        sqliteDataBase.setVersion(currentVersion);
      }
    }

    // upgrade from version 14 to 15
    if( currentVersion == 14) {
      // increment database version
      currentVersion++;
      sqliteDataBase.setVersion(currentVersion);
    }

    // upgrade from version 15 to 16
    if( currentVersion == 15) {
      // add corrispettivi version option
      try {
        AddVersioneCorrispettivi();
      } catch ( Exception ex) {
      } finally {
        // increment database version
        currentVersion++;
        sqliteDataBase.setVersion(currentVersion);
      }
    }

    // upgrade from version 16 to 17
    if( currentVersion == 16) {
      // create order parking table
      try {
        AddOrderParking();
      } catch ( Exception ex) {
      } finally {
        // increment database version
        currentVersion++;
        sqliteDataBase.setVersion(currentVersion);
      }
    }

    // upgrade from version 17 to 18
    if( currentVersion == 17) {
      // add custom pay preference
      try {
        AddEnableServiceCustomPay();
      } catch ( Exception ex) {
      } finally {
        // increment database version
        currentVersion++;
        sqliteDataBase.setVersion(currentVersion);
      }
    }

    // upgrade from version 18 to 19
    if( currentVersion == 18) {
      // add column to set weight price list
      try {
        AddLogicaPesoPrezzo();
      } catch ( Exception ex) {
      } finally {
        // increment database version
        currentVersion++;
        sqliteDataBase.setVersion(currentVersion);
      }
    }

    // upgrade from version 19 to 20
    if( currentVersion == 19) {
      // create composed menu tables
      try {
        AddMenuPluComp();
      } catch ( Exception ex) {
      } finally {
        // increment database version
        currentVersion++;
        sqliteDataBase.setVersion(currentVersion);
      }
    }

    // upgrade from version 20 to 21
    if( currentVersion == 20) {
      // add color to plu table
      try {
        AddPluColor();
      } catch ( Exception ex) {
      } finally {
        // increment database version
        currentVersion++;
        sqliteDataBase.setVersion(currentVersion);
      }
    }

    // upgrade from version 21 to 22
    if( currentVersion == 21) {
      // add external POS settings
      try {
        AddPosExternalSettings();
      } catch ( Exception ex) {
      } finally {
        // increment database version
        currentVersion++;
        sqliteDataBase.setVersion(currentVersion);
      }
    }

    // upgrade from version 22 to 23
    if( currentVersion == 22) {
      // add extra field to plu and bill name to parking
      try {
        AddPriceToPLU();
        AddNameBillPark();
      } catch ( Exception ex) {
      } finally {
        // increment database version
        currentVersion++;
        sqliteDataBase.setVersion(currentVersion);
      }
    }

    // upgrade from version 23 to 24
    if( currentVersion == 23) {
      try {
        // add bonus pasto managment
        AddBuoniPasto();

        AddLayoutMancinoOp();

        // add virgola automatica setting
        AddVirgolaAutomaticaOp();

        // add giacenza management
        AddGiacenzaPLU();

        // add discount to customer management
        AddDiscountCustomer();

        // add price & color to menu item
        AddPriceMenuPluComp();
      } catch ( Exception ex) {
      } finally {
        // increment database version
        currentVersion++;
        sqliteDataBase.setVersion(currentVersion);
      }
    }

    // upgrade from version 24 to 25
    if( currentVersion == 24) {
      try {
        // add email to customer
        AddEmailCustomer();
      } catch ( Exception ex) {
      } finally {
        // increment database version
        currentVersion++;
        sqliteDataBase.setVersion(currentVersion);
      }
    }

    // upgrade from version 25 to 26
    if( currentVersion == 25) {
      // add prices to department change table
      try {
        AddPriceDepartmentChange();
      } catch ( Exception ex) {
      } finally {
        // increment database version
        currentVersion++;
        sqliteDataBase.setVersion(currentVersion);
      }
    }

    // upgrade from version 26 to 27
    if( currentVersion == 26) {
      // add customer address and landline, grid columns
      try {
        AddAddressCustomer();
        AddTelFissoCustomer();
        addCassaLayoutGridColumns();
      } catch ( Exception ex) {
      } finally {
        // increment database version
        currentVersion++;
        sqliteDataBase.setVersion(currentVersion);
      }
    }

    // upgrade from version 27 to 28
    if( currentVersion == 27) {
      // add cassa layout grid param columns, just to be sure
      try {
        addCassaLayoutGridColumns();
      } catch ( Exception ex) {
      } finally {
        // increment database version
        currentVersion++;
        sqliteDataBase.setVersion(currentVersion);
      }
    }

    // upgrade from version 28 to 29
    if( currentVersion == 28) {
      // add field to plu table
      try {
        addPluMenuFisso();
      } catch ( Exception ex) {
      } finally {
        // increment database version
        currentVersion++;
        sqliteDataBase.setVersion(currentVersion);
      }
    }

    // upgrade from version 29 to 30
    if( currentVersion == 29) {
      try {
        // update preferences from old version
        int param = DAL.getPreferenceValueI("EXTERNAL_PAYMENT_SELECTED");
        if (param == 1)
          DAL.updateDevicePreference("EXTERNAL_PAYMENT_SELECTED", "0");

        if (param == 2)
          DAL.updateDevicePreference("EXTERNAL_PAYMENT_SELECTED", "1");

        // update custom pay preferences
        param = DAL.getPreferenceValueI("DIRECT_PAYMENT_CUSTOM_PAY");
        if (param == 1)
          DAL.updateDevicePreference("DIRECT_PAYMENT_CUSTOM_PAY", "0");
      } catch ( Exception ex) {
      } finally {
        // increment database version
        currentVersion++;
        sqliteDataBase.setVersion(currentVersion);
      }
    }

    // upgrade from version 30 to 31
    if( currentVersion == 30) {
      // add column to set maximum article choice
      try {
        addMaxArtSelection();
      } catch ( Exception ex) {
      } finally {
        // increment database version
        currentVersion++;
        sqliteDataBase.setVersion(currentVersion);
      }
    }

    // upgrade from version 31 to 32
    if( currentVersion == 31) {
      // add quantità aperti to plu
      try {
        AddQuantityContiApertiPLU();
      } catch ( Exception ex) {
      } finally {
        // increment database version
        currentVersion++;
        sqliteDataBase.setVersion(currentVersion);
      }
    }

    // upgrade from version 32 to 33
    if( currentVersion == 32) {
      // add price 4 and takeaway price to menu plu
      try {
        addPriceMenuComp2();
      } catch ( Exception ex) {
      } finally {
        // increment database version
        currentVersion++;
        sqliteDataBase.setVersion(currentVersion);
      }
    }

    // upgrade from version 33 to 34
    if( currentVersion == 33) {
      // add cover charge flags to room and plu
      try {
        addObbligoCopertoSala();
        addIsCopertoPlu();
      } catch ( Exception ex) {
        // log the exception
        ex.printStackTrace();
      } finally {
        // increment database version
        currentVersion++;
        sqliteDataBase.setVersion(currentVersion);
      }
    }

    // upgrade from version 34 to 35
    if( currentVersion == 34) {
      // set default params
      try {
        AddNexiA2APosExternalSettings();
      } catch ( Exception ex) {
        // log the exception
        ex.printStackTrace();
      } finally {
        // increment database version
        currentVersion++;
        sqliteDataBase.setVersion(currentVersion);
      }
    }
  }

  @Override
  public synchronized void close() {
    LibLog.WriteI("BEGIN close");
    synchronized (counterMutex) {
      if (--openCounter == 0) {
        if (sqliteDataBase != null) {
          sqliteDataBase.close();
          super.close();
        }
      }
    }
    LibLog.WriteI("END close");
  }

  // copy DB file from assets to the databases folder
  public void createDataBase() throws IOException {
    LibLog.WriteI("BEGIN createDataBase");

    File dbFile = context.getApplicationContext().getDatabasePath(DATABASE_NAME);
    new File(dbFile.getParent()).mkdirs();

    try (InputStream is = context.getApplicationContext().getAssets().open(DATABASE_NAME);
         OutputStream os = new FileOutputStream(dbFile)) {

      byte[] buffer = new byte[1024];
      int length;
      while ((length = is.read(buffer)) > 0)
        os.write(buffer, 0, length);

      os.flush();
    }catch (IOException ex) {
      LibLog.WriteE(ex.getMessage());
      dbFile.delete();
      throw ex;
    }
    LibLog.WriteI("BEGIN createDataBase");
  }

  // delete all notifications
  public void deleteAllNotifications() {
    // determine sql query
    LibLog.WriteI("BEGIN deleteAllNotifications");
    int rowsDeleted = sqliteDataBase.delete(TABLE_NOTIFICATION, null, null);

    LibLog.WriteI("Exec SQL VACUUM");
    sqliteDataBase.execSQL( "VACUUM");
    ResultLogger.log(rowsDeleted, new StringBuilder("END deleteAllNotifications - row(s) deleted: "));
  }

  // delete parking table
  public void deleteAllParkingTable() {
    // determine sql query
    LibLog.WriteI("BEGIN deleteAllParkingTable");
    int rowsDeleted = sqliteDataBase.delete(TABLE_PARKING, null, null);
    sqliteDataBase.delete( "SQLITE_SEQUENCE", "name='" + TABLE_PARKING + "'", null);

    LibLog.WriteI("Exec SQL VACUUM");
    sqliteDataBase.execSQL( "VACUUM");
    ResultLogger.log(rowsDeleted, new StringBuilder("END deleteAllParkingTable - row(s) deleted: "));
  }

  // delete all operation in spooler flow
  public void deleteAllSpoolerOperations() {
    // determine sql query
    LibLog.WriteI("BEGIN deleteAllSpoolerOperations");
    int rowsDeleted = sqliteDataBase.delete(TABLE_OPERATION_SPOOLER, null, null);

    LibLog.WriteI("Exec SQL VACUUM");
    sqliteDataBase.execSQL( "VACUUM");
    ResultLogger.log(rowsDeleted, new StringBuilder("END deleteAllSpoolerOperations - row(s) deleted: "));
  }

  // delete a single notification
  public void deleteNotification( KomNotification nRemove) {
    // determine sql query
    LibLog.WriteI("BEGIN deleteNotification with ID " + String.valueOf( nRemove.getId()));

    String[] selectionArgs = {
            String.valueOf( nRemove.getId())
    };

    // execute query
    int rowsDeleted =
            sqliteDataBase.delete( TABLE_NOTIFICATION, "ID = @ID", selectionArgs);

    ResultLogger.log(rowsDeleted, new StringBuilder("END deleteNotification - row(s) deleted: "));
  }

  // delete an order from parking
  public void deleteOrderParking( long DelRow) {
    // determine sql query
    LibLog.WriteI("BEGIN deleteOrderParking with ID " + String.valueOf( DelRow));

    String[] selectionArgs = {
            String.valueOf( DelRow)
    };

    // execute query
    int rowsDeleted =
            sqliteDataBase.delete( TABLE_PARKING, "ID = @ID", selectionArgs);

    ResultLogger.log(rowsDeleted, new StringBuilder("END deleteOrderParking - row(s) deleted: "));
  }

  // delete an operation in spooler flow
  public void deleteSpoolerOperation( TerminalOperation pOperation) {
    // determine sql query
    LibLog.WriteI("BEGIN deleteSpoolerOperation with ID " + String.valueOf( pOperation.getId()));

    String[] selectionArgs = {
            String.valueOf( pOperation.getId())
    };

    // execute query
    int rowsDeleted =
            sqliteDataBase.delete( TABLE_OPERATION_SPOOLER, "Id = @ID", selectionArgs);

    ResultLogger.log(rowsDeleted, new StringBuilder("END deleteSpoolerOperation - row(s) deleted: "));
  }

  // delete all operations of a type in spooler flow
  public void deleteSpoolerOperation( int operationType) {
    // determine sql query
    LibLog.WriteI("BEGIN deleteSpoolerOperation with OperationType " + String.valueOf( operationType));

    String[] selectionArgs = {
            String.valueOf( operationType)
    };

    // execute query
    int rowsDeleted =
            sqliteDataBase.delete( TABLE_OPERATION_SPOOLER, "OperationType = @OperationType", selectionArgs);

    ResultLogger.log(rowsDeleted, new StringBuilder("END deleteSpoolerOperation - row(s) deleted: "));
  }

  public void deleteSpoolerOperationById( int idRow) {
    // determine sql query
    LibLog.WriteI("BEGIN deleteSpoolerOperation with ID " + String.valueOf( idRow));

    String[] selectionArgs = {
            String.valueOf( idRow)
    };

    // execute query
    int rowsDeleted =
            sqliteDataBase.delete( TABLE_OPERATION_SPOOLER, "Id = @ID", selectionArgs);

    ResultLogger.log(rowsDeleted, new StringBuilder("END deleteSpoolerOperation - row(s) deleted: "));
  }

  public class PluNameComparator implements Comparator<Plu> {

    @Override
    public int compare( Plu p1, Plu p2) {
      return p1.getDescription().compareTo( p2.getDescription());
    }
  }

  // get all department from database table
  public List<Department> getAllDepartment( int intMode) {
    return getAllDepartment( intMode, ONLY_DEPT);
  }

  // get all change department from database table
  public List<DepartmentChange> getAllDepartmentChanges( int departmentId, int intMode) {
    LibLog.WriteI("BEGIN getAllDepartmentChanges");

    List<DepartmentChange> departmentChangeList = new ArrayList<DepartmentChange>();
    String selectQuery = "SELECT  * FROM " + TABLE_DEPARTMENT_CHANGE +
            " WHERE " + "DepartmentID" + " = ? ";

    if (intMode == 1)
      selectQuery += "ORDER BY " + "ID";
    else if (intMode == 2)
      selectQuery += "ORDER BY " + "Description";
    else
      selectQuery += "ORDER BY " + "ID";

    String[] selectionArgs = {
            Integer.toString(departmentId)
    };

    SQLiteDatabase db = sqliteDataBase;
    Cursor cursor = db.rawQuery( selectQuery, selectionArgs );

    // looping through all rows and adding to list
    if (cursor.moveToFirst()) {
      do {
        DepartmentChange departmentChange = new DepartmentChange();
        // get id
        departmentChange.setId( Integer.parseInt( cursor.getString(0)));
        departmentChange.setDescription( cursor.getString( 1));
        departmentChange.setDepartmentId( Integer.parseInt( cursor.getString( 2)));
        departmentChange.setIsCooking( stringToBoolExcludeNull( cursor.getString( 3)));
        departmentChange.setPriceLevel1( cursor.getDouble( 4));
        departmentChange.setPriceLevel2( cursor.getDouble( 5));
        departmentChange.setPriceLevel3( cursor.getDouble( 6));
        departmentChange.setPriceLevel4( cursor.getDouble( 7));
        departmentChange.setPriceNegative( cursor.getDouble( 8));

        // adding obj to list
        departmentChangeList.add(departmentChange );
      } while ( cursor.moveToNext());
    }

    if (!cursor.isClosed())
      cursor.close();

    ListLogger.log(departmentChangeList, new StringBuilder("END getAllDepartmentChanges result size: "));

    return departmentChangeList;
  }

  //region GESTIONE PAGINE PERSONALIZZATE
  public List<Department> getAllDepartmentCustom( int intMode) {
    return getAllDepartment( intMode, ONLY_CUSTOM);
  }

  // get all department from database table
  public List<Department> getAllDepartment( int intMode, int typeMode) {
    LibLog.WriteI("BEGIN getAllDepartment ORDER BY " + String.valueOf( intMode));

    // value used in case ONLY_CUSTOM has been passed
    ArrayList<Department> arrListDept = null;

    // add subpage options
    if( typeMode == ONLY_CUSTOM) {
      arrListDept = new ArrayList<Department>();

      // Select all Query
      String selectQuery = "SELECT * FROM " + TABLE_SUBPAGE;

      SQLiteDatabase db = sqliteDataBase;
      Cursor cursor = db.rawQuery( selectQuery, null);

      // looping through all rows and adding to list
      if ( cursor.moveToFirst()) {
        do {
          Department keyItem = new Department();

          // id subpage not value
          keyItem.setIdSubpage( cursor.getInt( 0));
          keyItem.setDescription( cursor.getString( 1));

          // when id is negative it means subpage is
          // shown on different part and will be grouped
          if( cursor.getInt( 2) < 0)
            keyItem.setId( -cursor.getInt( 2));
          else
            keyItem.setId( cursor.getInt( 2));

          // adding item to list
          arrListDept.add( keyItem);
        } while ( cursor.moveToNext());
      }
      cursor.close();
    }

    // init found object list
    List<Department> departList = new ArrayList<Department>();
    String  selectQuery;

    // get all value
    if( typeMode == ALL_DEPT) {
      selectQuery = "SELECT  * FROM " + TABLE_DEPARTMENT;
    } else if( typeMode == ONLY_CUSTOM) {
      // get only custom
      selectQuery = "SELECT  * FROM " + TABLE_DEPARTMENT + " where ID < 0";
    } else {
      // get normal gruped
      selectQuery = "SELECT  * FROM " + TABLE_DEPARTMENT + " where ID >= 0";
    }

    // determine order
    if ( intMode == 1)
      selectQuery += " ORDER BY ID";
    else if ( intMode == 2)
      selectQuery += " ORDER BY Description";
    else
      selectQuery += " ORDER BY ID";

    SQLiteDatabase db = sqliteDataBase;
    Cursor cursor = db.rawQuery( selectQuery, null);

    // looping through all rows and adding to list
    if ( cursor.moveToFirst()) {
      do {
        Department keyItem = new Department();

        // id subpage not value
        if( typeMode != ALL_DEPT) {
          if( typeMode == ONLY_CUSTOM) {
            keyItem.setId( -Integer.parseInt(cursor.getString(0)));
          } else {
            keyItem.setId( Integer.parseInt(cursor.getString(0)));
          }
        } else {
          keyItem.setId( Integer.parseInt(cursor.getString(0)));
        }

        keyItem.setDescription( cursor.getString( 1));
        keyItem.setTypeDepartment( cursor.getInt( 2));

        // adding item to list
        departList.add( keyItem);
      } while ( cursor.moveToNext());
    }

    if ( !cursor.isClosed())
      cursor.close();

    // need to add subpage after this instruction
    // insert subpage in correct position
    if( typeMode == ONLY_CUSTOM) {
      // add subpage description
      for ( int i = 0; i < departList.size(); i++) {
        // determine father id
        long fatherID = 0;

        // exclude configuration subpage
        if( departList.get( i).getIdSubpage() == 0) {
          // friendly use father ID injected into DB to group subpage on different order
          fatherID = departList.get( i).getId();
        } else {
          // standard injection
          fatherID = departList.get( i).getIdSubpage();
        }

        // determine tabbed id
        int level = departList.get( i).getLevel();

        // get father subpage position
        ArrayList<Integer> arrPos = getSubpagePosition( arrListDept, fatherID);

        // scroll elements passed
        while ( arrPos.size() > 0) {
          // get subpage information and insert under father
          departList.add( i + 1, arrListDept.get( arrPos.get( arrPos.size() - 1)));

          // mark as subpage
          arrListDept.get( arrPos.get( arrPos.size() - 1)).setLevel( level + 1);

          // clean description add arrow
          String gap = String.format("%" + ( level + 1) + "s", "");
          String newText = " " + gap.replace(" ", ">") + " ";
          newText += arrListDept.get( arrPos.get( arrPos.size() - 1)).getDescription();

          // hold information for later use
          arrListDept.get( arrPos.get( arrPos.size() - 1)).setDescription( newText);

          // remove item already inserted
          arrListDept.remove( arrPos.get( arrPos.size() - 1).intValue());

          // fix array list already scrolled
          // to maintain proper position
          arrPos = adjustArray( arrPos, arrPos.size() - 1);
          arrPos.remove( arrPos.size() - 1);
        }
      }
    }

    ListLogger.log(departList, new StringBuilder("END getAllDepartment result size: "));
    return departList;
  }
  //endregion

  // get all options stored in the device
  public List<DeviceOption> getAllDeviceOption() {
    LibLog.WriteI("BEGIN getAllDeviceOption");

    // init found object list
    List<DeviceOption> optionList = new ArrayList<DeviceOption>();
    String selectQuery = "SELECT  * FROM " + TABLE_DEVICE_OPTIONS;

    SQLiteDatabase db = sqliteDataBase;
    Cursor cursor = db.rawQuery( selectQuery, null);

    // looping through all rows and adding to list
    if ( cursor.moveToFirst()) {
      do {
        DeviceOption option = new DeviceOption();
        option.setId( Integer.parseInt( cursor.getString( 0)));
        option.setDescription( cursor.getString( 1));
        option.setOperatorID( cursor.getString( 2));
        option.setValue( cursor.getString( 3));

        // adding item to list
        optionList.add( option);
      } while ( cursor.moveToNext());
    }

    if( !cursor.isClosed())
      cursor.close();

    ListLogger.log(optionList, new StringBuilder("END getAllDeviceOption result size: "));
    return optionList;
  }

  // get all preferences stored in the device
  public List<DeviceOption> getAllDevicePreferences() {
    LibLog.WriteI("BEGIN getAllDevicePreferences");

    // init found object list
    List<DeviceOption> preferenceList = new ArrayList<DeviceOption>();
    String selectQuery = "SELECT  * FROM " + TABLE_DEVICE_PREFERENCE;

    SQLiteDatabase db = sqliteDataBase;
    Cursor cursor = db.rawQuery( selectQuery, null);

    // looping through all rows and adding to list
    if ( cursor.moveToFirst()) {
      do {
        DeviceOption preference = new DeviceOption();
        preference.setId( Integer.parseInt( cursor.getString( 0)));
        preference.setDescription( cursor.getString( 1));
        preference.setOperatorID( cursor.getString( 2));
        preference.setValue( cursor.getString( 3));

        // adding item to list
        preferenceList.add( preference);
      } while ( cursor.moveToNext());
    }

    if( !cursor.isClosed())
      cursor.close();

    ListLogger.log(preferenceList, new StringBuilder("END getAllDevicePreferences result size: "));
    return preferenceList;
  }

  // get all listini from database table
  public List<Listini> getAllListini() {
    LibLog.WriteI("BEGIN getAllListini");

    // init found object list
    List<Listini> listiniList = new ArrayList<Listini>();
    String selectQuery = "SELECT  * FROM " + TABLE_LISTINI;

    SQLiteDatabase db = sqliteDataBase;
    Cursor cursor = db.rawQuery( selectQuery, null);

    // looping through all rows and adding to list
    if ( cursor.moveToFirst()) {
      do {
        Listini item = new Listini();
        item.setId( cursor.getInt( 1));
        item.setDescription( cursor.getString( 2));

        // adding item to list
        listiniList.add( item);
      } while ( cursor.moveToNext());
    }

    if( !cursor.isClosed())
      cursor.close();

    ListLogger.log(listiniList, new StringBuilder("END getAllListini result size: "));
    return listiniList;
  }

  // get all menu from database table
  public List<Plu> getAllMenu() {
    LibLog.WriteI("BEGIN getAllMenu");

    // init found object list
    List<Plu> menuList = new ArrayList<Plu>();
    String selectQuery = "SELECT  * FROM " + TABLE_MENU;

    SQLiteDatabase db = sqliteDataBase;
    Cursor cursor = db.rawQuery( selectQuery, null);

    // looping through all rows and adding to list
    if ( cursor.moveToFirst()) {
      do {
        Plu menuItem = new Plu();
        menuItem.setId( Integer.parseInt( cursor.getString( 0)));
        menuItem.setDescription( cursor.getString( 1));

        // adding item to list
        menuList.add( menuItem);
      } while ( cursor.moveToNext());
    }

    if( !cursor.isClosed())
      cursor.close();

    ListLogger.log(menuList, new StringBuilder("END getAllMenu result size: "));
    return menuList;
  }

  //region MENU PLU
  // get all composed menu filtered by description
  // and ordered by id or description
  public List<Plu> getAllMenuPlu( int intMode, String search) {
    LibLog.WriteI("BEGIN getAllMenuPlu ORDER BY " + String.valueOf( intMode) + "keyWord: " + search);

    // init found object list
    List<Plu> pluList = new ArrayList<Plu>();
    String selectQuery = "SELECT * FROM " + TABLE_MENUPLU + " WHERE  UPPER(Description) LIKE ?";

    // when mode is set to order by id add
    // appropriate query and so for description
    if ( intMode == 1)
      selectQuery += " ORDER BY ID";
    else if ( intMode == 2)
      selectQuery += " ORDER BY Description";
    else
      selectQuery += " ORDER BY ID";

    String[] selectionArgs = {
            "%" + search.toUpperCase() + "%"
    };

    SQLiteDatabase db = sqliteDataBase;
    Cursor cursor = db.rawQuery( selectQuery, selectionArgs);

    // looping through all rows and adding to list
    if ( cursor.moveToFirst()) {
      do {
        Plu pluItem = new Plu();
        pluItem.setId( Integer.parseInt( cursor.getString( 0)));
        pluItem.setDescription( cursor.getString( 1));
        pluItem.setForceCooking( stringToBoolExcludeNull( cursor.getString( 3)));
        try {
          pluItem.isBis = Integer.parseInt( cursor.getString( 4)) == 1;
        }catch (Exception exBis) {
          pluItem.isBis = false;
        }
        try {
          pluItem.isTris = Integer.parseInt( cursor.getString( 5)) == 1;
        }catch (Exception exTris) {
          pluItem.isTris = false;
        }
        try {
          pluItem.isChangeList = cursor.getInt( 6);
        }catch (Exception exBis) {
          pluItem.isChangeList = 0;
        }
        try {
          pluItem.tipoMisura = cursor.getInt( 7);
        }catch (Exception exPeso) {
          pluItem.tipoMisura = 0;
        }
        try {
          pluItem.coloreLayout = cursor.getString( 8);
        }catch (Exception exBis) {
          pluItem.coloreLayout = "";
        }
        try {
          pluItem.priceLevel1 = cursor.getDouble( 9);
        }catch (Exception exPr) {
          pluItem.priceLevel1 = 0;
        }
        try {
          pluItem.priceLevel2 = cursor.getDouble( 10);
        }catch (Exception exPr) {
          pluItem.priceLevel2 = 0;
        }
        try {
          pluItem.priceLevel3 = cursor.getDouble( 11);
        }catch (Exception exPr) {
          pluItem.priceLevel3 = 0;
        }
        try {
          pluItem.priceLevel4 = cursor.getDouble( 12);
        }catch (Exception exPr) {
          pluItem.priceLevel4 = 0;
        }
        try {
          pluItem.priceLevelAsporto = cursor.getDouble( 13);
        }catch (Exception exPr) {
          pluItem.priceLevelAsporto = 0;
        }
        try {
          pluItem.isCoperto = cursor.getInt( 18);
        }catch (Exception exBis) {
          pluItem.isCoperto = 0;
        }

        // load the menu sections
        pluItem.setMenuComp( true);
        pluItem.setMenuSections( new ArrayList<>());
        pluItem.getMenuSections().addAll( getAllMenuPluSection( (int) pluItem.getId()));

        pluList.add( pluItem);
      } while ( cursor.moveToNext());
    }

    if ( !cursor.isClosed())
      cursor.close();

    ListLogger.log(pluList, new StringBuilder("END getAllMenuPlu result size: "));
    return pluList;
  }

  // get all plu contained in a menu section
  public List<Plu> getAllMenuPluList( int sectionId) {
    LibLog.WriteI("BEGIN getAllMenuPluList GET BY " + String.valueOf( sectionId));

    // init found object list
    List<Plu> pluList = new ArrayList<Plu>();
    String selectQuery = "SELECT * FROM " + TABLE_MENUPLULIST + " WHERE  ID_MenuPluSection = '" + sectionId + "'";

    SQLiteDatabase db = sqliteDataBase;
    Cursor cursor = db.rawQuery( selectQuery, null);

    // looping through all rows and adding to list
    if ( cursor.moveToFirst()) {
      do {
        Plu foundPlu = getPluByID( cursor.getInt( 1));
        if ( foundPlu != null) {
          foundPlu.setPriceExtraMenu( cursor.getLong( 3));

          pluList.add( foundPlu);
        }
      } while ( cursor.moveToNext());
    }

    if ( !cursor.isClosed())
      cursor.close();

    ListLogger.log(pluList, new StringBuilder("END getAllMenuPluList result size: "));
    return pluList;
  }

  // get all sections of a composed menu
  public List<MenuSection> getAllMenuPluSection( int menuPluId) {
    LibLog.WriteI("BEGIN getAllMenuPluSection GET BY " + String.valueOf( menuPluId));

    // init found object list
    List<MenuSection> sectionList = new ArrayList<MenuSection>();
    String selectQuery = "SELECT * FROM " + TABLE_MENUPLUSECTION + " WHERE  ID_MenuPlu = '" + menuPluId + "'";

    SQLiteDatabase db = sqliteDataBase;
    Cursor cursor = db.rawQuery( selectQuery, null);

    // looping through all rows and adding to list
    if ( cursor.moveToFirst()) {
      do {
        MenuSection section = new MenuSection();
        section.setId( cursor.getInt( 0));
        section.setMandatory( cursor.getInt( 2) == 1);
        section.setMaxArtSelection( cursor.getInt( 3));

        // load the plu of the section
        section.setListArts( new ArrayList<>());
        section.getListArts().addAll( getAllMenuPluList( section.getId()));

        sectionList.add( section);
      } while ( cursor.moveToNext());
    }

    if ( !cursor.isClosed())
      cursor.close();

    ListLogger.log(sectionList, new StringBuilder("END getAllMenuPluSection result size: "));
    return sectionList;
  }
  //endregion

  // get all notifications, newest first
  public List<KomNotification> getAllNotifications() {
    LibLog.WriteI("BEGIN getAllNotifications");

    // init found object list
    List<KomNotification> notificationList = new ArrayList<KomNotification>();
    String selectQuery = "SELECT  ID, Title, Text, DTime, Read FROM " + TABLE_NOTIFICATION + " ORDER BY ID DESC";

    SQLiteDatabase db = sqliteDataBase;
    Cursor cursor = db.rawQuery( selectQuery, null);

    // looping through all rows and adding to list
    if ( cursor.moveToFirst()) {
      do {
        try {
          KomNotification msg = new KomNotification();
          msg.setId( cursor.getInt( 0));
          msg.setTitle( cursor.getString( 1));
          msg.setText( cursor.getString( 2));
          msg.setDtime( Long.parseLong( cursor.getString( 3)));
          msg.setRead( stringToBoolExcludeNull( cursor.getString( 4)));

          notificationList.add( msg);
        } catch ( Exception ex) {
          // rows that can't be read are skipped
        }
      } while ( cursor.moveToNext());
    }

    if( !cursor.isClosed())
      cursor.close();

    ListLogger.log(notificationList, new StringBuilder("END getAllNotifications result size: "));
    return notificationList;
  }

  // get all operator from database table
  public List<Operator> getAllOperator() {
    LibLog.WriteI("BEGIN getAllOperator");

    // init found object list
    List<Operator> operatorList = new ArrayList<Operator>();

    String selectQuery = "SELECT  * FROM " + TABLE_OPERATOR;

    SQLiteDatabase db = sqliteDataBase;
    Cursor cursor = db.rawQuery( selectQuery, null);

    // looping through all rows and adding to list
    if ( cursor.moveToFirst()) {
      do {
        Operator operator = new Operator();
        operator.setId( Integer.parseInt( cursor.getString( 0)));
        operator.setDescription( cursor.getString( 1));
        int intoper = Integer.parseInt( cursor.getString( 2));
        operator.setPassword( cursor.getString( 3));

        // permission flags
        if ((intoper & 1) != 0)
          operator.setLevel( 1);

        if ((intoper & 2) != 0)
          operator.setLevel( 2);

        if ((intoper & 4) != 0)
           operator.setPaymentOperationEnabled( true);

        if ((intoper & 8) != 0)
          operator.setVoidOperationEnabled( true);

        if ((intoper & 0x10) != 0)
          operator.setProformaOperationEnabled( true);

        if ((intoper & 0x20) != 0)
          operator.setChangePriceOperationEnabled( true);

        if ((intoper & 0x40) != 0)
          operator.setForceGiacenzaOperationEnabled( true);

        if ((intoper & 0x80) != 0)
          operator.setProformaCancOperationEnable( true);

        // adding item to list
        operatorList.add( operator);
      } while ( cursor.moveToNext());
    }

    if( !cursor.isClosed())
      cursor.close();

    ListLogger.log(operatorList, new StringBuilder("END getAllOperator result size: "));

    return operatorList;
  }

  // get all rooms from database table
  public List<Room> getAllRoom() {
    LibLog.WriteI("BEGIN getAllRoom");

    // init found object list
    List<Room> roomList = new ArrayList<Room>();
    String selectQuery = "SELECT ID, Description, ObbligoCopertoSala FROM " + TABLE_ROOM;

    SQLiteDatabase db = sqliteDataBase;
    Cursor cursor = db.rawQuery( selectQuery, null);

    // looping through all rows and adding to list
    if ( cursor.moveToFirst()) {
      do {
        Room item = new Room();
        item.setId( Integer.parseInt( cursor.getString( 0)));
        item.setDescription( cursor.getString( 1));
        item.setObbligoCopertoSala( cursor.getInt( 2) == 1);

        // adding item to list
        roomList.add( item);
      } while ( cursor.moveToNext());
    }

    if( !cursor.isClosed())
      cursor.close();

    ListLogger.log(roomList, new StringBuilder("END getAllRoom result size: "));
    return roomList;
  }

  // get all operations waiting in spooler queue
  public List<TerminalOperation> getAllSpoolerOperations() {
    LibLog.WriteI("BEGIN getAllSpoolerOperations");

    // init found object lists
    List<TerminalOperation> opList = new ArrayList<TerminalOperation>();

    String selectQuery = "SELECT  * FROM " + TABLE_OPERATION_SPOOLER + " ORDER BY " + "ID" + " ASC";

    SQLiteDatabase db = sqliteDataBase;
    Cursor cursor = db.rawQuery( selectQuery, null);

    // looping through all rows and adding to list
    if ( cursor.moveToFirst()) {
      do {
        TerminalOperation item = new TerminalOperation( cursor.getInt( 0), cursor.getInt( 1),
                cursor.getInt( 2), cursor.getInt( 3), cursor.getInt( 4), cursor.getString( 5),
                cursor.getString( 6), cursor.getInt( 7));

        // set customer and payment values
        item.setCustomerID( cursor.getInt( 8));
        item.setPaymentTypeID( cursor.getInt( 9));
        item.setIsFiscale( cursor.getInt( 10));

        // insert object
        opList.add( item);
      } while ( cursor.moveToNext());
    }

    if( !cursor.isClosed())
      cursor.close();

    ListLogger.log(opList, new StringBuilder("END getAllSpoolerOperations result size: "));
    return opList;
  }

  // get all tables from database table
  public List<TableDesk> getAllTables() {
    LibLog.WriteI("BEGIN getAllTables");

    // init found object lists
    List<TableDesk> tableList = new ArrayList<TableDesk>();

    String selectQuery = "SELECT  * FROM " + TABLE_TABLEDESK + " order by ViewOrder";

    SQLiteDatabase db = sqliteDataBase;
    Cursor cursor = db.rawQuery( selectQuery, null);

    // looping through all rows and adding to list
    if ( cursor.moveToFirst()) {
      do {
        TableDesk item = new TableDesk();
        item.setId( Integer.parseInt( cursor.getString( 0)));
        item.setDescription( cursor.getString( 1));
        item.setRoomId( Integer.parseInt( cursor.getString( 2)));

        // adding item to list
        tableList.add( item);
      } while ( cursor.moveToNext());
    }

    if( !cursor.isClosed())
      cursor.close();

    ListLogger.log(tableList, new StringBuilder("END getAllTables result size: "));
    return tableList;
  }

  // get customers, all of them when filter is 0
  public List<TerminalCustomer> getCustomers( int intFilter) {
    LibLog.WriteI("BEGIN getCustomers");

    // init found object list
    List<TerminalCustomer> customerList = new ArrayList<TerminalCustomer>();
    String selectQuery;

    if( intFilter != 0)
      selectQuery = "SELECT  * FROM " + TABLE_CUSTOMER + " WHERE Description = '" + intFilter + "'";
    else
      selectQuery = "SELECT  * FROM " + TABLE_CUSTOMER;

    SQLiteDatabase db = sqliteDataBase;
    Cursor cursor = db.rawQuery( selectQuery, null);

    // looping through all rows and adding to list
    if ( cursor.moveToFirst()) {
      do {
        TerminalCustomer item = new TerminalCustomer();
        item.Id_Customer = cursor.getInt( 1);
        item.Description = cursor.getString( 2);
        item.isCredito = cursor.getInt( 3);
        item.Discount = cursor.getString( 4);
        item.Email = cursor.getString( 5);
        item.Indirizzo = cursor.getString( 6);
        item.TelFisso = cursor.getString( 7);

        // adding item to list
        customerList.add( item);
      } while ( cursor.moveToNext());
    }

    if( !cursor.isClosed())
      cursor.close();

    ListLogger.log(customerList, new StringBuilder("END getCustomers result size: "));
    return customerList;
  }

  // get customers by id, all of them when id is 0
  public List<TerminalCustomer> getCustomersByID( int customerId) {
    LibLog.WriteI("BEGIN getCustomers");

    // init found object list
    List<TerminalCustomer> customerList = new ArrayList<TerminalCustomer>();
    String selectQuery;

    if( customerId != 0)
      selectQuery = "SELECT  * FROM " + TABLE_CUSTOMER + " WHERE ID_Customer = '" + customerId + "'";
    else
      selectQuery = "SELECT  * FROM " + TABLE_CUSTOMER;

    SQLiteDatabase db = sqliteDataBase;
    Cursor cursor = db.rawQuery( selectQuery, null);

    // looping through all rows and adding to list
    if ( cursor.moveToFirst()) {
      do {
        TerminalCustomer item = new TerminalCustomer();
        item.Id_Customer = cursor.getInt( 1);
        item.Description = cursor.getString( 2);
        item.isCredito = cursor.getInt( 3);
        item.Discount = cursor.getString( 4);
        item.Email = cursor.getString( 5);
        item.Indirizzo = cursor.getString( 6);
        item.TelFisso = cursor.getString( 7);

        // adding item to list
        customerList.add( item);
      } while ( cursor.moveToNext());
    }

    if( !cursor.isClosed())
      cursor.close();

    ListLogger.log(customerList, new StringBuilder("END getCustomers result size: "));
    return customerList;
  }

  // get customers ordered by description
  public List<TerminalCustomer> getCustomersOrder( int intFilter) {
    LibLog.WriteI("BEGIN getCustomers");

    // init found object list
    List<TerminalCustomer> customerList = new ArrayList<TerminalCustomer>();
    String selectQuery;

    if( intFilter != 0)
      selectQuery = "SELECT  * FROM " + TABLE_CUSTOMER + " WHERE Description = '" + intFilter + "'";
    else
      selectQuery = "SELECT  * FROM " + TABLE_CUSTOMER;

    selectQuery += " ORDER BY Description";

    SQLiteDatabase db = sqliteDataBase;
    Cursor cursor = db.rawQuery( selectQuery, null);

    // looping through all rows and adding to list
    if ( cursor.moveToFirst()) {
      do {
        TerminalCustomer item = new TerminalCustomer();
        item.Id_Customer = cursor.getInt( 1);
        item.Description = cursor.getString( 2);
        item.isCredito = cursor.getInt( 3);
        item.Discount = cursor.getString( 4);
        item.Email = cursor.getString( 5);
        item.Indirizzo = cursor.getString( 6);
        item.TelFisso = cursor.getString( 7);

        // adding item to list
        customerList.add( item);
      } while ( cursor.moveToNext());
    }

    if( !cursor.isClosed())
      cursor.close();

    ListLogger.log(customerList, new StringBuilder("END getCustomers result size: "));
    return customerList;
  }

  // get a single department change, null when not found
  public DepartmentChange getDepartmentChangeById( int id) {
    LibLog.WriteI("BEGIN getDepartmentChangeById");

    DepartmentChange departmentChange = null;
    String selectQuery = "SELECT * FROM " + TABLE_DEPARTMENT_CHANGE + " WHERE ID = ?";

    String[] selectionArgs = {
            String.valueOf( id)
    };

    SQLiteDatabase db = sqliteDataBase;
    Cursor cursor = db.rawQuery( selectQuery, selectionArgs);

    if ( cursor != null && cursor.moveToFirst()) {
      departmentChange = new DepartmentChange();
      departmentChange.setId( cursor.getInt( 0));
      departmentChange.setDescription( cursor.getString( 1));
      departmentChange.setDepartmentId( cursor.getInt( 2));
      departmentChange.setIsCooking( stringToBoolExcludeNull( cursor.getString( 3)));
      departmentChange.setPriceLevel1( cursor.getDouble( 4));
      departmentChange.setPriceLevel2( cursor.getDouble( 5));
      departmentChange.setPriceLevel3( cursor.getDouble( 6));
      departmentChange.setPriceLevel4( cursor.getDouble( 7));
      departmentChange.setPriceNegative( cursor.getDouble( 8));
    }

    if ( cursor != null && !cursor.isClosed())
      cursor.close();

    LibLog.WriteI("END getDepartmentChangeById result: " + (departmentChange != null ? "FOUND" : "NOT FOUND"));
    return departmentChange;
  }

  public int getDepartmentChangesSize() {
    LibLog.WriteI("BEGIN getDepartmentChangesSize");

    String countQuery = "SELECT COUNT(*) FROM " + TABLE_DEPARTMENT_CHANGE;
    Cursor cursor = sqliteDataBase.rawQuery( countQuery, null);
    cursor.moveToFirst();
    int count = 0;

    if ( cursor.getCount() > 0 && cursor.getColumnCount() > 0)
      count = cursor.getInt(0);

    if ( !cursor.isClosed())
      cursor.close();

    ResultLogger.log(count, new StringBuilder("END getDepartmentChangesSize result: "));
    return count;
  }

  public ArrayList<Integer> getDeptTypeByOrder(List<Order> listOrders){
    String selectQuery = "";

    ArrayList<Integer> listDeptTypeValue = new ArrayList<Integer>();

    for (Order item : listOrders) {
      selectQuery = "SELECT type FROM " + TABLE_PLU +
              " LEFT JOIN " + TABLE_DEPARTMENT + " ON " +
              "DepartmentID" + " = " + DatabaseHelper.TABLE_DEPARTMENT + ".ID" +
              " WHERE " + DatabaseHelper.TABLE_PLU + ".ID" + " = " + item.getPluId();

      SQLiteDatabase db = DatabaseHelper.sqliteDataBase;
      Cursor cursor = db.rawQuery( selectQuery, null);
      cursor.moveToFirst();

      if(cursor.getCount() > 0){
        listDeptTypeValue.add(cursor.getInt(0));
      }
      cursor.close();
    }

    return listDeptTypeValue;
  }

  // get the first entry stored
  // in spooler operation queue
  public TerminalOperation getFirstSpoolerOperation() {
    TerminalOperation operation = null;

    LibLog.WriteI("BEGIN getFirstSpoolerOperation");

    String selectQuery =
            "SELECT * FROM " + TABLE_OPERATION_SPOOLER + " " +
                    " ORDER BY " + "ID" + " ASC " +
                    "LIMIT 1";


    SQLiteDatabase db = sqliteDataBase;
    Cursor cursor = db.rawQuery( selectQuery, null);

    // looping through all rows and adding to list
    if ( cursor.moveToFirst()) {
      do {
        operation = new TerminalOperation( cursor.getInt( 0), cursor.getInt( 1), cursor.getInt( 2),
                cursor.getInt( 3), cursor.getInt( 4), cursor.getString( 5), cursor.getString( 6),
                cursor.getInt( 7));

        // set customer and payment values
        operation.setCustomerID( cursor.getInt( 8));
        operation.setPaymentTypeID( cursor.getInt( 9));
        operation.setIsFiscale( cursor.getInt( 10));
      } while ( cursor.moveToNext());
    }

    if ( !cursor.isClosed())
      cursor.close();

    LibLog.WriteI("END getFirstSpoolerOperation");

    return operation;
  }

  // id of the only listino, 1 when there are more
  public int getIDListiniDef() {
    LibLog.WriteI("BEGIN getIDListiniDef");

    int result = 1;

    // determine sql query
    String countQuery = "SELECT  * FROM " + TABLE_LISTINI;

    SQLiteDatabase db = sqliteDataBase;
    Cursor cursor = db.rawQuery( countQuery, null);

    // looping through all rows and adding to list
    int count = 0;

    if ( cursor.moveToFirst()) {
      do {
        result = cursor.getInt( 1);
        count ++;
      } while ( cursor.moveToNext());
    }

    if ( !cursor.isClosed())
      cursor.close();

    if( count > 1)
      result = 1;

    ResultLogger.log(result, new StringBuilder("END getIDListiniDef result size: "));
    return result;
  }

  // get a single composed menu, null when not found
  public Plu getMenuPluByID( int intID) {
    LibLog.WriteI("BEGIN getAllMenuPlu WHERE Id = " + intID);

    Plu pluItem = null;
    String selectQuery = "SELECT * FROM " + TABLE_MENUPLU + " WHERE  ID = " + intID;

    SQLiteDatabase db = sqliteDataBase;
    Cursor cursor = db.rawQuery( selectQuery, null);

    // looping through all rows
    if ( cursor.moveToFirst()) {
      do {
        pluItem = new Plu();
        pluItem.setId( Integer.parseInt( cursor.getString( 0)));
        pluItem.setDescription( cursor.getString( 1));
        pluItem.setForceCooking( stringToBoolExcludeNull( cursor.getString( 3)));
        try {
          pluItem.isBis = Integer.parseInt( cursor.getString( 4)) == 1;
        }catch (Exception exBis) {
          pluItem.isBis = false;
        }
        try {
          pluItem.isTris = Integer.parseInt( cursor.getString( 5)) == 1;
        }catch (Exception exTris) {
          pluItem.isTris = false;
        }
        try {
          pluItem.isChangeList = cursor.getInt( 6);
        }catch (Exception exBis) {
          pluItem.isChangeList = 0;
        }
        try {
          pluItem.tipoMisura = cursor.getInt( 7);
        }catch (Exception exPeso) {
          pluItem.tipoMisura = 0;
        }
        try {
          pluItem.coloreLayout = cursor.getString( 8);
        }catch (Exception exBis) {
          pluItem.coloreLayout = "";
        }
        try {
          pluItem.priceLevel1 = cursor.getDouble( 9);
        }catch (Exception exPr) {
          pluItem.priceLevel1 = 0;
        }
        try {
          pluItem.priceLevel2 = cursor.getDouble( 10);
        }catch (Exception exPr) {
          pluItem.priceLevel2 = 0;
        }
        try {
          pluItem.priceLevel3 = cursor.getDouble( 11);
        }catch (Exception exPr) {
          pluItem.priceLevel3 = 0;
        }
        try {
          pluItem.priceLevel4 = cursor.getDouble( 12);
        }catch (Exception exPr) {
          pluItem.priceLevel4 = 0;
        }
        try {
          pluItem.priceLevelAsporto = cursor.getDouble( 13);
        }catch (Exception exPr) {
          pluItem.priceLevelAsporto = 0;
        }
        try {
          pluItem.isCoperto = cursor.getInt( 18);
        }catch (Exception exBis) {
          pluItem.isCoperto = 0;
        }

        // load the menu sections
        pluItem.setMenuComp( true);
        pluItem.setMenuSections( new ArrayList<>());
        pluItem.getMenuSections().addAll( getAllMenuPluSection( (int) pluItem.getId()));
      } while ( cursor.moveToNext());
    }

    if ( !cursor.isClosed())
      cursor.close();

    return pluItem;
  }

  // get extra price of a plu inside a menu section
  public long getMenuPluPriceExtra( int intIDMenu, int intIDPlu) {
    long priceExtra = 0;

    // determine sql query
    String selectQuery = "SELECT " + "Extra" + " FROM " + TABLE_MENUPLULIST +
            " WHERE " + "ID_MenuPluSection" + " = " + intIDMenu +
            " AND " + "ID_Plu" + " = " + intIDPlu;

    SQLiteDatabase db = sqliteDataBase;
    Cursor cursor = db.rawQuery( selectQuery, null);

    // looping through all rows and adding to list
    if ( cursor.moveToFirst()) {
      priceExtra = cursor.getLong( 0);
    }

    if ( !cursor.isClosed())
      cursor.close();

    return priceExtra;
  }

  // retrieve number of composed menu
  public int getMenuPluSize() {
    LibLog.WriteI("BEGIN getMenuPluSize");
    int result = 0;
    // determine sql query
    String countQuery = "SELECT count(*) FROM " + TABLE_MENUPLU;

    SQLiteDatabase db = sqliteDataBase;
    Cursor cursor = db.rawQuery( countQuery, null);

    // looping through all rows and adding to list
    if ( cursor.moveToFirst()) {
      do {
        result = cursor.getInt(0);
      } while ( cursor.moveToNext());
    }

    if ( !cursor.isClosed())
      cursor.close();

    LibLog.WriteI("END getMenuPluSize");
    return result;
  }

  // return total number of notifications stored
  // on this device, if normal selection shows all
  // number, true shows only unread messages
  public int getNotificationSize(boolean shownew) {
    LibLog.WriteI("BEGIN getNotificationSize");
    String countQuery;

    // determine sql query
    // to test what do recent or all messages
    if( !shownew)
      countQuery = "SELECT COUNT(*) FROM " + TABLE_NOTIFICATION;
    else
      countQuery = "SELECT COUNT(*) FROM " + TABLE_NOTIFICATION +
              " WHERE " + "UPPER(Read)" + " = " + "'FALSE' ";

    SQLiteDatabase db = sqliteDataBase;
    Cursor cursor = db.rawQuery( countQuery, null);
    cursor.moveToFirst();
    int count = 0;

    if ( cursor.getCount() > 0 && cursor.getColumnCount() > 0)
      count = cursor.getInt(0);

    if ( !cursor.isClosed())
      cursor.close();

    ResultLogger.log(count, new StringBuilder("END getNotificationSize result: "));
    return count;
  }

  // get operator by id from database table
  public List<Operator> getOperatorByID(int intID) {
    LibLog.WriteI("BEGIN getAllOperator");

    // init found object list
    List<Operator> operatorList = new ArrayList<Operator>();

    String selectQuery = "SELECT  * FROM " + TABLE_OPERATOR + " where "+ "ID" + "="+String.valueOf(intID);

    SQLiteDatabase db = sqliteDataBase;
    Cursor cursor = db.rawQuery( selectQuery, null);

    // looping through all rows and adding to list
    if ( cursor.moveToFirst()) {
      do {
        Operator operator = new Operator();
        operator.setId( Integer.parseInt( cursor.getString( 0)));
        operator.setDescription( cursor.getString( 1));
        int intoper = Integer.parseInt( cursor.getString( 2));
        operator.setPassword( cursor.getString( 3));

        // permission flags
        if ((intoper & 1) != 0)
          operator.setLevel( 1);

        if ((intoper & 2) != 0)
          operator.setLevel( 2);

        if ((intoper & 4) != 0)
           operator.setPaymentOperationEnabled( true);

        if ((intoper & 8) != 0)
          operator.setVoidOperationEnabled( true);

        if ((intoper & 0x10) != 0)
          operator.setProformaOperationEnabled( true);

        if ((intoper & 0x20) != 0)
          operator.setChangePriceOperationEnabled( true);

        if ((intoper & 0x40) != 0)
          operator.setForceGiacenzaOperationEnabled( true);

        if ((intoper & 0x80) != 0)
          operator.setProformaCancOperationEnable( true);

        // adding item to list
        operatorList.add( operator);
      } while ( cursor.moveToNext());
    }

    if( !cursor.isClosed())
      cursor.close();

    ListLogger.log(operatorList, new StringBuilder("END getAllOperator result size: "));

    return operatorList;
  }

  // get all options present in the device
  public List<TerminalOptions> getOptions( String filter) {
    LibLog.WriteI("BEGIN getOptions");

    // init found object list
    List<TerminalOptions> options = new ArrayList<TerminalOptions>();
    String selectQuery = "SELECT  * FROM " + TABLE_DEVICE_OPTIONS;
    String[] selectionArgs = null;

    // determine sql query according to
    // filter status, where applicable
    if( filter.equals(""))
      selectQuery = "SELECT  * FROM " + TABLE_DEVICE_OPTIONS;
    else {
      selectQuery = "SELECT  * FROM " + TABLE_DEVICE_OPTIONS + " WHERE " +
              "Description" + " = ?";
      selectionArgs = new String[] { filter };
    }

    SQLiteDatabase db = sqliteDataBase;
    Cursor cursor = db.rawQuery( selectQuery, selectionArgs);

    if ( cursor.moveToFirst()) {
      do {
        TerminalOptions opt = new TerminalOptions();

        // retrieve option informations
        opt.Id = Integer.parseInt( cursor.getString( 0));
        opt.Description = cursor.getString( 1);
        opt.Value = cursor.getString( 3);

        // adding item to list
        options.add( opt);
      } while ( cursor.moveToNext());
    }

    if( !cursor.isClosed())
      cursor.close();

    ListLogger.log(options, new StringBuilder("END getOptions result size: "));
    return options;
  }

  // get selected order from parking
  public List<ParkingOrder> getOrderFromParking( int idOrder) {
    LibLog.WriteI("BEGIN getOrderFromParking");

    // determine sql query, obtain all
    // or a single order
    String selectQuery = "SELECT  * FROM " + TABLE_PARKING + " PK" +" left join " +TABLE_TABLEDESK+" TB ON PK.ID_Table=TB.ID ";

    if( idOrder != 0)
      // query only one
      selectQuery += "where PK.ID='"+idOrder+"'";

    // add order by clause
    selectQuery += " ORDER BY PK.ID ASC";
    List<ParkingOrder> OrderParking= new ArrayList<ParkingOrder>();

    SQLiteDatabase db = sqliteDataBase;
    Cursor cursor = db.rawQuery( selectQuery, null);

    // looping through all rows and adding to list
    if ( cursor.moveToFirst()) {
      do {
        try {
          String JSonOrder = cursor.getString( 1);
          Gson gson = new Gson();
          ParkingOrder OrderPark = gson.fromJson( JSonOrder, ParkingOrder.class);
          OrderPark.setId( cursor.getInt( 0));
          OrderPark.setdTime( cursor.getString(5));
          OrderPark.setTableDesc(cursor.getString(8));

          OrderParking.add( OrderPark);
        } catch ( Exception ex) {
          // rows that can't be read are skipped
        }
      } while ( cursor.moveToNext());
    }

    if ( !cursor.isClosed())
      cursor.close();

    ListLogger.log(OrderParking, new StringBuilder("END getOrderFromParking result size: "));
    return OrderParking;
  }

  // get selected plu from database table
  public Plu getPluByID( int intID) {
    LibLog.WriteI("BEGIN getPluByID ORDER BY " + String.valueOf( intID));

    Plu pluItem = null;
    String selectQuery = "SELECT * FROM " + TABLE_PLU + " WHERE " + "ID" + " = ?";

    String[] selectionArgs = {
            Integer.toString( intID)
    };

    SQLiteDatabase db = sqliteDataBase;
    Cursor cursor = db.rawQuery( selectQuery, selectionArgs);

    // looping through all rows and adding to list
    if ( cursor.moveToFirst()) {
      do {
        pluItem = new Plu();
        pluItem.setId( Integer.parseInt( cursor.getString( 0)));
        pluItem.setDescription( cursor.getString( 1));
        pluItem.setForceCooking( stringToBoolExcludeNull( cursor.getString( 3)));
        try {
          pluItem.isBis = Integer.parseInt( cursor.getString( 4)) == 1;
        }catch (Exception exBis) {
          pluItem.isBis = false;
        }
        try {
          pluItem.isTris = Integer.parseInt( cursor.getString( 5)) == 1;
        }catch (Exception exTris) {
          pluItem.isTris = false;
        }
        try {
          pluItem.isChangeList = cursor.getInt( 6);
        }catch (Exception exBis) {
          pluItem.isChangeList = 0;
        }
        try {
          pluItem.tipoMisura = cursor.getInt( 7);
        }catch (Exception exPeso) {
          pluItem.tipoMisura = 0;
        }
        try {
          pluItem.coloreLayout = cursor.getString( 8);
        }catch (Exception exBis) {
          pluItem.coloreLayout ="";
        }
        try {
          String JsonPrice = cursor.getString( 9);
          JSONObject object = new JSONObject(JsonPrice);
          pluItem.priceLevel1 = object.getDouble("price1");
          pluItem.priceLevel2 = object.getDouble("price2");
          pluItem.priceLevel3 = object.getDouble("price3");
          pluItem.priceLevel4 = object.getDouble("price4");
          pluItem.priceLevelAsporto = object.getDouble("priceAsporto");
        }catch (Exception exExtra) {
          // prices stay unset when json is missing
        }
        try {
          pluItem.Giacenza = cursor.getDouble( 10);
        }catch (Exception exGiac) {
          pluItem.Giacenza = 0;
        }
        try {
          pluItem.QuantitaMinima = cursor.getDouble( 11);
        }catch (Exception exMin) {
          pluItem.QuantitaMinima = 0;
        }
        try {
          pluItem.IsMenuFisso = Integer.parseInt(cursor.getString(12)) == 1;
        }catch (Exception exError) {
          pluItem.IsMenuFisso = false;
        }
        try {
          pluItem.setQuantitaAperta(cursor.getDouble(13));
        }catch (Exception exMax) {
          pluItem.setQuantitaAperta(0);
        }
      } while ( cursor.moveToNext());
    }

    if ( !cursor.isClosed())
      cursor.close();

    LibLog.WriteI("END getPluByID result size");
    return pluItem;
  }

  // get the preferences stored on this device
  public List<TerminalOptions> getPreferences( String filter) {
    LibLog.WriteI("BEGIN getPreferences");

    // init found object list
    List<TerminalOptions> options = new ArrayList<TerminalOptions>();
    String selectQuery = "SELECT  * FROM " + TABLE_DEVICE_PREFERENCE;
    String[] selectionArgs = null;

    // determine sql query according to
    // filter status, where applicable
    if( filter.equals(""))
      selectQuery = "SELECT  * FROM " + TABLE_DEVICE_PREFERENCE;
    else {
      selectQuery = "SELECT  * FROM " + TABLE_DEVICE_PREFERENCE + " WHERE " +
              "Description" + " = ?";
      selectionArgs = new String[] { filter };
    }

    SQLiteDatabase db = sqliteDataBase;
    Cursor cursor = db.rawQuery( selectQuery, selectionArgs);

    if ( cursor.moveToFirst()) {
      do {
        TerminalOptions opt = new TerminalOptions();

        // retrieve option informations
        opt.Id = Integer.parseInt( cursor.getString( 0));
        opt.Description = cursor.getString( 1);
        opt.Value = cursor.getString( 3);

        // adding item to list
        options.add( opt);
      } while ( cursor.moveToNext());
    }

    if( !cursor.isClosed())
      cursor.close();

    ListLogger.log(options, new StringBuilder("END getPreferences result size: "));
    return options;
  }

  // retrieve the number of operations
  // waiting in spooler flow queue
  public int getSpoolerOperationsSize() {
    LibLog.WriteI("BEGIN getSpoolerOperationsSize");

    // determine sql query
    String countQuery = "SELECT COUNT(*) FROM " + TABLE_OPERATION_SPOOLER;

    SQLiteDatabase db = sqliteDataBase;
    Cursor cursor = db.rawQuery( countQuery, null);
    cursor.moveToFirst();
    int count = 0;

    if ( cursor.getCount() > 0 && cursor.getColumnCount() > 0)
      count = cursor.getInt(0);

    if ( !cursor.isClosed())
      cursor.close();

    ResultLogger.log(count, new StringBuilder("END getSpoolerOperationsSize result: "));
    return count;
  }

  // return current database version
  public int getVersion() {
    int result = 0;

    // just pass version returned by class method
    result = sqliteDataBase.getVersion();

    return result;
  }

  // Adding buoni pasto to existing or new DB
  // Table Name: Buoni Pasto
  public void insertBPList( List<TerminalBuoniPasto> BPList) {
    LibLog.WriteI("BEGIN insertBPList");

    // Values to be inserted into the table
    ContentValues valToAdd = new ContentValues();

    LibLog.WriteI("Exec SQL VACUUM");
    // run vacuum to compress db
    sqliteDataBase.execSQL( "VACUUM");

    sqliteDataBase.beginTransaction();

    try {
      // cycle for every new records and eventually
      // overwrite existing ones
      for ( int i = 0; i < BPList.size(); i++) {
        LibLog.WriteI("INSERT table " + String.valueOf(i));

        TerminalBuoniPasto newBP = BPList.get( i);

        // remove all key present in previous execution of insert
        valToAdd.clear();

        valToAdd.put("ID_BuoniPasto", newBP.ID_BuoniPasto);
        valToAdd.put("Descrizione", newBP.Description);
        valToAdd.put("Importo", newBP.Prezzo);
        valToAdd.put("Colore", newBP.Colore);
        valToAdd.put("ColoreTesto", newBP.ColoreTesto);
        valToAdd.put("AziendaEmettitrice",newBP.ID_AziendeBuoniPasto);
        valToAdd.put("FotoPath",newBP.FotoPath);
        valToAdd.put("Deleted",newBP.Deleted);
        valToAdd.put("DescrizioneCompany",newBP.DescriptionCompany);
        valToAdd.put("ColoreCompany",newBP.ColoreCompany);

        // look for an entry already present in local DB
        List<TerminalBuoniPasto> existingList =
                getBPList( newBP.ID_BuoniPasto);

        // if the entry already exists do an update
        if( existingList != null && existingList.size() > 0){
          String strID = String.valueOf(newBP.ID_BuoniPasto);

          sqliteDataBase.update(TABLE_BP, valToAdd, "ID_BuoniPasto=?", new String[] {strID});
        } else {
          // insert a new entry
          sqliteDataBase.insert(TABLE_BP, null, valToAdd);
        }
      }

      sqliteDataBase.setTransactionSuccessful();
    } finally {
      sqliteDataBase.endTransaction();
    }

    LibLog.WriteI("END insertBPList");
  }

  // adding customers received from any service
  // call or DB open ( init )
  public void insertCustomersList( List<TerminalCustomer> list) {
    LibLog.WriteI("BEGIN insertCustomersList");

    // Values to be inserted into the table
    ContentValues valToAdd = new ContentValues();

    // delete all clients present in db because
    // we receive them from server each time
    // we run sync with kom
    LibLog.WriteI("truncate table");
    sqliteDataBase.delete(TABLE_CUSTOMER, null, null);


    // run vacuum to compress db
    LibLog.WriteI("Exec SQL VACUUM");
    sqliteDataBase.execSQL( "VACUUM");

    sqliteDataBase.beginTransaction();

    try {
      // cycle for every new records
      for ( int i = 0; i < list.size(); i++) {
        LibLog.WriteI("INSERT table " + String.valueOf(i));

        TerminalCustomer newItem = list.get( i);

        // remove all key present in previous execution of insert
        valToAdd.clear();

        // add data for query
        valToAdd.put( "Description", newItem.Description);
        valToAdd.put("ID_Customer", newItem.Id_Customer);
        valToAdd.put("IsCredito", newItem.isCredito);
        valToAdd.put("Sconto", newItem.Discount );
        valToAdd.put("Email", newItem.Email);
        valToAdd.put("Indirizzo", newItem.Indirizzo);
        valToAdd.put("TelFisso", newItem.TelFisso);

        // insert a new customer
        sqliteDataBase.insert(TABLE_CUSTOMER, null, valToAdd);

      }
      // complete execution
      sqliteDataBase.setTransactionSuccessful();
    } finally {
      sqliteDataBase.endTransaction();
    }
    LibLog.WriteI("END insertCustomersList");
  }

  // adding department change received from any service
  // call or DB open ( init )
  public void insertDepartmentChanges( List<TerminalVariant> deptChangeList) {
    LibLog.WriteI("BEGIN insertDepartmentChanges");

    // Values to be inserted into the table
    ContentValues valToAdd = new ContentValues();

    // delete all department change present in db because
    // we receive them from server each time
    // we run sync with kom
    LibLog.WriteI("truncate table");
    sqliteDataBase.delete(TABLE_DEPARTMENT_CHANGE, null, null);
		sqliteDataBase.beginTransaction();
    try {
      // cycle for every new records
      for ( int i = 0; i < deptChangeList.size(); i++) {
        LibLog.WriteI("INSERT Department Change " + String.valueOf(i));

        TerminalVariant newDepartment = deptChangeList.get( i);

        // remove all key present in previous execution of insert
        valToAdd.clear();

        // add data for query
        valToAdd.put("ID", newDepartment.Id);
        valToAdd.put("Description", newDepartment.Description);
        valToAdd.put("DepartmentID", newDepartment.Department);
        valToAdd.put("isCooking", DatabaseHelper.booleToString( newDepartment.isCooking));
        valToAdd.put("price1", newDepartment.Price1);
        valToAdd.put("price2", newDepartment.Price2);
        valToAdd.put("price3", newDepartment.Price3);
        valToAdd.put("price4", newDepartment.Price4);
        valToAdd.put("priceNegative", newDepartment.PriceNegative);
        // insert a new department change
        sqliteDataBase.insert(TABLE_DEPARTMENT_CHANGE, null, valToAdd);

      }
      // complete execution
      sqliteDataBase.setTransactionSuccessful();
    } finally {
      sqliteDataBase.endTransaction();
    }
    LibLog.WriteI("END insertDepartmentChanges");
  }

  // adding department received from any service
  // call or DB open ( init )
  public void insertDepartments( List<TerminalDepartment> deptList) {
    LibLog.WriteI("BEGIN insertDepartments");

    // Values to be inserted into the table
    ContentValues valToAdd = new ContentValues();

    // delete all department present in db because
    // we receive them from server each time
    // we run sync with kom
    LibLog.WriteI("truncate table");
    sqliteDataBase.delete(TABLE_DEPARTMENT, null, null);

    sqliteDataBase.beginTransaction();

    //Create empty CustomPage table
    String sql="CREATE TABLE " + TABLE_CUSTOMPAGE + " (" +
            "id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "id_articolo" +" integer,"
            + "id_page" +" integer"
            +  ");";
    try{
      sqliteDataBase.execSQL("drop table " + TABLE_CUSTOMPAGE);
    }catch (SQLException ex) {

    }
    try{ sqliteDataBase.execSQL( sql); } catch (SQLException ex){}

    try {
      // cycle for every new records
      for ( int i = 0; i < deptList.size(); i++) {
        LibLog.WriteI("INSERT Department " + String.valueOf(i));

        TerminalDepartment newDepartment = deptList.get( i);

        // remove all key present in previous execution of insert
        valToAdd.clear();

        String strJsonList = newDepartment.JSONArticoli;

        // plain department when no plu are linked
        if(strJsonList == null || strJsonList.equals("")) {
          valToAdd.put("ID", newDepartment.Id);
          valToAdd.put("Description", newDepartment.Description);
          valToAdd.put("type", newDepartment.Type);

          // insert a new department
          sqliteDataBase.insert(TABLE_DEPARTMENT, null, valToAdd);

        } else {
          // when plu are listed in department the page
          // is stored with a negative id
          valToAdd.put("ID", -newDepartment.Id);
          valToAdd.put("Description", newDepartment.Description);

          // insert a new department
          sqliteDataBase.insert(TABLE_DEPARTMENT, null, valToAdd);

          // scroll trough plu list
          try {
            // at least a plu is present
            if(newDepartment.JSONArticoli.contains("$" ) ){
              String set[] = newDepartment.JSONArticoli.split("\\$");

              // create content values to manage string list
              ContentValues Articolo=new ContentValues();

              for(int j = 0; j < set.length; j++){
                try {
                  // always clear data before insert
                  Articolo.clear();

                  // add value of plu id and department
                  Articolo.put( "id_articolo", set[j]);
                  Articolo.put( "id_page", -newDepartment.Id);

                  // make insert
                  sqliteDataBase.insert( TABLE_CUSTOMPAGE, null, Articolo);
                }catch (Exception InExc){}
              }
            }
          }catch (Exception e){}
        }
      } // for

      // complete execution
      sqliteDataBase.setTransactionSuccessful();
    } finally {
      sqliteDataBase.endTransaction();
    }

    LibLog.WriteI("END insertDepartments");
  }

  // adding various information to table listini
  // coming from response class
  public void insertListini( List<TerminalListini> ListiniList) {
    LibLog.WriteI("BEGIN insertListini");

    // Values to be inserted into the table
    ContentValues valToAdd = new ContentValues();

    // delete all listini present in db because
    // we receive them from server each time
    // we run sync with kom
    LibLog.WriteI("truncate table");
    sqliteDataBase.delete(TABLE_LISTINI, null, null);

    LibLog.WriteI("Exec SQL VACUUM");
    // run vacuum to compress db
    sqliteDataBase.execSQL( "VACUUM");

    sqliteDataBase.beginTransaction();

    try {
      // cycle for every new records
      for ( int i = 0; i < ListiniList.size(); i++) {
        LibLog.WriteI("INSERT Listini " + String.valueOf(i));

        TerminalListini newListini = ListiniList.get( i);

        // remove all key present in previous execution of insert
        valToAdd.clear();

        // add data for query
        valToAdd.put("ID_Listini", newListini.Id);
        valToAdd.put("Description", newListini.Description);

        // insert a new listino
        sqliteDataBase.insert(TABLE_LISTINI, null, valToAdd);

      }
      // complete execution
      sqliteDataBase.setTransactionSuccessful();
    } finally {
      sqliteDataBase.endTransaction();
    }
    LibLog.WriteI("END insertListini");
  }

  // Adding menu to existing or new DB
  // Table Name: Menu
  public void insertMenuList( List<TerminalMenu> menuList) {
    LibLog.WriteI("BEGIN insertMenuList");

    // Values to be inserted into the table
    ContentValues valToAdd = new ContentValues();
    LibLog.WriteI("truncate table");
    // delete all menu present in db because
    // we receive them from server each time
    // we run sync with kom
    sqliteDataBase.delete(TABLE_MENU, null, null);

    LibLog.WriteI("Exec SQL VACUUM");
    // run vacuum to compress db
    sqliteDataBase.execSQL( "VACUUM");

    // synchronized database write
    sqliteDataBase.beginTransaction();

    try {
      // cycle for every new records
      for ( int i = 0; i < menuList.size(); i++) {
        LibLog.WriteI("INSERT table " + String.valueOf(i));

        String strPluVal = "";

        TerminalMenu newMenu = menuList.get( i);

        // always remove all key present in
        // previous execution of insert
        valToAdd.clear();

        // add data for query
        valToAdd.put("ID", newMenu.Id);
        valToAdd.put("Description", newMenu.Description);

        // convert plu linked array in a string for store
        // these data on database
        for ( int j = 0; j < newMenu.PluList.size(); j++)
          strPluVal += newMenu.PluList.get( j).toString() + "|";

        // add linked plu converted
        valToAdd.put("LinkedPlu", strPluVal);

        // insert a new menu
        sqliteDataBase.insert(TABLE_MENU, null, valToAdd);
      }

      // complete execution
      sqliteDataBase.setTransactionSuccessful();
    } finally {
      sqliteDataBase.endTransaction();
    }

    LibLog.WriteI("END insertMenuList");
  }

  // Adding composed menu to existing or new DB
  // Table Name: MenuPlu
  public void insertMenuPlus( List<TerminalMenuComp> menuComp){
    LibLog.WriteI("BEGIN insertMenuPlus");

    // Values to be inserted into the table
    ContentValues valToAdd = new ContentValues();
    ContentValues valSect = new ContentValues();
    ContentValues valArt = new ContentValues();
    LibLog.WriteI("truncate table");
    // delete all menu plu present in db because
    // we receive them from server each time
    // we run sync with kom
    sqliteDataBase.delete(TABLE_MENUPLU, null, null);
    sqliteDataBase.delete(TABLE_MENUPLUSECTION, null, null);
    sqliteDataBase.delete(TABLE_MENUPLULIST, null, null);

    LibLog.WriteI("Exec SQL VACUUM");
    // run vacuum to compress db
    sqliteDataBase.execSQL( "VACUUM");

    // synchronized database write
    sqliteDataBase.beginTransaction();

    try {
      // cycle for every new records
      for (int i = 0; i < menuComp.size(); i++) {
        LibLog.WriteI("INSERT MENUPLU " + String.valueOf(i));

        TerminalMenuComp newMenuPrice = menuComp.get(i);

        // always remove all key present in
        // previous execution of insert
        valToAdd.clear();

        // add data for query
        valToAdd.put("ID", newMenuPrice.Id);
        valToAdd.put("Description", newMenuPrice.Description);
        valToAdd.put("DepartmentID", newMenuPrice.Department);
        valToAdd.put("ForceCooking", booleToString( newMenuPrice.ForceCooking));
        valToAdd.put("Bis", newMenuPrice.isBis);
        valToAdd.put("Tris", newMenuPrice.isTris);
        valToAdd.put("ChangeList", newMenuPrice.isCambioListino);
        valToAdd.put("TipoMisura", newMenuPrice.tipoMisura);
        valToAdd.put("Prezzo1", newMenuPrice.Price1);
        valToAdd.put("Prezzo2", newMenuPrice.Price2);
        valToAdd.put("Prezzo3", newMenuPrice.Price3);
        valToAdd.put("Prezzo4", newMenuPrice.Price4);
        valToAdd.put("PrezzoAsporto", newMenuPrice.PriceAsporto);
        valToAdd.put("Color",newMenuPrice.ColorPlu);

        // insert a new menu plu
        sqliteDataBase.insert(TABLE_MENUPLU, null, valToAdd);

        for (TerminalMenuCompSection section: newMenuPrice.menuSecs) {
          // always remove all key present in
          // previous execution of insert
          valSect.clear();

          // add section data for query
          valSect.put("ID", section.Id);
          valSect.put("ID_MenuPlu", newMenuPrice.Id);
          valSect.put("Mandatory", section.Mandatory ? 1 : 0);
          valSect.put("max_qta_selez",section.maxArtSelection);

          // insert a new section
          sqliteDataBase.insert(TABLE_MENUPLUSECTION, null, valSect);

          for(TerminalMenuCompPlu plu: section.PluList){
            valArt.clear();

            valArt.put("ID_Plu", plu.Id);
            valArt.put("ID_MenuPluSection", section.Id);
            valArt.put("Extra", plu.Extra);

            sqliteDataBase.insert(TABLE_MENUPLULIST, null, valArt);
          }
        }
      }
      // complete execution
      sqliteDataBase.setTransactionSuccessful();
    } finally {
      sqliteDataBase.endTransaction();
    }
    LibLog.WriteI("END insertMenuPlus");
  }

  // add a notification
  public void insertNotification( KomNotification msg) {
    LibLog.WriteI("BEGIN addSpoolerOperation");

    // Values to be inserted into the table
    ContentValues valToAdd = new ContentValues();

    // add operation to database lock it
    // to be sure that operation will be
    // added to DB
    sqliteDataBase.beginTransaction();

    try {
      // always remove all key present in
      // previous execution of insert
      valToAdd.clear();

      // add data for insert
      valToAdd.put("Title", msg.getTitle());
      valToAdd.put("Text", msg.getText());
      valToAdd.put("DTime", String.valueOf( msg.getDtime()));
      valToAdd.put("Read", DatabaseHelper.booleToString( msg.getRead()));

      // insert a new notification
      sqliteDataBase.insert(TABLE_NOTIFICATION, null, valToAdd);

      // complete execution
      sqliteDataBase.setTransactionSuccessful();
    } finally {
      sqliteDataBase.endTransaction();
    }
    LibLog.WriteI("END addSpoolerOperation");
  }

  // adding operators received from any service
  // call or DB open ( init )
  public void insertOperators( List<TerminalClerk> OperatorsList) {
    LibLog.WriteI("BEGIN insertOperators");

    // Values to be inserted into the table
    ContentValues valToAdd = new ContentValues();

    // delete all operators present in db because
    // we receive them from server each time
    // we run sync with kom
    LibLog.WriteI("truncate table");
    sqliteDataBase.delete(TABLE_OPERATOR, null, null);

    LibLog.WriteI("Exec SQL VACUUM");
    // run vacuum to compress db
    sqliteDataBase.execSQL( "VACUUM");

    // do insert operation using synch methos
    // for thread safe issues
    sqliteDataBase.beginTransaction();

    try {
      // cycle for every new records
      for ( int i = 0; i < OperatorsList.size(); i++) {
        LibLog.WriteI("INSERT Operator " + String.valueOf(i));

        TerminalClerk newItem = OperatorsList.get( i);

        // remove all key present in previous execution of insert
        valToAdd.clear();

        // add data for insert
        valToAdd.put("ID", newItem.Id);
        valToAdd.put("Description", newItem.Description);
        valToAdd.put("Level", newItem.permissionFlag);
        valToAdd.put("Password", newItem.Password);

        // insert a new operator
        sqliteDataBase.insert(TABLE_OPERATOR, null, valToAdd);

      }
        // complete execution
      sqliteDataBase.setTransactionSuccessful();
    } finally {
      sqliteDataBase.endTransaction();
    }

    LibLog.WriteI("END insertOperators");
  }

  // adding options received from any service
  // call or DB open ( init )
  public void insertOptionsList( List<TerminalOptions> optList) {
    LibLog.WriteI("BEGIN insertOptionsList");

    // Values to be inserted into the table
    ContentValues valToAdd = new ContentValues();

    LibLog.WriteI("Exec SQL VACUUM");
    // run vacuum to compress db
    sqliteDataBase.execSQL( "VACUUM");

    sqliteDataBase.beginTransaction();

    try {
      // cycle for every new records and eventually
      // overwrite existing ones
      for ( int i = 0; i < optList.size(); i++) {
        LibLog.WriteI("INSERT table " + String.valueOf(i));

        TerminalOptions newOpt = optList.get( i);

        // remove all key present in previous execution of insert
        valToAdd.clear();

        // add data for query
        valToAdd.put("Description", newOpt.Description);
        valToAdd.put("Value", newOpt.Value);

        // look for an option already present in local DB
        List<TerminalOptions> existingList =
                getOptions( newOpt.Description);

        // if the option already exists do an update
        if( existingList != null && existingList.size() > 0)
          sqliteDataBase.update(TABLE_DEVICE_OPTIONS, valToAdd, "Description=?", new String[]{String.valueOf(newOpt.Description)});
        else
          // insert a new option if not present in DB
          sqliteDataBase.insert(TABLE_DEVICE_OPTIONS, null, valToAdd);
      }

      // complete execution
      sqliteDataBase.setTransactionSuccessful();
    } finally {
      sqliteDataBase.endTransaction();
    }

    LibLog.WriteI("END insertOptionsList");
  }

  // insert an order into parking for future use
  public void insertOrderToParking( ParkingOrder item) {
    LibLog.WriteI("BEGIN insertOrderToParking");

    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
    String currentDateandTime = sdf.format(new Date());

    // new orders are inserted, existing ones updated
    if( item.getId() <= 0) {
      ContentValues valToAdd = new ContentValues();
      sqliteDataBase.beginTransaction();
      try {
        // always remove all key present in
        // previous execution of insert
        valToAdd.clear();

        Gson gson = new Gson();
        String json = gson.toJson(item);

        // add data for insert
        valToAdd.put("Data", json);
        valToAdd.put("ID_Operator", item.getIdOperator());
        valToAdd.put("OperatorDesc", item.getOperatorDesc());
        valToAdd.put("ID_Table", item.getIdTable());
        valToAdd.put("DTime", currentDateandTime);
        valToAdd.put("nameBill", item.getNameBill());

        // insert a new parked order
        sqliteDataBase.insert(TABLE_PARKING, null, valToAdd);

        // complete execution
        sqliteDataBase.setTransactionSuccessful();
      } finally {
        sqliteDataBase.endTransaction();
      }
    } else {
      sqliteDataBase.beginTransaction();
      try {
        ContentValues valToAdd = new ContentValues();

        Gson gson = new Gson();
        String json = gson.toJson(item);

        // add data for update
        valToAdd.put("Data", json);
        valToAdd.put("ID_Operator", item.getIdOperator());
        valToAdd.put("OperatorDesc", item.getOperatorDesc());
        valToAdd.put("ID_Table", item.getIdTable());
        valToAdd.put("DTime", currentDateandTime);
        valToAdd.put("nameBill", item.getNameBill());

        // update the parked order
        String row = "" + item.getId();
        sqliteDataBase.update(TABLE_PARKING, valToAdd, "ID=?", new String[] {row});
        sqliteDataBase.setTransactionSuccessful();
      } finally {
        sqliteDataBase.endTransaction();
      }
    }

    LibLog.WriteI("END insertOrderToParking");
  }

  // adding plu received from any service
  // call or DB open ( init )
  public void insertPlus( List<TerminalPlu> plusList) {
    LibLog.WriteI("BEGIN insertPlus");

    // Values to be inserted into the table
    ContentValues valToAdd = new ContentValues();

    // delete all plus present in db because
    // we receive them from server each time
    // we run sync with kom
    LibLog.WriteI("truncate table");
    sqliteDataBase.delete( TABLE_PLU, null, null);

    LibLog.WriteI("Exec SQL VACUUM");
    // execute vacuum to speed up
    // sqlite performance
    sqliteDataBase.execSQL( "VACUUM");

    // synchronize all query
    sqliteDataBase.beginTransaction();

    try {
      // cycle for every new entiti and just
      // add it to database
      for ( int i = 0; i < plusList.size(); i++) {
        LibLog.WriteI("INSERT PLU " + String.valueOf(i));

        TerminalPlu newItem = plusList.get( i);

        // remove all key present in previous execution of insert
        valToAdd.clear();

        // add data for query
        valToAdd.put("ID", newItem.Id);
        valToAdd.put("Description", newItem.Description);
        valToAdd.put("DepartmentID", newItem.Department);
        valToAdd.put("ForceCooking", DatabaseHelper.booleToString( newItem.ForceCooking));
        valToAdd.put("isCoperto", newItem.isCoperto);
        valToAdd.put("Bis", newItem.isBis);
        valToAdd.put("Tris", newItem.isTris);
        valToAdd.put("ChangeList", newItem.isCambioListino);
        valToAdd.put("TipoMisura",newItem.tipoMisura);
        // value containted in plu layout has more
        // precedence than plu color
        if(!MyContext.ONLY_DEPT && newItem.ColorPluLayout.length() > 0)
          valToAdd.put( "Color", newItem.ColorPluLayout);
        else
          valToAdd.put( "Color", newItem.ColorPlu);

        String json = "{\"price1\":\""+newItem.Price1+"\", \"price2\":\""+newItem.Price2+"\", " +
                "\"price3\":\""+newItem.Price3+"\", \"price4\":\""+newItem.Price4
                +"\", \"priceAsporto\":\""+newItem.PriceAsporto+"\"}";

        valToAdd.put("Extra1", json);
        valToAdd.put("Giacenza", newItem.Giacenza);
        valToAdd.put("QuantitaMinima", newItem.QuantitaMinima);
        valToAdd.put("IsMenuFisso", newItem.IsMenuFisso);
        valToAdd.put("QuantityContiAperti", newItem.QuantityContiAperti);

        // insert plu inside db
        sqliteDataBase.insert(TABLE_PLU, null, valToAdd);

      } // end for cycle to add

        // complete the operation
      sqliteDataBase.setTransactionSuccessful();

    } finally {
      sqliteDataBase.endTransaction();
    }

    LibLog.WriteI("END insertPlus");
  }

  public void insertPosPaymentRespnose(String request_id, Object response, String json){
    ContentValues values = new ContentValues();
    values.put("transaction_id", request_id);
    values.put("response_class", response.getClass().getCanonicalName());
    values.put("response", json);

    sqliteDataBase.insert("pos_payment_response", null, values);
  }

  // adding rooms received from any service
  // call or DB open ( init )
  public void insertRooms( List<TerminalRoom> roomList) {
    LibLog.WriteI("BEGIN insertRooms");

    // Values to be inserted into the table
    ContentValues valToAdd = new ContentValues();

    // delete all rooms present in db because
    // we receive them from server each time
    // we run sync with kom
    LibLog.WriteI("truncate table");
    sqliteDataBase.delete(TABLE_ROOM, null, null);

    LibLog.WriteI("Exec SQL VACUUM");
    // run vacuum to compress db
    sqliteDataBase.execSQL( "VACUUM");

    sqliteDataBase.beginTransaction();

    try {
      // cycle for every new records
      for ( int i = 0; i < roomList.size(); i++) {
        LibLog.WriteI("INSERT room " + String.valueOf(i));

        TerminalRoom newItem = roomList.get( i);

        // remove all key present in previous execution of insert
        valToAdd.clear();

        // add data for query
        valToAdd.put( "ID", newItem.Id);
        valToAdd.put( "Description", newItem.Description);
        valToAdd.put("ObbligoCopertoSala", newItem.ObbligoCopertoSala ? 1 : 0);

        // insert a new room
        sqliteDataBase.insert(TABLE_ROOM, null, valToAdd);

      }
      // complete execution
      sqliteDataBase.setTransactionSuccessful();
    } finally {
      sqliteDataBase.endTransaction();
    }

    LibLog.WriteI("END insertRooms");
  }

  // add a single row to operation table
  // making sure that every option is stored
  // in the database
  public void insertSpoolerOperation( TerminalOperation pOperation) {
    LibLog.WriteI("BEGIN addSpoolerOperation");

    // Values to be inserted into the table
    ContentValues valToAdd = new ContentValues();

    // add operation to database lock it
    // to be sure that operation will be
    // added to DB
    sqliteDataBase.beginTransaction();

    try {
      // always remove all key present in
      // previous execution of insert
      valToAdd.clear();

      // add data for insert
      valToAdd.put("OperationType", pOperation.getOperationType());
      valToAdd.put("SourceTableID", pOperation.getSourceTableID());
      valToAdd.put("DestinationTableID", pOperation.getDestinationTableID());
      valToAdd.put("OperatorID", pOperation.getOperatorID());
      valToAdd.put("TimeStamp", pOperation.getTimeStamp());
      valToAdd.put("TerminalCounter", pOperation.getTerminalCounter());
      valToAdd.put("JsonData", pOperation.getJsonData());
      valToAdd.put("CustomerId", pOperation.getCustomerID());
      valToAdd.put("PaymentTypeId", pOperation.getPaymentTypeID());
      valToAdd.put("IsFiscale", pOperation.getIsFiscale());

      // insert a new operation
      sqliteDataBase.insert(TABLE_OPERATION_SPOOLER, null, valToAdd);

      // complete execution
      sqliteDataBase.setTransactionSuccessful();
    } finally {
      sqliteDataBase.endTransaction();
    }
    LibLog.WriteI("END addSpoolerOperation");
  }
  // adding subpages information into
  // local table database
  public void insertSubPage( List<TerminalSubPage> list) {
    LibLog.WriteI("BEGIN insertSubPage");

    // Values to be inserted into the table
    ContentValues valToAdd = new ContentValues();

    //Create empty Subpage table
    String sql = "CREATE TABLE " + TABLE_SUBPAGE + " (" +  "id_sottopg"+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "descrizione" +" text,"
            + "id_pagina" +" integer"
    +  ");";

    try{
      sqliteDataBase.execSQL("drop table " + TABLE_SUBPAGE);
    }catch (SQLException ex){}
    try{sqliteDataBase.execSQL( sql);}catch (SQLException ex){}


    sqliteDataBase.beginTransaction();
    try {
      // cycle for every new records
      for ( int i = 0; i < list.size(); i++) {
        LibLog.WriteI("INSERT SubPage " + String.valueOf(i));

        TerminalSubPage newList = list.get( i);

        // remove all key present in previous execution of insert
        valToAdd.clear();

        valToAdd.put("id_sottopg", newList.getId_sottopg());
        valToAdd.put("descrizione", newList.getDesc());

        // when subpage is inside an other page we store its id father
        // with a minus sign
        if( newList.getId_pagina() != 0)
          valToAdd.put("id_pagina", -newList.getId_pagina());
        else
          valToAdd.put("id_pagina", newList.getId_ssottopg());

        // insert a new subpage
        sqliteDataBase.insert(TABLE_SUBPAGE, null, valToAdd);

      }
      // complete execution
      sqliteDataBase.setTransactionSuccessful();
    } finally {
      sqliteDataBase.endTransaction();
    }

    LibLog.WriteI("END insertSubPage");
  }
  // adding subpage plus information into
  // local table database
  public void insertSubPagePlu( List<TerminalSubPagePlu> list) {
    LibLog.WriteI("BEGIN insertSubPage");

    // Values to be inserted into the table
    ContentValues valToAdd = new ContentValues();

    // recreate the table
    try{
      sqliteDataBase.execSQL("drop table " + TABLE_CUSTOM_SUBPAGE);
    }catch (SQLException ex){}
    try{ sqliteDataBase.execSQL( "CREATE TABLE " + TABLE_CUSTOM_SUBPAGE + " ("
            + "id_sottopg" +" integer," + "id_plu" +" integer);");
    }catch (SQLException ex){}

    sqliteDataBase.beginTransaction();
    try {
      // cycle for every new records
      for ( int i = 0; i < list.size(); i++) {
        LibLog.WriteI("INSERT SubPage " + String.valueOf(i));

        TerminalSubPagePlu newList = list.get( i);

        // remove all key present in previous execution of insert
        valToAdd.clear();

        valToAdd.put("id_sottopg", newList.getId_subpage());
        valToAdd.put("id_plu", newList.getId_plu());

        // insert a new subpage inside db
        sqliteDataBase.insert(TABLE_CUSTOM_SUBPAGE, null, valToAdd);
      }

      // complete execution
      sqliteDataBase.setTransactionSuccessful();
    } finally {
      sqliteDataBase.endTransaction();
    }

    LibLog.WriteI("END insertSubPage");
  }

  // adding table received from any service
  // call or DB open ( init )
  public void insertTables( List<TerminalTable> tableList) {
    LibLog.WriteI("BEGIN insertTables");

    // Values to be inserted into the table
    ContentValues valToAdd = new ContentValues();

    // delete all tables present in db because
    // we receive them from server each time
    // we run sync with kom
    LibLog.WriteI("truncate table");
    sqliteDataBase.delete(TABLE_TABLEDESK, null, null);

    LibLog.WriteI("Exec SQL VACUUM");
    // run vacuum to compress db
    sqliteDataBase.execSQL( "VACUUM");

    sqliteDataBase.beginTransaction();

    try {
      // cycle for every new records
      for ( int i = 0; i < tableList.size(); i++) {
        LibLog.WriteI("INSERT table " + String.valueOf(i));

        TerminalTable newList = tableList.get( i);

        // remove all key present in previous execution of insert
        valToAdd.clear();

        valToAdd.put( "ID", newList.Id);
        valToAdd.put( "Description", newList.Description);
        valToAdd.put( "RoomID", newList.Room);
        valToAdd.put("ViewOrder", newList.ViewOrder);

        // insert a new table
        sqliteDataBase.insert(TABLE_TABLEDESK, null, valToAdd);
      }

      // completer operation
      sqliteDataBase.setTransactionSuccessful();
    } finally {
      sqliteDataBase.endTransaction();
    }

    LibLog.WriteI("END insertTables");
  }

  public boolean isDatabaseIntegrityOk(){
    return sqliteDataBase.isDatabaseIntegrityOk();
  }

  @Override
  public void onCreate( SQLiteDatabase db) {
    LibLog.WriteI("BEGIN onCreate");
    LibLog.WriteI("END onCreate");
  }

  @Override
  public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion) {
    LibLog.WriteI("BEGIN onUpgrade");
    LibLog.WriteI("END onUpgrade");
  }

  public void openDataBase() throws SQLException{
    LibLog.WriteI("BEGIN openDataBase");
    // open the database

    String path = DB_PATH + DATABASE_NAME;

    synchronized ( counterMutex) {
      if (openCounter == 0)
        sqliteDataBase = SQLiteDatabase.openDatabase( path, null, SQLiteDatabase.OPEN_READWRITE);

      openCounter++;
    }
    LibLog.WriteI("END openDataBase");
  }

  public void resetDataBase() throws IOException{
    LibLog.WriteI("BEGIN resetDataBase");

    boolean dbExist = checkDataBase();

    if (dbExist) {
      //close connection if any
      if ( sqliteDataBase != null && sqliteDataBase.isOpen()) {
        sqliteDataBase.close();
        openCounter = 0;
      }

      //delete database
      File file = new File(DB_PATH + DATABASE_NAME);
      boolean res = file.delete();
      LibLog.WriteI("Delete DB file result: " + String.valueOf(res));
    }
    // create new database
    this.createDataBase();
    LibLog.WriteI("END resetDataBase");
  }

  public String selectLastPosPaymentResponseByType(String response_class){
    Cursor cursor = sqliteDataBase.rawQuery("SELECT response " +
                                            " FROM pos_payment_response " +
                                            " WHERE response_class=@responseClass " +
                                            " ORDER BY Id DESC " +
                                            " LIMIT 1 ", new String[]{response_class});
    cursor.moveToFirst();

    if(cursor.isAfterLast()){
      cursor.close();
      return null;
    }else {
      String result = cursor.getString(0);
      cursor.close();
      return result;
    }
  }

  // update a single value in option table
  public void updateDeviceOption( int id, String newValue) {
    LibLog.WriteI("BEGIN updateDeviceOption id: " + String.valueOf(id) + " newValue: " + newValue);

    sqliteDataBase.beginTransaction();

    try {
      ContentValues cv = new ContentValues();
      cv.put("Value", newValue);

      // add where condition to update
      // just the selected value
      String whereClause = "ID=?";
      String [] whereArgs = { String.valueOf(id)};

      // execute query
      sqliteDataBase.update(TABLE_DEVICE_OPTIONS, cv, whereClause, whereArgs);

      sqliteDataBase.setTransactionSuccessful();
    } finally {
      sqliteDataBase.endTransaction();
    }

    LibLog.WriteI("BEGIN updateDeviceOption");
  }

  // update a single value in option table,
  // indexed by option name
  public void updateDeviceOption( String attribute, String newValue) {
    LibLog.WriteI("BEGIN updateDeviceOption desc: " + attribute + " newValue: " + newValue);

    sqliteDataBase.beginTransaction();

    try {
      ContentValues cv = new ContentValues();
      cv.put("Value", newValue);

      // add where condition to update
      // just the selected value
      String whereClause = "Description=?";
      String [] whereArgs = { attribute};

      // execute query
      sqliteDataBase.update(TABLE_DEVICE_OPTIONS, cv, whereClause, whereArgs);

      sqliteDataBase.setTransactionSuccessful();
    } finally {
      sqliteDataBase.endTransaction();
    }

    LibLog.WriteI("BEGIN updateDeviceOption");
  }

  // update a single value in preference table
  public void updateDevicePreference( int id, String newValue) {
    LibLog.WriteI("BEGIN updateDevicePreference id: " + String.valueOf(id) + " newValue: " + newValue);

    sqliteDataBase.beginTransaction();

    try {
      ContentValues cv = new ContentValues();
      cv.put("Value", newValue);

      // add where condition to update
      // just the selected value
      String whereClause = "ID=?";
      String [] whereArgs = { String.valueOf(id)};

      // execute query
      sqliteDataBase.update(TABLE_DEVICE_PREFERENCE, cv, whereClause, whereArgs);

      sqliteDataBase.setTransactionSuccessful();
    } finally {
      sqliteDataBase.endTransaction();
    }

    LibLog.WriteI("BEGIN updateDevicePreference");
  }

  // update a single value in preference table,
  // indexed by preference name
  public void updateDevicePreference( String attribute, String newValue) {
    LibLog.WriteI("BEGIN updateDevicPreference desc: " + attribute + " newValue: " + newValue);

    sqliteDataBase.beginTransaction();

    try {
      ContentValues cv = new ContentValues();
      cv.put("Value", newValue);

      // add where condition to update
      // just the selected value
      String whereClause = "Description=?";
      String [] whereArgs = { attribute};

      // execute query
      sqliteDataBase.update(TABLE_DEVICE_PREFERENCE, cv, whereClause, whereArgs);

      sqliteDataBase.setTransactionSuccessful();
    } finally {
      sqliteDataBase.endTransaction();
    }

    LibLog.WriteI("BEGIN updateDevicPreference");
  }

  // update a single value in notification table
  public void updateNotificationRead( KomNotification msg) {
    int iId = msg.getId();
    String strNewRead = DatabaseHelper.booleToString( msg.getRead());

    LibLog.WriteI("BEGIN updateNotificationRead id: " + String.valueOf( iId) + " newRead: " + strNewRead);

    sqliteDataBase.beginTransaction();

    try {
      ContentValues cv = new ContentValues();
      cv.put("Read", strNewRead);

      // add where condition to update
      // just the selected value
      String whereClause = "ID=?";
      String [] whereArgs = { String.valueOf( iId)};

      // execute query
      sqliteDataBase.update(TABLE_NOTIFICATION, cv, whereClause, whereArgs);

      sqliteDataBase.setTransactionSuccessful();
    } finally {
      sqliteDataBase.endTransaction();
    }

    LibLog.WriteI("BEGIN updateNotificationRead");
  }

  // aggiorna la giacenza dei plu
  public int updatePluGiacenza(GiacenzaUpdateData dbGiacenza) {
    int result = -1;
    try{
      sqliteDataBase.beginTransaction();

      if(dbGiacenza.getGiacenza() != null){
        for (Integer pluKey : dbGiacenza.getGiacenza().keySet()) {
          int pluId = pluKey;
          if(pluId < 0)
            continue;
          ContentValues valToAdd = new ContentValues();
          valToAdd.put("Giacenza", (Double) dbGiacenza.getGiacenza().get(pluKey));
          result = sqliteDataBase.update(TABLE_PLU, valToAdd, "ID=?",new String[]{Integer.toString(pluId)});
        }
      }

      if(dbGiacenza.getOnTable() != null){
        for (Integer pluKey : dbGiacenza.getOnTable().keySet()) {
          int pluId = pluKey;
          if(pluId < 0)
            continue;
          ContentValues valToAdd = new ContentValues();
          valToAdd.put("QuantityContiAperti", (Double) dbGiacenza.getOnTable().get(pluKey));
          result = sqliteDataBase.update(TABLE_PLU, valToAdd, "ID=?",new String[]{Integer.toString(pluId)});
        }
      }

      sqliteDataBase.setTransactionSuccessful();
    } catch (Exception exCopy) {
      exCopy.printStackTrace();
    }finally {
      sqliteDataBase.endTransaction();
    }
    return result;
  }

  /**
   * Copies one SQLite DB file to another.
   * @param in source file
   * @param out destination file to be owerited
   * @throws IOException
   */
  public static void copyDataBase(String in, String out) throws IOException{
    try (InputStream fis = new FileInputStream(in);
         OutputStream fos = new FileOutputStream(out)) {
      byte[] buf = new byte[1024];
      int i=0;

      while((i=fis.read(buf))>0){
        fos.write(buf,0,i);
      }

      fos.flush();
    }
  }

  //region LAYOUT PRINCIPALE
  // get all tables of a room from database table
  public List<TableDesk> getAllTables( int intRoomID) {
    LibLog.WriteI("BEGIN getAllTables");

    // init found object lists
    List<TableDesk> tableList = new ArrayList<TableDesk>();

    String selectQuery = "SELECT  * FROM " + TABLE_TABLEDESK + " WHERE " + "RoomID" + " = ?" + " order by ViewOrder";

    String[] selectionArgs = {
            Integer.toString( intRoomID)
    };

    SQLiteDatabase db = sqliteDataBase;
    Cursor cursor = db.rawQuery( selectQuery, selectionArgs);

    // looping through all rows and adding to list
    if ( cursor.moveToFirst()) {
      do {
        TableDesk item = new TableDesk();
        item.setId( Integer.parseInt( cursor.getString( 0)));
        item.setDescription( cursor.getString( 1));
        item.setRoomId( Integer.parseInt( cursor.getString( 2)));

        // adding item to list
        tableList.add( item);
      } while ( cursor.moveToNext());
    }

    if( !cursor.isClosed())
      cursor.close();

    ListLogger.log(tableList, new StringBuilder("END getAllTables result size: "));
    return tableList;
  }
  //endregion

  //region GESTIONE STAMPANTE SPOOLER
  // get all spooler operations of a type
  public List<TerminalOperation> getAllSpoolerOperations( int operationType) {
    LibLog.WriteI("BEGIN getAllSpoolerOperations");

    // init found object lists
    List<TerminalOperation> opList = new ArrayList<TerminalOperation>();

    String selectQuery = "SELECT  * FROM " + TABLE_OPERATION_SPOOLER + " WHERE " + "OperationType" +
            " = ?" + " ORDER BY " + "ID" + " ASC";

    String[] selectionArgs = {
            Integer.toString( operationType)
    };

    SQLiteDatabase db = sqliteDataBase;
    Cursor cursor = db.rawQuery( selectQuery, selectionArgs);

    // looping through all rows and adding to list
    if ( cursor.moveToFirst()) {
      do {
        TerminalOperation item = new TerminalOperation( cursor.getInt( 0), cursor.getInt( 1),
                cursor.getInt( 2), cursor.getInt( 3), cursor.getInt( 4), cursor.getString( 5),
                cursor.getString( 6), cursor.getInt( 7));

                // set customer and payment values
                item.setCustomerID( cursor.getInt( 8));
                item.setPaymentTypeID( cursor.getInt( 9));
                item.setIsFiscale( cursor.getInt( 10));

                // insert object
                opList.add( item);
      } while ( cursor.moveToNext());
    }

    if( !cursor.isClosed())
      cursor.close();

    ListLogger.log(opList, new StringBuilder("END getAllSpoolerOperations result size: "));
    return opList;
  }
  //endregion

  //region PLU CASSA ONLY
  // get all plu from database table ordered by
  // description or id depending on selected order
  public List<Plu> getAllPlu( int intMode) {
    LibLog.WriteI("BEGIN getAllPlu ORDER BY " + String.valueOf( intMode));

    // init found object list
    // and selectQuery will be initialized
    // to request entire plu list
    List<Plu> pluList = new ArrayList<Plu>();
    String selectQuery = "SELECT  * FROM " + TABLE_PLU;

    // when mode is set to order by id add
    // appropriate query and so for description
    if ( intMode == 1)
      selectQuery += " ORDER BY ID";
    else if ( intMode == 2)
      selectQuery += " ORDER BY Description";
    else
      selectQuery += " ORDER BY ID";

    SQLiteDatabase db = sqliteDataBase;
    Cursor cursor = db.rawQuery( selectQuery, null);

    // looping through all rows and adding to list
    if ( cursor.moveToFirst()) {
      do {
        Plu pluItem = new Plu();
        pluItem.setId( Integer.parseInt( cursor.getString( 0)));
        pluItem.setDescription( cursor.getString( 1));
        pluItem.setForceCooking( DatabaseHelper.stringToBoolExcludeNull( cursor.getString( 3)));
        try {
          pluItem.isBis = Integer.parseInt( cursor.getString( 4)) == 1;
        }catch (Exception exBis) {
          pluItem.isBis = false;
        }
        try {
          pluItem.isTris = Integer.parseInt( cursor.getString( 5)) == 1;
        }catch (Exception exBis) {
          pluItem.isTris = false;
        }
        try {
          pluItem.isChangeList = cursor.getInt( 6);
        }catch (Exception exBis) {
          pluItem.isChangeList = 0;
        }
        try {
          pluItem.tipoMisura = cursor.getInt( 7);
        }catch (Exception exPeso) {
          pluItem.tipoMisura = 0;
        }
        try {
          pluItem.coloreLayout = String.valueOf( cursor.getInt( 8));
        }catch (Exception exBis) {
          pluItem.coloreLayout = "";
        }
					try {
						String JsonPrice = cursor.getString( 9);
						JSONObject object = new JSONObject(JsonPrice);
						pluItem.priceLevel1 = (int) Converti.doubleToAbsoluteInteger( object.getDouble("price1"), 2);
						pluItem.priceLevel2 = (int) Converti.doubleToAbsoluteInteger( object.getDouble("price2"), 2);
						pluItem.priceLevel3 = (int) Converti.doubleToAbsoluteInteger( object.getDouble("price3"), 2);
						pluItem.priceLevel4 = (int) Converti.doubleToAbsoluteInteger( object.getDouble("price4"), 2);
						pluItem.priceLevelAsporto = (int) Converti.doubleToAbsoluteInteger( object.getDouble("priceAsporto"), 2);
					}catch (Exception exExtra) {

					}
        try {
          pluItem.Giacenza = cursor.getDouble( 10);
        }catch (Exception exGiac) {
          pluItem.Giacenza = 0;
        }
        try {
          pluItem.QuantitaMinima = cursor.getDouble( 11);
        }catch (Exception exMin) {
          pluItem.QuantitaMinima = 0;
        }
        try {
          pluItem.isCoperto = cursor.getInt( 14);
        }catch (Exception exBis) {
          pluItem.isCoperto= 0;
        }
        pluList.add( pluItem);
      } while ( cursor.moveToNext());
    }

    if ( !cursor.isClosed())
      cursor.close();

    ListLogger.log(pluList, new StringBuilder("END getAllPlu result size: "));
    return pluList;
  }

  // get all plu from database table ordered by
  // description or id depending on selected order
  public List<Plu> getAllPlu( int intMode, int gruppoId, String search) {
    LibLog.WriteI("BEGIN getAllPlu ORDER BY " + String.valueOf( intMode)+"keyWord: "+search);

    // init found object list
    // and selectQuery will be initialized
    // to request entire plu list

    List<Plu> pluList = new ArrayList<Plu>();
    String likeArg = "%" + search.toUpperCase() + "%";
    String selectQuery = "SELECT * FROM " + TABLE_PLU + " WHERE  UPPER(Description) LIKE ? AND DepartmentID = ?";

    // mean all department
    if( gruppoId == -1)
      selectQuery = "SELECT * FROM " + TABLE_PLU + " WHERE  UPPER(Description) LIKE ?";

    // when mode is set to order by id add
    // appropriate query and so for description
    if ( intMode == 1)
      selectQuery += " ORDER BY ID";
    else if ( intMode == 2)
      selectQuery += " ORDER BY Description";
    else
      selectQuery += " ORDER BY ID";

    String[] selectionArgs = {
            likeArg,
            Integer.toString( gruppoId)
    };

    // get all plu instead of
    if( gruppoId == -1)
      selectionArgs = new String[] { likeArg };

    SQLiteDatabase db = sqliteDataBase;
    Cursor cursor = db.rawQuery( selectQuery, selectionArgs);

    // looping through all rows and adding to list
    if ( cursor.moveToFirst()) {
      do {
        Plu pluItem = new Plu();
        pluItem.setId( Integer.parseInt( cursor.getString( 0)));
        pluItem.setDescription( cursor.getString( 1));
        pluItem.setForceCooking( DatabaseHelper.stringToBoolExcludeNull( cursor.getString(3)));
        try {
          pluItem.isBis = Integer.parseInt( cursor.getString( 4)) == 1;
        }catch (Exception exBis) {
          pluItem.isBis = false;
        }
        try {
          pluItem.isTris = Integer.parseInt( cursor.getString( 5)) == 1;
        }catch (Exception exBis) {
          pluItem.isTris = false;
        }
        try {
          pluItem.isChangeList = cursor.getInt( 6);
        }catch (Exception exBis) {
          pluItem.isChangeList = 0;
        }
        try {
          pluItem.tipoMisura = cursor.getInt( 7);
        }catch (Exception exPeso) {
          pluItem.tipoMisura = 0;
        }
        try {
          pluItem.coloreLayout = cursor.getString( 8);
        }catch (Exception exBis) {
          pluItem.coloreLayout = "";
        }

        try {
          String JsonPrice = cursor.getString( 9);
          JSONObject object = new JSONObject(JsonPrice);
          pluItem.priceLevel1 = object.getDouble("price1");
          pluItem.priceLevel2 = object.getDouble("price2");
          pluItem.priceLevel3 = object.getDouble("price3");
          pluItem.priceLevel4 = object.getDouble("price4");
          pluItem.priceLevelAsporto = object.getDouble("priceAsporto");
        }catch (Exception exExtra) {

        }
        try {
          pluItem.Giacenza = cursor.getDouble( 10);
        }catch (Exception exGiac) {
          pluItem.Giacenza = 0;
        }
        try {
          pluItem.QuantitaMinima = cursor.getDouble( 11);
        }catch (Exception exMin) {
          pluItem.QuantitaMinima = 0;
        }
        try {
          pluItem.IsMenuFisso = Integer.parseInt( cursor.getString( 12)) == 1;
        }catch (Exception exMenuFisso) {
          pluItem.IsMenuFisso = false;
        }
        try {
          pluItem.setQuantitaAperta(cursor.getDouble( 13));
        }catch (Exception exMax) {
          pluItem.setQuantitaAperta(0);
        }
        try {
          pluItem.isCoperto = cursor.getInt( 14);
        }catch (Exception exBis) {
          pluItem.isCoperto= 0;
        }

        pluList.add( pluItem);
      } while ( cursor.moveToNext());
    }

    if ( !cursor.isClosed())
      cursor.close();

    ListLogger.log(pluList, new StringBuilder("END getAllPlu result size: "));
    return pluList;
  }

  // get all plus of a custom page
  public List<Plu> getAllPluCustomPage( int id) {
    ArrayList<Plu> customPluList = new ArrayList<Plu>();

    Cursor c = sqliteDataBase.rawQuery("SELECT id_articolo FROM " + TABLE_CUSTOMPAGE
            + " where id_page='" + id + "' ORDER BY id", null);

    if (c.moveToFirst()) {
      do {
        Plu foundPlu = getPluByID(c.getInt(0));

        // insert plu returned
        // inside collection
        if ( foundPlu != null)
          customPluList.add(foundPlu);
      } while (c.moveToNext());
    }

    if (!c.isClosed()) {
      c.close();
    }

    return customPluList;
  }

  // get all plus from subpage position
  public List<Plu> getAllPluSubpage( int id) {
    ArrayList<Plu> customPluList = new ArrayList<Plu>();

    Cursor c = sqliteDataBase.rawQuery("SELECT id_plu FROM " + TABLE_CUSTOM_SUBPAGE
            + " where id_sottopg='" + id + "'", null);

    if (c.moveToFirst()) {
      do {
        Plu foundPlu = getPluByID(c.getInt(0));

        // insert plu returned
        // inside collection
        if ( foundPlu != null)
          customPluList.add(foundPlu);
      } while (c.moveToNext());
    }

    if (!c.isClosed()) {
      c.close();
    }

    // order list by plu description
    Collections.sort( customPluList, new PluNameComparator());

    return customPluList;
  }
  //endregion

  //region GESTIONE BUONI PASTO
  // get all buoni pasto company
  public List<TerminalBuoniPasto> getBPCompanyList( int companyId) {
    // init found object list
    List<TerminalBuoniPasto> bpCompanyList = new ArrayList<>();

    String descrQuery = "SELECT AziendaEmettitrice, DescrizioneCompany, ColoreCompany FROM " + TABLE_BP + " where 1=1 " +
            (companyId > 0 ? " and AziendaEmettitrice = '" +companyId +"' " : "") + " GROUP BY AziendaEmettitrice";

    SQLiteDatabase db = sqliteDataBase;
    Cursor cursor = db.rawQuery( descrQuery, null);

    if ( cursor.moveToFirst()) {
      do {
        TerminalBuoniPasto bpMovement = new TerminalBuoniPasto();
        bpMovement.ID_AziendeBuoniPasto = cursor.getInt( 0);
        bpMovement.DescriptionCompany = cursor.getString( 1);
        bpMovement.ColoreCompany = cursor.getString( 2);

        // adding item to list
        bpCompanyList.add( bpMovement);
      } while ( cursor.moveToNext());
    }

    cursor.close();

    return bpCompanyList;
  }

  // get buoni pasto by id, all of them when id is 0
  public List<TerminalBuoniPasto> getBPList( int bpId) {
    return getBPList( bpId, 0, false);
  }

  // get all buoni pasto from database table
  public List<TerminalBuoniPasto> getBPList( int gruppoId, int companyId, boolean showDeleted) {
    // init found object list
    List<TerminalBuoniPasto> bpList = new ArrayList<>();

    String special = gruppoId > 0 ? " and ID_BuoniPasto = '" +gruppoId +"' " : "";
    special = companyId > 0 ? special + " and AziendaEmettitrice = '" +companyId +"' " : special;

    String descrQuery = PathResolver.resolve("SELECT * FROM " + TABLE_BP + " where 1=1 ", special);

    SQLiteDatabase db = sqliteDataBase;
    Cursor cursor = db.rawQuery( descrQuery, null);

    if ( cursor.moveToFirst()) {
      do {
        TerminalBuoniPasto bpMovement = new TerminalBuoniPasto();
        bpMovement.ID_BuoniPasto = cursor.getInt( 0);
        bpMovement.Description = cursor.getString( 1);
        bpMovement.Prezzo = cursor.getDouble( 2);
        bpMovement.Colore = cursor.getString( 3);
        bpMovement.ColoreTesto = cursor.getString( 4);
        bpMovement.ID_AziendeBuoniPasto = cursor.getInt( 5);
        bpMovement.FotoPath = cursor.getString( 6);
        bpMovement.Deleted = cursor.getInt( 7) != 0;
        bpMovement.DescriptionCompany = cursor.getString( 8);
        bpMovement.ColoreCompany = cursor.getString( 9);

        if(bpMovement.Prezzo > 0) {
          // adding item to list
          bpList.add( bpMovement);
        }
      } while ( cursor.moveToNext());
    }

    cursor.close();

    return bpList;
  }
  //endregion

  // return size of table containing parking values
  public long getCountOrderFromParking() {
    LibLog.WriteI("BEGIN getCountOrderFromParking");

    // determine sql query
    String countQuery = "SELECT  count(*) FROM " + TABLE_PARKING;

    SQLiteDatabase db = sqliteDataBase;
    Cursor cursor = db.rawQuery( countQuery, null);

    // looping through all rows and adding to list
    long totOrder = 0;

    if ( cursor.moveToFirst()) {
      do {
        try {
          totOrder = cursor.getInt( 0);
        } catch( Exception ex) {
        }
      } while ( cursor.moveToNext());
    }

    if(!cursor.isClosed())
      cursor.close();

    LibLog.WriteI("END getCountOrderFromParking result size: " + String.valueOf(totOrder));
    return totOrder;
  }

}
