/*
 * Drives GUIPanel windows on the event dispatch thread, reading their private fields through
 * reflection and clicking their buttons, then polls the console text area for expected lines.
 * openWindow calls GUIPanel.main and finds the new frame by comparing the frame list before and
 * after. Every window it opens is kept and disposed after each test. Network tests pair two
 * windows, or one window with a raw loopback ServerSocket or Socket. Two tests exercise
 * TextClickedAction and SpringUtilities.makeCompactGrid directly.
 */
package gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The window as GUIPanel.main opens it, driven through its own fields and buttons (needs a display: xvfb-run).
 */
class GUIPanelTest {

	private final List<GUIPanel> windows = new ArrayList<>();

	@AfterEach
	void closeWindows() throws Exception {
		// Disposing after every test keeps one test's windows out of the next test's frame search.
		onEdt(() -> this.windows.forEach(GUIPanel::dispose));
	}

	@ParameterizedTest
	@ValueSource(strings = {"tcp", "udp"})
	void oneWindowSendsTwoPacketsToAnother(String protocol) throws Exception {
		GUIPanel receiver = openWindow();
		GUIPanel sender = openWindow();
		assertEquals(new Dimension(350, 550), receiver.getSize());
		String port = String.valueOf(freePort());

		onEdt(() -> {
			this.<JTextField>field(receiver, protocol + "PortField").setText(port);
			this.<JButton>field(receiver, protocol + "RecvBtn").doClick();
		});
		// Once receiving starts, the button is expected to read Stop, sending to be disabled and
		// the tabs to be locked.
		assertEquals("Stop", this.<JButton>field(receiver, protocol + "RecvBtn").getText());
		assertFalse(this.<JButton>field(receiver, protocol + "SendBtn").isEnabled());
		assertFalse(this.<JTabbedPane>field(receiver, "rootTab").isEnabled());

		onEdt(() -> {
			this.<JTextField>field(sender, protocol + "IpField").setText("127.0.0.1");
			this.<JTextField>field(sender, protocol + "PortField").setText(port);
			// The spinner sets the number of packets, so sends 0 and 1 are expected and no send 2.
			this.<JSpinner>field(sender, "counter").setValue(2);
			this.<JButton>field(sender, protocol + "SendBtn").doClick();
		});
		// Lines are checked only after the sender reports it has stopped, so the send list is
		// complete.
		awaitConsole(sender, "Stop sending", 1);
		String sent = consoleText(sender);
		if (protocol.equals("tcp")) {
			assertTrue(sent.contains("Connect to : 127.0.0.1 (" + port + ")"), sent);
		}
		assertTrue(sent.contains("Sending times : 2"), sent);
		assertTrue(sent.contains("Send to (0) : 127.0.0.1 (" + port + ")"), sent);
		assertTrue(sent.contains("Send to (1) : 127.0.0.1 (" + port + ")"), sent);
		assertFalse(sent.contains("Send to (2)"), sent);
		assertEquals("パケット送信", this.<JButton>field(sender, protocol + "SendBtn").getText());

		awaitConsole(receiver, "Recv (127.0.0.1) : ", 2);
		// UDP receiving is stopped by a second click; for TCP the test expects receiving to end on
		// its own after the sender's connection ends.
		if (protocol.equals("udp")) {
			onEdt(() -> this.<JButton>field(receiver, "udpRecvBtn").doClick());
		}
		awaitConsole(receiver, "Stop receiving", 1);
		assertEquals(protocol.equals("tcp"), consoleText(receiver).contains("Connected : 127.0.0.1"));
		assertEquals("パケット受信", this.<JButton>field(receiver, protocol + "RecvBtn").getText());
		assertTrue(this.<JButton>field(receiver, protocol + "SendBtn").isEnabled());
	}

	@Test
	void tcpSendingEndsWithAnErrorWhenTheReceiverResetsTheConnection() throws Exception {
		GUIPanel sender = openWindow();
		try (ServerSocket receiver = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			onEdt(() -> {
				this.<JTextField>field(sender, "tcpIpField").setText("127.0.0.1");
				this.<JTextField>field(sender, "tcpPortField").setText(String.valueOf(receiver.getLocalPort()));
				// Three packets are asked for, but the reset after accept must end sending before
				// send 2.
				this.<JSpinner>field(sender, "counter").setValue(3);
				this.<JButton>field(sender, "tcpSendBtn").doClick();
			});
			Socket connection = receiver.accept();
			// Linger 0 makes close send a reset, so the window's next write fails with the send
			// error.
			connection.setSoLinger(true, 0);
			connection.close();
			awaitConsole(sender, "Stop sending", 1);
			String sent = consoleText(sender);
			assertTrue(sent.contains("Send error : 127.0.0.1 (" + receiver.getLocalPort() + ")"), sent);
			assertFalse(sent.contains("Send to (2)"), sent);
		}
	}

	@Test
	void stoppingTcpReceivingClosesTheConnectionOfASilentSender() throws Exception {
		GUIPanel receiver = openWindow();
		int port = freePort();
		onEdt(() -> {
			this.<JTextField>field(receiver, "tcpPortField").setText(String.valueOf(port));
			this.<JButton>field(receiver, "tcpRecvBtn").doClick();
		});
		try (Socket silent = new Socket("127.0.0.1", port)) {
			awaitConsole(receiver, "Connected : 127.0.0.1", 1);
			onEdt(() -> this.<JButton>field(receiver, "tcpRecvBtn").doClick());
			// The timeout turns a connection left open into a SocketTimeoutException instead of a
			// hang; -1 means the receiver closed it.
			silent.setSoTimeout(5000);
			assertEquals(-1, silent.getInputStream().read());
		}
	}

	@Test
	void portLeftAtItsPlaceholderIsReportedAndNothingStarts() throws Exception {
		GUIPanel window = openWindow();
		// Each button is pressed with the port field still on its placeholder, which
		// Integer.parseInt rejects with this message. The label must stay unchanged and the tabs
		// must stay enabled.
		for (String button : new String[] {"tcpSendBtn", "tcpRecvBtn", "udpSendBtn", "udpRecvBtn"}) {
			JButton pressed = field(window, button);
			String label = pressed.getText();
			onEdt(pressed::doClick);
			assertTrue(consoleText(window).contains("For input string: \"ポート番号\""), button);
			assertEquals(label, pressed.getText(), button);
			assertTrue(this.<JTabbedPane>field(window, "rootTab").isEnabled(), button);
		}
	}

	@Test
	void fieldClickActionsClearCopyAndPaste() throws Exception {
		JTextField ip = field(openWindow(), "tcpIpField");
		onEdt(() -> {
			// Only MOUSE_PRESSED is dispatched, so these checks rely on the click actions reacting
			// to presses.
			press(ip, MouseEvent.BUTTON1, 1);
			assertEquals("", ip.getText(), "a click on the placeholder clears it");
			ip.setText("127.0.0.1");
			press(ip, MouseEvent.BUTTON1, 1);
			assertEquals("127.0.0.1", ip.getText(), "a single click keeps typed text");
			press(ip, MouseEvent.BUTTON1, 2);
			assertEquals("", ip.getText(), "a left double click clears");

			JTextField source = new JTextField("copied text");
			// The source copies on a single right click and the target pastes on a right double
			// click.
			new TextClickedAction(source).setEnabledClickAndCopy(true, ClickedButton.Type.RIGHT);
			JTextField target = new JTextField();
			new TextClickedAction(target).setEnabledClickAndPaste(true, ClickedButton.Type.RIGHT_DOUBLE);
			press(source, MouseEvent.BUTTON3, 1);
			press(target, MouseEvent.BUTTON3, 1);
			assertEquals("", target.getText(), "a single click is not the paste click");
			press(target, MouseEvent.BUTTON3, 2);
			assertEquals("copied text", target.getText());
		});
		// Read after the EDT block to confirm the copy reached the system clipboard.
		assertEquals("copied text", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
	}

	@Test
	void makeCompactGridSizesColumnsAndRowsToTheirLargestCell() {
		JPanel grid = new JPanel(new SpringLayout());
		int[][] sizes = {{10, 20}, {30, 5}, {15, 8}, {5, 12}};
		for (int[] size : sizes) {
			JPanel cell = new JPanel();
			cell.setPreferredSize(new Dimension(size[0], size[1]));
			grid.add(cell);
		}
		SpringUtilities.makeCompactGrid(grid, 2, 2, 3, 4, 5, 6);
		// Sizing the panel to its preferred size and laying it out applies the springs, so
		// getBounds shows the computed cells.
		grid.setSize(grid.getPreferredSize());
		grid.doLayout();

		// columns 15 and 30 wide, rows 20 and 12 tall
		assertEquals(new Dimension(3 + 15 + 5 + 30 + 5, 4 + 20 + 6 + 12 + 6), grid.getPreferredSize());
		assertEquals(new Rectangle(3, 4, 15, 20), grid.getComponent(0).getBounds());
		assertEquals(new Rectangle(23, 4, 30, 20), grid.getComponent(1).getBounds());
		// Row 1 starts at 4 + 20 + 6 = 30, and column 1 at 3 + 15 + 5 = 23.
		assertEquals(new Rectangle(3, 30, 15, 12), grid.getComponent(2).getBounds());
		assertEquals(new Rectangle(23, 30, 30, 12), grid.getComponent(3).getBounds());
	}

	/** Opens a window through GUIPanel.main and returns it. */
	private GUIPanel openWindow() throws Exception {
		// Frames that existed before are excluded, so windows left by earlier calls are not
		// returned again.
		List<Frame> before = Arrays.asList(Frame.getFrames());
		GUIPanel.main(new String[0]);
		// Flushes events already queued on the EDT, so a window created there exists before the
		// search.
		onEdt(() -> { });
		for (Frame frame : Frame.getFrames()) {
			if (frame instanceof GUIPanel && !before.contains(frame)) {
				this.windows.add((GUIPanel) frame);
				return (GUIPanel) frame;
			}
		}
		throw new AssertionError("GUIPanel.main opened no window");
	}

	@SuppressWarnings("unchecked")
	private <T> T field(Object owner, String name) {
		try {
			// getDeclaredField only sees fields declared on the exact runtime class, not inherited
			// ones; a missing field becomes an AssertionError.
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private String consoleText(GUIPanel window) {
		// The window's console field holds an object whose own console field is the JTextArea.
		return this.<JTextArea>field(field(window, "console"), "console").getText();
	}

	private void awaitConsole(GUIPanel window, String text, int times) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 15000;
		while (occurrences(consoleText(window), text) < times && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
		}
		String console = consoleText(window);
		assertEquals(times, occurrences(console, text), console);
	}

	private static int occurrences(String console, String text) {
		// Limit -1 keeps trailing empty pieces, so a match at the very end still counts;
		// "a(b)a(b)" split on a quoted "(b)" gives three pieces, which means 2 matches.
		return console.split(Pattern.quote(text), -1).length - 1;
	}

	private static void press(Component target, int button, int clicks) {
		// Any button other than BUTTON1 gets the button-3 mask.
		int mask = button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK;
		// The click count in the event decides between single and double clicks; the press lands
		// at 5,5.
		target.dispatchEvent(new MouseEvent(target, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), mask, 5, 5, clicks, false, button));
	}

	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private static void onEdt(Runnable action) throws Exception {
		// invokeAndWait blocks until the action ends and rethrows its failure wrapped in
		// InvocationTargetException, so assertions inside fail the test.
		SwingUtilities.invokeAndWait(action);
	}
}
