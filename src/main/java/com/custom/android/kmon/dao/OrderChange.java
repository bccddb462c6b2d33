/*
 * A change to an order line: id, description, negative and cooking flags, and an original id.
 * clone copies all five fields into a new instance. The fields are package-private, so other
 * classes in this package can read and set them directly.
 */
package com.custom.android.kmon.dao;

public class OrderChange {

    int id;
    String description;
    boolean isNegative;
    boolean isCooking;
    int idOriginal;


    public OrderChange() {
        this.id = 0;
        this.description = "";
        this.isNegative = false;
        this.isCooking = false;
        this.idOriginal = 0;
    }

    /**
     * Never throws. The description String is shared, which is harmless since Strings cannot be
     * changed.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        OrderChange oc = new OrderChange();
        oc.id = this.id;
        oc.description = this.description;
        oc.isNegative = this.isNegative;
        oc.isCooking = this.isCooking;
        oc.idOriginal = this.idOriginal;

        return oc;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the int id widened to long.
     */
    public long getID() {
        return id;
    }

    public int getIDOriginal() {
        return idOriginal;
    }

    public boolean getIsCooking() {
        return isCooking;
    }

    public boolean getIsNegative() {
        return isNegative;
    }


    public void setDescription(String description) {
        this.description = description;
    }

    public void setID(int id) {
        this.id = id;
    }

    public void setIDOriginal(int idOriginal) {
        this.idOriginal = idOriginal;
    }

    public void setIsCooking(boolean isCooking) {
        this.isCooking = isCooking;
    }

    public void setIsNegative(boolean isCancellation) {
        this.isNegative = isCancellation;
    }
}
