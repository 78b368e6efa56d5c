/*
 * Text watcher for the recipient address field that clears the shown recipient name after every
 * edit. That includes programmatic setText, which is why code that fills in a peer must set the
 * name after the address.
 */
package ru.evvadex.wffs;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Hides the recipient's name when the recipient address changes, as the name belonged to the old
 * address. Whoever sets a peer's address sets its name after it.
 */
class RecipientIpWatcher implements TextWatcher
{
	final MainActivity activity;

	RecipientIpWatcher(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		// Any edit clears the name, even one that ends in the same address.
		activity.setRecipientName(null);
	}
}
