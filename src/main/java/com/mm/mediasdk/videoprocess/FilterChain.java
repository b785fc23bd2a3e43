/*
 * Keeps one SingleLineGroupFilterPlus built over a private list and forwards filter additions and
 * removals to it.
 */
package com.mm.mediasdk.videoprocess;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.filter.BasicFilter;
import project.android.imageprocessing.filter.SingleLineGroupFilterPlus;

public final class FilterChain {

	/**
	 * Given to the group's constructor and not otherwise touched by this class.
	 */
	@NonNull
	private final List<BasicFilter> filters = new ArrayList<>();

	@NonNull
	public final SingleLineGroupFilterPlus filterGroup;

	public FilterChain() {
		// the group is built on this list of filters
		filterGroup = new SingleLineGroupFilterPlus(filters);
	}

	public final void addFilter(BasicFilter filter) {
		filterGroup.addEndFilter(filter);
	}

	public final void removeFilter(BasicFilter filter) {
		filterGroup.removeFilterFromLine(filter);
	}

	public final void addFilters(List<BasicFilter> filtersList) {
		// Filters are passed on in list order; an empty list adds nothing and a null list throws
		// NullPointerException.
		for (BasicFilter filter : filtersList) {
			filterGroup.addEndFilter(filter);
		}
	}

}
