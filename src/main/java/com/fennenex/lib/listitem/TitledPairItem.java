package com.fennenex.lib.listitem;

/**
 * A PairItem with its own view type.
 */
public final class TitledPairItem extends PairItem
{
	@Override
	public final int getViewType()
	{
		// Only the view type differs from PairItem. The stored texts are the same.
		return 13;
	}

	public final String getText()
	{
		return getLeftText();
	}
}
