package com.fennenex.lib.listitem;

/**
 * A ValueRangeItem with its own view type.
 */
public final class ExtendedValueRangeItem extends ValueRangeItem
{
	@Override
	public final int getViewType()
	{
		// Only the view type differs from ValueRangeItem. The range and unit fields are inherited.
		return 12;
	}
}
