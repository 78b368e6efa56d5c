/*
 * Empty listener type accepted by WifiApManager.addStateListener; it declares no callbacks.
 */
package ru.evvadex.wffs;

public interface WifiApStateListener
{
}
