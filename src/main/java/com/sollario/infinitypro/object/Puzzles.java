package com.sollario.infinitypro.object;

/**
 * The puzzles feed result handed to Listeners.Listener_Puzzles.
 */
public class Puzzles {
}
