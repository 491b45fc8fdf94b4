/*
 * Account roles. DBHelper creates extra tables for every role except unknown.
 */
package com.syrenor.stpmessenger.constant;

public enum AccountRole {
	teacher, parent, student, unknown;
}
