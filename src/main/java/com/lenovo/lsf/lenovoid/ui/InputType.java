/*
 * Labels which registration input field a validation error belongs to.
 */
package com.lenovo.lsf.lenovoid.ui;

enum InputType{
	ACCOUNT_NAME,
	PASSWORD,
	VERIFY_CODE
}
