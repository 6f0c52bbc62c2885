package ftp.brwany.client.server.network.models;

/** The type of Clientlist's list; no member of it is used. */
public class Model {
}
