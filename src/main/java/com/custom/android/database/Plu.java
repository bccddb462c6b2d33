/*
 * Describes a sellable item: five price levels plus a negative price, VAT and department ids,
 * measure type, stock quantities, variants and menu sections. getPrezzoDaUsare picks a price by
 * the item's own Listino first, then the list selected in CassaActivity, then level 1.
 * setPrezzoDaUsare writes only into the level selected in CassaActivity. Clone builds a new
 * instance through the full constructor and setters, and gives it new section and variant lists.
 * Implements Serializable, so its fields are part of the serialized form.
 */
package com.custom.android.database;

import com.custom.android.kmon.dao.MenuSection;
import com.custom.android.multikus.CassaActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Plu implements Serializable {
    int id = 0;
    String description = "";
    int departmentId = 0;
    double priceLevel1 = 0;
    double priceLevel2 = 0;
    double priceLevel3 = 0;
    double priceLevel4 = 0;
    /**
     * Serves as price level 5 in both price methods and is what getPriceLevel5 returns.
     */
    double priceLevelAsporto = 0;//asporto
    /**
     * Set only through the full constructor; Clone passes it on the same way.
     */
    double priceLevelNegative = 0;
    int vatId = 0;
    Boolean fixedPrice = true;
    Boolean negativePriceAllowed = false;
    Boolean active = true;
    Boolean openDescription = false;
    public boolean ForceCooking = false;
    /**
     * isChangeList is read and written through getChangeList and setChangeList.
     */
    public int isChangeList=0,tipoMisura=0;
    public boolean isMenuComp=false,IsMenuFisso=false,isErroMandatory=false;
    private boolean menuSelected=false,isSelected=false;
    public double Giacenza=0,QuantitaMinima=0;
    /**
     * The setter replaces the list with the one given; Clone builds its own list instead.
     */
    private List<DepartmentChange> listaVarianti =new ArrayList<>();
    public String coloreLayout;
    private long priceExtraMenu=0;
    public double QuantitaAperta;
    /**
     * Values 1 to 5 override the register's selected list in getPrezzoDaUsare; 0 or any other
     * value defers to it. Clone does not copy it.
     */
    public int Listino=0;//listino a cui appartiene l'articolo
    /**
     * Replaced as given by setMenuSections; Clone fills a new list with getClone copies.
     */
    private ArrayList<MenuSection> menuSections= new ArrayList<>();
    private String note="";
    public int isCoperto;
    public boolean isTris,isBis;//menu composto a 3 o due portate

    public String getColoreLayout() {
        return coloreLayout;
    }

    public void setColoreLayout(String coloreLayout) {
        this.coloreLayout = coloreLayout;
    }

    public List<DepartmentChange> getListaVarianti() {
        return listaVarianti;
    }

    public void setListaVarianti(List<DepartmentChange> listaVarianti) {
        this.listaVarianti = listaVarianti;
    }
    public double getGiacenza() {
        return Giacenza;
    }

    public boolean getForceCooking() {
        return ForceCooking;
    }

    public boolean getIsMenuFisso() {
        return IsMenuFisso;
    }

    public double getQuantitaMinima() {
        return QuantitaMinima;
    }

    public void setGiacenza(double giacenza) {
        Giacenza = giacenza;
    }

    public void setForceCooking(boolean forceCooking) {
        ForceCooking = forceCooking;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsMenuFisso(boolean val) {
        IsMenuFisso=val;
    }

    public void setQuantitaMinima(double quantitaMinima) {
        QuantitaMinima = quantitaMinima;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setTipoMisura(int tipoMisura) {
        this.tipoMisura = tipoMisura;
    }

    public int getTipoMisura() {
        return tipoMisura;
    }

    public boolean isMenuSelected() {
        return menuSelected;
    }

    public void setMenuSelected(boolean menuSelected) {
        this.menuSelected = menuSelected;
    }

    public boolean isErroMandatory() {
        return isErroMandatory;
    }

    public void setErroMandatory(boolean erroMandatory) {
        isErroMandatory = erroMandatory;
    }

    public int getChangeList() {
        return isChangeList;
    }

    public void setChangeList(int changeList) {
        isChangeList = changeList;
    }

    public ArrayList<MenuSection> getMenuSections() {
        return menuSections;
    }

    public void setMenuSections(ArrayList<MenuSection> menuSections) {
        this.menuSections = menuSections;
    }

    public void setMenuComp(boolean menuComp) {
        isMenuComp = menuComp;
    }
    public boolean isMenuComp() {
        return isMenuComp;
    }

    public long getPriceExtraMenu() {
        return priceExtraMenu;
    }

    public void setPriceExtraMenu(long priceExtraMenu) {
        this.priceExtraMenu = priceExtraMenu;
    }

    /**
     * Level 5 is stored in priceLevelAsporto.
     */
    public double getPriceLevel5() {
        return priceLevelAsporto;
    }

    public double getQuantitaAperta() {
        return QuantitaAperta;
    }

    public void setQuantitaAperta(double quantitaAperta) {
        QuantitaAperta = quantitaAperta;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * The other price levels stay at 0 and the flags at their field defaults.
     */
    public Plu(int id, String description, int departmentId, double price1) {
        this.id = id;
        this.description = description;
        this.departmentId = departmentId;
        this.priceLevel1 = price1;
    }

    public Plu(int id, String description, int departmentId, double price1, double price2,
               double price3, double price4,
               double priceAsp, double priceNeg) {

        this(id, description, departmentId, price1);

        this.priceLevel2 = price2;
        this.priceLevel3 = price3;
        this.priceLevel4 = price4;
        this.priceLevelAsporto = priceAsp;
        this.priceLevelNegative = priceNeg;
    }

    /**
     * Fields not passed on here, such as ForceCooking, note, Listino, isCoperto, isTris and isBis,
     * keep the new instance's defaults (false, empty string, 0).
     */
    public Plu Clone() {
        Plu p = new Plu(this.id, this.description, this.departmentId,
                this.priceLevel1, this.priceLevel2, this.priceLevel3, this.priceLevel4, this.priceLevelAsporto, this.priceLevelNegative);
        p.setVATId(this.vatId);
        p.setFixedPrice(this.fixedPrice);
        p.setNegativePriceAllowed(this.negativePriceAllowed);
        p.setActive(this.active);
        p.setOpenDescription(this.openDescription);
        p.setChangeList(this.isChangeList);
        p.setTipoMisura(this.tipoMisura);
        p.setMenuComp(this.isMenuComp);
        p.setIsMenuFisso(this.IsMenuFisso);
        p.setErroMandatory(this.isErroMandatory);
        p.setMenuSelected(this.menuSelected);
        p.setSelected(this.isSelected);
        p.setPriceExtraMenu(this.priceExtraMenu);
        p.setColoreLayout(this.coloreLayout);
        p.setGiacenza(this.Giacenza);
        p.setQuantitaMinima(this.QuantitaMinima);
        p.setQuantitaAperta(this.QuantitaAperta);
        // Each section and each variant is copied through its own getClone or Clone, so the clone
        // holds new lists. What each element copy contains depends on those methods.
        ArrayList<MenuSection> secClone= new ArrayList<>();
        for(MenuSection s:this.menuSections){
            secClone.add(s.getClone());
        }
        p.setMenuSections(secClone);

        List<DepartmentChange> changeClone= new ArrayList<>();
        for(DepartmentChange s:this.listaVarianti){
            changeClone.add(s.Clone());
        }
        p.setListaVarianti(changeClone);
        return p;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getPriceLevel1() {
        return priceLevel1;
    }

    public double getPriceLevel2() {
        return priceLevel2;
    }

    public double getPriceLevel3() {
        return priceLevel3;
    }

    public double getPriceLevel4() {
        return priceLevel4;
    }

    /**
     * Widens the int field to long.
     */
    public long getVATId() {
        return vatId;
    }

    /**
     * Writes p into the level that matches the list selected in CassaActivity (1 to 5); 0 or any
     * other value writes nothing. The item's own Listino is not consulted, and the return is
     * always priceLevel1. With list 3 selected and p = 4.5, priceLevel3 becomes 4.5 and the
     * current priceLevel1 is returned.
     */
    public double setPrezzoDaUsare(double p) {
        if (CassaActivity.getInstance().getListinoSelected() > 0) {
            if (CassaActivity.getInstance().getListinoSelected() == 1)
                priceLevel1=p;
            else if (CassaActivity.getInstance().getListinoSelected() == 2)
                priceLevel2=p;
            else if (CassaActivity.getInstance().getListinoSelected() == 3)
                priceLevel3=p;
            else if (CassaActivity.getInstance().getListinoSelected() == 4)
                priceLevel4=p;
            else if (CassaActivity.getInstance().getListinoSelected() == 5)
                priceLevelAsporto=p;
        }
        return priceLevel1;
    }

    /**
     * Checks Listino 1 to 5 first, then the selected list 1 to 5 from CassaActivity.getInstance(),
     * then falls back to priceLevel1. Listino 0 with list 5 selected returns priceLevelAsporto;
     * Listino 7 with list 0 selected returns priceLevel1.
     */
    public double getPrezzoDaUsare() {
        if (Listino > 0) {
            if (Listino == 1)
                return priceLevel1;
            else if (Listino == 2)
                return priceLevel2;
            else if (Listino == 3)
                return priceLevel3;
            else if (Listino == 4)
                return priceLevel4;
            else if (Listino == 5)
                return priceLevelAsporto;
        }
        if (CassaActivity.getInstance().getListinoSelected() > 0) {
            if (CassaActivity.getInstance().getListinoSelected() == 1)
                return priceLevel1;
            else if (CassaActivity.getInstance().getListinoSelected() == 2)
                return priceLevel2;
            else if (CassaActivity.getInstance().getListinoSelected() == 3)
                return priceLevel3;
            else if (CassaActivity.getInstance().getListinoSelected() == 4)
                return priceLevel4;
            else if (CassaActivity.getInstance().getListinoSelected() == 5)
                return priceLevelAsporto;
        }
        return priceLevel1;
    }

    public Boolean getFixedPrice() {
        return fixedPrice;
    }

    public Boolean getNegativePriceAllowed() {
        return negativePriceAllowed;
    }

    public Boolean getActive() {
        return active;
    }

    public Boolean getOpenDescription() {
        return openDescription;
    }

    public long getId() {
        return id;
    }

    public long getDepartmentId() {
        return departmentId;
    }

    public String getDescription() {
        return description;
    }

    public void setPriceLevel1(double priceLevel1) {
        this.priceLevel1 = priceLevel1;
    }

    public void setPriceLevel2(double priceLevel2) {
        this.priceLevel2 = priceLevel2;
    }

    public void setPriceLevel3(double priceLevel3) {
        this.priceLevel3 = priceLevel3;
    }

    public void setFixedPrice(Boolean fixedPrice) {
        this.fixedPrice = fixedPrice;
    }

    public void setNegativePriceAllowed(Boolean negativePriceAllowed) {
        this.negativePriceAllowed = negativePriceAllowed;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public void setOpenDescription(Boolean openDescription) {
        this.openDescription = openDescription;
    }

    public void setVATId(int VAId) {
        this.vatId = VAId;
    }

    public void setDepartmentId(int departmentId) {
        this.departmentId = departmentId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Sets the same defaults the field initializers give. id, description, departmentId, prices 1
     * to 4, vatId, note, Listino and the variant list keep their initializer values (0, empty
     * string, empty list).
     */
    public Plu() {
        fixedPrice = true;
        this.negativePriceAllowed = false;
        this.active = true;
        this.openDescription = false;
        ForceCooking = false;
        isChangeList=0;
        tipoMisura=0;
        isMenuComp=false;
        IsMenuFisso=false;
        isErroMandatory=false;
        menuSelected=false;
        menuSections= new ArrayList<>();
        isSelected=false;
        priceExtraMenu=0;
        Giacenza=0;
        QuantitaMinima=0;
        priceLevelAsporto=0;
        priceLevelNegative=0;
    }
}
