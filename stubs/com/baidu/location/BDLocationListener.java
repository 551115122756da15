// Stand-in for com.baidu.location.BDLocationListener of the Baidu location SDK (not served by any
// registry): only what this app calls.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
