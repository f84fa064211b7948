/*
 * A drawer entry that pairs its title with an Android drawable resource ID for its icon.
 */
package com.welmetix.pigeons.model.NavDrawerItem;

public class Main_DrawerItems extends DrawerItems {
    public int imageResourceID;

    public Main_DrawerItems(String title,int imgResID)
    {
        this.title=title;
        this.imageResourceID=imgResID;

    }
}
