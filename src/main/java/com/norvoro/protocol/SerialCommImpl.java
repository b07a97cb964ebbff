/*
 * Binder endpoint whose sendCommand writes the fixed bytes from KeyMaterial to the dongle listener
 * thread as raw data; the listener must be supplied at construction.
 */
package com.norvoro.protocol;

import com.norvoro.service.keys.KeyMaterial;
import com.sylano.services.avi.DongleListenerThread;

final public class SerialCommImpl extends SerialCommStub
{
    DongleListenerThread service = null;

    public SerialCommImpl(DongleListenerThread listener) {
        // A null listener fails here at construction, not later on the first sendCommand.
        if (listener == null)
            throw new NullPointerException();

        service = listener;
    }


    @Override
    public final void sendCommand() {
        service.sendRaw(KeyMaterial.keyBytes);
    }


}
