/*
 * Declares an empty class with no fields or methods.
 */
package jp.minodex.core.json.minodex;

public class Weather {
}
