/*
 * An order line: counts, notes, flags, layout, status and three child lists (changes, bis/tris
 * items, menu items). checkLayoutPresent looks for a layout on the order and on its direct
 * children. clone gives a new Order with new lists that hold the same child objects.
 */
package com.custom.android.kmon.dao;

import java.util.ArrayList;
import java.util.List;

public class Order {
    public static final int STATUS_NOPROCESSED = 0;
    public static final int STATUS_PROCESSED   = 1;
    public static final int LAYOUT_TYPE_NORMAL = 0;
    public static final int LAYOUT_TYPE_SMALL = 1;
    public static final int LAYOUT_TYPE_BOLD = 2;
    private int id;
    private int idOperator;
    private int idOriginal;
    private int goCounter;
    private String description;
    private int multiplier;
    private String note;
    /**
     * Boolean wrappers: checkLayoutPresent unboxes isBisTris and isMenu, so these two must not be
     * null when it runs.
     */
    private Boolean selected;
    private Boolean isFollowCommand;
    private Boolean isGoCommand;
    private Boolean isMenu;
    private Boolean isBisTris;


    private int status;
    private int layoutType;
    /**
     * The fields are final, but the lists can be changed; each Order creates its own in the
     * constructor.
     */
    public final List<OrderChange> Changes;
    public final List<Order> BisTrisItems;
    public final List<Order> MenuItems;

    /**
     * Defaults: multiplier 1, selected true, status STATUS_NOPROCESSED, layout LAYOUT_TYPE_NORMAL;
     * the other numbers and flags start at 0 or false.
     */
    public Order() {
        this.id = 0;
        this.description = "";
        this.multiplier = 1;
        this.note = "";
        this.selected = true;
        this.isFollowCommand = false;
        this.isGoCommand = false;
        this.isMenu = false;
        this.isBisTris = false;
        this.status = STATUS_NOPROCESSED;
        this.layoutType = LAYOUT_TYPE_NORMAL;
        this.Changes = new ArrayList<OrderChange>();
        this.BisTrisItems = new ArrayList<Order>();
        this.MenuItems = new ArrayList<Order>();
        this.idOperator = 0;
        this.idOriginal = 0;
        this.goCounter = 0;
    }

    /**
     * Checks the order's own layout, then its bis/tris items (only when isBisTris), then its menu
     * items (only when isMenu), skipping null items and going one level deep. Example: an order
     * with layout SMALL, one bis/tris item with layout BOLD and isBisTris true gives true for
     * BOLD; with isBisTris false it gives false.
     */
    public boolean checkLayoutPresent(long layoutToCheck) {

        boolean layoutPresent = false;

        if (this.getLayoutType() == layoutToCheck) {
            layoutPresent = true;
        }
        if (layoutPresent == false) {
            if (this.getIsBisTris() == true) {
                for (int bt = 0; bt < this.BisTrisItems.size(); bt++) {
                    Order opt = this.BisTrisItems.get(bt);
                    if (opt != null) {
                        if (opt.getLayoutType() == layoutToCheck) {
                            layoutPresent = true;
                            break;
                        }
                    }
                }
            }
        }
        if (layoutPresent == false) {
            if (this.getIsMenu() == true) {
                for (int mt = 0; mt < this.MenuItems.size(); mt++) {
                    Order opt = this.MenuItems.get(mt);
                    if (opt != null) {
                        if (opt.getLayoutType() == layoutToCheck) {
                            layoutPresent = true;
                            break;
                        }
                    }
                }
            }
        }

        return layoutPresent;
    }

    /**
     * Never throws. The three lists are new, but they hold the same OrderChange and Order objects
     * as this one, so changing a child through the copy changes it here too.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        Order o = new Order();
        o.id = this.id;
        o.description = this.description;
        o.multiplier = this.multiplier;
        o.note = this.note;
        o.selected = this.selected;
        o.isFollowCommand = this.isFollowCommand;
        o.isGoCommand = this.isGoCommand;
        o.isMenu = this.isMenu;
        o.isBisTris = this.isBisTris;
        o.layoutType = this.layoutType;
        o.status = this.status;
        o.Changes.addAll(this.Changes);
        o.BisTrisItems.addAll(this.BisTrisItems);
        o.MenuItems.addAll(this.MenuItems);
        o.idOperator = this.idOperator;
        o.idOriginal = this.idOriginal;
        o.goCounter = this.goCounter;


        return o;
    }

    public String getDescription() {
        return description;
    }

    public int getGoCounter() {
        return goCounter;
    }

    public int getID() {
        return id;
    }

    public int getIDOriginal() {
        return idOriginal;
    }

    public int getIdOperator() {
        return idOperator;
    }

    public Boolean getIsBisTris() {
        return isBisTris;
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

    /**
     * Returns a long though the field and its setter use int.
     */
    public long getLayoutType() {
        return layoutType;
    }

    public int getMultiplier() {
        return multiplier;
    }

    public String getNote() {
        return note;
    }

    public Boolean getSelected() {
        return selected;
    }

    public int getStatus() {
        return status;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGoCounter(int goCounter) {
        this.goCounter = goCounter;
    }

    public void setID(int id) {
        this.id = id;
    }

    public void setIDOriginal(int idOriginal) {
        this.idOriginal = idOriginal;
    }

    public void setIdOperator(int idOperator) {
        this.idOperator = idOperator;
    }

    public void setIsBisTris(Boolean isBisTris) {
        this.isBisTris = isBisTris;
    }

    public void setIsFollowCommand(Boolean isFollowCommand) {
        this.isFollowCommand = isFollowCommand;
    }

    public void setIsGoCommand(Boolean isGoCommand) {
        this.isGoCommand = isGoCommand;
    }

    public void setIsMenu(Boolean isMenu) {
        this.isMenu = isMenu;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    public void setMultiplier(int multiplier) {
        this.multiplier = multiplier;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
