/*
 * Wraps the app's local database behind static methods that share one DatabaseHelper, which Init
 * creates and every other method uses. Most methods follow the same pattern: open the database,
 * make one helper call, close it, and return the result. Most of them catch and print exceptions
 * and fall back to 0, false, -1, an empty list or null, while a few (parking orders, POS payment
 * responses, config type, PLU stock) let exceptions reach the caller. Typed option and preference
 * readers build on getOptionsList and getPreferencesList. The department loaders and the
 * happy-hour check combine several lookups into one result.
 */
package com.custom.android.ordermanager;

import android.content.Context;
import android.util.Log;

import com.custom.android.database.DatabaseHelper;
import com.custom.android.database.Department;
import com.custom.android.database.DepartmentChange;
import com.custom.android.database.DeviceOption;
import com.custom.android.database.KomNotification;
import com.custom.android.database.Listini;
import com.custom.android.database.Operator;
import com.custom.android.database.OptionItem;
import com.custom.android.database.Order;
import com.custom.android.database.ParkingOrder;
import com.custom.android.database.Plu;
import com.custom.android.database.Room;
import com.custom.android.database.TableDesk;
import com.custom.android.database.TerminalOperation;
import com.custom.android.kmon.dao.GiacenzaUpdateData;
import com.custom.android.terminal.dao.TerminalBuoniPasto;
import com.custom.android.terminal.dao.TerminalClerk;
import com.custom.android.terminal.dao.TerminalCustomer;
import com.custom.android.terminal.dao.TerminalDepartment;
import com.custom.android.terminal.dao.TerminalListini;
import com.custom.android.terminal.dao.TerminalMenu;
import com.custom.android.terminal.dao.TerminalMenuComp;
import com.custom.android.terminal.dao.TerminalOptions;
import com.custom.android.terminal.dao.TerminalPlu;
import com.custom.android.terminal.dao.TerminalRoom;
import com.custom.android.terminal.dao.TerminalSubPage;
import com.custom.android.terminal.dao.TerminalSubPagePlu;
import com.custom.android.terminal.dao.TerminalTable;
import com.custom.android.terminal.dao.TerminalVariant;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DAL
{
    /**
     * Replaced on every Init call; the department loaders read it to label the menu department, so
     * it must be set before they run.
     */
    public static Context context;
    /**
     * The one helper instance shared by all methods; it stays null until an Init call completes
     * without an exception.
     */
    public static DatabaseHelper databaseHelper = null;

    /**
     * Synchronized, so concurrent first calls create a single helper. Later calls only replace
     * context. If the constructor or the copy throws, databaseHelper is null and the next call tries again.
     * Every other method uses databaseHelper without a null check, so Init must run first.
     */
    public static synchronized void Init(Context mContext, boolean bCopyDB)
    {
        context = mContext;

        if (databaseHelper == null)
        {
            try
            {
                databaseHelper = new DatabaseHelper(context);
                // With bCopyDB true, createDataBase runs only when checkDataBase reports no
                // database, so an existing database file is kept as it is.
                if (bCopyDB)
                {
                    if (!databaseHelper.checkDataBase())
                    {
                        databaseHelper.createDataBase();
                    }
                }
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
                databaseHelper = null;
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                databaseHelper = null;
            }
        }
    }

    /**
     * Opens the database so the helper can run its version check, then closes it; any failure is
     * only printed.
     */
    public static void checkDbVersion()
    {
        try
        {
            databaseHelper.openDataBase();
            databaseHelper.checkDbVersion();
            databaseHelper.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Calls a static DatabaseHelper method and does not touch the databaseHelper field, so it
     * works whatever state Init left that field in.
     */
    public static void copyDB(Context cntx)
    {
        DatabaseHelper.ManageDbSaveDBBackup(cntx);
    }

    /**
     * Returns 0 when the query throws, so a failure looks the same as an empty department-change
     * table.
     */
    public static int countDepartmentChangeList()
    {
        int dpChange = 0;
        try
        {
            databaseHelper.openDataBase();
            dpChange = databaseHelper.getDepartmentChangesSize();
            databaseHelper.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return dpChange;
    }

    /**
     * Counts the queued spooler operations; like the method above, it returns 0 both for an empty
     * queue and for a failed query.
     */
    public static int countSpoolerOperation()
    {
        int opCount = 0;

        try
        {
            databaseHelper.openDataBase();
            opCount = databaseHelper.getSpoolerOperationsSize();
            databaseHelper.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return opCount;
    }

    /**
     * Removes every stored notification in one helper call; errors are printed and not reported to
     * the caller.
     */
    public static void deleteAllNotifications()
    {
        try
        {
            databaseHelper.openDataBase();
            databaseHelper.deleteAllNotifications();
            databaseHelper.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static void deleteAllSpoolerOperations()
    {
        try
        {
            databaseHelper.openDataBase();
            databaseHelper.deleteAllSpoolerOperations();
            databaseHelper.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Deletes the given notification; which row matches is decided inside the helper.
     */
    public static void deleteNotification(KomNotification not)
    {
        try
        {
            databaseHelper.openDataBase();
            databaseHelper.deleteNotification(not);
            databaseHelper.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Has no try block, so a failure in open or delete reaches the caller, and close runs only
     * after the delete returns normally.
     */
    public static void deleteOrderParking(long idParking)
    {
        databaseHelper.openDataBase();
        databaseHelper.deleteOrderParking(idParking);
        databaseHelper.close();
    }

    /**
     * Removes one queued operation by its object; deleteSpoolerOperationById below does the same
     * by numeric id.
     */
    public static void deleteSpoolerOperation(TerminalOperation op)
    {
        try
        {
            databaseHelper.openDataBase();
            databaseHelper.deleteSpoolerOperation(op);
            databaseHelper.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static void deleteSpoolerOperationById(int idOp)
    {
        try
        {
            databaseHelper.openDataBase();
            databaseHelper.deleteSpoolerOperationById(idOp);
            databaseHelper.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the department list with each department's PLUs and variants attached, plus a menu
     * pseudo-department when menus exist. Which department and PLU queries run depends on
     * isCustom. The close sits inside the try, so it runs only when every query succeeds.
     */
    public static List<Department> getAllDepartments(boolean isCustom)
    {
        List<Department> deptList = null;

        try
        {
            databaseHelper.openDataBase();

            deptList = new ArrayList<Department>();

            // When isCustom is false the list comes from getAllDepartmentCustom(2), and when it is
            // true from getAllDepartment(2); the PLU loop below follows the same split.
            if (!isCustom)
            {
                List<Department> dpl = databaseHelper.getAllDepartmentCustom(2);
                deptList.addAll(dpl);
            }
            else
            {
                List<Department> dpl = databaseHelper.getAllDepartment(2);
                deptList.addAll(dpl);
            }

            // Full loading happens only when MyContext reports both a registered version and
            // allowed hardware; otherwise the else branch below attaches at most one PLU.
            if (MyContext.isRegisteredVersion() && MyContext.isHardwareAllowed())
            {
                for (int i = 0; i < deptList.size(); i++)
                {
                    List<Plu> ply = null;
                    if (isCustom)
                    {
                        ply = databaseHelper.getAllPlu(2, (int) deptList.get(i).getId(), "");
                    }
                    else
                    {
                        // A department with subpage 0 loads its PLUs by its negated id, so
                        // department id 5 queries getAllPluCustomPage(-5); any other subpage value
                        // is passed to getAllPluSubpage instead.
                        if (deptList.get(i).getIdSubpage() == 0)
                        {
                            ply = databaseHelper.getAllPluCustomPage(-(int) deptList.get(i).getId());
                        }
                        else
                            ply = databaseHelper.getAllPluSubpage(deptList.get(i).getIdSubpage());
                    }
                    deptList.get(i).PluList.addAll(ply);
                }

                // A second pass attaches each department's variant list, queried by department id
                // with the same 2 argument used for the departments.
                for (int i = 0; i < deptList.size(); i++)
                {
                    List<DepartmentChange> dcl = databaseHelper.getAllDepartmentChanges((int) deptList.get(i).getId(), 2);
                    deptList.get(i).DepartmentChangeList.addAll(dcl);
                }

                // Menus are appended as an extra department with id -9997 and a localized label
                // from context, but only when at least one menu exists.
                List<Plu> ply = databaseHelper.getAllMenu();
                if (ply != null && ply.size() > 0)
                {
                    Department menuDep = new Department(-9997, context.getString(R.string.menuDepartmentDescription), 0);
                    menuDep.PluList.addAll(ply);
                    deptList.add(menuDep);
                }
            }
            else
            {
                // Only the first PLU of the first department is attached here, and no variants or
                // menu are added. An empty department list makes get(0) throw, which the catch
                // below prints before the list is returned.
                List<Plu> ply = databaseHelper.getAllPlu(2, (int) deptList.get(0).getId(), "");

                if (ply.size() > 0)
                {
                    deptList.get(0).PluList.add(ply.get(0));
                }
            }

            databaseHelper.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // deptList is still null only when openDataBase threw before the list was created; the
        // caller then gets a new empty list.
        if (deptList == null)
            return new ArrayList<Department>();

        return deptList;
    }

    /**
     * Returns the helper's device options, or an empty list when the query fails or yields null.
     */
    public static List<DeviceOption> getAllDeviceOption()
    {
        List<DeviceOption> options = null;

        try
        {
            databaseHelper.openDataBase();
            options = databaseHelper.getAllDeviceOption();
            databaseHelper.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        if (options == null)
            options = new ArrayList<DeviceOption>();


        return options;
    }

    /**
     * The finally block swaps a null result for an empty list, so callers can iterate without a
     * null check.
     */
    public static List<Listini> getAllListini()
    {
        List<Listini> lul = null;

        try
        {
            databaseHelper.openDataBase();
            lul = databaseHelper.getAllListini();
            databaseHelper.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            if (lul == null)
                lul = new ArrayList<Listini>();
        }

        return lul;
    }

    /**
     * Unlike the list readers around it, this returns null when the query throws, so callers must
     * check for null.
     */
    public static List<KomNotification> getAllNotifications()
    {
        List<KomNotification> notList = null;

        try
        {
            databaseHelper.openDataBase();
            notList = databaseHelper.getAllNotifications();
            databaseHelper.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return notList;
    }

    /**
     * The finally block always appends an operator with id -1 named ADMIN, even after a failed
     * query, so the result holds at least that entry.
     */
    public static List<Operator> getAllOperators()
    {
        List<Operator> operList = null;

        try
        {
            databaseHelper.openDataBase();
            operList = databaseHelper.getAllOperator();
            databaseHelper.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            if (operList == null)
                operList = new ArrayList<Operator>();

            // This entry is appended on every call to the list returned by the helper, so it is
            // never read from the database.
            operList.add(new Operator(-1, "ADMIN", 999, "3174", false));
        }

        return operList;
    }

    /**
     * Returns an empty list instead of null when the query fails or yields null.
     */
    public static List<Room> getAllRooms()
    {
        List<Room> lrul = null;

        try
        {
            databaseHelper.openDataBase();
            lrul = databaseHelper.getAllRoom();
            databaseHelper.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        if (lrul == null)
            lrul = new ArrayList<Room>();

        return lrul;
    }

    /**
     * Returns every queued spooler operation; the overload below filters by the type value passed
     * to the helper.
     */
    public static List<TerminalOperation> getAllSpoolerOperation()
    {
        List<TerminalOperation> opVatList = null;

        try
        {
            databaseHelper.openDataBase();
            opVatList = databaseHelper.getAllSpoolerOperations();
            databaseHelper.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        if (opVatList == null)
            opVatList = new ArrayList<TerminalOperation>();

        return opVatList;
    }

    public static List<TerminalOperation> getAllSpoolerOperation(int type)
    {
        List<TerminalOperation> opVatList = null;

        try
        {
            databaseHelper.openDataBase();
            opVatList = databaseHelper.getAllSpoolerOperations(type);
            databaseHelper.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        if (opVatList == null)
            opVatList = new ArrayList<TerminalOperation>();

        return opVatList;
    }

    /**
     * Loads the tables of one room; the overload below loads the tables of all rooms.
     */
    public static List<TableDesk> getAllTables(int idRoom)
    {
        List<TableDesk> tables = null;

        try
        {
            databaseHelper.openDataBase();
            tables = databaseHelper.getAllTables(idRoom);
            databaseHelper.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        if (tables == null)
            tables = new ArrayList<TableDesk>();

        return tables;
    }

    public static List<TableDesk> getAllTables()
    {
        List<TableDesk> tables = null;

        try
        {
            databaseHelper.openDataBase();
            tables = databaseHelper.getAllTables();
            databaseHelper.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        if (tables == null)
            tables = new ArrayList<TableDesk>();

        return tables;
    }

    /**
     * The option lookup opens and closes the database through getOptionsList on its own, inside
     * this method's own open/close pair. Exceptions from this outer pair are not caught.
     */
    public static boolean getAttivazioneNexiSmartpos()
    {
        databaseHelper.openDataBase();
        // The result is true only when the stored value reads "TRUE" in any letter case; a missing
        // option gives false.
        boolean isAttivazioneNexi_smartpos = getOptionValueB("ATTIVAZIONE_NEXI_SMARTPOS");
        databaseHelper.close();

        return isAttivazioneNexi_smartpos;
    }

    /**
     * The empty list is kept only when an exception occurs; otherwise whatever the helper returns,
     * including null, is passed through.
     */
    public static List<TerminalBuoniPasto> getBPCompanyList(int idCompany)
    {
        List<TerminalBuoniPasto> tbList = new ArrayList<TerminalBuoniPasto>();

        try
        {
            databaseHelper.openDataBase();
            tbList = databaseHelper.getBPCompanyList(idCompany);
            databaseHelper.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return tbList;
    }

    /**
     * Same fallback as getBPCompanyList, with the list id and the isConteggiati flag forwarded to
     * the helper.
     */
    public static List<TerminalBuoniPasto> getBPList(int idCompany, int idList, boolean isConteggiati)
    {
        List<TerminalBuoniPasto> tbList = new ArrayList<TerminalBuoniPasto>();

        try
        {
            databaseHelper.openDataBase();
            tbList = databaseHelper.getBPList(idCompany, idList, isConteggiati);
            databaseHelper.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return tbList;
    }

    /**
     * Reads the first ConfigType option as an integer, or 0 when none exists. A non-numeric value
     * throws NumberFormatException to the caller, and close is then skipped.
     */
    public static int getConfigType()
    {
        final String _TYPE = "ConfigType";
        int con = 0;

        databaseHelper.openDataBase();
        List<TerminalOptions> _options = databaseHelper.getOptions(_TYPE);
        if (!_options.isEmpty())
            con = Integer.parseInt(_options.get(0).Value);
        databaseHelper.close();

        return con;
    }

    /**
     * No try block, so database errors reach the caller.
     */
    public static long getCountOrderFromParking()
    {
        long res = 0;
        databaseHelper.openDataBase();
        res = databaseHelper.getCountOrderFromParking();
        databaseHelper.close();

        return res;
    }

    /**
     * These three customer readers start from an empty list, which is returned only when the
     * helper call throws.
     */
    public static List<TerminalCustomer> getCustomers(int type)
    {
        List<TerminalCustomer> customers = new ArrayList<TerminalCustomer>();

        try
        {
            databaseHelper.openDataBase();
            customers = databaseHelper.getCustomers(type);
            databaseHelper.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return customers;
    }

    public static List<TerminalCustomer> getCustomersByID(int id)
    {
        List<TerminalCustomer> customers = new ArrayList<TerminalCustomer>();

        try
        {
            databaseHelper.openDataBase();
            customers = databaseHelper.getCustomersByID(id);
            databaseHelper.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return customers;
    }

    public static List<TerminalCustomer> getCustomersOrdered(int type)
    {
        List<TerminalCustomer> customers = new ArrayList<TerminalCustomer>();

        try
        {
            databaseHelper.openDataBase();
            customers = databaseHelper.getCustomersOrder(type);
            databaseHelper.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return customers;
    }

    /**
     * Builds the option item for the direct-payment default customer from the preference of the
     * same name. It resolves the stored id to that customer's id and description.
     */
    public static OptionItem getDirectPaymentDefaultCustomer(Context ctx)
    {
        OptionItem oi = new OptionItem("DIRECT_PAYMENT_DEFAULT_CUSTOMER");
        oi.setDescription_res("DIRECT_PAYMENT_DEFAULT_CUSTOMER");
        int idCust = getPreferenceValueI("DIRECT_PAYMENT_DEFAULT_CUSTOMER");
        // A missing, zero or negative id, or an id that matches no customer, falls back to the
        // localized "none" label with id -1.
        if (idCust > 0)
        {
            // Only the first match is used; for example, a stored 42 shows the description of the
            // first customer getCustomersByID(42) returns.
            List<TerminalCustomer> ctlist = getCustomersByID(idCust);
            if (ctlist != null && ctlist.size() > 0)
            {
                oi.setID_res(ctlist.get(0).Id_Customer);
                oi.setLabel_res(ctlist.get(0).Description);
            }
            else
            {
                // default 'None'
                oi.setLabel_res(ctx.getResources().getString(R.string.none));
                oi.setID_res(-1);
            }
        }
        else
        {
            // default 'None'
            oi.setLabel_res(ctx.getResources().getString(R.string.none));
            oi.setID_res(-1);
        }

        return oi;
    }

    /**
     * Maps the stored default payment type to an option item whose id is that value and whose
     * label is the matching localized payment name.
     */
    public static OptionItem getDirectPaymentDefaultPaymentType(Context ctx)
    {
        OptionItem oi = new OptionItem("DIRECT_PAYMENT_DEFAULT_PAYMENT_TYPE");
        int value = getPreferenceValueI("DIRECT_PAYMENT_DEFAULT_PAYMENT_TYPE");
        oi.setID_res(value);

        // Values 0 to 4 keep their number as the id, so 0 shows "none" with id 0. Any other value,
        // such as 7, also shows "none" but sets id -1.
        switch (value)
        {
            case 0:
                // default 'None'
                oi.setLabel_res(ctx.getResources().getString(R.string.none));
                break;
            case 1:
                oi.setLabel_res(ctx.getResources().getString(R.string.payment_met_ca));
                break;
            case 2:
                oi.setLabel_res(ctx.getResources().getString(R.string.payment_met_de));
                break;
            case 3:
                oi.setLabel_res(ctx.getResources().getString(R.string.payment_met_cc));
                break;
            case 4:
                oi.setLabel_res(ctx.getResources().getString(R.string.payment_met_cr));
                break;
            default:
                // default 'None'
                oi.setLabel_res(ctx.getResources().getString(R.string.none));
                oi.setID_res(-1);
                break;
        }

        return oi;
    }

    /**
     * The label order matches the switch cases above, so list index i is the label shown for
     * stored payment type i (0 "none", up to 4).
     */
    public static List<String> getDirectPaymentPaymentTypeLabelList(Context ctx)
    {
        List<String> list = new ArrayList<String>();
        list.add(ctx.getResources().getString(R.string.none));
        list.add(ctx.getResources().getString(R.string.payment_met_ca));
        list.add(ctx.getResources().getString(R.string.payment_met_de));
        list.add(ctx.getResources().getString(R.string.payment_met_cc));
        list.add(ctx.getResources().getString(R.string.payment_met_cr));
        return list;
    }

    /**
     * Returns null both when the spooler is empty (if the helper returns null then) and when the
     * query throws.
     */
    public static TerminalOperation getFirstSpoolerOperation()
    {
        TerminalOperation op = null;

        try
        {
            databaseHelper.openDataBase();
            op = databaseHelper.getFirstSpoolerOperation();
            databaseHelper.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return op;
    }

    /**
     * Falls back to price list id 1 only when the helper call throws.
     */
    public static int getIDListiniDef()
    {
        int id_list = 1;
        try
        {
            databaseHelper.openDataBase();
            id_list = databaseHelper.getIDListiniDef();
            databaseHelper.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return id_list;
    }

    /**
     * Returns null when the query fails; a missing id gives whatever the helper returns.
     */
    public static Plu getMenuPluByID(int id)
    {
        Plu result = null;

        try
        {
            databaseHelper.openDataBase();
            result = databaseHelper.getMenuPluByID(id);
            databaseHelper.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Wraps all menu PLUs matching the where filter in a department with id -999906, description
     * "MENU" and subpage 0. It returns null when opening the database throws; if a later call
     * throws, a partly filled department is returned.
     */
    public static Department getMenuPluDept(String where)
    {
        Department menuDept = null;
        try
        {
            databaseHelper.openDataBase();
            menuDept = new Department();
            menuDept.setIdSubpage(0);
            menuDept.setDescription("MENU");
            menuDept.setId(-999906);
            // The 1 and the where filter go straight to getAllMenuPlu; the filter text is not
            // checked here.
            menuDept.PluList.addAll(databaseHelper.getAllMenuPlu(1, where));
            databaseHelper.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return menuDept;
    }

    /**
     * Returns 0 on failure, the same as when there are no menu PLUs.
     */
    public static int getMenuPluSize()
    {
        int menuSize = 0;

        try
        {
            databaseHelper.openDataBase();
            menuSize = databaseHelper.getMenuPluSize();
            databaseHelper.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return menuSize;
    }

    /**
     * onlyUnRead is passed to the helper to restrict the count to unread notifications; failures
     * count as 0.
     */
    public static int getNotificationSize(boolean onlyUnRead)
    {
        int notSize = 0;

        try
        {
            databaseHelper.openDataBase();
            notSize = databaseHelper.getNotificationSize(onlyUnRead);
            databaseHelper.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return notSize;
    }

    /**
     * Same as getAllOperators but for one id, and the same ADMIN entry with id -1 is appended. The
     * list therefore has at least one element even when the id matches nobody.
     */
    public static List<Operator> getOperators(int idOperator)
    {
        List<Operator> operList = null;

        try
        {
            databaseHelper.openDataBase();
            operList = databaseHelper.getOperatorByID(idOperator);
            databaseHelper.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            if (operList == null)
                operList = new ArrayList<Operator>();

            operList.add(new Operator(-1, "ADMIN", 999, "3174", false));
        }

        return operList;
    }

    /**
     * Uses only the first row for the key; "true" and "TRUE" give true, while "yes", "1", a
     * missing key or a failed lookup give false.
     */
    public static boolean getOptionValueB(String key)
    {
        boolean res = false;

        List<TerminalOptions> options = getOptionsList(key);
        if (options != null && options.size() > 0)
        {
            res = options.get(0).Value.toUpperCase().equals("TRUE") ? true : false;
        }

        return res;
    }

    /**
     * A missing key or unparsable text yields 0.0, so a stored "abc" cannot be told apart from a
     * stored "0".
     */
    public static double getOptionValueD(String key)
    {
        double res = 0;

        List<TerminalOptions> options = getOptionsList(key);
        if (options != null && options.size() > 0)
        {
            try
            {
                res = Double.parseDouble(options.get(0).Value);
            }
            catch (Exception e)
            {
            }
        }

        return res;
    }

    /**
     * Integer.parseInt rejects decimals, so a stored "12.5" yields 0, as do a missing key and an
     * empty value.
     */
    public static int getOptionValueI(String key)
    {
        int res = 0;


        List<TerminalOptions> options = getOptionsList(key);

        if (options != null && options.size() > 0)
        {
            try
            {
                res = Integer.parseInt(options.get(0).Value);
            }
            catch (Exception e)
            {
            }
        }
        return res;
    }

    /**
     * Returns the first row's raw value, or an empty string when the key is absent or the lookup
     * failed.
     */
    public static String getOptionValueS(String key)
    {
        String res = "";
        List<TerminalOptions> liststring = getOptionsList(key);
        if (liststring != null && liststring.size() > 0)
            res = liststring.get(0).Value;

        return res;
    }

    /**
     * The shared source for the getOptionValue readers; each call opens and closes the database,
     * and a failure leaves the empty list.
     */
    public static List<TerminalOptions> getOptionsList(String key)
    {
        List<TerminalOptions> result = new ArrayList<TerminalOptions>();

        try
        {
            databaseHelper.openDataBase();
            result = databaseHelper.getOptions(key);
            databaseHelper.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * No try block: a failure reaches the caller, and the empty list created first is always
     * replaced by the helper's result.
     */
    public static List<ParkingOrder> getOrderFromParking()
    {
        List<ParkingOrder> res = new ArrayList<ParkingOrder>();

        databaseHelper.openDataBase();
        res = databaseHelper.getOrderFromParking(0);
        databaseHelper.close();
        return res;
    }

    /**
     * No try block, so database errors propagate; a missing id gives whatever getPluByID returns.
     */
    public static Plu getPlUByID(int id)
    {
        databaseHelper.openDataBase();
        Plu plu = databaseHelper.getPluByID(id);
        databaseHelper.close();
        return plu;
    }

    /**
     * Same parsing rule as getOptionValueB, but read from the preferences store through
     * getPreferencesList.
     */
    public static boolean getPreferenceValueB(String key)
    {
        boolean res = false;

        List<TerminalOptions> prefs = getPreferencesList(key);
        if (prefs != null && prefs.size() > 0)
        {
            res = prefs.get(0).Value.toUpperCase().equals("TRUE") ? true : false;
        }

        return res;
    }

    /**
     * Same as getOptionValueD over preferences; unparsable or missing values give 0.0.
     */
    public static double getPreferenceValueD(String key)
    {
        double res = 0;

        List<TerminalOptions> prefs = getPreferencesList(key);
        if (prefs != null && prefs.size() > 0)
        {
            try
            {
                res = Double.parseDouble(prefs.get(0).Value);
            }
            catch (Exception e)
            {
            }
        }

        return res;
    }

    /**
     * Same as getOptionValueI over preferences; for example, a stored "3" gives 3 and "x" gives 0.
     */
    public static int getPreferenceValueI(String key)
    {
        int res = 0;

        List<TerminalOptions> prefs = getPreferencesList(key);

        if (prefs != null && prefs.size() > 0)
        {
            try
            {
                res = Integer.parseInt(prefs.get(0).Value);
            }
            catch (Exception e)
            {
            }
        }
        return res;
    }

    /**
     * Returns an empty string when the preference is missing or the lookup failed.
     */
    public static String getPreferenceValueS(String key)
    {
        String res = "";
        List<TerminalOptions> liststring = getPreferencesList(key);
        if (liststring != null && liststring.size() > 0)
            res = liststring.get(0).Value;

        return res;
    }

    /**
     * The preference counterpart of getOptionsList, reading through getPreferences; it keeps the
     * empty list on failure.
     */
    public static List<TerminalOptions> getPreferencesList(String key)
    {
        List<TerminalOptions> result = new ArrayList<TerminalOptions>();

        try
        {
            databaseHelper.openDataBase();
            result = databaseHelper.getPreferences(key);
            databaseHelper.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Returns -1 when the version cannot be read, which no successful read is expected to produce.
     */
    public static int getVersion()
    {
        int res = -1;
        try
        {
            databaseHelper.openDataBase();
            res = databaseHelper.getVersion();
            databaseHelper.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * The initial 1 is overwritten by getOptionValueI, which gives 0 when the option is missing or
     * not an integer. The option read opens and closes the database again inside this pair.
     */
    public static int getVersioneCorrispettivi()
    {
        int res = 1;

        databaseHelper.openDataBase();
        res = getOptionValueI("VERSIONE_CORRISPETTIVI");
        databaseHelper.close();

        return res;
    }

    /**
     * Each insert method passes the whole list to the helper in one open/close, and an exception
     * is only printed.
     */
    public static void insertBPList(List<TerminalBuoniPasto> tbList)
    {
        try
        {
            databaseHelper.openDataBase();
            databaseHelper.insertBPList(tbList);
            databaseHelper.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void insertCustomersList(List<TerminalCustomer> completeCostumerList)
    {
        try
        {
            databaseHelper.openDataBase();
            databaseHelper.insertCustomersList(completeCostumerList);
            databaseHelper.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Stores TerminalVariant records through insertDepartmentChanges, the same table
     * countDepartmentChangeList and the department loaders read.
     */
    public static void insertDepartmentChanges(List<TerminalVariant> dcl)
    {
        try
        {
            databaseHelper.openDataBase();
            databaseHelper.insertDepartmentChanges(dcl);
            databaseHelper.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static void insertDepartments(List<TerminalDepartment> dl)
    {
        try
        {
            databaseHelper.openDataBase();
            databaseHelper.insertDepartments(dl);
            databaseHelper.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static void insertListini(List<TerminalListini> tll)
    {
        try
        {
            databaseHelper.openDataBase();
            databaseHelper.insertListini(tll);
            databaseHelper.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static void insertMenuList(List<TerminalMenu> tml)
    {
        try
        {
            databaseHelper.openDataBase();
            databaseHelper.insertMenuList(tml);
            databaseHelper.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static void insertMenuPlus(List<TerminalMenuComp> tpl)
    {
        try
        {
            databaseHelper.openDataBase();
            databaseHelper.insertMenuPlus(tpl);
            databaseHelper.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Stores one notification; the helper decides whether it starts as unread for
     * getNotificationSize.
     */
    public static void insertNotification(KomNotification not)
    {
        try
        {
            databaseHelper.openDataBase();
            databaseHelper.insertNotification(not);
            databaseHelper.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static void insertOperators(List<TerminalClerk> tcl)
    {
        try
        {
            databaseHelper.openDataBase();
            databaseHelper.insertOperators(tcl);
            databaseHelper.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static void insertOptionsList(List<TerminalOptions> to)
    {
        try
        {
            databaseHelper.openDataBase();
            databaseHelper.insertOptionsList(to);
            databaseHelper.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * No try block, so a failed insert reaches the caller, as in the other parking methods.
     */
    public static void insertOrderToParking(ParkingOrder order)
    {
        databaseHelper.openDataBase();
        databaseHelper.insertOrderToParking(order);
        databaseHelper.close();
    }

    public static void insertPlus(List<TerminalPlu> tpl)
    {
        try
        {
            databaseHelper.openDataBase();
            databaseHelper.insertPlus(tpl);
            databaseHelper.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

	/*
     * POS Payment
	 */

    public static void insertPosPaymentRespnose(String type, Object response, String strErrore)
    {
        // No try block: database errors propagate to the caller. The response object is passed to
        // the helper untyped.
        databaseHelper.openDataBase();
        databaseHelper.insertPosPaymentRespnose(type, response, strErrore);
        databaseHelper.close();
    }

    public static void insertRooms(List<TerminalRoom> trl)
    {
        try
        {
            databaseHelper.openDataBase();
            databaseHelper.insertRooms(trl);
            databaseHelper.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Queues one operation; getFirstSpoolerOperation and the delete methods read and remove
     * entries from the same queue.
     */
    public static void insertSpoolerOperation(TerminalOperation op)
    {
        try
        {
            databaseHelper.openDataBase();
            databaseHelper.insertSpoolerOperation(op);
            databaseHelper.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static void insertSubPage(List<TerminalSubPage> tsbp)
    {
        try
        {
            databaseHelper.openDataBase();
            databaseHelper.insertSubPage(tsbp);
            databaseHelper.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static void insertSubPagePlu(List<TerminalSubPagePlu> tsbpp)
    {
        try
        {
            databaseHelper.openDataBase();
            databaseHelper.insertSubPagePlu(tsbpp);
            databaseHelper.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static void insertTables(List<TerminalTable> ttl)
    {
        try
        {
            databaseHelper.openDataBase();
            databaseHelper.insertTables(ttl);
            databaseHelper.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Returns false both when the helper reports a problem and when the check itself throws.
     */
    public static boolean isDatabaseIntegrityOk()
    {
        boolean res = false;

        try
        {
            databaseHelper.openDataBase();
            res = databaseHelper.isDatabaseIntegrityOk();
            databaseHelper.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return res;
    }

    /**
     * Returns true when every department type in the helper's list equals the first one. For
     * example, types [1, 1, 1] give true and [1, 2] give false.
     */
    public static boolean isSameDepartmentTypeForCredit(List<Order> orderList)
    {
        databaseHelper.openDataBase();
        ArrayList<Integer> dpList = databaseHelper.getDeptTypeByOrder(orderList);
        databaseHelper.close();


        // An empty list from the helper makes get(0) throw, and this method catches nothing.
        int dept_type_default = dpList.get(0);

        for (Integer usedDptype : dpList)
        {
            if (usedDptype != dept_type_default)
                return false;
        }

        return true;
    }

    /**
     * Check if actual hour is into HappyHour range/time
     */
    public static boolean itsHappyHourTimeBeatch()
    {
        boolean GOOD = false;

        Calendar now = Calendar.getInstance();

        // Each value is read as an integer option, so a missing option reads as 0 and passes the
        // >= 0 tests below. A window made of four missing values is 00:00 to 00:00, which inWindow
        // never matches.
        int s_h = getOptionValueI("HappyHourFrom_hour");
        int e_h = getOptionValueI("HappyHourTo_hour");
        int s_min = getOptionValueI("HappyHourFrom_minute");
        int e_min = getOptionValueI("HappyHourTo_minute");


        // Second, independent window; setting any of its four values negative leaves start2 null
        // so only the first window is tested.
        int s2_h = getOptionValueI("HappyHourFrom2_hour");
        int e2_h = getOptionValueI("HappyHourTo2_hour");
        int s2_min = getOptionValueI("HappyHourFrom2_minute");
        int e2_min = getOptionValueI("HappyHourTo2_minute");


        // Only the first window's values are logged.
        Log.d("itsHappyHourTimeBeatch", String.format("sh: %d - eh: %d - sm: %d - em: %d", s_h, e_h, s_min, e_min));


        // The block runs when at least one window has all four values non-negative; otherwise the
        // result stays false.
        if ((s_h >= 0 && e_h >= 0 && s_min >= 0 && e_min >= 0) ||
                s2_h >= 0 && e2_h >= 0 && s2_min >= 0 && e2_min >= 0)
        {
            Calendar start = null;
            Calendar end = null;
            Calendar start2 = null;
            Calendar end2 = null;

            // Happy Hour orari 1
            if (s_h >= 0 && e_h >= 0 && s_min >= 0 && e_min >= 0)
            {
                // Both ends use today's date with the configured hour and minute and seconds set
                // to 0, so the comparison is made against today's clock only.
                start = Calendar.getInstance();
                start.set(Calendar.HOUR_OF_DAY, s_h);
                start.set(Calendar.MINUTE, s_min);
                start.set(Calendar.SECOND, 0);

                end = Calendar.getInstance();
                end.set(Calendar.HOUR_OF_DAY, e_h);
                end.set(Calendar.MINUTE, e_min);
                end.set(Calendar.SECOND, 0);
            }

            // Happy Hour orari 2
            if (s2_h >= 0 && e2_h >= 0 && s2_min >= 0 && e2_min >= 0)
            {
                start2 = Calendar.getInstance();
                start2.set(Calendar.HOUR_OF_DAY, s2_h);
                start2.set(Calendar.MINUTE, s2_min);
                start2.set(Calendar.SECOND, 0);

                end2 = Calendar.getInstance();
                end2.set(Calendar.HOUR_OF_DAY, e2_h);
                end2.set(Calendar.MINUTE, e2_min);
                end2.set(Calendar.SECOND, 0);
            }


            // Check if its HappyHour beat
            if (inWindow(now, start, end) || inWindow(now, start2, end2))
            {
                // Start is inclusive and end exclusive. With 18:30 to 20:00, 19:59:59 matches and
                // 20:00:00 does not. Each window is tested on its own, and an end before start
                // wraps past midnight. end is non-null whenever start is, because both are set together.
                GOOD = true;
            }
        }

        return GOOD;
    }

    /**
     * Returns false for a missing window. An end earlier than the start in minutes-of-day means
     * the window crosses midnight, and then either side matching is enough.
     */
    private static boolean inWindow(Calendar now, Calendar start, Calendar end)
    {
        if (start == null)
            return false;
        // For 22:00 to 02:00, 120 is less than 1320, so the window wraps: 23:30 matches through
        // the start test and 01:00 matches through the end test. For 10:00 to 10:00 nothing wraps
        // and no time matches.
        if (end.get(Calendar.HOUR_OF_DAY) * 60 + end.get(Calendar.MINUTE) < start.get(Calendar.HOUR_OF_DAY) * 60 + start.get(Calendar.MINUTE))
            return (now.compareTo(start) >= 0) || (now.compareTo(end) < 0);
        return (now.compareTo(start) >= 0) && (now.compareTo(end) < 0);
    }

    /**
     * Calls resetDataBase without opening or closing, and reports success as true or any exception
     * as false.
     */
    public static boolean resetDatabase()
    {
        try
        {
            databaseHelper.resetDataBase();
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Clears the parking table; exceptions reach the caller.
     */
    public static void resetOrderParkingTable()
    {
        databaseHelper.openDataBase();
        databaseHelper.deleteAllParkingTable();
        databaseHelper.close();
    }

    /**
     * No try block; the helper's result is returned unchanged, replacing the initial empty string.
     */
    public static String selectLastPosPaymentResponseByType(String paymentType)
    {
        String resp = "";

        databaseHelper.openDataBase();
        resp = databaseHelper.selectLastPosPaymentResponseByType(paymentType);
        databaseHelper.close();

        return resp;
    }

    /**
     * The id overloads here and the key overloads further down update the same option and
     * preference stores that getOptionsList and getPreferencesList read.
     */
    public static void updateDeviceOption(int id, String new_val)
    {
        try
        {
            databaseHelper.openDataBase();
            databaseHelper.updateDeviceOption(id, new_val);
            databaseHelper.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void updateDevicePreference(int id, String new_val)
    {
        try
        {
            databaseHelper.openDataBase();
            databaseHelper.updateDevicePreference(id, new_val);
            databaseHelper.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the helper's result unchanged; exceptions reach the caller, and close is then
     * skipped.
     */
    public static int updateGiacenzaPlu(GiacenzaUpdateData data)
    {
        databaseHelper.openDataBase();
        int ret = databaseHelper.updatePluGiacenza(data);
        databaseHelper.close();

        return ret;
    }

    /**
     * Marks the given notification as read, which lowers the count getNotificationSize(true)
     * returns when the helper counts unread rows.
     */
    public static void updateNotificationRead(KomNotification not)
    {
        try
        {
            databaseHelper.openDataBase();
            databaseHelper.updateNotificationRead(not);
            databaseHelper.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static void updateDeviceOption(String key, String new_val)
    {
        try
        {
            databaseHelper.openDataBase();
            databaseHelper.updateDeviceOption(key, new_val);
            databaseHelper.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void updateDevicePreference(String key, String new_val)
    {
        try
        {
            databaseHelper.openDataBase();
            databaseHelper.updateDevicePreference(key, new_val);
            databaseHelper.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * With a non-empty where filter, loads departments from getAllDepartment(2) and filters each
     * one's PLUs by that text. A null or empty filter hands off to getAllDepartments with
     * MyContext.ONLY_DEPT instead.
     */
    public static List<Department> getAllDepartments(String where)
    {
        if (where != null && !where.isEmpty())
        {
            List<Department> deptList = null;

            try
            {
                databaseHelper.openDataBase();

                // Unlike the boolean overload there is no custom branch here. If the helper
                // returns null, the loop throws, the catch prints it, and the caller gets an empty
                // list.
                deptList = databaseHelper.getAllDepartment(2);

                if (MyContext.isRegisteredVersion() && MyContext.isHardwareAllowed())
                {
                    for (int i = 0; i < deptList.size(); i++)
                    {
                        // The where text is forwarded as getAllPlu's third argument, where the
                        // boolean overload passes an empty string.
                        List<Plu> ply = databaseHelper.getAllPlu(2, (int) deptList.get(i).getId(), where);
                        deptList.get(i).PluList.addAll(ply);
                    }

                    for (int i = 0; i < deptList.size(); i++)
                    {
                        List<DepartmentChange> dcl = databaseHelper.getAllDepartmentChanges((int) deptList.get(i).getId(), 2);
                        deptList.get(i).DepartmentChangeList.addAll(dcl);
                    }

                    List<Plu> ply = databaseHelper.getAllMenu();
                    if (ply != null && ply.size() > 0)
                    {
                        Department menuDep = new Department(-9997, context.getString(R.string.menuDepartmentDescription), 0);
                        menuDep.PluList.addAll(ply);
                        deptList.add(menuDep);
                    }
                }
                else
                {
                    // As in the other overload, the restricted path ignores the filter and
                    // attaches at most the first PLU of the first department.
                    List<Plu> ply = databaseHelper.getAllPlu(2, (int) deptList.get(0).getId(), "");

                    if (ply.size() > 0)
                    {
                        deptList.get(0).PluList.add(ply.get(0));
                    }
                }

                databaseHelper.close();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            if (deptList == null)
                return new ArrayList<Department>();

            return deptList;
        }

        // Reached for a null or empty filter, so the filtered path above never runs with an empty
        // where.
        return getAllDepartments(MyContext.ONLY_DEPT);
    }
}
