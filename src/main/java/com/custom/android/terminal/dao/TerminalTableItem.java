/*
 * Groups the order items of one table with the clerk, the table number, the creation time and
 * flags for printing, direct order and payment. The two-argument constructor starts an empty list
 * and stamps dtime with the current time. The no-argument constructor leaves list null and dtime
 * 0, so list must be assigned (for example with setListFromArray) before IsStornoPresent,
 * getArrayFromList or isNewOrderDeliveraFromMultiKus is called.
 */
package com.custom.android.terminal.dao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TerminalTableItem {
  public int Id;
  public long dtime;

  public int Clerk;
  public int Table;
  public List<TerminalBaseOrderItem> list;
  public int SrcTable;
  public TerminalPayment isPayment;
  public boolean isDirectOrder;
  public TerminalDirectPayment isDirectPayment;
  public boolean noPrint;
  public boolean delivera;

  public boolean isDelivera() { return this.delivera; }

  public void setDelivera(boolean d) { this.delivera = d; }

  public void setIsDirectOrder (boolean  val){
    this.isDirectOrder = val;
  }
  public boolean getIsDirectOrder (){
    return this.isDirectOrder;
  }
  public String jsonExtraData;
  public TerminalTableItem(int Clerk, int Table) {
    Id = 0;
    this.noPrint = false;
    this.delivera =false;
    this.jsonExtraData = "";

    this.Clerk = Clerk;
    this.Table = Table;
    this.list = new ArrayList<TerminalBaseOrderItem>();
    this.dtime = System.currentTimeMillis();

    this.SrcTable = -1;
    this.noPrint = false;
  }
  public TerminalTableItem()
  {
    Id = 0;

    this.noPrint = false;
    this.delivera =false;
    this.jsonExtraData = "";
    Clerk = 0;
    Table = 0;
    list = null;
    dtime = 0L;
    SrcTable = -1;
    this.noPrint = false;

  }

  /**
   * Returns true as soon as one item whose isMainItem() is true has a negative Quantity. Other
   * items are ignored, and an empty list gives false.
   */
  public boolean IsStornoPresent() {
    for (int i = 0; i < list.size(); i++) {
      TerminalBaseOrderItem pi = list.get(i);
      if (pi.isMainItem()) {
        if (pi.Quantity < 0)
          return true;
      }
    }

    return false;
  }

  public TerminalBaseOrderItem[] getArrayFromList() {
    TerminalBaseOrderItem[] a = new TerminalBaseOrderItem[list.size()];
    list.toArray(a);
    return a;
  }

  public void setListFromArray(TerminalBaseOrderItem[] a) {
    // Arrays.asList returns a fixed-size list backed by the array. A later add or remove on list
    // throws UnsupportedOperationException, and writes to the array show through in the list.
    this.list = Arrays.asList(a);
  }

  public boolean getNoPrint() {
    return this.noPrint;
  }

  public void setNoPrint(boolean noPrint) {
    this.noPrint = noPrint;
  }

  /**
   * True if any item has isNewDelivera equal to 1. Every other value counts as no, and an empty
   * list gives false.
   */
  public boolean isNewOrderDeliveraFromMultiKus() {
    for (int i = 0; i < list.size(); i++) {
      if (list.get(i).isNewDelivera == 1) {
        return true;
      }
    }

    return false;
  }

  public void setJsonExtraData(String j) {
    jsonExtraData = j;
  }

  public String getJsonExtraData() {
    return this.jsonExtraData;
  }
}
