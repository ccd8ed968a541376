package udp.server;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.DatagramSocketImpl;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.SocketException;

public class ReliableDatagramSocket extends DatagramSocket {

    RoundTripTimer roundTripTimer = new RoundTripTimer();

    private boolean reinit = false;
    private long sendSequenceNo = 0;
    private long recvSequenceNo = 0;


    public ReliableDatagramSocket(SocketAddress bindaddr) throws SocketException {
        super(bindaddr);
        init();
        init();
    }

    public ReliableDatagramSocket(DatagramSocketImpl impl) {
        super(impl);
        init();
    }

    public ReliableDatagramSocket(int port, InetAddress laddr) throws SocketException {
        super(port, laddr);
        init();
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

    public synchronized void sendReceive(DatagramPacket sendPacket, DatagramPacket recvPacket) {
        if (reinit) {
            init();
            reinit = false;
        }
        roundTripTimer.newPacket();
        long now = System.currentTimeMillis();
        long seqNo = getSendSequenceNo();
    }

    private long getSendSequenceNo() {
        return 0;
    }


}
