package com.valdanix.lib.storage;

/**
 * One backend's settings in Databases. Nothing reads a member of it yet.
 */
public class Database {
}
