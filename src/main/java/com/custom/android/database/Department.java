/*
 * Describes a department with an id, a description, a level, a subpage id and a type, and it owns
 * a list of Plu entries and a list of DepartmentChange entries. The type is always set from an
 * ordinal index. Clone copies the scalar fields and builds new lists holding the same element
 * objects.
 */
package com.custom.android.database;

import java.util.ArrayList;
import java.util.List;

public class Department {
	/**
	 * The ordinal order is what gets stored: index 0 means beni and index 1 means servizi.
	 * Reordering the constants changes what stored indexes mean.
	 */
	public enum TypeDepartment{
		beni,
		servizi
	};

	/**
	 * final fixes the reference only; callers fill and edit the list contents directly.
	 */
	final public  List<Plu>PluList = new ArrayList<Plu>();
	
	final  public  List<DepartmentChange>DepartmentChangeList = new ArrayList<DepartmentChange>();
	
	private int id;
	private int level;
	private String description;
	private TypeDepartment typeDepartment;
	private int idSubpage;

	/**
	 * level and idSubpage keep their default of 0.
	 */
	public Department()
	{
		this.id=0;
		this.description="";
		this.typeDepartment=TypeDepartment.beni;
	}
	/**
	 * The constructor takes no level or subpage, so those two are copied by hand. The lists are
	 * new, but the Plu and DepartmentChange objects are shared with the original.
	 */
	public Department Clone ()
	{
		Department toClone = new Department(this.id, this.description, this.typeDepartment.ordinal());
		toClone.level = this.level;
		toClone.idSubpage = this.idSubpage;

		for(int i=0; i < this.PluList.size(); i++)
			toClone.PluList.add(this.PluList.get(i));

		for (DepartmentChange dep : this.DepartmentChangeList)
			toClone.DepartmentChangeList.add(dep);

		return toClone;
	}

	public String getDescription() {
		return description;
	}

	public long getId() {
		return id;
	}

	public int getIdSubpage() {
		return idSubpage;
	}

	public int getLevel() {
		return level;
	}

	public TypeDepartment getTypeDepartment() {
		return typeDepartment;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIdSubpage(int idSubpage) {
		this.idSubpage = idSubpage;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * Any index other than 0 or 1 throws ArrayIndexOutOfBoundsException.
	 */
	public void setTypeDepartment(int indice) {
		this.typeDepartment = TypeDepartment.values()[indice];
	}

	public Department (int id, String description, int indice)
	{
		this.id=id;
		this.description=description;
		this.typeDepartment=TypeDepartment.values()[indice];
	}
	
	
	
}
