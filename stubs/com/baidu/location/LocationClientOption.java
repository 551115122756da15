// Stand-in for com.baidu.location.LocationClientOption of the Baidu location SDK (not served by
// any registry): only what this app calls. Plain option holder read by the LocationClient stand-in.
package com.baidu.location;

public class LocationClientOption {

    public static final int NetWorkFirst = 2;

    boolean openGps;
    int priority;
    String addrType;
    String coorType;
    boolean cacheDisabled;
    boolean needPoiList;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /** "all" asks for the address and city with each fix. */
    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void disableCache(boolean disable) {
        this.cacheDisabled = disable;
    }

    public void setIsNeedLocationPoiList(boolean need) {
        this.needPoiList = need;
    }
}
