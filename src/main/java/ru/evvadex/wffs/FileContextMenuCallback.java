/*
 * Lets the list's owner fill a row's context menu, given the row position.
 */
package ru.evvadex.wffs;

import android.view.ContextMenu;

public interface FileContextMenuCallback
{
	void populateContextMenu(ContextMenu menu, int position);
}
