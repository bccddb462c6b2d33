/*
 * Holds a page's number, whether it is shown, its item count, the total item count and a TextView,
 * through plain getters and setters with no checks.
 */
package com.custom.android.kmon.dao;

import android.widget.TextView;

public class Page {
	private int IDPage;
	private boolean IsShowed;
	private int PageItems;
	private int TotalItems;
	/**
	 * Holds a reference to the TextView, so the Page keeps that view alive while the Page is in
	 * use.
	 */
	private TextView TxtView;
	
	/**
	 * Leaves the numbers at 0, IsShowed false and TxtView null until the setters are called.
	 */
	public Page(){
		
	}
	public Page(int idPage, boolean isShowed, int items, int total, TextView txtView){
		this.IDPage = idPage;
		this.IsShowed = isShowed;
		this.PageItems = items;
		this.TotalItems = total;
		this.TxtView = txtView;
	}
	public int getIDPage() {
		return IDPage;
	}
	public boolean getIsShowed() {
		return IsShowed;
	}
	public int getPageItems() {
		return PageItems;
	}
	public int getTotalItems() {
		return TotalItems;
	}
	public TextView getTxtView() {
		return TxtView;
	}
	
	public void setIDPage(int IDPage) {
		this.IDPage = IDPage;
	}
	public void setIsShowed(boolean isShowed) {
		this.IsShowed = isShowed;
	}
	public void setPageItems(int items) {
		this.PageItems = items;
	}
	public void setTotalItems(int total) {
		this.TotalItems = total;
	}
	public void setTxtView(TextView txtView) {
		this.TxtView = txtView;
	}
}
