package NorriTix;

import java.io.IOException;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The JDK HttpServer a stand-in serves on: this machine, a free port, every path handed to the
 * stand-in's handle.
 */
public abstract class StandInServer {
  protected final HttpServer server;

  protected StandInServer() throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", this::handle);
  }

  protected abstract void handle(HttpExchange ex) throws IOException;

  /**
   * Starts serving; returns the base address, http://127.0.0.1:PORT.
   */
  public String start() {
    server.start();
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }
}
