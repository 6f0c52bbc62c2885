/*
 * Room database, version 1, whose only table is ClientData, reached through dao().
 */
package ftp.brwany.client.server.network.roomDb;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {ClientData.class}, version = 1, exportSchema = false)
public abstract class Mydatabase extends RoomDatabase {

    public abstract ClientDao dao();
}
