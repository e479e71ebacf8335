/*
 * Stores a title and description tied to one Place; the Place is saved as a reference to that
 * Place's row id in the place column.
 */
package jp.minodex.guide.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "Additional")
public class Additional extends Model {
	@Column(name = "place")
	public Place place;
	
	@Column(name = "title")
	public String title;
	
	@Column(name = "description")
	public String description;
}
