/*
 * Adapts Observer so subclasses get only HolderMessage arguments, through a typed update.
 */
package com.calneno.common.widget.recyclerview.support;

import java.util.Observable;
import java.util.Observer;

public abstract class Subscriber implements Observer {

    @Override
    public void update(Observable o, Object arg) {
        // Other argument types, including null, are dropped.
        if (arg instanceof HolderMessage) {
            update((HolderMessage) arg);
        }
    }

    abstract public void update(HolderMessage message);
}
