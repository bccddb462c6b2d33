/*
 * Models one kitchen ticket: where it is from (room, table, operator), its orders, its status, its
 * print times and an optional move to a destination table. A ticket can be rebuilt from JSON
 * through Gson, which copies the parsed fields into the existing object through the setters. clone
 * builds a fresh Ticket and copies each field by hand. Elapsed minutes are computed on demand from
 * the stored print timestamps.
 */
package com.custom.android.kmon.dao;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Ticket implements Serializable {

  public static final int STATUS_NEW = 0;
  public static final int STATUS_SUSPENDED = 1;
  public static final int STATUS_PROGRESS = 2;
  /**
   * The status values 0 to 3 are used as plain ints, so a status read from JSON can hold any int
   * and is not checked against these constants.
   */
  public static final int STATUS_COMPLETED = 3; //STATUS_XXXX = la prima a 0 e progressive
  private int id;
  private long printDate;
  private long printDateShow;
  private String room;
  private String table;
  private int idTable;
  private String operator;
  private ArrayList<Order> ordersList;
  private boolean isMainRecipe;
  private int idOperator, status;
  private int idOriginal;
  private boolean isTableClosing;

  private String roomDst;
  private String tableDst;
  private int  idTableDst;
  private boolean isMovement;

  /**
   * Both timestamps start at the creation time, and both table ids start at -1 rather than 0.
   */
  public Ticket() {
    id = 0;
    printDate = System.currentTimeMillis();
    printDateShow = System.currentTimeMillis();
    room = "";
    operator = "";
    table = "";
    idTable = -1;
    status = STATUS_NEW;
    ordersList = new ArrayList<>();
    isMainRecipe = false;
    idOriginal = 0;
    isTableClosing = false;

    roomDst = "";
    tableDst = "";
    idTableDst = -1;
    isMovement = false;
  }

  /**
   * Copies every field of t into this object through the setters, so the orders pass through
   * setOrdersList: a null list in t keeps this ticket's current list, and a non-null one is copied
   * into a new list.
   */
  private void cloneFromTicket(Ticket t) {
    setID(t.getID());
    setRoom(t.getRoom());
    setTable(t.getTable());
    setOperator(t.getOperator());
    setOrdersList(t.getOrdersList());
    setIsMainRecipe(t.getIsMainRecipe());
    setStatus(t.getStatus());
    setIdOperator(t.getIdOperator());
    setIdTable(t.getIdTable());
    setIDOriginal(t.getIDOriginal());
    setPrintDate(t.getPrintDate());
    setPrintDateShow(t.getPrintDateShow());
    setIsTableClosing(t.getIsTableClosing());


    setIdTableDst(t.getIdTableDst());
    setRoomDst(t.getRoomDst());
    setTableDst(t.getTableDst());
    setIsMovement(t.getIsMovement());
  }

  @Override
  public Object clone() {
    Ticket t = new Ticket();
    t.id = this.id;
    t.printDate = this.printDate;
    t.printDateShow = this.printDateShow;
    t.room = this.room;
    t.operator = this.operator;
    t.table = this.table;
    t.status = this.status;
    t.isMainRecipe = this.isMainRecipe;
    t.idOperator = this.idOperator;
    t.idTable = this.idTable;
    t.ordersList.addAll(this.ordersList);
    t.idOriginal = this.idOriginal;
    t.isTableClosing = this.isTableClosing;

    t.roomDst = this.roomDst;
    t.tableDst = this.tableDst;
    t.idTableDst = this.idTableDst;
    t.isMovement = this.isMovement;
    return t;
  }

  /**
   * Gson uses the no-arg constructor, so fields missing from the JSON get the constructor
   * defaults. If parsing throws, or the input parses to null, the NullPointerException in
   * cloneFromTicket is caught before any field is set, so this ticket stays as it was.
   */
  public void fromJSONTicket(String stringJSON) {
    Ticket t = null;
    try {
      Gson mGson = new Gson();
      t = mGson.fromJson(stringJSON, Ticket.class);
        cloneFromTicket(t);
    } catch (Exception e) {
    }
  }
  public int getID() {
    return id;
  }
    // Getter
    // ----------------------------------------------
  public int getIDOriginal() {
      return idOriginal;
  }
    public int getIdOperator() {
      return idOperator;
  }

  public int getIdTable() {
      return idTable;
  }

    public int getIdTableDst() {
        return idTableDst;
    }

  public boolean getIsMainRecipe() {
      return isMainRecipe;
  }

    public boolean getIsMovement() {
        return isMovement;
    }

  public boolean getIsTableClosing() {
      return isTableClosing;
  }

  public String getOperator() {
    return operator;
  }

  /**
   * Returns the live list, so changes made by the caller change this ticket's orders.
   */
  public ArrayList<Order> getOrdersList() {
    return ordersList;
  }

  public long getPrintDate() {
    return printDate;
  }

  public long getPrintDateShow() {
    return printDateShow;
  }

  public String getRoom() {
    return room;
  }

    public String getRoomDst() {
        return roomDst;
    }

  public int getStatus() {
    return status;
  }

  public String getTable() {
    return table;
  }

  public String getTableDst() {
      return tableDst;
  }

  /**
   * The time since printing in whole minutes, truncated: 150000 ms elapsed gives 2.
   */
  public int getTime() {
    return (int) (System.currentTimeMillis() - printDate) / 60000;
  }

  /**
   * The same calculation based on printDateShow, which can be set apart from printDate, so the age
   * shown can differ from the real print age.
   */
  public int getTimeToShow() {
    return (int) (System.currentTimeMillis() - printDateShow) / 60000;
  }


    // Setter
    // ----------------------------------------------
  public void setID(int id) {
    this.id = id;
  }
  public void setIDOriginal(int id) {
      this.idOriginal = id;
  }

  public void setIdOperator(int idOperator) {
      this.idOperator = idOperator;
  }

  public void setIdTable(int idTable) {
      this.idTable = idTable;
  }
  public void setIdTableDst(int idT) {
        idTableDst = idT;
  }

  public void setIsMainRecipe(boolean isMainRecipe) {
      this.isMainRecipe = isMainRecipe;
  }

  public void setIsMovement(boolean p) {
      this.isMovement = p;
  }

  public void setIsTableClosing(boolean isTableClosing) {
      this.isTableClosing = isTableClosing;
  }

  public void setOperator(String operator) {
    this.operator = operator;
  }

  /**
   * A null argument is ignored and the current list is kept. Otherwise the entries are copied into
   * a new list, so later changes to the caller's list do not reach this ticket.
   */
  public void setOrdersList(List<Order> ordersList) {
    if (ordersList != null) {
      this.ordersList = new ArrayList<Order>();
      this.ordersList.addAll(ordersList);
    }
  }

  public void setPrintDate(long printDate) {
    this.printDate = printDate;
  }

  public void setPrintDateShow(long printDateShow) {
    this.printDateShow = printDateShow;
  }

  public void setRoom(String room) {
    this.room = room;
  }

    public void setRoomDst(String room) {
        this.roomDst = room;
    }

  public void setStatus(int status) {
    this.status = status;
  }

  public void setTable(String table) {
    this.table = table;
  }

    public void setTableDst(String tableDst) {
        this.tableDst = tableDst;
    }
}
