package com.custom.android.standin;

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
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the central station's master data (the POS back office is not in this project): the catalogue it
 * hands out at sync time, read from a JSON file whose keys are the fields below and whose records use the field
 * names of the terminal DAO classes.
 */
public class Catalogue {
    public List<TerminalRoom> rooms = new ArrayList<>();
    public List<TerminalTable> tables = new ArrayList<>();
    public List<TerminalListini> listini = new ArrayList<>();
    public List<TerminalDepartment> departments = new ArrayList<>();
    public List<TerminalPlu> plus = new ArrayList<>();
    /** Variants and instructions (C_OPZP), sent in the TerminalPlu line layout that TerminalVariant reads. */
    public List<TerminalPlu> variants = new ArrayList<>();
    public List<TerminalMenu> menus = new ArrayList<>();
    /** Composed menus (C_PLUM) with their sections. */
    public List<TerminalMenuComp> menuComps = new ArrayList<>();
    public List<TerminalClerk> clerks = new ArrayList<>();
    public List<TerminalCustomer> customers = new ArrayList<>();
    public List<TerminalOptions> options = new ArrayList<>();
    public List<TerminalOptions> configurations = new ArrayList<>();
    public List<TerminalSubPage> subPages = new ArrayList<>();
    public List<TerminalSubPagePlu> subPagePlus = new ArrayList<>();
    /** Meal vouchers: TerminalBuoniPasto hides TerminalPlu.Description, so Gson reads them apart (see load). */
    public List<JsonObject> mealVouchers = new ArrayList<>();
    /** Permission ids (C_4PERM) that the station grants. */
    public List<Integer> permissions = new ArrayList<>();

    public transient List<TerminalBuoniPasto> buoniPasto = new ArrayList<>();

    public static Catalogue load(String path) throws IOException {
        Catalogue c;
        try (Reader in = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            c = new Gson().fromJson(in, Catalogue.class);
        }
        Gson voucherGson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
            public boolean shouldSkipField(FieldAttributes f) {
                return f.getDeclaringClass() == TerminalPlu.class;
            }

            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        }).create();
        for (JsonObject voucher : c.mealVouchers) {
            c.buoniPasto.add(voucherGson.fromJson(voucher, TerminalBuoniPasto.class));
        }
        return c;
    }
}
