package com.nokia.mid.ui;

/**
 * Stand-in for the Nokia UI API's extended graphics, which no registry serves. The game only
 * passes it along and draws through the plain Graphics, so it has no members.
 */
public interface DirectGraphics {
}
