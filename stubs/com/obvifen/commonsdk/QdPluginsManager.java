// Stand-in for the maker's SDK: its plug-ins. No webus (customer service) plug-in is here.
package com.obvifen.commonsdk;

public class QdPluginsManager {

    private static final QdPluginsManager sInstance = new QdPluginsManager();

    public static QdPluginsManager getInstance() {
        return sInstance;
    }

    public boolean hasWebusPlugin() {
        return false;
    }
}
