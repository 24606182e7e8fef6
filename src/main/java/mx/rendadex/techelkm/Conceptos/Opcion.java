/*
 * Pairs a catalogue id, kept as text, with the name shown for it.
 */
package mx.rendadex.techelkm.Conceptos;

/**
 * A spinner item: the catalogue id the server sent and the text shown for it.
 */
public class Opcion {

    private final String id;
    private final String nombre;

    public Opcion(String id, String nombre) {
        this.id = id;
        this.nombre = nombre;
    }

    /** The id as a number; -1 for the "Selecciona..." item. */
    public int getId() {
        // Parses on every call. Spaces are trimmed, so " 12 " gives 12, while text that is not an
        // integer throws NumberFormatException.
        return Integer.parseInt(id.trim());
    }

    public String getNombre() {
        return nombre;
    }

    /** The spinner shows this text. */
    @Override
    public String toString() {
        return nombre;
    }
}
