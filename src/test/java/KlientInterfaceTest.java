/*
 * Drives a real client window against a local listening socket. The test builds the client aimed
 * at that socket and accepts its connection. A Robot clicks and types into the text field, and the
 * test reads what arrives as lines on the server side. The test then writes lines back, waits for
 * them to appear in the text area, and checks that a blank entry sent nothing.
 */
import static java.awt.event.KeyEvent.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.io.BufferedReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class KlientInterfaceTest {

  /**
   * Depth-first search that checks each child before descending into it, returning the first
   * component of the requested type or null when none matches.
   */
  static <T> T hitta(Container c, Class<T> typ) {
    for (Component k : c.getComponents()) {
      if (typ.isInstance(k)) return typ.cast(k);
      T t = k instanceof Container ? hitta((Container) k, typ) : null;
      if (t != null) return t;
    }
    return null;
  }

  static void skriv(Robot robot, int... tangenter) {
    for (int t : tangenter) { robot.keyPress(t); robot.keyRelease(t); }
    robot.waitForIdle();
  }

  @Test
  void enterSkickarRadenOchSvaretVisas() throws Exception {
    // Port 0 lets the system pick a free port, which is then handed to the client as text.
    try (ServerSocket server = new ServerSocket(0)) {
      KlientInterface klient = new KlientInterface(new String[]{"127.0.0.1", "" + server.getLocalPort()});
      try (Socket s = server.accept()) {
        BufferedReader in = ServerTest.lasare(s);
        assertEquals("Connected to 127.0.0.1", hitta(klient, JLabel.class).getText().trim());
        JTextField falt = hitta(klient, JTextField.class);
        // Robot clicks need screen coordinates, and getLocationOnScreen only works once the field
        // is showing.
        ServerTest.vanta(falt::isShowing);
        Robot robot = new Robot();
        Point p = falt.getLocationOnScreen();
        robot.mouseMove(p.x + 5, p.y + 5);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        // Key events go to the focused component, so typing before focus arrives would be lost.
        ServerTest.vanta(falt::hasFocus);

        skriv(robot, VK_H, VK_E, VK_J, VK_ENTER);
        assertEquals("hej", in.readLine());
        // Waiting for the field to clear keeps the clearing from the first send from wiping the
        // text set next.
        ServerTest.vanta(() -> falt.getText().isEmpty());
        falt.setText("blåbär");
        skriv(robot, VK_ENTER);
        assertEquals("blåbär", in.readLine());

        skriv(robot, VK_SPACE, VK_SPACE, VK_ENTER);
        // Lines sent together show at once, not one a second.
        s.getOutputStream().write("1\n2\n3\n4\n5\n6\nsvär\n".getBytes(StandardCharsets.UTF_8));
        JTextArea area = hitta(klient, JTextArea.class);
        ServerTest.vanta(() -> area.getText().contains("svär"));
        assertFalse(in.ready(), "a whitespace-only entry sends nothing");
      } finally {
        // Disposing in finally closes the window even when an assertion fails.
        klient.dispose();
      }
    }
  }
}
