/*
 * Holds a single auth string as a public field.
 */
package jp.minodex.jcc.json.auth;

public class JCCJSONAuth {

// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	public String				auth;
}
