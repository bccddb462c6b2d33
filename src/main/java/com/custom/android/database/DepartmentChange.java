/*
 * Holds a department change: a description, a sign flag, a cooking flag, and prices for four
 * levels, asporto and negative, plus a price list number in Listino. getPrezzoDaUsare picks the
 * price in two stages. The entry's own Listino from 1 to 5 wins; otherwise the selection from
 * CassaActivity from 1 to 5 decides; otherwise priceLevel1 is used. The class is Serializable, and
 * Clone copies every field.
 */
package com.custom.android.database;

import com.custom.android.multikus.CassaActivity;

import java.io.Serializable;

public class DepartmentChange implements Serializable {

	/**
	 * The fields are package-private, and Clone and checkIfIsTheSame read them directly on other
	 * instances.
	 */
	int id;
	String description;
	int departmentId;

	double priceLevel1;
	double priceLevel2;
	double priceLevel3;
	double priceLevel4;
	double priceNegative ;
	double priceAsporto;
	public void setPriceAsporto(double priceAsporto) {
		this.priceAsporto = priceAsporto;
	}

	/**
	 * The wrapper may hold null, for example when the full constructor receives null.
	 * checkIfIsTheSame compares it null-safely.
	 */
	Boolean negative;
	boolean isCooking;
    boolean IsMenuFisso ;
	int idContiAperti;
	/**
	 * A value of 0 means the entry has no price list of its own, so getPrezzoDaUsare falls back to
	 * the selected one.
	 */
	int Listino;
	
	public DepartmentChange()
	{
		this.id=0;
		this.description="";
		this.departmentId=0;
		this.priceLevel1=0;
		this.priceLevel2=0;
		this.priceLevel3=0;
		this.priceLevel4=0;
		this.priceNegative=0;
		this.priceAsporto=0;

		this.negative=false;
		this.isCooking=false;
		this.IsMenuFisso=false;
		this.idContiAperti =0;
		this.Listino=0;
	}
	
	/**
	 * The Boolean is shared with the original, which is harmless because Boolean is immutable.
	 * Every other field is a primitive or a new String copy.
	 */
	public DepartmentChange Clone()
	{
		DepartmentChange clone = new DepartmentChange();
		clone.id=this.id;
    	clone.description=new String(this.description);
    	clone.departmentId=this.departmentId;
    	clone.priceLevel1=this.priceLevel1;
    	clone.priceLevel2=this.priceLevel2;
    	clone.priceLevel3=this.priceLevel3;
    	clone.priceLevel4=this.priceLevel4;
    	clone.priceNegative=this.priceNegative;
    	clone.priceAsporto=this.priceAsporto;

    	clone.negative=this.negative;
    	clone.isCooking=this.isCooking;
    	clone.IsMenuFisso=this.IsMenuFisso;
    	clone.idContiAperti =this.idContiAperti;
    	clone.Listino=this.Listino;
		
		return clone;
	}

	/**
	 * Compares only isCooking, departmentId, description, negative and id. Two entries that differ
	 * only in prices, Listino, idContiAperti or IsMenuFisso count as the same. The receiver's
	 * description must be non-null, since equals is called on it.
	 */
	public Boolean checkIfIsTheSame(DepartmentChange comp){

		Boolean isTheSame = true;

		if (this.isCooking!=comp.isCooking ||
				this.departmentId!=comp.departmentId || !this.description
				.equals(comp.description) || (this.negative == null ? comp.negative != null : !this.negative.equals(comp.negative)) ||
				this.id!=comp.id)
			isTheSame= false;

		return isTheSame;
	}

	public long getDepartmentId() {
		return departmentId;
	}

	public String getDescription() {
		return description;
	}

	public long getId() {
		return id;
	}
	
	public int getIdContiAperti() {
		return idContiAperti;
	}
	
	public boolean getIsCooking () {
		return isCooking;
	}

    public int getListino() {
        return Listino;
    }

    public Boolean getNegative() {
		return negative;
	}

	/**
	 * Listino 2 with selection 3 gives priceLevel2. Listino 0 with selection 3 gives priceLevel3.
	 * Listino 6 matches nothing and falls through to the selection. If neither stage holds a value
	 * from 1 to 5, the result is priceLevel1. priceNegative is never chosen here.
	 */
	public double getPrezzoDaUsare (){
		
		if (this.Listino>0){
			if (this.Listino==1)
				return this.priceLevel1;
			if (this.Listino==2)
				return this.priceLevel2;
			if (this.Listino==3)
				return this.priceLevel3;
			if (this.Listino==4)
				return this.priceLevel4;
            if (this.Listino==5)
                return this.priceAsporto;
		}
		// CassaActivity.getInstance() is reached only when the entry's own Listino is not a value
		// from 1 to 5.
		if (CassaActivity.getInstance().getListinoSelected()>0){
			if (CassaActivity.getInstance().getListinoSelected()==1)
				return this.priceLevel1;
			if (CassaActivity.getInstance().getListinoSelected()==2)
				return this.priceLevel2;
			if (CassaActivity.getInstance().getListinoSelected()==3)
				return this.priceLevel3;
			if (CassaActivity.getInstance().getListinoSelected()==4)
				return this.priceLevel4;
            if (CassaActivity.getInstance().getListinoSelected()==5)
                return this.priceAsporto;
		}
		return this.priceLevel1;
	}

    public double getPriceAsporto() {
        return priceAsporto;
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
	
	public double getPriceNegative() {
		return priceNegative;
	}
	
	public void setDepartmentId(int departmentId) {
		this.departmentId = departmentId;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setIdContiAperti(int idContiAperti) {
		this.idContiAperti = idContiAperti;
	}
	
	public void setIsCooking(boolean isCooking) {
		this.isCooking = isCooking;
	}

	public void setIsMenuFisso(boolean isMenuFisso) {
		this.IsMenuFisso = isMenuFisso;
	}

	public void setListino(int Listino) {
		this.Listino = Listino;
	}
	
	public void setNegative(Boolean negative) {
		this.negative = negative;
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
	
	public void setPriceLevel4(double priceLevel4) {
		this.priceLevel4 = priceLevel4;
	}
	
	public void setPriceNegative(double priceNegative) {
		this.priceNegative = priceNegative;
	}

	/**
	 * Chaining to this() gives the prices, flags and Listino their zero or false defaults.
	 */
	public DepartmentChange (int id, String description, int DepartmentId){
	
		this();
		this.id = id;
		
		this.description = description;
		this.departmentId = DepartmentId;
	}
	
	/**
	 * isCooking is unboxed into the primitive field, so it must be non-null. IsMenuFisso and
	 * Listino keep their defaults of false and 0.
	 */
	public DepartmentChange (int id, String description, int DepartmentId, double priceLevel1, 
							Boolean negative, Boolean isCooking, double priceLevel2,
							double priceLevel3, double priceLevel4, double priceNegative, double placeAsporto,
							int idContiAperti
	
	){
		this();
		this.id = id;
		this.description = description;
		this.departmentId = DepartmentId;
		this.negative = negative;
		
		this.priceLevel1 = priceLevel1;
		this.priceLevel2 = priceLevel2;
		this.priceLevel3 = priceLevel3;
		this.priceLevel4 = priceLevel4;
		this.priceNegative = priceNegative;
		this.priceAsporto= placeAsporto;
		this.isCooking = isCooking;
		this.idContiAperti = idContiAperti;
	}
}
