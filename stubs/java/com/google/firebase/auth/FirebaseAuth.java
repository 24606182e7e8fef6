/*
 * State is static and shared by every caller, and each success installs a new FirebaseUser.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Authentication (com.google.firebase.auth), which the registry does not
 * serve. Accounts (email and password) and the signed-in user are kept in memory for the life of
 * the process, so a session outlives the Activity that opened it until {@link #signOut()}.
 * An email this process has not seen yet signs in as a new account (the real accounts live in the
 * sign-in service, not here); a known email needs its password. The returned Tasks are already
 * complete, and their listeners run on the main thread.
 */
public class FirebaseAuth {

    private static final FirebaseAuth instancia = new FirebaseAuth();
    private static final Map<String, String> cuentas = new HashMap<>();
    private static FirebaseUser usuarioActual;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return instancia;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return usuarioActual;
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        // Only blank input fails here; the library also rejects a malformed email and, on
        // creation, a password under six characters.
        if (vacio(email) || vacio(password)) {
            return Tasks.forException(new IllegalArgumentException("Correo o contraseña vacíos"));
        }
        if (cuentas.containsKey(email)) {
            // The library fails here with FirebaseAuthUserCollisionException rather than
            // IllegalStateException.
            return Tasks.forException(new IllegalStateException("El correo ya está en uso: " + email));
        }
        cuentas.put(email, password);
        return iniciar();
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (vacio(email) || vacio(password)) {
            return Tasks.forException(new IllegalArgumentException("Correo o contraseña vacíos"));
        }
        String guardada = cuentas.get(email);
        if (guardada != null && !guardada.equals(password)) {
            return Tasks.forException(new IllegalStateException("Contraseña incorrecta para " + email));
        }
        cuentas.put(email, password);
        return iniciar();
    }

    public synchronized void signOut() {
        usuarioActual = null;
    }

    private Task<AuthResult> iniciar() {
        final FirebaseUser usuario = new FirebaseUser();
        usuarioActual = usuario;
        return Tasks.forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return usuario;
            }
        });
    }

    private static boolean vacio(String texto) {
        return texto == null || texto.trim().isEmpty();
    }
}
