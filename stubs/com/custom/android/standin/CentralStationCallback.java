package com.custom.android.standin;

import com.custom.android.terminal.TeminalCommCallback;
import com.custom.android.terminal.dao.TerminalBaseOrderItem;
import com.custom.android.terminal.dao.TerminalCustomer;
import com.custom.android.terminal.dao.TerminalMenuComp;
import com.custom.android.terminal.dao.TerminalMovementItem;
import com.custom.android.terminal.dao.TerminalPayment;
import com.custom.android.terminal.dao.TerminalSimpleMenuArt;
import com.custom.android.terminal.dao.TerminalSimpleSection;
import com.custom.android.terminal.dao.TerminalTable;
import com.custom.android.terminal.dao.TerminalTableStatus;
import com.custom.android.terminal.dao.TerminalUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

/**
 * Stand-in for the central station's application layer (the POS back office is not in this project): answers the
 * request names that NETCommunication sends from the catalogue and from the state it
 * keeps of what it received: orders per table, table locks, discounts, payments that close a table.
 */
public class CentralStationCallback implements TeminalCommCallback {

    /** One order of a table: its article row, then its variant, instruction and note rows. */
    public static class Riga {
        public TerminalBaseOrderItem main;
        public final List<TerminalBaseOrderItem> extras = new ArrayList<>();
    }

    /** What the station holds for one table. */
    public static class Tavolo {
        public TerminalTable table;
        public int parent;
        public final List<Riga> orders = new ArrayList<>();
        public String openedAt = "";
        /** Course round set by C_SOLMK (StatoTavolo 1..5) and advanced by a GO row, reported as Occupied. */
        public int round;
        /** MAC (hex) of the terminal holding the lock, null when free. */
        public String lockOwner;
        /** Discount set by C_DSC: 1 % off, 2 amount off, 3 % surcharge, 4 amount surcharge. */
        public int discountType;
        public double discountValue;
        /** Go-Dutch shares already paid. */
        public double paid;
        /** Takeaway or delivery (room 999): the header row of the C_ORD that opened it, null for a table. */
        public TerminalBaseOrderItem delivera;
    }

    /** A request that changed or recorded something: every write (seq = its counter), and DEMA (seq = receipt). */
    public static class Received {
        public final String cmd, name, body, from;
        public final int seq;

        Received(String cmd, String name, String body, String from, int seq) {
            this.cmd = cmd;
            this.name = name;
            this.body = body;
            this.from = from;
            this.seq = seq;
        }
    }

    /** What it answers the catalogue requests from; a test may change it before a sync. */
    public final Catalogue catalogue;
    private final Gson gson = new Gson();
    private final Map<Integer, Tavolo> tavoli = new LinkedHashMap<>();
    private final List<Received> received = new ArrayList<>();
    /** Roman split sessions of C_NROMPR: id to {table, total, people, shares paid}. */
    private final Map<Integer, double[]> romane = new LinkedHashMap<>();
    private int nextRowId = 1;
    /** The takeaway table the C_ORD being applied opened: its rows without a table go there. */
    private int newTakeaway;
    private int nextReceipt = 1;
    /** MAC (hex) of the terminal of the session being served; set by the server before each request. */
    volatile String requester = "";

    public CentralStationCallback(Catalogue catalogue) {
        this.catalogue = catalogue;
        for (TerminalTable t : catalogue.tables) {
            tavolo(t.Id).table = t;
        }
    }

    // ---------------------------------------------------------------- what tests can look at

    public synchronized List<Received> received(String cmd) {
        List<Received> ret = new ArrayList<>();
        for (Received r : received) {
            if (cmd == null || r.cmd.equals(cmd)) ret.add(r);
        }
        return ret;
    }

    /** The rows the station holds for a table, in the order 4TFO sends them. */
    public synchronized List<TerminalBaseOrderItem> ordersOf(int table) {
        List<TerminalBaseOrderItem> ret = new ArrayList<>();
        for (Riga g : tavolo(table).orders) {
            ret.add(g.main);
            ret.addAll(g.extras);
        }
        return ret;
    }

    /** What is left to pay on a table. */
    public synchronized double totalOf(int table) {
        return remaining(tavolo(table));
    }

    public synchronized String lockOwner(int table) {
        return tavolo(table).lockOwner;
    }

    /** Sets a takeaway's order status (DeliveraOrderRI codes, 7 completed) as the online ordering side would. */
    public synchronized void takeawayStatus(int table, int status) {
        tavolo(table).delivera.asportoStatus = status;
    }

    /** Locks a table as another terminal would (null frees it). */
    public synchronized void lockTable(int table, String owner) {
        tavolo(table).lockOwner = owner;
    }

    // ---------------------------------------------------------------- TeminalCommCallback

    @Override
    public synchronized byte[] dsk_size_rdblk(String fname) {
        try {
            return answer(fname);
        } catch (RuntimeException e) {
            return null; // a request it can't read gets "no file" (client result 6), the server goes on
        }
    }

    private byte[] answer(String fname) {
        String[] req = split(fname);
        String cmd = req[0], args = req[1];
        switch (cmd) {
            case "4TAVP": return tableLines();
            case "SALE": return lines(catalogue.rooms, r -> r.toLineBuffer());
            case "PLUP": return lines(catalogue.plus, p -> p.toLineBuffer());
            case "OPZP": return lines(catalogue.variants, p -> p.toLineBuffer());
            case "PLUM": return menuComps();
            case "4LIST": return lines(catalogue.listini, l -> l.toLineBuffer());
            case "4OPER": return lines(catalogue.clerks, c -> c.toLineBuffer());
            case "FAMI": return lines(catalogue.departments, d -> d.toLineBuffer());
            case "SOPG": return lines(catalogue.subPages, s -> s.toLineBuffer());
            case "SPLU": return lines(catalogue.subPagePlus, s -> s.toLineBuffer());
            case "MENU": return lines(catalogue.menus, m -> m.toLineBuffer());
            case "CUST": return lines(catalogue.customers, c -> c.toLineBuffer());
            case "BPASTO": return lines(catalogue.buoniPasto, b -> b.toLineBuffer());
            case "OPTS": return lines(catalogue.options, o -> o.toLineBuffer());
            case "CONF": return lines(catalogue.configurations, o -> o.toLineBuffer());
            case "4TAVS": return tableStatuses();
            case "LKTA": return lock(args);
            case "DSC": return discount(gson.fromJson(args, TerminalPayment.class));
            case "REPR": return shares(gson.fromJson(args, TerminalPayment.class));
            case "CUSPR": return customerPrice(TerminalPayment.fromLineBuffer(args));
            case "REAPR":
            case "NANAPR": return linesPrice(args.split("\\$", 3));
            case "ANAPRLIST": return pricedLines(spread(args.split("\\$", 3)));
            case "PROF": return pricedLines(tavolo(Integer.parseInt(args.trim())).orders);
            case "NROMPR": return romanStart(args.split("\\$", 4));
            case "NROMNX": return romanNext(Integer.parseInt(args.trim()));
            case "WPRICE": return measure(args.split("\\$", 2));
            case "DEMA": return pay(fname, args.split("\\$", 5));
            default:
                if (cmd.startsWith("4TFO-")) return pricedLines(tavolo(Integer.parseInt(cmd.substring(5))).orders);
                if (cmd.startsWith("4TSPL")) return splitTable(Integer.parseInt(cmd.substring(5)));
                if (cmd.startsWith("4PERM")) return bytes(catalogue.permissions.contains(Integer.valueOf(cmd.substring(5))) ? "1" : "0");
                return null;
        }
    }

    @Override
    public synchronized int dsk_wrblk(String fname, byte[] content, int offset, int len, byte[] serial, long checksum, int seqCounter) {
        String cmd = split(fname)[0];
        String body = new String(content, offset, len, StandardCharsets.UTF_8);
        received.add(new Received(cmd, fname, body, mac(serial), seqCounter));
        try {
            apply(cmd, body);
        } catch (RuntimeException e) {
            return -1; // recorded, not applied; the server ACKs every write whatever this returns
        }
        return 0;
    }

    private void apply(String cmd, String body) {
        switch (cmd) {
            case "ORD":
            case "SOLMK":
                newTakeaway = 0;
                for (Riga g : groups(body)) addOrder(g);
                break;
            case "VCT": move(body); break;
            case "FRPAY": // a paid ticket: payment line, then the rows it pays
            case "AGPA": {
                TerminalPayment p = TerminalPayment.fromLineBuffer(body);
                Tavolo t = tavolo(p.Id_Table);
                for (Riga g : groups(body)) {
                    Tavolo of = p.Id_Table != 0 ? t : tavolo(g.main.Table); // rows paid apart name their table
                    reduce(of, g.main, Math.abs(g.main.Quantity));
                    if (of.orders.isEmpty()) close(of);
                }
                if (t.orders.isEmpty()) close(t);
                break;
            }
            case "DTAB": {
                Tavolo t = tavolo(TerminalPayment.fromLineBuffer(body).Id_Table);
                close(t);
                if (t.parent != 0) t.table = null; // a split table goes away
                break;
            }
            case "ROMPAY": romanPaid(body); break;
            default: break; // BSYNC, DORD, MSG, RFPA, RFPB, GPA, PTS, RAWDATA: recorded only
        }
    }

    // ---------------------------------------------------------------- requests

    /** "1.00-C_4TFO-12$a$b" gives {"4TFO-12", "a$b"}. */
    private static String[] split(String name) {
        String rest = name.substring(name.indexOf('_') + 1);
        int d = rest.indexOf('$');
        return d < 0 ? new String[] {rest, ""} : new String[] {rest.substring(0, d), rest.substring(d + 1)};
    }

    private static String mac(byte[] info) {
        return info == null ? "" : TerminalUtils.byteArrayToHexString(Arrays.copyOf(info, 6));
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static <T> byte[] lines(List<T> list, Function<T, String> line) {
        StringBuilder sb = new StringBuilder();
        for (T t : list) sb.append(line.apply(t));
        return bytes(sb.toString());
    }

    private Tavolo tavolo(int id) {
        Tavolo t = tavoli.get(id);
        if (t == null) {
            t = new Tavolo();
            tavoli.put(id, t);
        }
        return t;
    }

    private List<TerminalTable> tables() {
        List<TerminalTable> ret = new ArrayList<>();
        for (Tavolo t : tavoli.values()) {
            if (t.table != null) ret.add(t.table);
        }
        return ret;
    }

    private byte[] tableLines() {
        return lines(tables(), t -> t.toLineBuffer());
    }

    /** First line: a JSON array whose elements are the composed menus as JSON text. */
    private byte[] menuComps() {
        JsonArray arr = new JsonArray();
        for (TerminalMenuComp m : catalogue.menuComps) arr.add(gson.toJson(m));
        return bytes(arr.toString() + "\n");
    }

    private byte[] splitTable(int id) {
        Tavolo parent = tavolo(id);
        if (parent.table != null) {
            int max = 0, children = 0;
            for (Map.Entry<Integer, Tavolo> e : tavoli.entrySet()) {
                max = Math.max(max, e.getKey());
                if (e.getValue().parent == id) children++;
            }
            Tavolo t = tavolo(max + 1);
            t.table = new TerminalTable();
            t.table.Id = max + 1;
            t.table.Description = parent.table.Description + "/" + (children + 1);
            t.table.Room = parent.table.Room;
            t.table.ViewOrder = parent.table.ViewOrder;
            t.parent = id;
        }
        return tableLines();
    }

    private byte[] tableStatuses() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Integer, Tavolo> e : tavoli.entrySet()) {
            Tavolo t = e.getValue();
            if (t.table == null) continue;
            TerminalTableStatus s = new TerminalTableStatus();
            s.Id = t.table.Id;
            s.Room = t.table.Room;
            s.Description = t.table.Description;
            s.ID_parent = t.parent;
            if (t.delivera != null) {
                TerminalBaseOrderItem d = t.delivera;
                s.deliveraFrom = d.deliveraFrom;
                s.order_time_range_start_datetime = d.deliveraFrom.replace(' ', 'T') + ":00";
                s.deliveraShippingType = d.deliveraShippingType;
                s.shipping_method = d.shippingMethod;
                s.is_payed = d.is_payed ? 1 : 0;
                s.paymentMethod = d.paymentMethod;
                s.status = d.asportoStatus;
                s.mobile_user_first_name = d.mobile_user_first_name;
                s.mobile_user_phone_number = d.mobile_user_phone_number;
                s.shipping_address = d.shippingAddress;
                s.notes = d.notes;
                s.lookapp_id = s.Id;
            }
            s.Amount = remaining(t);
            // Occupied 1..5 is read as course round 1..5 (status 11..15), any other digit as plain busy (status 1)
            s.Occupied = t.orders.isEmpty() ? 0 : (t.round > 0 ? t.round : 9);
            s.Blocked = (t.lockOwner != null && !t.lockOwner.equals(requester)) ? 1 : 0;
            s.oraAperturaTavolo = t.openedAt;
            if (!t.orders.isEmpty()) {
                s.Pax = t.orders.get(0).main.copertiOb;
                s.Nome = t.orders.get(0).main.TableName;
            }
            sb.append(s.toLineBuffer());
        }
        return bytes(sb.toString());
    }

    /** "$id$ev": ev 1 locks, 2 renews, 0 releases. One byte 0 when done, 1 when another terminal holds it. */
    private byte[] lock(String args) {
        String[] f = args.split("\\$");
        Tavolo t = tavolo(Integer.parseInt(f[0].trim()));
        if (t.lockOwner != null && !t.lockOwner.equals(requester)) return new byte[] {1};
        t.lockOwner = "0".equals(f[1].trim()) ? null : requester;
        return new byte[] {0};
    }

    private byte[] discount(TerminalPayment p) {
        Tavolo t = tavolo(p.Id_Table);
        double sub = subtotal(t);
        TerminalPayment r = new TerminalPayment();
        r.Id_Table = p.Id_Table;
        r.Id_Customer = p.Id_Customer;
        if (p.nonFiscale == -99) {
            r.amount_cash = sub;
            r.amount_credit = Math.abs(round(sub - total(t)));
            r.Description = discountText(t);
        } else if (p.nonFiscale < 1 || p.nonFiscale > 4 || sub <= 0) {
            r.Description = "Operazione non eseguibile";
        } else if (p.resultPrice == 0) {
            t.discountType = 0;
            r.Description = "discount_removed";
            r.amount_cash = total(t);
        } else if (p.resultPrice < 0 || (p.nonFiscale == 1 && p.resultPrice > 100)) {
            r.Description = "ScontoNonValido";
        } else if (p.nonFiscale == 2 && p.resultPrice > sub) {
            r.Description = "ValoreMaggioreImporto";
        } else {
            t.discountType = p.nonFiscale;
            t.discountValue = p.resultPrice;
            r.Description = "OK";
            r.amount_cash = total(t);
        }
        return bytes(gson.toJson(r));
    }

    /** The text PaymentActivity reads back: "sconto % 10.00%" (value from index 9), "maggiorazione 2.00". */
    private static String discountText(Tavolo t) {
        String v = String.format(Locale.ROOT, "%.2f", t.discountValue);
        switch (t.discountType) {
            case 1: return "sconto % " + v + "%";
            case 2: return "sconto " + v;
            case 3: return "maggiorazione % " + v + "%";
            case 4: return "maggiorazione " + v;
            default: return "";
        }
    }

    private static TerminalPayment priceLine(int table, int customer, double price) {
        TerminalPayment r = new TerminalPayment();
        r.Id_Table = table;
        r.Id_Customer = Math.max(0, customer); // the register asks for the counter customer as -99
        r.resultPrice = price;
        r.amount_cash = price;
        return r;
    }

    /** Go-Dutch: what is left split in goToDutch shares, the last one taking the rounding. */
    private byte[] shares(TerminalPayment p) {
        double rem = remaining(tavolo(p.Id_Table));
        int n = Math.max(1, p.goToDutch);
        double share = Math.floor(rem * 100 / n) / 100;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(priceLine(p.Id_Table, p.Id_Customer, i < n - 1 ? share : round(rem - share * (n - 1))).toLineBuffer());
        }
        return bytes(sb.toString());
    }

    /** What is left to pay, less the customer's discount (percent) of the catalogue. */
    private byte[] customerPrice(TerminalPayment p) {
        double price = remaining(tavolo(p.Id_Table));
        for (TerminalCustomer c : catalogue.customers) {
            if (p.Id_Customer != 0 && c.Id_Customer == p.Id_Customer) price = round(price - price * Double.parseDouble(c.Discount.trim()) / 100);
        }
        return bytes(priceLine(p.Id_Table, p.Id_Customer, price).toLineBuffer());
    }

    /** "$t$c$<order lines>": the price of just those lines. */
    private byte[] linesPrice(String[] f) {
        double sum = 0;
        for (Riga g : groups(f[2])) sum += amount(g);
        return bytes(priceLine(Integer.parseInt(f[0].trim()), Integer.parseInt(f[1].trim()), round(sum)).toLineBuffer());
    }

    /**
     * Order lines with Price set to the price of the row's price list (a weighed row's for its measure), as 4TFO hands
     * them to Order.fromBaseList.
     */
    private byte[] pricedLines(List<Riga> groups) {
        StringBuilder sb = new StringBuilder();
        for (Riga g : groups) {
            double p = g.main.Price;
            String menu = g.main.MenuJson;
            g.main.Price = g.main.tipoMisura > 0 ? round(unit(g.main, g.main.Listino) * Math.max(0, g.main.valoreMisura) / 1000.0)
                    : unit(g.main, g.main.Listino);
            g.main.MenuJson = menuChoices(menu);
            sb.append(g.main.toLineBuffer());
            g.main.Price = p;
            g.main.MenuJson = menu;
            for (TerminalBaseOrderItem e : g.extras) sb.append(e.toLineBuffer());
        }
        return bytes(sb.toString());
    }

    /**
     * A composed menu's choices as the station hands them back (s_id, s_lev, p_list of p_id, p_des, p_note, var_list
     * of var_id, neg, lis, and cott_list of cott_id), from the Id_S/list_P form the terminal sends them in.
     */
    private String menuChoices(String sent) {
        if (sent == null || sent.trim().isEmpty()) return sent;
        JsonArray ret = new JsonArray();
        for (TerminalSimpleSection s : gson.fromJson(sent, TerminalSimpleSection[].class)) {
            JsonObject section = new JsonObject(), art;
            JsonArray arts = new JsonArray();
            section.addProperty("s_id", s.Id_S);
            section.addProperty("s_lev", s.currentLevel);
            for (TerminalSimpleMenuArt a : s.list_P) {
                arts.add(art = new JsonObject());
                art.addProperty("p_id", a.id);
                art.addProperty("p_des", catalogue.plus.stream().filter(p -> p.Id == a.id).map(p -> p.Description).findFirst().orElse(""));
                art.addProperty("p_note", a.note == null ? "" : a.note);
                JsonArray vars = new JsonArray(), cookings = new JsonArray();
                for (TerminalSimpleMenuArt.TerminalVariante v : a.var_list) {
                    JsonObject o = new JsonObject();
                    if (catalogue.variants.stream().anyMatch(c -> c.Id == v.var_id && c.isCooking)) {
                        o.addProperty("cott_id", v.var_id);
                        cookings.add(o);
                    } else {
                        o.addProperty("var_id", v.var_id);
                        o.addProperty("neg", v.neg ? 1 : 0);
                        o.addProperty("lis", v.lis);
                        vars.add(o);
                    }
                }
                art.add("var_list", vars);
                art.add("cott_list", cookings);
            }
            section.add("p_list", arts);
            ret.add(section);
        }
        return ret.toString();
    }

    /**
     * "$t$c$<lines>": the discount and surcharge rows spread over the other rows in proportion to their amounts; a
     * table that holds orders is held per row from then on.
     */
    private List<Riga> spread(String[] f) {
        double discount = 0, sum = 0;
        List<Riga> rows = new ArrayList<>();
        for (Riga g : groups(f[2])) {
            if (g.main.isScontoMagg != 0) {
                discount += amount(g);
            } else {
                rows.add(g);
                sum += amount(g);
            }
        }
        double k = sum == 0 ? 1 : 1 + discount / sum;
        for (Riga g : rows) {
            TerminalBaseOrderItem r = g.main;
            r.Price = round(r.Price * k);
            r.Price2 = round(r.Price2 * k);
            r.Price3 = round(r.Price3 * k);
            r.Price4 = round(r.Price4 * k);
            r.PriceAsporto = round(r.PriceAsporto * k);
        }
        Tavolo t = tavolo(Integer.parseInt(f[0].trim()));
        if (!t.orders.isEmpty()) {
            t.orders.clear();
            t.orders.addAll(rows);
        }
        return rows;
    }

    /** "$t$gd$people$<lines>": opens a roman split; answers "<share line>$id$shares left$people". */
    private byte[] romanStart(String[] f) {
        double sum = 0;
        for (Riga g : groups(f[3])) sum += amount(g);
        int people = Math.max(1, Integer.parseInt(f[2].trim()));
        int id = nextReceipt++;
        romane.put(id, new double[] {Integer.parseInt(f[0].trim()), round(sum), people, 0});
        return romanNext(id);
    }

    private byte[] romanNext(int id) {
        double[] r = romane.get(id);
        double price = 0;
        int left = 0;
        if (r != null) {
            double share = Math.floor(r[1] * 100 / r[2]) / 100;
            left = (int) (r[2] - r[3]);
            price = left <= 0 ? 0 : left == 1 ? round(r[1] - share * (r[2] - 1)) : share;
        }
        return bytes(priceLine(r == null ? 0 : (int) r[0], 0, price).toLineBuffer() + "$" + id + "$" + left + "$" + (r == null ? 0 : (int) r[2]));
    }

    /** C_ROMPAY body: payment line, then the id of the roman split. The table closes with the last share. */
    private void romanPaid(String body) {
        int nl = body.indexOf('\n');
        double[] r = romane.get(Integer.parseInt(body.substring(nl + 1).trim()));
        if (r != null && ++r[3] >= r[2]) {
            close(tavolo((int) r[0]));
        }
    }

    /** "$t$<TerminalBaseOrderItem JSON>": the weight or volume of a measured row. */
    private byte[] measure(String[] f) {
        Tavolo t = tavolo(Integer.parseInt(f[0].trim()));
        TerminalBaseOrderItem item = gson.fromJson(f[1], TerminalBaseOrderItem.class);
        for (Riga g : t.orders) {
            if (g.main.idContiAperti == item.idContiAperti) g.main.valoreMisura = item.valoreMisura;
        }
        return bytes(priceLine(Integer.parseInt(f[0].trim()), 0, remaining(t)).toLineBuffer());
    }

    /**
     * "$payment JSON$t$printFlag$params$orders JSON or null": pays the listed orders, or a Go-Dutch share, or the
     * whole table; the table closes when nothing is left. Answers the receipt's route as the QR data.
     */
    private byte[] pay(String name, String[] f) {
        TerminalPayment p = gson.fromJson(f[0], TerminalPayment.class);
        Tavolo t = tavolo(Integer.parseInt(f[1].trim()));
        if (f.length > 4 && !"null".equals(f[4].trim())) {
            for (TerminalBaseOrderItem item : gson.fromJson(f[4], TerminalBaseOrderItem[].class)) {
                if (!item.isOption() && item.IsNote == 0) reduce(t, item, Math.abs(item.Quantity));
            }
        } else if (p.goToDutch > 0) {
            t.paid = round(t.paid + p.amount_cash + p.amount_debit + p.amount_credit + p.amount_creditcard + p.amount_cpay
                    + p.amount_bonifico + p.amount_fidelity + p.amount_buonipasto + p.amount_custom_pay);
        } else {
            t.orders.clear();
        }
        if (t.orders.isEmpty() || remaining(t) <= 0) close(t);
        int receipt = nextReceipt++;
        received.add(new Received("DEMA", name, String.join("$", f), requester, receipt));
        JsonObject ret = new JsonObject();
        ret.addProperty("errorCode", 0);
        ret.addProperty("errorDesc", "");
        ret.addProperty("data", "receipt/" + receipt);
        return bytes(ret.toString());
    }

    // ---------------------------------------------------------------- orders

    /** Order lines ('X') grouped as Order.fromBaseList reads them; other record lines are skipped. */
    private static List<Riga> groups(String text) {
        List<Riga> ret = new ArrayList<>();
        Riga last = null;
        for (String line : text.split("\n")) {
            if (!line.startsWith("X")) continue;
            TerminalBaseOrderItem item = TerminalBaseOrderItem.fromLineBuffer(line);
            if (item.isOption() || item.IsNote != 0) {
                if (last != null) last.extras.add(item);
            } else {
                last = new Riga();
                last.main = item;
                ret.add(last);
            }
        }
        return ret;
    }

    /** The held order a line refers to: same row id and article, else the first of the same article. */
    private static Riga find(Tavolo t, TerminalBaseOrderItem line) {
        for (Riga g : t.orders) {
            if (g.main.idContiAperti == line.idContiAperti && g.main.Id == line.Id) return g;
        }
        for (Riga g : t.orders) {
            if (g.main.Id == line.Id && g.main.Description.equals(line.Description)) return g;
        }
        return null;
    }

    /** C_ORD / C_SOLMK: new rows are added with a station row id, toUpdate rows replace theirs, negative rows void. */
    private void addOrder(Riga g) {
        if (g.main.isNewDelivera == 1 && takeaway(g.main)) return;
        if (g.main.Table == 0 && newTakeaway != 0) g.main.Table = newTakeaway;
        Tavolo t = tavolo(g.main.Table);
        if (g.main.CustomSegue > 0 && g.main.CustomSegue <= 5) t.round = g.main.CustomSegue;
        else if (g.main.IsGo != 0) t.round = Math.min(5, Math.max(t.round, 1) + 1); // a GO fires the next course; C_SOLMK names it
        if (g.main.toUpdate == 1 || g.main.Quantity < 0) {
            Riga old = find(t, g.main);
            if (old != null && g.main.toUpdate == 1) {
                g.main.idContiAperti = old.main.idContiAperti;
                t.orders.set(t.orders.indexOf(old), g);
            } else if (old != null) {
                reduce(t, old.main, -g.main.Quantity);
            }
            if (old != null || g.main.toUpdate == 1) return;
        }
        g.main.toUpdate = 0;
        g.main.idContiAperti = nextRowId++;
        for (TerminalBaseOrderItem e : g.extras) e.idContiAperti = nextRowId++;
        if (t.orders.isEmpty()) t.openedAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
        t.orders.add(g);
    }

    /**
     * The header row of a takeaway or delivery: a new one opens a table in room 999 for the rows of its C_ORD; a toUpdate
     * placeholder (its row id is the takeaway's table) edits the header and keeps the time when it brings none.
     */
    private boolean takeaway(TerminalBaseOrderItem h) {
        if (h.toUpdate == 1) {
            Tavolo t = tavolo(h.Table != 0 ? h.Table : h.idContiAperti);
            if (t.delivera != null && h.deliveraFrom.trim().isEmpty()) h.deliveraFrom = t.delivera.deliveraFrom;
            if (t.delivera != null) t.delivera = h;
            return true;
        }
        int id = 0;
        for (int k : tavoli.keySet()) id = Math.max(id, k);
        Tavolo t = tavolo(++id);
        t.table = new TerminalTable();
        t.table.Id = id;
        t.table.Description = h.mobile_user_first_name;
        t.table.Room = 999;
        t.delivera = h;
        newTakeaway = h.Table = id;
        return false;
    }

    /** Takes quantity q off the held order matching the line; an order down to nothing goes. */
    private static void reduce(Tavolo t, TerminalBaseOrderItem line, double q) {
        Riga g = find(t, line);
        if (g == null) return;
        double left = g.main.Quantity - q;
        if (left <= 0) {
            t.orders.remove(g);
            return;
        }
        for (TerminalBaseOrderItem e : g.extras) {
            if (e.IsNote == 0) e.Quantity = e.Quantity * left / g.main.Quantity;
        }
        g.main.Quantity = left;
    }

    /** C_VCT: '^' movement line; with moveAll 0 the order lines that follow say what moves. */
    private void move(String body) {
        TerminalMovementItem m = TerminalMovementItem.fromLineBuffer(body);
        Tavolo src = tavolo(m.SrcTable), dst = tavolo(m.DstTable);
        List<Riga> moving = new ArrayList<>();
        if (m.moveAll != 0) {
            moving.addAll(src.orders);
            src.orders.clear();
            if (dst.round == 0) dst.round = src.round;
        } else {
            for (Riga line : groups(body)) {
                Riga g = find(src, line.main);
                if (g == null) continue;
                double q = Math.min(Math.abs(line.main.Quantity), g.main.Quantity);
                if (q < g.main.Quantity) {
                    Riga part = copy(g);
                    reduce(src, g.main, q);
                    part.main.Quantity = q;
                    for (TerminalBaseOrderItem e : part.extras) {
                        if (e.IsNote == 0) e.Quantity = q;
                    }
                    part.main.idContiAperti = nextRowId++;
                    g = part;
                } else {
                    src.orders.remove(g);
                }
                if (line.main.TableName != null && !line.main.TableName.isEmpty()) g.main.TableName = line.main.TableName;
                moving.add(g);
            }
        }
        if (dst.orders.isEmpty() && !moving.isEmpty()) dst.openedAt = src.openedAt;
        for (Riga g : moving) {
            g.main.Table = m.DstTable;
            for (TerminalBaseOrderItem e : g.extras) e.Table = m.DstTable;
            dst.orders.add(g);
        }
        if (src.orders.isEmpty()) close(src);
    }

    private static Riga copy(Riga g) {
        Riga c = new Riga();
        c.main = TerminalBaseOrderItem.fromLineBuffer(g.main.toLineBuffer());
        for (TerminalBaseOrderItem e : g.extras) c.extras.add(TerminalBaseOrderItem.fromLineBuffer(e.toLineBuffer()));
        return c;
    }

    private static void close(Tavolo t) {
        t.orders.clear();
        t.openedAt = "";
        t.round = 0;
        t.lockOwner = null;
        t.discountType = 0;
        t.paid = 0;
    }

    // ---------------------------------------------------------------- prices

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** The row's price on a price list (toBaseList: 1 Price, 2-4 Price2-4, 5 take-away). */
    private static double unit(TerminalBaseOrderItem r, int listino) {
        switch (listino) {
            case 2: return r.Price2;
            case 3: return r.Price3;
            case 4: return r.Price4;
            case 5: return r.PriceAsporto;
            default: return r.Price;
        }
    }

    /** An order's amount: the article (weighed ones by grams or ml) plus its variants, less "without" variants. */
    private static double amount(Riga g) {
        int listino = g.main.Listino;
        double sum = g.main.Quantity * unit(g.main, listino);
        if (g.main.tipoMisura > 0) sum = sum * Math.max(0, g.main.valoreMisura) / 1000.0;
        for (TerminalBaseOrderItem e : g.extras) {
            if (e.IsNote != 0) continue;
            sum += e.Quantity * (e.IsNegative != 0 ? -e.PriceNegative : unit(e, listino));
        }
        return sum;
    }

    private static double subtotal(Tavolo t) {
        double sum = 0;
        for (Riga g : t.orders) sum += amount(g);
        return round(sum);
    }

    private static double total(Tavolo t) {
        double sub = subtotal(t), v = t.discountValue;
        switch (t.discountType) {
            case 1: return round(sub - sub * v / 100);
            case 2: return round(sub - v);
            case 3: return round(sub + sub * v / 100);
            case 4: return round(sub + v);
            default: return sub;
        }
    }

    private static double remaining(Tavolo t) {
        return Math.max(0, round(total(t) - t.paid));
    }
}
