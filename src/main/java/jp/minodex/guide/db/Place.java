/*
 * Stores one place as a row where every attribute is a text column, including latitude, longitude,
 * altitude and the level values, so callers convert numbers themselves. The identifier column is
 * unique across the table. Additional rows refer back to a Place through their place column, and
 * getAdditionals reads them back from that link.
 */
package jp.minodex.guide.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.List;

@Table(name = "Place")
public class Place extends Model {
	/**
	 * Unique column: saving a second Place with an identifier already in the table breaks the
	 * constraint instead of adding a row.
	 */
	@Column(name = "identifier", unique = true)
	public String identifier;
	
	@Column(name = "facility")
	public String facility;
	
	@Column(name = "facilityType")
	public String facilityType;
	
	@Column(name = "title")
	public String title;
	
	@Column(name = "zipCode")
	public String zipCode;
	
	@Column(name = "address")
	public String address;
	
	@Column(name = "satelliteTel")
	public String satelliteTel;
	
	@Column(name = "tel")
	public String tel;
	
	@Column(name = "fax")
	public String fax;
	
	@Column(name = "latitude")
	public String latitude;
	
	@Column(name = "longitude")
	public String longitude;
	
	@Column(name = "altitude")
	public String altitude;
	
	@Column(name = "equipment")
	public String equipment;
	
	@Column(name = "strom_level")
	public String strom_level;
	
	@Column(name = "tsunami_level")
	public String tsunami_level;
	
	@Column(name = "storm_level")
	public String storm_level;
	
	@Column(name = "href")
	public String href;
	
	@Column(name = "annotationImage")
	public String annotationImage;
	
	@Column(name = "annotationId")
	public String annotationId;
	
	/**
	 * getMany selects Additional rows whose place column equals this row's id; with no such rows
	 * the list is empty.
	 */
	public List<Additional> getAdditionals() {
		return getMany(Additional.class, "place");
	}
}
