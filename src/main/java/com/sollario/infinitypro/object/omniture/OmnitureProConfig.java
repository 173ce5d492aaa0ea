package com.sollario.infinitypro.object.omniture;

/**
 * Omniture settings handed to Listeners.Listener_Omniture.
 */
public class OmnitureProConfig {
}
