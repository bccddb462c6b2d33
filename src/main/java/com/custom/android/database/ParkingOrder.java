/*
 * Holds one parked order: its id, its table and operator ids with their descriptions, a time
 * string, a bill name and its Order lines. Data moves only through plain getters and setters, with
 * no checks.
 */
package com.custom.android.database;

import java.util.List;

public class ParkingOrder {
    private long id;
    private int Id_table;
    private long Id_operator;
    /**
     * tableDesc may be left null; ParkingAdapter then shows its empty-table label instead.
     */
    private String dTime, operatorDesc, tableDesc, nameBill;
    /**
     * Stays null until setData is called; the list is stored as given, not copied.
     */
    private List<Order> data;

    public List<Order> getData() {
        return data;
    }

    public long getId() {
        return id;
    }

    public long getIdOperator() {
        return Id_operator;
    }

    public int getIdTable() {
        return Id_table;
    }

    public String getNameBill() {
        return nameBill;
    }

    public String getOperatorDesc() {
        return operatorDesc;
    }

    public String getTableDesc() {
        return tableDesc;
    }

    public String getdTime() {
        return dTime;
    }

    public void setData(List<Order> data) {
        this.data = data;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIdOperator(long id_operator) {
        this.Id_operator = id_operator;
    }

    public void setIdTable(int id_table) {
        this.Id_table = id_table;
    }

    public void setNameBill(String nameBill) {
        this.nameBill = nameBill;
    }

    public void setOperatorDesc(String operatorDesc) {
        this.operatorDesc = operatorDesc;
    }

    public void setTableDesc(String tableDesc) {
        this.tableDesc = tableDesc;
    }

    public void setdTime(String dTime) {
        this.dTime = dTime;
    }
}
