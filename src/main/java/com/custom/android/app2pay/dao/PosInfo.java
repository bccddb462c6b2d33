/*
 * Plain holder for one POS entry: alias, gateway and terminal ids, and four flags, exposed both as
 * public fields and through getters and setters.
 */
package com.custom.android.app2pay.dao;

public class PosInfo {
    public String alias;
    /**
     * The ids default to 0 and all flags to false; alias stays null until it is set.
     */
    public int gatewayId = 0;
    public int terminalId = 0;
    public boolean active = false;
    public boolean vasEnabled = false;
    public boolean forzaBollettini = false;
    public boolean disableTrxOnPos = false;

    public String getAlias() {
        return alias;
    }

    public int getGatewayId() {
        return gatewayId;
    }

    public int getTerminalId() {
        return terminalId;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * The isDisabilitaTRXdaPOS/setDisabilitaTRXdaPOS pair reads and writes the disableTrxOnPos
     * field.
     */
    public boolean isDisabilitaTRXdaPOS() { return disableTrxOnPos; }

    public boolean isForzaBollettini() { return forzaBollettini; }

    public boolean isVasEnabled() {
        return vasEnabled;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setDisabilitaTRXdaPOS(boolean disableTrxOnPos) { this.disableTrxOnPos = disableTrxOnPos; }

    public void setForzaBollettini(boolean forzaBollettini) { this.forzaBollettini = forzaBollettini; }

    public void setGatewayId(int gatewayId) {
        this.gatewayId = gatewayId;
    }

    public void setTerminalId(int terminalId) {
        this.terminalId = terminalId;
    }

    public void setVasEnabled(boolean vasEnabled) {
        this.vasEnabled = vasEnabled;
    }
}
