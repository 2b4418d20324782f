/*
 * Base for classes that react to heartbeat frames. registerModel stores the model and subscribes
 * this object to its SDO changes, so nothing arrives before that call. sdoChanged filters
 * heartbeat COB-IDs and passes each one, with its state byte, to the subclass's onHeartbeat.
 */
package se.alretra.microconf.system.communication2;

import se.alretra.microconf.system.model.IModel;
import se.alretra.microconf.system.model.IModelHolder;
import se.alretra.microconf.system.model.ISdoChangedListener;
import se.alretra.microconf.system.model.Sdo;
import se.alretra.microconf.system.util.log.MicroLogger;

public abstract class NMTStateListener implements IModelHolder, ISdoChangedListener {

    protected IModel model;

    @Override
    public void registerModel(IModel model) {
        this.model = model;
        this.model.addSdoListener(this);
    }

    @Override
    public void sdoChanged(Sdo sdo) {
        // Matches only when all three bits of 0x700 are set: 0x705 & 0x700 gives 0x700 and passes,
        // while 0x605 gives 0x600 and is skipped. A first data byte of -1 is logged and dropped
        // instead of being passed on.
        if ((sdo.getCobId() & 0x700) == 0x700) {
            int state = sdo.getFirstDataByte();
            if(state == -1) {
                MicroLogger.getLogger().warning("Erronous heartbeat recieved");
                return;
            }
            onHeartbeat(sdo.getCobId(), state);
        }
    }

    protected abstract void onHeartbeat(int cobId, int state);
}
