/*
 * Built from a map and two strings, where the library's public constructor takes a Bundle.
 */
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase.messaging), which the
 * registry does not serve. A push message: its data payload and, when a title or a body is given,
 * its notification part. Tests build one with the public constructor.
 */
public class RemoteMessage {

    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(Map<String, String> data, String titulo, String cuerpo) {
        this.data = data != null ? new HashMap<>(data) : new HashMap<String, String>();
        this.notification = (titulo != null || cuerpo != null) ? new Notification(titulo, cuerpo) : null;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private final String titulo;
        private final String cuerpo;

        Notification(String titulo, String cuerpo) {
            this.titulo = titulo;
            this.cuerpo = cuerpo;
        }

        public String getTitle() {
            return titulo;
        }

        public String getBody() {
            return cuerpo;
        }
    }
}
