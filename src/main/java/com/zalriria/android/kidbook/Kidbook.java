package com.zalriria.android.kidbook;

import java.util.ArrayList;

public class Kidbook {
	private String title;
	private ArrayList<Page> pages;
	
	/**
	 * The constructor.
	 * @usage Using this constructor allows you to set
	 * your values manually.
	 */
	public Kidbook(){
		title = "";	
		pages = new ArrayList<Page>();
	}
	
	/**
	 * The constructor.
	 * @usage Using this constructor allows you to set 
	 * your values without having to use the setters.
	 */
	public Kidbook(String title) {
		this.title = title;
		pages = new ArrayList<Page>();
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public Page getPage(int index) {
		return pages.get(index);
	}
	
	public boolean addPage(Page page) {
		return pages.add(page);
	}
	
	public boolean removePage(Page page) {
		return pages.remove(page);
	}
	
	public int getPageLength() {
		return pages.size();
	}
}
