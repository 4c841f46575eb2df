package com.ixtania.data;

/**
 * The songs' local store. SongsAdapter keeps a field of this type and nothing calls it yet, so it
 * has no members.
 */
public class DatabaseHelper {
}
