/*
 * Holds a single nullable Boolean result as a public field.
 */
package jp.minodex.jcc.json.auth_check;

public class JCCJSONAuthCheck {

// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	public Boolean				result;
}
