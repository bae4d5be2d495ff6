/*
 * Binds two string keys in ClassRegistry to FrontEndpoint and AppListResponse when registerClasses
 * runs.
 */
package app.store.bootstrap;

import app.store.model.AppListResponse;

import app.store.network.request.FrontEndpoint;
import app.store.core.registry.ClassRegistry;

public class ClientRegistrar {

    public static void registerClasses() {
        ClassRegistry.register("client.https.front", FrontEndpoint.class);
        ClassRegistry.register("client.https.diffUpgrade", AppListResponse.class);
    }
}
