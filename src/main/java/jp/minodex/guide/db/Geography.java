/*
 * Stores one result string per URL; the url column is unique, so a table holds at most one row for
 * any URL.
 */
package jp.minodex.guide.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "Geography")
public class Geography extends Model {
	@Column(name = "url", unique = true)
	public String URL;
	
	@Column(name = "result")
	public String result;
	
	/**
	 * ActiveAndroid needs a no-argument constructor to create instances when it loads rows.
	 */
	public Geography() {
		super();
	}
	
	public Geography(String URL, String result) {
		super();
		this.URL = URL;
		this.result = result;
	}
}
