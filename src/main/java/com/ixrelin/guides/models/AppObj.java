package com.ixrelin.guides.models;

import java.io.Serializable;

/**
 * A topic: a group of lessons. Travels in intents under "APPSELECTED".
 */
public class AppObj implements Serializable {
    private final int app_id;
    private final String name;

    public AppObj(int app_id, String name) {
        this.app_id = app_id;
        this.name = name;
    }

    public int getApp_id() {
        return app_id;
    }

    public String getName() {
        return name;
    }
}
