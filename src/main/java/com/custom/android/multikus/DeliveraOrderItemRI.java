/*
 * Serializable value object for one item of an order. It carries the item's identifiers, category,
 * name, quantity, unit label and several long price figures, plus a list of variation items of the
 * same type. Each getter and setter uses a snake_case name for one camelCase field and does
 * nothing else, so nothing is checked or derived here.
 */
package com.custom.android.multikus;

import java.io.Serializable;
import java.util.ArrayList;

public class DeliveraOrderItemRI implements Serializable {
    /**
     * The price fields are stored independently; no method here relates calculatedPrice to price,
     * unitPrice or qty.
     */
    public long calculatedPrice;
    public int categoryId;
    public String categoryName;
    public long externalItemId;
    public long externalVariationId;
    public String itemId;
    public String itemName;
    public long lookappId;
    /**
     * Variations nest as items of this same type, so an item can form a tree. The field is null
     * until it is set.
     */
    public ArrayList<DeliveraOrderItemRI> orderVariations;
    public long price;
    /**
     * The quantity is a whole number, so fractional quantities cannot be held here.
     */
    public long qty;
    public String unitOfMeasureLabel;
    public long unitPrice;

    public long getCalculated_price() {
        return this.calculatedPrice;
    }

    public int getCategory_id() {
        return this.categoryId;
    }

    public String getCategory_name() {
        return this.categoryName;
    }

    public long getExternal_item_id() {
        return this.externalItemId;
    }

    public long getExternal_variation_id() {
        return this.externalVariationId;
    }

    public String getItem_id() {
        return this.itemId;
    }

    public String getItem_name() {
        return this.itemName;
    }

    public long getLookapp_id() {
        return this.lookappId;
    }

    public ArrayList<DeliveraOrderItemRI> getOrder_variations() {
        return this.orderVariations;
    }

    public long getPrice() {
        return this.price;
    }

    public long getQty() {
        return this.qty;
    }

    public String getUnit_of_measure_label() {
        return this.unitOfMeasureLabel;
    }

    public long getUnit_price() {
        return this.unitPrice;
    }

    public void setCalculated_price(long calculatedPrice) {
        this.calculatedPrice = calculatedPrice;
    }

    public void setCategory_id(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategory_name(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setExternal_item_id(long externalItemId) {
        this.externalItemId = externalItemId;
    }

    public void setExternal_variation_id(long externalVariationId) {
        this.externalVariationId = externalVariationId;
    }

    public void setItem_id(String itemId) {
        this.itemId = itemId;
    }

    public void setItem_name(String itemName) {
        this.itemName = itemName;
    }

    public void setLookapp_id(long lookappId) {
        this.lookappId = lookappId;
    }

    /**
     * Stores the list reference, so later changes to that list show up in this item.
     */
    public void setOrder_variations(ArrayList<DeliveraOrderItemRI> orderVariations) {
        this.orderVariations = orderVariations;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public void setQty(long qty) {
        this.qty = qty;
    }

    public void setUnit_of_measure_label(String unitOfMeasureLabel) {
        this.unitOfMeasureLabel = unitOfMeasureLabel;
    }

    public void setUnit_price(long unitPrice) {
        this.unitPrice = unitPrice;
    }
}
