/*
 * Timeout bounds are in seconds and are multiplied by 1000 when set on the socket.
 */
package udp.server;

public interface ReliabilityConstants {
    static final int MIN_RETRANSMIT_TIMEOUT = 1;
    static final int MAX_RETRANSMIT_TIMEOUT = 64;
    static final int MAX_RETRANSMISSIONS = 4;
}
