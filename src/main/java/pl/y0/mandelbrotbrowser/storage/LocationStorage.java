/*
 * Room entity that stores one packed location string per unique name in the LocationStorage table,
 * plus a helper that saves a whole name-to-string map at once.
 */
package pl.y0.mandelbrotbrowser.storage;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.HashMap;
import java.util.LinkedList;

@Entity(tableName = "LocationStorage")
public class LocationStorage {
	
	@PrimaryKey
	public @NonNull
	String name = "";
	@ColumnInfo(name = "packed_location")
	public String packedLocation;
	
	public LocationStorage() {
	}
	
	@Ignore
	public LocationStorage(String name, String packedLocation) {
		this.name = name;
		this.packedLocation = packedLocation;
	}
	
	public static void insertAll(HashMap<String, String> map) {
		LinkedList<LocationStorage> l = new LinkedList<>();
		// Each map key becomes one row, so no name repeats within one call; DbManager.mbDatabase
		// must be set first or this call throws.
		for (String s : map.keySet())
			l.add(new LocationStorage(s, map.get(s)));
		DbManager.mbDatabase.locationDao().insertAll(l);
	}
	
}
