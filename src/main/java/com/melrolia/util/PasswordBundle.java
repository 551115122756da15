/*
 * Reads an optional password from a Bundle stored under the key "password".
 */
package com.melrolia.util;

import android.os.Bundle;

public final class PasswordBundle {
	
	public static boolean hasPassword(Bundle args) {
        return args.containsKey("password");
    }
	
	/**
	 * Returns null when the key is absent. args must not be null.
	 */
	public static String getPassword(Bundle args){
		String password = null;
		if(args.containsKey("password"))
			password = args.getString("password");
		return password;
	}

}
