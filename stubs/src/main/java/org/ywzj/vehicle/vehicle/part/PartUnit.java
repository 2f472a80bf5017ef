// Stand-in for the ywzj vehicle mod's PartUnit (not served by any registry).
package org.ywzj.vehicle.vehicle.part;

import org.ywzj.vehicle.entity.vehicle.AbstractVehicle;

/** A part of a hull built from its data (weapon stations are the parts the hull carries here). */
public abstract class PartUnit<D> {
    protected final AbstractVehicle vehicle;
    protected final D data;

    protected PartUnit(AbstractVehicle vehicle, D data) {
        this.vehicle = vehicle;
        this.data = data;
    }

    public AbstractVehicle getVehicle() { return vehicle; }
    public D getData() { return data; }

    /** Per hull tick. */
    public abstract void tick();
}
