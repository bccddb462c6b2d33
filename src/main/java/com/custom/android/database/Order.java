/*
 * Represents one line of a table order (article, quantity, price list, variants, note and menu
 * sections) and converts lists of these lines to and from the flat TerminalBaseOrderItem rows.
 * toBaseList writes each Order as an article row, then one row per entry in ChangesList, then a
 * note row if there is a note. fromBaseList reads such a sequence back by attaching variant and
 * note rows to the most recent article row. expandList splits lines into single-unit rows that
 * remember their source id in originalId, and compressList merges them back by that id.
 * convertRigheScontrinoToMapComanda and getRigheComanda regroup lines into numbered segue courses,
 * expanding menu sections into separate course entries.
 */
package com.custom.android.database;

import com.custom.android.MyApplication;
import com.custom.android.kmon.dao.MenuSection;
import com.custom.android.multikus.DeliveraOrderRI;
import com.custom.android.ordermanager.DAL;
import com.custom.android.ordermanager.MyContext;
import com.custom.android.terminal.dao.TerminalBaseOrderItem;
import com.custom.android.terminal.dao.TerminalSimpleMenuArt;
import com.custom.android.terminal.dao.TerminalSimpleSection;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Order implements Serializable {

    /**
     * Per-line price for the selected listino. toBaseList writes it into the matching price slot,
     * or into every slot for a discount/surcharge line. fromBaseList fills it from item.Price.
     */
    public double Price = 0;
    public int isVN = 0;

    // Attributi
    int id;
    int operatorId;
    int departmentId;
    /**
     * Quantity of the line. expandList and compressList keep its sign, so a negative line becomes
     * rows of -1 and is merged back into a negative total.
     */
    double multiplier;
    int pluId;
    int tableId;
    String table_name;
    String note;
    Boolean selected;
    Boolean isFollowCommand;
    /**
     * Segue ordinal. fromBaseList numbers segue rows from 1 in order of appearance, and
     * getRigheComanda sets it to the course key minus one.
     */
    int followCounter;
    Boolean isGoCommand;
    Boolean isMenu;
    String description;
    /**
     * Id the line had before expandList renumbered it. compressList groups rows on this value and
     * restores it as the id.
     */
    int originalId;
    Date currentDate;
    boolean ForceCooking;
    /**
     * Price list selector. Values 1 to 5 choose which price slot toBaseList overrides with Price.
     * Any other value leaves every slot at the catalog price.
     */
    int listino;
    boolean isError;
    /**
     * When true and no catalog price path applies, toBaseList sends Price in all five price slots
     * instead of prezzoOriginale.
     */
    Boolean isScontoMaggiorazione;
    int copertiObbligatori;
    public int isCoperto;
    public boolean isBis;
    public boolean isTris;
    public boolean noPrint;
    /**
     * Any non-zero value makes toBaseList skip the catalog prices and use Price or prezzoOriginale
     * instead.
     */
    public int tipoMisura;
    public long valoreMisura;
    public  double prezzoOriginale;
    /**
     * Menu sections chosen for a menu line. A non-empty list makes
     * convertRigheScontrinoToMapComanda print the section articles instead of the line itself.
     */
    public ArrayList<MenuSection> listMenu;
    /**
     * Variants attached to this line. toBaseList emits one extra row per entry, and fromBaseList
     * rebuilds the list from those rows.
     */
    public List<DepartmentChange> ChangesList;
    /**
     * Table header. When isNewDelivera is 1, toBaseList reads the delivery customer, address and
     * payment data from it.
     */
    private TableDesk orderHeader;
    /**
     * Flag read by toBaseList, which fills the delivery fields only when it equals 1 and a header
     * is set.
     */
    private int isNewDelivera;
    private int toUpdate;

    /**
     * Not read by the conversions here; Clone copies it.
     */
    public boolean isInOldOrder;
    private int customerID;

    int CustomSegue = 0;
    int tipoDocumeto;
    long extraIdStoricoConti;

    // Costruttori
    public Order() {
        this.id = 0;
        this.description = "";
        // Defaults to the currently selected operator, or 0 when none is selected.
        this.operatorId = (MyContext.SELECTED_OPERATOR_ID != null) ? (int) MyContext.SELECTED_OPERATOR_ID.getId() : 0;
        this.departmentId = 0;
        this.multiplier = 1;
        this.pluId = 0;
        this.tableId = 0;
        this.table_name = "";
        this.note = "";
        this.selected = true;
        this.isFollowCommand = false;
        this.followCounter = 0;
        this.isGoCommand = false;
        this.isMenu = false;
        this.originalId = 0;

        // Setto la data
        this.currentDate = new Date(System.currentTimeMillis());

        this.ForceCooking = false;

        this.listino = 0;
        this.isError = false;
        this.isScontoMaggiorazione = false;
        this.isCoperto = 0;
        this.isBis = false;
        this.isTris = false;
        this.noPrint = false;
        this.tipoMisura = 0;
        this.valoreMisura = 0;
        this.prezzoOriginale = 0;
        // Both lists start empty rather than null, so a freshly built Order can go straight
        // through toBaseList's ChangesList loop, convertRigheScontrinoToMapComanda's isEmpty check
        // and Clone.
        this.listMenu = new ArrayList<MenuSection>();
        this.CustomSegue = 0;
        this.orderHeader=null;
        this.isNewDelivera=0;
        this.ChangesList = new ArrayList<>();
        this.toUpdate=0;
        this.customerID=0;
        this.tipoDocumeto = 0;
        this.extraIdStoricoConti = 0;

        isInOldOrder = false;
    }

    /**
     * Builds an article line. Operator, date, listino, Price and the empty lists come from the
     * default constructor, because only the passed fields are overwritten.
     */
    public Order(int id, String description, int departmentId,
                 double multiplier, int pluId, int tableId, String table_name, String note, boolean ForceCooking, int isCoperto, boolean isBis , boolean isTris) {
        this(); // Richiama il costruttore di default!

        this.id = id;
        this.description = description;
        this.departmentId = departmentId;
        this.multiplier = multiplier;
        this.pluId = pluId;
        this.tableId = tableId;
        this.table_name = table_name;
        this.note = note;
        this.ForceCooking = ForceCooking;
        this.isError = false;
        this.isScontoMaggiorazione = false;
        this.isCoperto = isCoperto;
        this.isBis = isBis;
        this.isTris = isTris;
        this.noPrint = false;
        this.tipoMisura = 0;
        this.valoreMisura = 0;
        this.prezzoOriginale = 0;
    }

    /**
     * Same as the previous constructor but also stores the given section list. The reference
     * itself is kept, so later changes made by the caller to that list are seen by this line.
     */
    public Order(int id, String description, int departmentId,
                 double multiplier, int pluId, int tableId, String table_name, String note, boolean ForceCooking, int isCoperto, boolean isBis, boolean isTris, ArrayList<MenuSection> listMenu) {
        this(); // Richiama il costruttore di default!

        this.id = id;
        this.description = description;
        this.departmentId = departmentId;
        this.multiplier = multiplier;
        this.pluId = pluId;
        this.tableId = tableId;
        this.table_name = table_name;
        this.note = note;
        this.ForceCooking = ForceCooking;
        this.isError = false;
        this.isScontoMaggiorazione = false;
        this.isCoperto = isCoperto;
        this.isBis = isBis;
        this.isTris = isTris;
        this.noPrint = false;
        this.tipoMisura = 0;
        this.valoreMisura = 0;
        this.prezzoOriginale = 0;
        this.listMenu = listMenu;
    }

    /**
     * Builds a segue or go marker line for an open account. Such a line carries reserved negative
     * department and plu codes instead of an article.
     */
    public Order(int contiAperti_ID, int tableId, String table_name,
                 Boolean isFollowCommand, Boolean isGoCommand, String description) {
        this(); // Richiama il costruttore di default!

        this.id = contiAperti_ID;
        this.tableId = tableId;
        this.table_name = table_name;
        this.isFollowCommand = isFollowCommand;
        this.followCounter = 0; // Inizializza sempre a zero
        this.isGoCommand = isGoCommand;
        this.description = description;

        // Segue is tested first, so a line flagged as both segue and go gets the -9999 codes.
        if (isFollowCommand) {
            // Imposto un codice riservato pari a -9999
            this.departmentId = -9999;
            this.pluId = -9999;
        } else if (isGoCommand) {
            // Imposto un codice riservato pari a -9998
            this.departmentId = -9998;
            this.pluId = -9998;
        }
        this.isError = false;
        this.isScontoMaggiorazione = false;
        this.isCoperto = 0;
        this.isBis = false;
        this.isTris = false;
        this.noPrint = false;
        this.tipoMisura = 0;
        this.valoreMisura = 0;
        this.prezzoOriginale = 0;
    }

    /*****************************************************************************************
     ****************************** conversioni flat/expanded ********************************
     *****************************************************************************************/
    // !! ATTENZIONE: EXPANDED INCLUDE DUMMY ARTS !!

    public static List<TerminalBaseOrderItem> toBaseList(List<Order> righe, int operatorId) {
        // Output order per line is always: article row, then one row per variant, then an optional
        // note row. fromBaseList depends on this order to reattach variants and notes to the right
        // article.
        List<TerminalBaseOrderItem> retValue = new ArrayList<TerminalBaseOrderItem>();
        for (int i = 0; i < righe.size(); i++) {
            // Cerco il corrispettivo plu
            Order r = righe.get(i);
            // Looks the article up first among ordinary PLUs and then among menu PLUs. If neither
            // is found, the price comes from the line's own fields.
            Plu plu = DAL.getPlUByID(r.pluId);
            if (plu == null) {
                plu = DAL.getMenuPluByID(r.pluId);
            }
            TerminalBaseOrderItem item = new TerminalBaseOrderItem();
            item.Clerk = operatorId;
            item.Department = (int) r.getDepartmentId();
            item.Description = r.getDescription();
            item.Id = (int) r.getPluId();
            item.Quantity = r.getMultiplier();
            item.Table = (int) r.getTableId();
            item.IsInstruction = 0;
            item.IsVariant = 0;
            item.IsNegative = 0;
            item.IsSegue = (r.getIsFollowCommand()) ? 1 : 0;
            item.IsGo = (r.getIsGoCommand()) ? 1 : 0;
            item.IsMenu = (r.getIsMenu()) ? 1 : 0;

            // Listini
            item.Listino = r.listino;
            // Catalog path: copies all five price levels from the PLU, then replaces only the slot
            // chosen by listino. Example: listino 2, catalog levels 3.0 and 3.5, Price 4.0 gives
            // Price 3.0 and Price2 4.0.
            if (plu != null && r.tipoMisura == 0 && !r.getIsFollowCommand()) {

                item.Price = plu.priceLevel1; // prezzo listino 1
                item.Price2 = plu.priceLevel2; // prezzo listino 2
                item.Price3 = plu.priceLevel3; // prezzo listino 3
                item.Price4 = plu.priceLevel4; // prezzo listino 4
                item.PriceAsporto = plu.priceLevelAsporto; //prezzo asporto
                switch (item.Listino) {
                    case 1:
                        item.Price = r.Price;
                        break;
                    case 2:
                        item.Price2 = r.Price;
                        break;
                    case 3:
                        item.Price3 = r.Price;
                        break;
                    case 4:
                        item.Price4 = r.Price;
                        break;
                    case 5:
                        item.PriceAsporto = r.Price;
                        break;
                }

            } else {
                // Measured lines, segue lines and lines without a catalog PLU send one price in
                // all five slots. That price is Price for a discount/surcharge line, otherwise
                // prezzoOriginale.
                if (r.isScontoMaggiorazione) {
                    item.Price = r.Price;
                    item.Price2 = r.Price;
                    item.Price3 = r.Price;
                    item.Price4 = r.Price;
                    item.PriceAsporto = r.Price;
                } else {
                    item.Price = r.prezzoOriginale;
                    item.Price2 = r.prezzoOriginale;
                    item.Price3 = r.prezzoOriginale;
                    item.Price4 = r.prezzoOriginale;
                    item.PriceAsporto = r.prezzoOriginale;
                }
            }
            item.copertiOb = (int) r.getCopertiObl();
            item.isError = r.isError ? 1 : 0;
            item.isScontoMagg = r.getIsScontoMaggiorazione() ? 1 : 0;
            item.noPrint = r.getNoPrint() ? 1 : 0;
            item.TableName = r.getTableName();
            item.idContiAperti = (int) r.getId();
            item.extraTipoDocumento = r.getTipoDocumeto();
            item.extraIDStoricoConti =  r.getExtraIdStoricoConti();

            item.CustomSegue = r.CustomSegue;
            item.toUpdate = r.toUpdate;

            // Segue and go rows are written with Id and Department 0, and menu rows with
            // Department 0. The reserved negative codes therefore never leave this method;
            // fromBaseList sets -9997 again for menus.
            if (item.IsSegue != 0 || item.IsGo != 0) {
                item.Id = 0;
                item.Department = 0;
            } else if (item.IsMenu != 0) {
                item.Department = 0;
            }
            
            item.tipoMisura = r.tipoMisura;
            item.valoreMisura = r.valoreMisura;
            item.prezzoOriginale = r.prezzoOriginale;

            item.customerID = r.customerID;

            // Any exception in the delivery block is swallowed. Fields assigned before the failing
            // call keep their values. For example, a non-numeric shipping type leaves deliveraFrom
            // set but the customer and payment fields unset.
            try {
                TableDesk tb = r.getOrderHeader();
                if (tb != null) {
                    item.isNewDelivera = r.isNewDelivera;
                    if (item.isNewDelivera == 1) {
                        DeliveraOrderRI deliveraOrder = r.getOrderHeader().getDeliveraOrder();
                        item.deliveraFrom=tb.getDeliveraFrom();
                        item.deliveraShippingType=Integer.parseInt(tb.getDeliveraShippingType());
                        item.mobile_user_first_name=deliveraOrder.getMobile_user_first_name();
                        item.mobile_user_phone_number=deliveraOrder.getMobile_user_phone_number();
                        item.notes=deliveraOrder.getNotes();
                        item.shippingAddress=deliveraOrder.getShipping_address();
                        item.shippingMethod=deliveraOrder.getShipping_method();
                        item.asportoStatus=deliveraOrder.getStatus();
                        item.is_payed=deliveraOrder.isIs_payed();
                        item.paymentMethod=deliveraOrder.getPaymentMethod();
                    }
                }
            } catch (Exception ex) {

            }
            // Sections with a null or empty article list are left out of MenuJson.
            if (r.listMenu != null) {
                ArrayList<TerminalSimpleSection> ListaTemp = new ArrayList<>();

                for (int j = 0; j < r.listMenu.size(); j++) {
                    if (r.listMenu.get(j).getListArts() != null) {
                        if (r.listMenu.get(j).getListArts().size() > 0) {
                            TerminalSimpleSection tempSection = new TerminalSimpleSection();
                            tempSection.Id_S = r.listMenu.get(j).getId();
                            tempSection.currentLevel = r.listMenu.get(j).getCurrentLevel();

                            for (int k = 0; k < r.listMenu.get(j).getListArts().size(); k++) {
                                Plu p = r.listMenu.get(j).getListArts().get(k);

                                TerminalSimpleMenuArt variante = new TerminalSimpleMenuArt();
                                variante.id = (int) p.getId();
                                variante.note = p.getNote();

                                if (p.getListaVarianti() != null && !p.getListaVarianti().isEmpty()) {
                                    for (DepartmentChange change : p.getListaVarianti()) {
                                        TerminalSimpleMenuArt.TerminalVariante tempVariante = new TerminalSimpleMenuArt.TerminalVariante();
                                        tempVariante.var_id = change.id;
                                        tempVariante.neg = change.negative;
                                        tempVariante.lis = change.Listino;
                                        variante.var_list.add(tempVariante);
                                    }
                                }
                                tempSection.list_P.add(variante);
                            }
                            ListaTemp.add(tempSection);
                        }
                    }
                }

                // MenuJson holds the Gson serialization of the simplified sections built above.
                // fromBaseList parses it back by JSON key.
                Gson gson = new Gson();
                String jsonRet = null;
                jsonRet = gson.toJson(ListaTemp);
                item.MenuJson = jsonRet;
            }

            retValue.add(item);
            // Each variant row takes the parent's quantity. Because of this, fromBaseList computes
            // a ratio of 1 and attaches each variant once when it reads the rows back.
            for (int j = 0; j < r.ChangesList.size(); j++) {
                DepartmentChange variante = r.ChangesList.get(j);
                TerminalBaseOrderItem itemVariante = new TerminalBaseOrderItem();
                itemVariante.Clerk = operatorId;
                itemVariante.Department = (int) variante.getDepartmentId();
                itemVariante.Description = variante.getDescription();
                itemVariante.Id = (int) variante.getId();
                itemVariante.Price = variante.getPriceLevel1();
                itemVariante.Price2 = variante.getPriceLevel2();
                itemVariante.Price3 = variante.getPriceLevel3();
                itemVariante.Price4 = variante.getPriceLevel4();
                itemVariante.PriceAsporto = variante.getPriceAsporto();
                itemVariante.PriceNegative = variante.getPriceNegative();
                itemVariante.Quantity = r.getMultiplier();
                itemVariante.Listino = variante.getListino();
                if (variante.getNegative())
                    itemVariante.IsNegative = 1;
                itemVariante.Table = (int) r.getTableId();
                // A variant with a level-1 price of zero is sent as an instruction; any other
                // price marks it as a priced variant.
                if (itemVariante.Price == 0) {
                    itemVariante.IsInstruction = 1;
                    itemVariante.IsVariant = 0;
                } else {
                    itemVariante.IsInstruction = 0;
                    itemVariante.IsVariant = 1;
                }
                item.prezzoOriginale = r.prezzoOriginale;
                itemVariante.idContiAperti = variante.getIdContiAperti();
                retValue.add(itemVariante);
            }
            // A non-empty note becomes its own row after the variants, flagged IsNote and carrying
            // the note text as its description.
            String note = r.getNote();
            if (note != null && note.length() > 0) {
                TerminalBaseOrderItem itemNote = new TerminalBaseOrderItem();
                itemNote.Clerk = operatorId;
                itemNote.Description = note;
                itemNote.Table = (int) r.getTableId();
                itemNote.IsNote = 1;
                item.tipoMisura = r.tipoMisura;
                item.valoreMisura = r.valoreMisura;
                item.prezzoOriginale = r.prezzoOriginale;
                retValue.add(itemNote);
            }
        }

        return retValue;
    }

    /**
     * Rebuilds lines from flat rows by keeping the last article line in lastArt. Each variant or
     * note row is applied to that line, so the input must follow the order produced by toBaseList.
     */
    public static List<Order> fromBaseList(List<TerminalBaseOrderItem> base) {
        List<Order> retValue = new ArrayList<Order>();
        Order lastArt = null;
        // Segue rows get consecutive followCounter values 1, 2, 3 in the order they appear in the
        // input.
        int followCounter = 1;

        for (int i = 0; i < base.size(); i++) {
            TerminalBaseOrderItem item = base.get(i);

            // Rows for which item.isOption() holds become DepartmentChange entries rather than
            // lines.
            if (item.isOption()) {
                // Riga di variante
                Boolean isNegative = (item.IsNegative != 0);
                Boolean isInstruction = (item.IsInstruction != 0);
                DepartmentChange dep = new DepartmentChange(item.Id,
                        item.Description, item.Department, item.Price,
                        isNegative, isInstruction, item.Price2, item.Price3,
                        item.Price4, item.PriceNegative, item.PriceAsporto, item.idContiAperti);

                // With no current article, or when the current one has pluId 0, the variant gets
                // its own placeholder line. Segue and go rows come back with pluId 0, because
                // toBaseList writes Id 0 for them, so they also count as placeholders.
                if (lastArt == null || lastArt.isDummyItem()) {
                    // Creo un articolo fittizio
                    lastArt = new Order();
                    // Placeholder lines are numbered by their position in the result list,
                    // starting at 1.
                    lastArt.setId(retValue.size() + 1);
                    lastArt.isError = (item.isError == 1);

                    // The variant is added once per unit of quantity, with fractions rounded up by
                    // the loop. A quantity of 2 adds it twice, 1.5 adds it twice, and 0 adds
                    // nothing.
                    double original_quantity = Math.abs(item.Quantity);
                    // Aggiungo la variante
                    for (int x = 0; x < original_quantity; x++) {
                        lastArt.ChangesList.add(dep);
                    }
                    // Aggiungo l articolo alla lista
                    retValue.add(lastArt);
                } else {
                    double current_multiplier = Math.abs(lastArt.getMultiplier());
                    double new_multiplier = Math.abs(item.Quantity);

                    // The variant row's quantity is divided by the article's quantity to get how
                    // many copies to attach. Example: article multiplier 3 with variant quantity 3
                    // gives 1 copy; variant quantity 6 gives 2.
                    double times = new_multiplier / current_multiplier;

                    for (int x = 0; x < times; x++) {
                        lastArt.ChangesList.add(dep);
                    }
                }
            } else if (item.IsNote != 0) {
                // Potrebbe essere relativa all'ultimo articolo o alla comanda
                // Setto la descrizione sull'ultimo articolo
                if (lastArt != null) {
                    // A note row sets the note of the latest line, overwriting any earlier note. A
                    // note row that arrives before any line is dropped.
                    lastArt.setNote(item.Description);
                }
            } else {
                // The article line takes idContiAperti as its id and the row quantity as its
                // multiplier. The note starts empty and is filled by a following note row.
                lastArt = new Order(item.idContiAperti, item.Description,
                        item.Department, item.Quantity, item.Id, item.Table,
                        item.TableName, "", false, item.isCoperto, item.isBis, item.isTris);
                lastArt.setOperatorId(item.Clerk);
                lastArt.isError = (item.isError == 1);
                lastArt.Price = item.Price;
                if (item.IsSegue != 0) {
                    // Segue
                    lastArt.setIsFollowCommand(true);
                    // Only rows flagged IsSegue advance the counter, so other rows never consume a
                    // segue number.
                    lastArt.setFollowCounter(followCounter);
                    followCounter++;
                }
                if (item.IsGo != 0) {
                    lastArt.setIsGoCommand(true);
                }
                if (item.IsMenu != 0) {
                    // Menu lines get the reserved department -9997, the counterpart of the
                    // Department 0 that toBaseList writes for them.
                    lastArt.setDepartmentId(-9997);
                    lastArt.setIsMenu(true);
                }
                if (item.isScontoMagg != 0) {
                    lastArt.setIsScontoMaggiorazione(true);
                }
                lastArt.tipoMisura = item.tipoMisura;
                lastArt.valoreMisura = item.valoreMisura;
                lastArt.prezzoOriginale = item.prezzoOriginale;

                // Parses the stored menu sections. It reads the keys s_id, s_lev and p_list for
                // each section, and p_id, p_des, p_note and the optional var_list and cott_list
                // for each article.
                if (item.MenuJson.length() > 0) {
                    lastArt.setListMenu(new ArrayList<MenuSection>());
                    DatabaseHelper databaseHelper = null;
                    try {

                        JSONArray json_menu = new JSONArray(item.MenuJson);
                        // The database is opened once for the whole menu so that extra prices and
                        // variants can be looked up by id. The finally block closes it.
                        databaseHelper = new DatabaseHelper(MyApplication.getAppContext());
                        databaseHelper.openDataBase();

                        for (int j = 0; j < json_menu.length(); j++) {
                            JSONObject jObj = json_menu.getJSONObject(j);
                            MenuSection section = new MenuSection();
                            section.setId(jObj.getInt("s_id"));
                            section.setCurrentLevel(jObj.getInt("s_lev"));

                            JSONArray jPlu = jObj.getJSONArray("p_list");
                            ArrayList<Plu> tempPluList = new ArrayList<Plu>();
                            for (int k = 0; k < jPlu.length(); k++) {
                                JSONObject fltPlu = jPlu.getJSONObject(k);
                                Plu tempPlu = new Plu();
                                tempPlu.setId(fltPlu.getInt("p_id"));
                                tempPlu.setDescription(fltPlu.getString("p_des"));
                                tempPlu.setNote(fltPlu.getString("p_note"));
                                // The extra price is looked up by the pair of section id and
                                // article id, so the same article can carry a different extra in
                                // each section.
                                tempPlu.setPriceExtraMenu(databaseHelper.getMenuPluPriceExtra(jObj.getInt("s_id"),fltPlu.getInt("p_id")));

                                ArrayList<DepartmentChange> tempArrayChange = new ArrayList<DepartmentChange>();

                                // Variants are reloaded from the database by var_id. Only the
                                // negative flag (neg, default 0) and the price list (lis) come
                                // from the JSON.
                                if (fltPlu.has("var_list")) {
                                    JSONArray tempJsonArray = fltPlu.getJSONArray("var_list");
                                    for (int w = 0; w < tempJsonArray.length(); w++) {
                                        JSONObject tempFltVariant = tempJsonArray.getJSONObject(w);
                                        DepartmentChange tempVariant = databaseHelper.getDepartmentChangeById(tempFltVariant.getInt("var_id"));
                                        tempVariant.setNegative(tempFltVariant.optInt("neg",0) == 1);
                                        tempVariant.setListino(tempFltVariant.getInt("lis"));
                                        tempVariant.setIsCooking(false);
                                        tempArrayChange.add(tempVariant);
                                    }
                                }
                                // Cooking entries are loaded by cott_id, forced non-negative and
                                // marked as cooking. They are appended after the ordinary variants
                                // in the same list.
                                if (fltPlu.has("cott_list")) {
                                    JSONArray tempJsonArray = fltPlu.getJSONArray("cott_list");
                                    for (int w = 0; w < tempJsonArray.length(); w++) {
                                        JSONObject tempFltVariant = tempJsonArray.getJSONObject(w);
                                        DepartmentChange tempVariant = databaseHelper.getDepartmentChangeById(tempFltVariant.getInt("cott_id"));
                                        tempVariant.setNegative(false);
                                        tempVariant.setIsCooking(true);
                                        tempArrayChange.add(tempVariant);
                                    }
                                }
                                tempPlu.setListaVarianti(tempArrayChange);
                                tempPluList.add(tempPlu);
                            }
                            section.setListArts(tempPluList);
                            lastArt.getListMenu().add(section);
                        }
                    } catch (Exception ex) {
                        // A parse or lookup failure stops the remaining sections. Sections already
                        // added stay on the line, and the line itself is still added to the result
                        // below.
                        ex.printStackTrace();
                    } finally {
                        if (databaseHelper != null) {
                            databaseHelper.close();
                        }
                    }
                }

                lastArt.prezzoOriginale = item.prezzoOriginale;
                lastArt.extraIdStoricoConti=item.extraIDStoricoConti;

                lastArt.listino = item.Listino;
                retValue.add(lastArt);
            }
        }

        return retValue;
    }


    /**
     * Turns each line into single-unit rows numbered from 1 across the whole output. Each row's
     * originalId keeps its source id so compressList can merge the rows again. Example: [id 7 qty
     * 3, id 9 qty -2] becomes ids 1 to 3 with originalId 7 and multiplier 1, plus ids 4 and 5 with
     * originalId 9 and multiplier -1.
     */
    public static List<Order> expandList(List<Order> list) {
        List<Order> retValue = new ArrayList<Order>();

        if (list != null) {
            int id_count = 1;
            for (int i = 0; i < list.size(); i++) {
                Order element = list.get(i);

                double multiplier = element.getMultiplier();
                boolean IsNegative = (multiplier < 0);


                if (IsNegative)
                    multiplier = -1.0d * multiplier;

                // A line with absolute quantity up to 1 is copied once with its multiplier
                // unchanged, so 0.5 or -1 stay as they are.
                if (multiplier <= 1) {
                    // Creo una sola riga impostando l id
                    Order temp = element.Clone();
                    temp.setOriginalId((int) temp.getId());
                    temp.setId(id_count);
                    retValue.add(temp);
                    id_count++;
                } else {
                    // Devo creare tante righe quanta e' la quantita'
                    // dell'articolo
                    for (int z = 0; z < multiplier; z++) {
                        // The loop runs once per unit rounded up, so a quantity of 2.5 yields
                        // three rows of 1.
                        Order temp = element.Clone();
                        temp.setOriginalId((int) temp.getId());
                        temp.setId(id_count);

                        if (IsNegative)
                            temp.setMultiplier(-1);
                        else
                            temp.setMultiplier(1);

                        retValue.add(temp);
                        id_count++;
                    }
                }
            }
        }
        return retValue; // Restituisce una lista di righe tutte a 1 (o -1)
        // Ogni singola riga rappresenta una quantita' di articoli
    }


    /**
     * Reverses expandList by merging rows that share an originalId. The first row of each group is
     * kept with its id reset to the originalId, and every later row moves its multiplier one step
     * away from zero. Example: three rows with originalId 7 give one line with id 7 and multiplier
     * 3; rows of -1 give -3.
     */
    public static List<Order> compressList(List<Order> list) {
        List<Order> retValue = new ArrayList<Order>();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Order element = list.get(i);
                // Rows are matched only on originalId. Rows from different lines that share an
                // originalId therefore merge, and the first row's other fields win.
                int id_originale = (int) element.getOriginalId();
                // Verifico se nel retValue c'e' una riga con l'originalId a
                // id_originale
                if (retValue.size() == 0) {
                    // The first row starts the result the same way an unmatched row does below.
                    Order tempArt = element.Clone();
                    tempArt.setId(id_originale);
                    retValue.add(tempArt);
                } else {
                    // Verifico se c'e' un elemento con l'id a quelo originale
                    boolean found = false;
                    for (int j = 0; j < retValue.size(); j++) {
                        Order art = retValue.get(j);
                        if (((int) art.getOriginalId()) == id_originale) {
                            // The sign of the merged line decides the step direction. This is what
                            // lets negative groups grow towards -n instead of cancelling out.
                            if (art.getMultiplier() < 0)
                                art.setMultiplier(art.getMultiplier() - 1);
                            else
                                art.setMultiplier(art.getMultiplier() + 1);
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        // Non esiste una riga con quell originalId
                        Order tempArt = element.Clone();
                        tempArt.setId(id_originale);
                        retValue.add(tempArt);
                    }
                }
            }
        }

        return retValue;
    }

    /**
     * Appends the line to the list for the key, creating the list on first use. Every key present
     * in the map therefore has at least one line.
     */
    private static void addRigaToMap(Map<Integer, List<Order>> map,
                                     Integer key, Order riga) {
        List<Order> listaArticoli = map.get(key);
        if (listaArticoli == null) {
            listaArticoli = new ArrayList<>();
        }
        listaArticoli.add(riga);
        map.put(key, listaArticoli);
    }

    /**
     * Rounds to two decimals with Math.round, whose halves go towards positive infinity. Example:
     * 1.236 becomes 123.6, then 124, then 1.24. Zero is returned unchanged.
     */
    public static double arrotonda(double numero) {
        if (numero == 0)
            return numero;

        return Math.round(numero * 100) / (double) 100;
    }

    /**
     * Groups lines by segue course. Course numbers start at 1, and each segue line moves the
     * following lines to the next number. Example: [A, SEGUE, B] puts A under 1 and B under 2.
     * Segue lines themselves are not stored, and consecutive segues leave a number with no entry.
     */
    public static HashMap<Integer, List<Order>> convertRigheScontrinoToMapComanda(
            List<Order> righeDescrizione) {

        // The input is copied so that iterating and grouping never touch the caller's list.
        List<Order> listaArticoli = new ArrayList<>();
        listaArticoli.addAll(righeDescrizione);

        // Ora creo una mappa che per order next
        // essendo una treemap rende le righe ordinate
        Map<Integer, List<Order>> mapNextOrder = new TreeMap<>();
        int numRigaOrder = 1;
        for (Order riga : listaArticoli) {
            if (riga.isFollowCommand) {
                numRigaOrder++;
            } else {
                addRigaToMap(mapNextOrder, numRigaOrder, riga);
            }
        }

        HashMap<Integer, List<Order>> map = new HashMap<Integer, List<Order>>();
        for (Map.Entry<Integer, List<Order>> entryMapNextOrder : mapNextOrder
                .entrySet()) {
            Integer numeroRigaNextOrder = entryMapNextOrder.getKey();

            List<Order> listaArticoliScontrinoPerNextOrder = entryMapNextOrder
                    .getValue();
            for (Order riga : listaArticoliScontrinoPerNextOrder) {
                // A menu line is replaced by its section articles. Section i goes to the line's
                // course plus i. Example: a menu in course 2 with three sections fills courses 2,
                // 3 and 4.
                if (!riga.listMenu.isEmpty()) { // sto stampando un menu
                    int depInc = 0;
                    for (MenuSection mSection : riga.listMenu) {
                        int keyMenuToPrint = numeroRigaNextOrder + depInc;
                        // Only menu sections are capped at course 5. A menu in course 4 with three
                        // sections uses 4, 5 and 5, while ordinary lines keep their course number
                        // even above 5.
                        if (keyMenuToPrint > 5) {
                            keyMenuToPrint = 5;
                        }
                        for (Plu plu :  mSection.getListArts()) {
                            // Each menu article becomes a new line prefixed "(M) " that carries a
                            // copy of the article's variant list. Quantity, price and table stay
                            // at their defaults.
                            Order artTmp = new Order();
                            artTmp.description = "(M) " + plu.description;
                            artTmp.isFollowCommand = false;
                            artTmp.ChangesList = new ArrayList<>();
                            artTmp.ChangesList.addAll(plu.getListaVarianti());
                            addRigaToMap(map, keyMenuToPrint, artTmp);
                        }
                        depInc++;
                    }
                } else {
                    addRigaToMap(map, numeroRigaNextOrder, riga);
                }
            }
        }
        return map;
    }

    /**
     * Flattens the course map into a printable sequence ordered by course number. A new segue
     * marker line goes in before every course after the first. Example: courses 1, 2 and 4 give
     * the lines of 1, a segue with counter 1, the lines of 2, a segue with counter 3, then the
     * lines of 4.
     */
    public static ArrayList<Order> getRigheComanda(
            List<Order> righeDescrizione) {
        Map<Integer, List<Order>> mappaRigheScontrino = new TreeMap<>(
                convertRigheScontrinoToMapComanda(righeDescrizione));
        ArrayList<Order> listArticoliComanda = new ArrayList<Order>();
        for (Map.Entry<Integer, List<Order>> nextOrderle : mappaRigheScontrino
                .entrySet()) {
            // Markers come only from the course keys, so a course created only by menu sections
            // still gets a segue line before it.
            if (nextOrderle.getKey() > 1) {
                Order rigaNextOrder = new Order();
                rigaNextOrder.isFollowCommand = true;
                // Essendo per la segue, decremento del valore del followCounter
                rigaNextOrder
                        .setFollowCounter(nextOrderle.getKey() - 1);
                // Aggiungo la riga di NextOrder passando l'oggetto order
                listArticoliComanda.add(rigaNextOrder);
            }
            // Per ogni segue NextOrder, aggiungo le righe con gli articoli per
            // quella segue
            if (!nextOrderle.getValue().isEmpty()) {
                listArticoliComanda.addAll(nextOrderle.getValue());
            }
        }
        return listArticoliComanda;
    }


    // Simple Getters
    public long getTableId() {
        return tableId;
    }

    public long getPluId() {
        return pluId;
    }

    public double getMultiplier() {
        return multiplier;
    }

    public int getCopertiObl() {
        return copertiObbligatori;
    }

    public void setCopertiObl(int copObl) {
        this.copertiObbligatori = copObl;
    }

    public long getDepartmentId() {
        return departmentId;
    }

    public String getDescription() {
        return description;
    }

    public String getNote() {
        return note;
    }

    public long getOriginalId() {
        return originalId;
    }

    public long getId() {
        return id;
    }

    public long getOperatorId() {
        return operatorId;
    }


    public Boolean getIsFollowCommand() {
        return isFollowCommand;
    }

    public Boolean getIsGoCommand() {
        return isGoCommand;
    }

    public Boolean getIsMenu() {
        return isMenu;
    }

    public Boolean getSelected() {
        return selected;
    }

    public int getFollowCounter() {
        return followCounter;
    }

    public Date getDate() {
        return currentDate;
    }


    public boolean getForceCooking() {
        return ForceCooking;
    }


    public boolean getErrorResponse() {
        return isError;
    }
    public Boolean getIsScontoMaggiorazione() {
        return isScontoMaggiorazione;
    }

    public Boolean getNoPrint() {
        return noPrint;
    }

    /**
     * Reads the same field as getTableName.
     */
    public String getNomeTavolo() {
        return table_name;
    }

    public String getTableName() {
        return table_name;
    }

    public long getExtraIdStoricoConti() {
        return extraIdStoricoConti;
    }

    public int getListino() {
        return listino;
    }

    public double getPrezzoOriginale() {
        return prezzoOriginale;
    }

    public ArrayList<MenuSection> getListMenu() {
        return listMenu;
    }

    // Simple Setters

    public void setDepartmentId(int departmentId) {
        this.departmentId = departmentId;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public void setIsMenu(Boolean isMenu) {
        this.isMenu = isMenu;
    }

    public void setIsFollowCommand(Boolean value) {
        this.isFollowCommand = value;
    }

    public void setIsGoCommand(Boolean GOCommand) {
        this.isGoCommand = GOCommand;
    }

    public void setMultiplier(double multiplier) {
        this.multiplier = multiplier;
    }

    public void setPluId(int pluId) {
        this.pluId = pluId;
    }

    public void setTableId(int tableId) {
        this.tableId = tableId;
    }

    public void setOriginalId(int originalId) {
        this.originalId = originalId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setFollowCounter(int followCounter) {
        this.followCounter = followCounter;
    }

    public void setOperatorId(int operatorId) {
        this.operatorId = operatorId;
    }

    public void setOrderHeader(TableDesk orderHeader) {
        this.orderHeader = orderHeader;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setForceCooking(boolean forceCooking) {
        this.ForceCooking = forceCooking;
    }

    public void setIsScontoMaggiorazione(Boolean isScontoMaggiorazione) {
        this.isScontoMaggiorazione = isScontoMaggiorazione;
    }

    public void setNewDelivera(int newDelivera) {
        this.isNewDelivera = newDelivera;
    }

    public void setErrorResponse(boolean value) {
        this.isError = value;
    }

    public void setNoPrint(Boolean noPrint) {
        this.noPrint = noPrint;
    }

    public void setNomeTavolo(String table_name) {
        this.table_name = table_name;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setExtraIdStoricoConti(long extraIdStoricoConti) {
        this.extraIdStoricoConti = extraIdStoricoConti;
    }

    public void setListino(int listino) {
        this.listino = listino;
    }

    public void setPrezzoOriginale(double prezzoOriginale) {
        this.prezzoOriginale = prezzoOriginale;
    }

    public int getTipoDocumeto() { return tipoDocumeto; }

    public void setTipoDocumeto(int tipoDocumeto) { this.tipoDocumeto = tipoDocumeto; }

    public void setCustomSegue(int customSegue) { this.CustomSegue = customSegue; }

    public int getCustomSegue() { return CustomSegue; }

    public void setListMenu(ArrayList<MenuSection> listMenu) { this.listMenu = listMenu; }


    public void setToUpdate(int toUpdate) {
        this.toUpdate = toUpdate;
    }

    /**
     * Returns the raw int flag, which toBaseList copies unchanged into each article row.
     */
    public int isToUpdate() {
        return toUpdate;
    }

    /**
     * A line with pluId 0 counts as a placeholder. fromBaseList then starts a new placeholder for
     * the next variant instead of attaching the variant to it.
     */
    private Boolean isDummyItem() {
        if (getPluId() == 0)
            return true;
        else
            return false;
    }

    public TableDesk getOrderHeader() {
        return orderHeader;
    }

    public int getCustomerID() {
        return customerID;
    }

    public void setCustomerID(int customerID) {
        this.customerID = customerID;
    }

    // CLONE
    public Order Clone() {

        // Fields not copied below, such as CustomSegue, copertiObbligatori and currentDate,
        // keep the default constructor values. currentDate therefore becomes the time of cloning.
        Order cloned = new Order(this.id,
                this.description, this.departmentId, this.multiplier,
                this.pluId, this.tableId, this.table_name, this.note,
                this.ForceCooking, this.isCoperto, this.isBis, this.isTris);

        // The constructor does not take these fields, so they are copied one by one afterwards.
        cloned.setOperatorId(this.operatorId);
        cloned.setSelected(this.selected);
        cloned.setIsFollowCommand(this.isFollowCommand);
        cloned.setFollowCounter(this.followCounter);
        cloned.setIsGoCommand(this.isGoCommand);
        cloned.setOriginalId(this.originalId);
        cloned.setForceCooking(this.ForceCooking);
        cloned.setErrorResponse(this.isError);
        cloned.setIsScontoMaggiorazione(this.isScontoMaggiorazione);
        cloned.isCoperto = this.isCoperto;
        cloned.isBis = this.isBis;
        cloned.isTris = this.isTris;
        cloned.Price = this.Price;
        cloned.tipoMisura = this.tipoMisura;
        cloned.valoreMisura = this.valoreMisura;
        cloned.prezzoOriginale = this.prezzoOriginale;
        cloned.toUpdate = this.toUpdate;
        cloned.customerID = this.customerID;
        cloned.isMenu = this.isMenu;
        cloned.noPrint = this.noPrint;
        cloned.orderHeader = this.orderHeader;
        cloned.isNewDelivera = this.isNewDelivera;
        cloned.tipoDocumeto = this.tipoDocumeto;
        cloned.extraIdStoricoConti = this.extraIdStoricoConti;


        cloned.isInOldOrder = this.isInOldOrder;

        // Variants are copied through their own Clone, so changing the clone's variants leaves
        // this line's variants as they are.
        List<DepartmentChange> clonedlist = new ArrayList<>();
        for (DepartmentChange art : this.ChangesList) {
            clonedlist.add(art.Clone());
        }
        cloned.ChangesList = clonedlist;
        // Menu sections are copied through getClone into a new list instead of sharing this line's
        // list.
        ArrayList<MenuSection> mClnList = new ArrayList<>();
        for (MenuSection ms : listMenu) {
            mClnList.add(ms.getClone());
        }
        cloned.listMenu =  mClnList;

        // listino is set last because the constructor leaves it at 0.
        cloned.listino = this.listino;

        return cloned;
    }
}
