/*
 * Adds request/reply reliability to a datagram socket. Each sendReceive call tags its payload with
 * an 8-byte sequence number, resends on timeout and accepts only a reply that echoes that number.
 * A RoundTripTimer, reset on construction, on connect and after a failed exchange, supplies the
 * wait for each attempt and learns from the measured round trip.
 */
package udp.server;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.DatagramSocketImpl;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;

public class ReliableDatagramSocket extends DatagramSocket {

    RoundTripTimer roundTripTimer = new RoundTripTimer();

    /**
     * Set when an exchange gives up, so the next call starts with a fresh timer.
     */
    private boolean reinit = false;
    private long sendSequenceNo = 0;
    private long recvSequenceNo = 0;


    public ReliableDatagramSocket(SocketAddress bindaddr) throws SocketException {
        super(bindaddr);
        init();
    }

    public ReliableDatagramSocket(DatagramSocketImpl impl) {
        super(impl);
        init();
    }

    public ReliableDatagramSocket(int port, InetAddress laddr) throws SocketException {
        super(port, laddr);
        init();
    }

    public ReliableDatagramSocket(int port) throws SocketException {
        super(port);
        init();
    }

    private void init() {
        this.roundTripTimer = new RoundTripTimer();
    }

    @Override
    public void connect(SocketAddress dest) {
        try {
            super.connect(dest);
        } catch (SocketException e) {
            e.printStackTrace();
        }
        init();
    }

    /**
     * Synchronized so concurrent callers cannot interleave sequence numbers or timer updates on
     * one socket.
     */
    public synchronized void sendReceive(DatagramPacket sendPacket, DatagramPacket recvPacket) throws IOException {
        if (reinit) {
            init();
            reinit = false;
        }
        roundTripTimer.newPacket();
        long now = System.currentTimeMillis();
        long seqNo = getSendSequenceNo();
        // シーケンス番号(8バイト)を先頭に付けて送信する
        ByteBuffer request = ByteBuffer.allocate(Long.BYTES + sendPacket.getLength());
        request.putLong(seqNo).put(sendPacket.getData(), sendPacket.getOffset(), sendPacket.getLength());
        DatagramPacket packet = new DatagramPacket(request.array(), request.capacity());
        if (sendPacket.getAddress() != null) {
            packet.setSocketAddress(sendPacket.getSocketAddress());
        }
        // Room for the sequence prefix plus the caller's usable buffer: a 512-byte buffer at
        // offset 0 gives 520 bytes.
        byte[] buffer = new byte[Long.BYTES + recvPacket.getData().length - recvPacket.getOffset()];
        DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
        while (true) {
            send(packet);
            // With the initial 3-second timeout the waits run 3000, 6000, 12000, 24000 and 48000
            // ms, and the fifth expiry exceeds the retransmission limit and rethrows.
            setSoTimeout((int) (roundTripTimer.currentTimeout() * 1000));
            try {
                // 以前の要求への遅れた応答は捨てて待ち続ける
                do {
                    receive(reply);
                } while (reply.getLength() < Long.BYTES || ByteBuffer.wrap(buffer).getLong() != seqNo);
                break;
            } catch (SocketTimeoutException e) {
                // 再送回数を超えたら、次回はタイマーを初期化してやり直す
                if (roundTripTimer.isTimeout()) {
                    reinit = true;
                    throw e;
                }
            }
        }
        recvSequenceNo = seqNo;
        // Elapsed time spans every attempt, so retransmissions inflate the sample.
        roundTripTimer.stoppedAt(System.currentTimeMillis() - now);
        // Strips the prefix, and the reply buffer was sized so the payload fits recvPacket from
        // its offset.
        int length = reply.getLength() - Long.BYTES;
        System.arraycopy(buffer, Long.BYTES, recvPacket.getData(), recvPacket.getOffset(), length);
        recvPacket.setLength(length);
        recvPacket.setSocketAddress(reply.getSocketAddress());
    }

    private long getSendSequenceNo() {
        return sendSequenceNo++;
    }


}
