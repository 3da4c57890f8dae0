package com.obvifen.base_lib;

/**
 * Called when the player confirms a dialog.
 */
public interface X3DListener {
    void x3dCallback();
}
