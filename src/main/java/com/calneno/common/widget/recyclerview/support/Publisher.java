/*
 * Broadcasts messages through java.util.Observable: postValue wraps the target holder class, the
 * item and the message in a HolderMessage for every subscribed Subscriber.
 */
package com.calneno.common.widget.recyclerview.support;

import com.calneno.common.widget.recyclerview.TalentSupportHolder;

import java.util.Observable;

public class Publisher extends Observable {

    /**
     * 发送消息
     */
    public void postValue(Class<? extends TalentSupportHolder> targetHolder, Object item, Object message) {
        // This must come first, because notifyObservers does nothing unless the changed flag is
        // set.
        setChanged();
        HolderMessage msg = new HolderMessage();
        msg.setItemValue(item);
        msg.setHolderClass(targetHolder);
        msg.setMessage(message);
        notifyObservers(msg);
    }

    /**
     * 订阅监听者
     */
    public void subscribe(Subscriber subscriber) {
        addObserver(subscriber);
    }
}
