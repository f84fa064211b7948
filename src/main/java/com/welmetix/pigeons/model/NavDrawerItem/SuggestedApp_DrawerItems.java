/*
 * A drawer entry for a suggested app, carrying its name, icon address, ID and address. The
 * constructor copies appName into the inherited title, so code reading DrawerItems.title sees the
 * app name.
 */
package com.welmetix.pigeons.model.NavDrawerItem;

public class SuggestedApp_DrawerItems extends DrawerItems {
    public String appName,appIconAddress,appID,appAddress;//title in DrawerItems is used for appname

    public SuggestedApp_DrawerItems(String _appName, String _appIconAddress, String _appID,String _appAddress)
    {
        this.appName=_appName;
        this.appIconAddress=_appIconAddress;
        this.appID=_appID;
        this.appAddress=_appAddress;
        this.title = this.appName;
    }
}
