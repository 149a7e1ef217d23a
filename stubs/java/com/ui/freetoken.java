// Stand-in for the sign-in token of the audio catalogue, whose sign-in service cannot be had
// here: the catalogue's shared free token.
package com.ui;

public class freetoken {
	public static String getToken()
	{
		return "free";
	}
}
