/*
 * Base for drawer entries, holding the title a row shows.
 */
package com.welmetix.pigeons.model.NavDrawerItem;

public class DrawerItems {
    public String title;
}
