// Stand-in for com.android.vending.billing.utils.Inventory, the in-app billing helper classes
// (IabHelper family) that no registry serves; billing is an outside service that can't be had
// here.
package com.android.vending.billing.utils;

import java.util.ArrayList;
import java.util.List;

/** The items the user owns. The stand-in's user owns none: its inventories are empty. */
public class Inventory {
    Inventory() {
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>();
    }
}
