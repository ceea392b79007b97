/*
 * Tests the chat server through real sockets and also supplies helpers that the client test
 * reuses. The helpers find a free port, poll a condition, open a UTF-8 line reader with a timeout,
 * and skip lines until a wanted one arrives. The first test connects two clients and checks that a
 * message is relayed to both with the sender's address, and that the window title tracks the
 * client count. The other tests check the fallback port and that a taken port prints only the
 * offline message.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

class ServerTest {

  static int ledigPort() throws IOException {
    // The probe socket is closed before returning so the server under test can bind the same port.
    try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
  }

  // Waits at most five seconds for the condition.
  static void vanta(BooleanSupplier villkor) throws InterruptedException {
    long slut = System.currentTimeMillis() + 5000;
    while (!villkor.getAsBoolean() && System.currentTimeMillis() < slut) Thread.sleep(20);
    // Rechecking after the loop turns a timeout into an assertion failure instead of a silent
    // return.
    assertTrue(villkor.getAsBoolean());
  }

  static BufferedReader lasare(Socket s) throws IOException {
    // With a five-second timeout, readLine throws rather than blocking the test forever.
    s.setSoTimeout(5000);
    return new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
  }

  // Skips lines until the expected one; a timeout or the end of the stream fails the test.
  static void lasTill(BufferedReader in, String rad) throws IOException {
    // At end of stream readLine returns null, so equals throws and the test fails.
    while (!in.readLine().equals(rad)) {}
  }

  @Test
  void skickarVidareTillAllaOchRaknarKlienter() throws Exception {
    int port = ledigPort();
    Server server = new Server(new String[]{"" + port});
    try (Socket a = new Socket("127.0.0.1", port); Socket b = new Socket("127.0.0.1", port)) {
      BufferedReader inA = lasare(a), inB = lasare(b);
      lasTill(inA, "Klient kopplad: 127.0.0.1");
      lasTill(inB, "Klient kopplad: 127.0.0.1");
      // The count only reaches two after the server has handled both connections.
      vanta(() -> server.getTitle().endsWith(":" + port + " , Clients: 2"));
      a.getOutputStream().write("blåbär\n".getBytes(StandardCharsets.UTF_8));
      lasTill(inA, "127.0.0.1: blåbär");
      lasTill(inB, "127.0.0.1: blåbär");
      b.close();
      vanta(() -> server.getTitle().endsWith(" , Clients: 1"));
    } finally {
      server.dispose();
    }
  }

  @Test
  void portUtanforIntervalletGerStandardporten() {
    Server server = new Server(new String[]{"80"});
    server.dispose();
    // A port of 80 is not accepted, so the server falls back to 2000.
    assertEquals(2000, server.port);
  }

  @Test
  void upptagenPortSkriverBaraOffline() throws Exception {
    PrintStream ut = System.out;
    ByteArrayOutputStream fangat = new ByteArrayOutputStream();
    try (ServerSocket upptagen = new ServerSocket(0)) {
      // Autoflush makes each println reach the buffer at once, and the finally block always
      // restores the real System.out.
      System.setOut(new PrintStream(fangat, true));
      new Server(new String[]{"" + upptagen.getLocalPort()}).dispose();
    } finally {
      System.setOut(ut);
    }
    assertTrue(fangat.toString().contains("Server offline!!"));
    assertFalse(fangat.toString().contains("Server online!"));
  }
}
