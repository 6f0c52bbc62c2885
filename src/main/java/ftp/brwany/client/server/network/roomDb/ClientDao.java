/*
 * Room access to saved FTP servers. insert adds a row with a generated id, getClients reads every
 * row, and updateData and deleteClient address one row by that id.
 */
package ftp.brwany.client.server.network.roomDb;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface ClientDao {

    @Insert
    void insert(ClientData clientData);

    @Query("SELECT * FROM ClientData")
    List<ClientData> getClients();

    /**
     * All four text columns are rewritten together; an id with no matching row changes nothing.
     */
    @Query("UPDATE ClientData SET name = :name, ip = :ip, username = :username, password = :password WHERE id = :id")
    void updateData(String name, String ip, String username, String password, int id);

    @Query("DELETE FROM ClientData WHERE id = :id")
    void deleteClient(int id);
}
