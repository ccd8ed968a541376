/*
 * Tracks a smoothed round-trip time and its mean deviation in seconds. From these it derives a
 * retransmit timeout in whole seconds, clamped to 1–64, which each timeout doubles while counting
 * retransmissions.
 */
package udp.server;

public class RoundTripTimer {

    float roundTripTime = 0;
    float smoothedTripTime = 0;
    float deviation = 0.75f;
    short retransmissions = 0;
    /**
     * Starts at 3 seconds: 0 + 4 × 0.75 = 3.
     */
    float currentTimeout = minmax(calculateRetransmitTimeout());

    private int calculateRetransmitTimeout() {
        // The cast truncates before clamping, so 2.475 becomes 2.
        return (int) (smoothedTripTime + 4 * deviation);
    }

    private float minmax(float val) {
        return Math.min(Math.max(val, ReliabilityConstants.MIN_RETRANSMIT_TIMEOUT), ReliabilityConstants.MAX_RETRANSMIT_TIMEOUT);
    }



    void newPacket() {
        retransmissions = 0;
    }

    float currentTimeout() {
        return currentTimeout;
    }


    /**
     * After a 200 ms reply from fresh state, smoothed becomes 0.025, deviation 0.6125 and the
     * timeout 2.475, truncated to 2 seconds.
     */
    void stoppedAt(long time) {
        roundTripTime = time / 1000.0F;
        double delta = roundTripTime - smoothedTripTime;
        smoothedTripTime += delta / 8;
        deviation += (Math.abs(delta) - deviation) / 4;
        currentTimeout = minmax(calculateRetransmitTimeout());
    }

    /**
     * タイムアウトを返す
     * retransmissionsがMAX_RETRANSMISSIONSを超えた場合、タイムアウトとする
     *
     * @return タイムアウトフラグ
     */
    boolean isTimeout() {
        // The doubled value skips minmax, so starting from 3 it reaches 96 on the fifth call.
        currentTimeout *= 2;
        retransmissions++;
        return retransmissions > ReliabilityConstants.MAX_RETRANSMISSIONS;
    }

}
