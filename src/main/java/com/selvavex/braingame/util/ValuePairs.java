package com.selvavex.braingame.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Column and value pairs of one INSERT, in the order put. Text values are quoted with their single
 * quotes doubled, so "it's" is written 'it''s'.
 */
public class ValuePairs {

	private final List<String> columns = new ArrayList<String>();
	private final List<String> values = new ArrayList<String>();

	public void put(String column, int value) {
		columns.add(column);
		values.add(String.valueOf(value));
	}

	public void put(String column, String value) {
		columns.add(column);
		values.add(value == null ? "NULL" : "'" + value.replace("'", "''") + "'");
	}

	public String getColumns() {
		return String.join(", ", columns);
	}

	public String getValues() {
		return String.join(", ", values);
	}
}
