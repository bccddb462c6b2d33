/*
 * Plain data holder for an operator: an int id and level, a description, a password, a new-order
 * flag that defaults to true, and six operation flags that default to false. The setters store
 * values as given, without checks.
 */
package com.custom.android.database;

public class Operator {
    int id = 0;
    String description = "";
    int level = 0;
    String password = "";
    /**
     * Defaults to true, unlike the operation flags below, so an Operator built with the
     * no-argument constructor reports true here and false for every operation flag.
     */
    Boolean newOrderEnabled = true;

    // Operation enable
    Boolean voidOperationEnabled = false;
    Boolean proformaOperationEnabled = false;
    Boolean paymentOperationEnabled = false;
    Boolean changePriceOperationEnabled = false;
    Boolean forceGiacenzaOperationEnabled = false;
    Boolean ProformaCancOperationEnable =false;

    public Operator() {
    }

    /**
     * Sets only the five identity fields. The operation flags keep their false defaults, and the
     * call to this() adds nothing beyond the field initializers.
     */
    public Operator(int id, String description, int level, String password, Boolean newOrderEnabled) {
        this();

        this.id = id;
        this.description = description;
        this.level = level;
        this.password = password;
        this.newOrderEnabled = newOrderEnabled;
    }

    /**
     * Copies only the five constructor fields. A clone of an operator with, say, payment enabled
     * reports false for payment and for every other operation flag until its setters are called.
     */
    public Operator Clone() {
        return new Operator(this.id, this.description, this.level, this.password, this.newOrderEnabled);
    }

    public Boolean getChangePriceOperationEnabled() {
        return changePriceOperationEnabled;
    }

    public String getDescription() {
        return description;
    }

    public Boolean getForceGiacenzaOperationEnabled() {
        return forceGiacenzaOperationEnabled;
    }

    /**
     * Widens the int field to long. setId takes an int, so a stored id always fits in 32 bits, and
     * getLevel works the same way.
     */
    public long getId() {
        return id;
    }

    public long getLevel() {
        return level;
    }

    public Boolean getNewOrderEnabled() {
        return newOrderEnabled;
    }

    public String getPassword() {
        return password;
    }

    public Boolean getPaymentOperationEnabled() {
        return paymentOperationEnabled;
    }

    public Boolean getProformaCancOperationEnable() {
        return ProformaCancOperationEnable;
    }

    public Boolean getProformaOperationEnabled() {
        return proformaOperationEnabled;
    }

    public Boolean getVoidOperationEnabled() {
        return voidOperationEnabled;
    }

    /**
     * The Boolean setters accept null. The matching getter then returns null, and unboxing that
     * value in a condition throws NullPointerException.
     */
    public void setChangePriceOperationEnabled(Boolean changePriceOperationEnabled) {
        this.changePriceOperationEnabled = changePriceOperationEnabled;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setForceGiacenzaOperationEnabled(Boolean forceGiacenzaOperationEnabled) {
        this.forceGiacenzaOperationEnabled = forceGiacenzaOperationEnabled;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPaymentOperationEnabled(Boolean paymentOperationEnabled) {
        this.paymentOperationEnabled = paymentOperationEnabled;
    }

    public void setProformaCancOperationEnable(Boolean proformaCancOperationEnable) {
        ProformaCancOperationEnable = proformaCancOperationEnable;
    }

    public void setProformaOperationEnabled(Boolean proformaOperationEnabled) {
        this.proformaOperationEnabled = proformaOperationEnabled;
    }

    public void setVoidOperationEnabled(Boolean voidOperationEnabled) {
        this.voidOperationEnabled = voidOperationEnabled;
    }
}
