/*
 * An Activity whose onCreate only calls the superclass; it declares buttons, text fields, user and
 * password strings and warning flags, but never sets them beyond their initial null or false
 * values.
 */
package com.cynolor.sim;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

public class AuthorizeActivity extends Activity{
	
	private Button btnExit = null;
	private Button btnLogin = null;
	
	private EditText edtUser = null;
	private EditText edtPassword = null;
	
	private String user;
	private String password;
	boolean exsitUserWarning;
	boolean exsitKeyWarning;
	private boolean ret;
	private Button btnUserWarning = null;
	private Button btnKeyWarning = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
    }
}
