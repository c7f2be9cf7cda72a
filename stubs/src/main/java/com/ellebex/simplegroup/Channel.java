// Stand-in for the simplegroup library's Channel: a group of peers that publish serializable
// messages to each other as UDP datagrams over a real socket; peers are "host" or "host:port".
package com.ellebex.simplegroup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Channel {

    private static final Logger LOG = LoggerFactory.getLogger(Channel.class);
    private static final int MAX_DATAGRAM = 65507;

    private final int _port;
    private final String _groupName;
    private final String _id = UUID.randomUUID().toString();
    private final DatagramSocket _socket;
    private final List<InetSocketAddress> _peers = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService _pinger = Executors.newSingleThreadScheduledExecutor(r -> {
        final Thread t = new Thread(r, "simplegroup-ping");
        t.setDaemon(true);
        return t;
    });
    private volatile ChannelListener _listener;
    private ScheduledFuture<?> _ping;

    /** What travels in one datagram; a null payload is a ping. */
    private static final class Envelope implements Serializable {
        private static final long serialVersionUID = 1L;
        final String _group;
        final String _sender;
        final Serializable _payload;

        Envelope(final String group, final String sender, final Serializable payload) {
            _group = group;
            _sender = sender;
            _payload = payload;
        }
    }

    public Channel(final int port, final String groupName) throws SocketException {
        _port = port;
        _groupName = groupName;
        _socket = new DatagramSocket(port);
        final Thread receiver = new Thread(this::receive, "simplegroup-" + groupName);
        receiver.setDaemon(true);
        receiver.start();
    }

    public void addPeers(final String... peers) {
        for (final String peer : peers) {
            final String p = peer.trim();
            if (p.isEmpty()) {
                continue;
            }
            final int colon = p.lastIndexOf(':');
            _peers.add(colon > 0 ? new InetSocketAddress(p.substring(0, colon), Integer.parseInt(p.substring(colon + 1)))
                    : new InetSocketAddress(p, _port));
        }
    }

    public void setChannelListener(final ChannelListener listener) {
        _listener = listener;
    }

    public synchronized void setPingTime(final int pingTime) {
        if (_ping != null) {
            _ping.cancel(false);
        }
        _ping = _pinger.scheduleWithFixedDelay(() -> {
            try {
                send(new Envelope(_groupName, _id, null));
            } catch (final IOException e) {
                LOG.debug("ping failed: {}", e.getMessage());
            }
        }, pingTime, pingTime, TimeUnit.MILLISECONDS);
    }

    public void publish(final Serializable message) throws IOException {
        send(new Envelope(_groupName, _id, message));
    }

    private void send(final Envelope envelope) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(envelope);
        }
        final byte[] data = bytes.toByteArray();
        for (final InetSocketAddress peer : _peers) {
            _socket.send(new DatagramPacket(data, data.length, peer));
        }
    }

    private void receive() {
        final byte[] buffer = new byte[MAX_DATAGRAM];
        while (!_socket.isClosed()) {
            final DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                _socket.receive(packet);
                final Envelope envelope;
                try (ObjectInputStream in =
                        new ObjectInputStream(new ByteArrayInputStream(packet.getData(), 0, packet.getLength()))) {
                    envelope = (Envelope) in.readObject();
                }
                if (!_groupName.equals(envelope._group) || _id.equals(envelope._sender)) {
                    continue;
                }
                if (envelope._payload == null) {
                    LOG.debug("ping from {}", packet.getSocketAddress());
                } else if (_listener != null) {
                    _listener.messageReceived(envelope._payload);
                }
            } catch (final IOException | ClassNotFoundException | RuntimeException e) {
                if (!_socket.isClosed()) {
                    LOG.warn("simplegroup message dropped: {}", e.toString());
                }
            }
        }
    }

    public synchronized void close() {
        _pinger.shutdownNow();
        _socket.close();
    }
}
