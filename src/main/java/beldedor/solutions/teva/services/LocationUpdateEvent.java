package beldedor.solutions.teva.services;

import beldedor.solutions.teva.model.LocationDTO;

/**
 * Posted on the default EventBus by LocationUpdateService for each location fix.
 */
public class LocationUpdateEvent {
    public final LocationDTO locationDTO;

    public LocationUpdateEvent(LocationDTO locationDTO) {
        this.locationDTO = locationDTO;
    }
}
