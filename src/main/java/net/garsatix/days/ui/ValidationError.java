/*
 * Validation failure kinds; the only one declared is a missing required memo.
 */
package net.garsatix.days.ui;

public enum ValidationError {
	MEMO_REQUIRED
}
