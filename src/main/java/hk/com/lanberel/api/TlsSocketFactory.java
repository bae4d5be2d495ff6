/*
 * Makes TLS sockets for the trade and price connections from one SSLContext built in the
 * constructor and kept as a delegate factory. Every creation method passes straight to that
 * delegate. Only the method that layers TLS over an existing socket does more: it first connects a
 * bare socket itself, with a fixed timeout, and then wraps it. Trust comes from the given trust
 * managers, or from the platform defaults when none are given.
 */
package hk.com.lanberel.api;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * TLS socket factory of the trade and price connections. The default constructor trusts the
 * platform's certificate authorities; the other one the given trust managers (pinning).
 * createSocket(Socket, ...) takes a plain socket, connects it when it is not connected yet and
 * layers TLS over it.
 */
public class TlsSocketFactory extends SSLSocketFactory {

    /**
     * Milliseconds that Socket.connect waits in createSocket(Socket, ...). The other creation
     * methods connect through the delegate without this limit.
     */
    private static final int CONNECT_TIMEOUT = 15000;

    private final SSLSocketFactory delegate;

    public TlsSocketFactory() throws GeneralSecurityException {
        this(null);
    }

    public TlsSocketFactory(TrustManager[] trustManagers) throws GeneralSecurityException {
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is sent. Null trust managers make JSSE use
        // its default trust store, and null randomness uses its default source. Failures surface
        // as GeneralSecurityException.
        context.init(null, trustManagers, null);
        this.delegate = context.getSocketFactory();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // An already connected socket is wrapped as it is; host and port then only name the peer
        // for the TLS handshake.
        if (!s.isConnected()) {
            s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
        }
        return delegate.createSocket(s, host, port, autoClose);
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return delegate.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return delegate.createSocket(address, port, localAddress, localPort);
    }
}
