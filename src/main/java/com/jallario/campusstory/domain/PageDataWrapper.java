/*
 * One page of results: its items, the total count and the search time.
 */
package com.jallario.campusstory.domain;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 分页数据的包装:本页的数据、总数和服务器查询的时间
 */
public class PageDataWrapper<T> {

	private List<T> Data;

	private int Total;

	private Date SearchTime;

	/**
	 * 不返回null,没有数据时为空列表
	 */
	public List<T> getData() {
		// Replaces a missing list with an empty one and keeps it, so callers can loop over the
		// result without a null check.
		if (Data == null) {
			Data = new ArrayList<T>();
		}
		return Data;
	}

	/**
	 * Reads the field directly and creates nothing; gives false for both a null and an empty list.
	 */
	public boolean hasData() {
		return Data != null && Data.size() > 0;
	}

	public int getTotal() {
		return Total;
	}

	public Date getSearchTime() {
		return SearchTime;
	}
}
