/*
 * Runs the packet programs as separate JVM processes from target/classes, feeds their prompts'
 * answers on standard input and checks their console output. Each Program starts a reader thread
 * that collects output lines into a shared list. Tests poll that list with await, end the process
 * with exits, then count matching lines. Ports come from freePort. The last test pins the default
 * time zone so TimeConverter's local-time output is fixed, and restores it afterwards.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gui.TimeConverter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The four console programs, each started as the README starts it, answered on standard input.
 */
class ConsoleProgramsTest {

	/**
	 * Matches the yyyy/MM/dd HH:mm:ss.SSS text TimeConverter produces, so each received line can
	 * be checked to end in a full timestamp.
	 */
	private static final String TIME = "\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}\\.\\d{3}";

	@ParameterizedTest
	@ValueSource(strings = {"Tcp", "Udp"})
	void senderDeliversEachPacketToReceiverUntilStop(String protocol) throws Exception {
		String port = String.valueOf(freePort());
		Program receiver = new Program(protocol + "PacketReceiver", port);
		// Waiting for the stop prompt means the receiver has read its port before the sender
		// starts.
		receiver.await("Stop Command : stop", 1);

		// The answers are address, port and packet count 2, so sends 0 and 1 are expected and no
		// send 2.
		Program sender = new Program(protocol + "PacketSender", "127.0.0.1", port, "2");
		assertTrue(sender.exits());
		assertEquals(1, sender.count("Send to (0) : 127.0.0.1 (" + port + ")"));
		assertEquals(1, sender.count("Send to (1) : 127.0.0.1 (" + port + ")"));
		assertEquals(0, sender.count("Send to (2)"));

		// Stop is typed only after both packets have arrived, so the final counts do not race the
		// delivery.
		receiver.await("Recv (127.0.0.1) : ", 2);
		receiver.input.println("stop");
		assertTrue(receiver.exits());
		// Only TCP is expected to report a connection; UDP receives without one.
		assertEquals(protocol.equals("Tcp") ? 1 : 0, receiver.count("Connected : 127.0.0.1"));
		assertEquals(2, receiver.lines().stream()
				.filter(line -> line.matches("Recv \\(127\\.0\\.0\\.1\\) : " + TIME)).count());
	}

	@Test
	void tcpSenderWithNoReceiverPrintsTheErrorAndSendsNothing() throws Exception {
		Program sender = new Program("TcpPacketSender", "127.0.0.1", String.valueOf(freePort()), "2");
		assertTrue(sender.exits());
		assertEquals(1, sender.count("java.net.ConnectException"));
		assertEquals(0, sender.count("Send to"));
	}

	@Test
	void tcpSenderWithNoLimitEndsWithAnErrorWhenTheReceiverResetsTheConnection() throws Exception {
		try (ServerSocket receiver = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// Count 0 is the no-limit case, so only the reset below can end the sender.
			Program sender = new Program("TcpPacketSender", "127.0.0.1", String.valueOf(receiver.getLocalPort()), "0");
			Socket connection = receiver.accept();
			// Linger 0 makes close send a TCP reset instead of a normal close, so the sender's
			// next write fails.
			connection.setSoLinger(true, 0);
			connection.close();
			assertTrue(sender.exits());
			assertEquals(1, sender.count("java.io.IOException: Send error : 127.0.0.1 (" + receiver.getLocalPort() + ")"));
		}
	}

	@Test
	void tcpReceiverEndsOnStopWhileASilentSenderIsConnected() throws Exception {
		int port = freePort();
		Program receiver = new Program("TcpPacketReceiver", String.valueOf(port));
		receiver.await("Stop Command : stop", 1);
		// The client never sends, so the receiver is still waiting on that connection when stop is
		// typed.
		try (Socket silent = new Socket("127.0.0.1", port)) {
			receiver.await("Connected : 127.0.0.1", 1);
			receiver.input.println("stop");
			assertTrue(receiver.exits());
		}
	}

	@Test
	void timeConverterGivesLocalTimeToTheMillisecond() {
		TimeZone saved = TimeZone.getDefault();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
			// 2026-12-11T06:34:56.789Z
			assertEquals("2026/12/11 15:34:56.789", TimeConverter.convertToString(1796970896789L));
		} finally {
			// Restored in finally so a failed assertion cannot leave the zone changed for later
			// tests.
			TimeZone.setDefault(saved);
		}
	}

	/**
	 * The port is released before the program binds it, so another process could take it in
	 * between.
	 */
	private static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** One console program in a JVM of its own, its output gathered line by line. */
	private static final class Program {
		final Process process;
		final PrintWriter input;
		private final List<String> output = new ArrayList<>();
		private final Thread reader;

		Program(String mainClass, String... answers) throws IOException {
			String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
			// Standard error is merged into the output, so printed exceptions are counted like
			// other lines; target/classes is resolved against the working directory.
			this.process = new ProcessBuilder(java, "-cp", "target/classes", mainClass).redirectErrorStream(true).start();
			// Autoflush makes each println reach the program at once.
			this.input = new PrintWriter(this.process.getOutputStream(), true);
			this.reader = new Thread(() -> {
				try (BufferedReader out = new BufferedReader(new InputStreamReader(this.process.getInputStream()))) {
					for (String line; (line = out.readLine()) != null; ) {
						synchronized (this.output) {
							// Removes the ">> " prompt marker anywhere in the line so expected
							// texts can ignore prompts.
							this.output.add(line.replace(">> ", ""));
						}
					}
				} catch (IOException ignored) {
				}
			});
			// A daemon thread cannot keep the test JVM alive if the stream never closes.
			this.reader.setDaemon(true);
			this.reader.start();
			for (String answer : answers) {
				this.input.println(answer);
			}
		}

		/** Waits for the program to end and for all it printed. */
		boolean exits() throws InterruptedException {
			// After 20 seconds a hung process is killed and false is returned, which fails the
			// caller's assertTrue.
			boolean ended = this.process.waitFor(20, TimeUnit.SECONDS);
			if (!ended) {
				this.process.destroyForcibly();
			}
			// Joining lets the reader collect the remaining output after the process ends, before
			// any counts are taken.
			this.reader.join(5000);
			return ended;
		}

		List<String> lines() {
			synchronized (this.output) {
				// Returns a copy taken under the lock, so callers can stream it while the reader
				// keeps appending.
				return new ArrayList<>(this.output);
			}
		}

		long count(String text) {
			return lines().stream().filter(line -> line.contains(text)).count();
		}

		void await(String text, int times) throws InterruptedException {
			long deadline = System.currentTimeMillis() + 15000;
			// Polls every 50 ms for up to 15 seconds; the check below needs the count to be
			// exactly times, so extra matches also fail, and the failure message shows all output.
			while (count(text) < times && System.currentTimeMillis() < deadline) {
				Thread.sleep(50);
			}
			assertEquals(times, count(text), () -> String.join("\n", lines()));
		}
	}
}
