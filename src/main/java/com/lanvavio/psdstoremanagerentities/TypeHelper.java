/*
 * Classifies stock items as beverage, food or non-food from the runtime class of their details.
 * The overloads for StockDefinitionVM, StockItemTypeVM and StockItemType unwrap step by step
 * through getTypeVM, getModel and getDetails down to the details check. A null at any level yields
 * false.
 */
package com.lanvavio.psdstoremanagerentities;

import com.lanvavio.psdstoremanagerentities.vm.StockDefinitionVM;
import com.lanvavio.psdstoremanagerentities.vm.StockItemTypeVM;

public class TypeHelper {
    /**
     * A null details object gives false, because instanceof is false for null.
     */
    public static boolean isBeverage(StockItemDetails details) {
        return details instanceof BeverageStockItemDetails;
    }

    public static boolean isBeverage(StockItemType type) {
        return type == null ? false : isBeverage(type.getDetails());
    }

    public static boolean isBeverage(StockDefinitionVM vm) {
        return vm == null ? false : isBeverage(vm.getTypeVM());
    }

    public static boolean isBeverage(StockItemTypeVM vm) {
        return vm == null ? false : isBeverage(vm.getModel());
    }

    public static boolean isFood(StockItemDetails details) {
        // Beverage details are excluded, so no details object counts as both food and beverage
        // here.
        return details instanceof FoodStockItemDetails && !(details instanceof BeverageStockItemDetails);
    }

    public static boolean isFood(StockItemType type) {
        return type == null ? false : isFood(type.getDetails());
    }

    public static boolean isFood(StockDefinitionVM vm) {
        return vm == null ? false : isFood(vm.getTypeVM());
    }

    public static boolean isFood(StockItemTypeVM vm) {
        return vm == null ? false : isFood(vm.getModel());
    }

    public static boolean isNonFood(StockItemDetails details) {
        return details instanceof NonFoodStockItemDetails;
    }

    public static boolean isNonFood(StockItemType type) {
        return type == null ? false : isNonFood(type.getDetails());
    }

    public static boolean isNonFood(StockDefinitionVM vm) {
        return vm == null ? false : isNonFood(vm.getTypeVM());
    }

    public static boolean isNonFood(StockItemTypeVM vm) {
        return vm == null ? false : isNonFood(vm.getModel());
    }
}
