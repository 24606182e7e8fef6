/*
 * getReference always gives the root, the empty path, with no bucket named.
 */
package com.google.firebase.storage;

/**
 * Stand-in for Firebase Cloud Storage (com.google.firebase.storage), which the registry does not
 * serve. The files live in the backend stand-in under https://app.example/storage/&lt;path&gt;
 * (see {@link StorageReference}).
 */
public class FirebaseStorage {

    private static final FirebaseStorage instancia = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return instancia;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
