/*
 * Holds a single csrf string as a public field.
 */
package jp.minodex.jcc.json.csrf;

public class JCCJSONCSRF {

// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	public String				csrf;
}
