/**
 * Conscrypt off for every test here: the JDK's TLS talks to the backend stand-in, whose handshake
 * Robolectric's Conscrypt fails once installed in the JVM.
 */
@ConscryptMode(ConscryptMode.Mode.OFF)
package mx.rendadex.techelkm;

import org.robolectric.annotation.ConscryptMode;
