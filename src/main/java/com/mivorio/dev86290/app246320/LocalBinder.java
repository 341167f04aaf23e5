/*
 * getService returns the Service passed to the constructor, typed as Service, so a caller needs a
 * cast to reach the concrete service's own methods.
 */
package com.mivorio.dev86290.app246320;

import android.app.Service;
import android.os.Binder;

/**
 * Binder handed to clients in the same process; it gives them the service object itself.
 */
public class LocalBinder extends Binder {
    private final Service service;

    public LocalBinder(Service service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }
}
