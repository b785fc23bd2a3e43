/*
 * Saves the item's config through ResourceParams. A failed save only reports an event; handle
 * returns true either way, so this step never reports failure.
 */
package com.mm.mediasdk.dynamicresources.handlers;

import com.mm.mediasdk.dynamicresources.DynamicResourceItem;
import com.mm.mediasdk.dynamicresources.ResourceParams;
import com.mm.mediasdk.dynamicresources.events.ResourceEvents;

public final class UpdateConfigHandler extends ResourceHandler {

    public UpdateConfigHandler() {
        super("UpdateConfigHandler");
    }

    @Override
    public final boolean handle(DynamicResourceItem item) {
        if (!ResourceParams.saveConfig(item)) {
            ResourceEvents.reportEvent("Event_Resource_Save_Config");
            return true;
        }
        return true;
    }
}
