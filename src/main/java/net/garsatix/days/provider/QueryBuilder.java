package net.garsatix.days.provider;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Collects a table and selection clauses; build() joins the clauses with AND, each in parentheses,
 * with their arguments in the same order.
 */
final class QueryBuilder {
	String table;
	final StringBuilder selection = new StringBuilder();
	private final ArrayList<String> clauses = new ArrayList<String>();
	private final ArrayList<String> args = new ArrayList<String>();
	private String[] projection;

	QueryBuilder addSelection(String selection, String... selectionArgs) {
		if (TextUtils.isEmpty(selection)) {
			return this;
		}
		clauses.add("(" + selection + ")");
		if (selectionArgs != null) {
			Collections.addAll(args, selectionArgs);
		}
		return this;
	}

	QueryBuilder build() {
		selection.setLength(0);
		selection.append(TextUtils.join(" AND ", clauses));
		return this;
	}

	void setProjection(String[] projection) {
		this.projection = projection;
	}

	String[] getSelectionArgs() {
		return args.toArray(new String[args.size()]);
	}
}
