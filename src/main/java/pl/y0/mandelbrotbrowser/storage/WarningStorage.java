/*
 * Room entity for the "warnings" table, where each row's primary-key name marks one warning chosen
 * not to be shown again.
 */
package pl.y0.mandelbrotbrowser.storage;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "warnings")
public class WarningStorage {
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "name")
    public String name;

    public WarningStorage(){
        name = "";
    }

    public WarningStorage(String name){
        this.name = name;
    }
}
