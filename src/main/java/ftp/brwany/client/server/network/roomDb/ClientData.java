/*
 * Room entity for one saved FTP server. Name, ip, username and password are fixed by the
 * constructor, and Room fills the id on insert.
 */
package ftp.brwany.client.server.network.roomDb;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** One saved FTP server. */
@Entity
public class ClientData {
    /**
     * The constructor leaves the id at 0, which autoGenerate treats as unset, so each insert gets
     * the next free id; updateData and deleteClient later find the row by it.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String name;
    private String ip;
    private String username;
    private String password;

    public ClientData(String name, String ip, String username, String password) {
        this.name = name;
        this.ip = ip;
        this.username = username;
        this.password = password;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
