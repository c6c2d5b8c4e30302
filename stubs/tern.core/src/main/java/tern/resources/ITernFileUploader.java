// Stand-in for the Tern client library (tern.java, tern.core), which no registry serves: sends changed files to the server.
package tern.resources;

public interface ITernFileUploader {
}
