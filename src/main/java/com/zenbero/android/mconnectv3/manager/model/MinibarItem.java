/*
 * Holds one minibar item: id, name, unit price, quantity and cost, kept as separate fields with no
 * arithmetic between them, so the class never derives cost from price and quantity.
 */
package com.zenbero.android.mconnectv3.manager.model;

public class MinibarItem {

	private long id;
	private String name;
	private double price;
	private int qty;
	private double cost;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getQty() {
		return qty;
	}

	public void setQty(int qty) {
		this.qty = qty;
	}

	public double getCost() {
		return cost;
	}

	public void setCost(double cost) {
		this.cost = cost;
	}
}
