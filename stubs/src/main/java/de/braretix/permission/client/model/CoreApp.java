// Stand-in for the permission service client library: the core apps the permission service knows.
package de.braretix.permission.client.model;

public enum CoreApp {
  CONVERSATIONS, SOCIAL, DRIVE, PEOPLE, NEWS, WIKI, ADMIN
}
