/*
 * Sends one fixed UDP datagram per send call to an address and port read from the console,
 * printing a running count. The constructor builds the destination and the packet once, so each
 * send reuses the same bytes and target. stop closes the socket. main sends the chosen number of
 * times, one per second, or without limit when the count is 0.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;

/**
 * UDPパケットを送るクラス
 */
public class UdpPacketSender {

	/** ソケット */
	 private DatagramSocket socket;

	/** 送信先を表すクラス */
	private InetSocketAddress remoteAddress;
	/** 送信するUDPパケット */
	private DatagramPacket sendPacket;
	/** 送信先IPアドレス */
	private String serverIp;
	/** 送信先ポート番号 */
	private int serverPort;
	/** カウンター */
	private long counter;



	/**
	 * UdpPacketSenderコンストラクタ
	 * @param ip 送信先IPアドレス
	 * @param port 送信先ポート番号
	 * @throws SocketException
	 */
	public UdpPacketSender(String ip, int port) throws SocketException {
		this.serverIp = ip;
		this.serverPort = port;
		this.counter = 0;

		// With no arguments the socket binds to any free local port, which the receiver sees as
		// the source port.
		this.socket = new DatagramSocket();
		this.remoteAddress = new InetSocketAddress(ip, port);

		// UDPパケットをセット
		byte[] sendBuffer = "send a udp packet".getBytes();
		this.sendPacket = new DatagramPacket(sendBuffer, sendBuffer.length, this.remoteAddress);
	}

	/**
	 * Server側にUDPパケットを送る
	 */
	public void send() throws IOException {
		// UDP gives no delivery report, so a normal return only means the datagram was handed to
		// the network stack.
		this.socket.send(this.sendPacket);
		// Post-increment from the zero set in the constructor: the first send prints 0.
		System.out.println("Send to (" + this.counter++ + ") : " + this.serverIp + " (" + this.serverPort + ")");
	}
	/**
	 * UDPパケットを送るプログラムを終了させる
	 */
	public void stop() {
		this.socket.close();
	}



	//================================================================================
	// MainClass
	//================================================================================

	/**
	 * UDPパケット送信プログラムのエントリーポイント
	 *
	 * @param argv コマンドライン引数
	 */
	public static void main(String[] argv) {


		try {
			// コンソールからの入力受付用バッファー
			BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));

			// コンソールにヘッダーを出力
			System.out.println("### UDP Packet Sender ###");
			System.out.println("IP : " + InetAddress.getLocalHost() + "\n");

			// コンソールから送信先IPアドレスを入力
			System.out.print("Please input Broadcast IP Address :\n>> ");
			String ip = reader.readLine();

			// コンソールから送信先ポート番号を入力
			System.out.print("Please input Port Number :\n>> ");
			int port = Integer.parseInt(reader.readLine());

			// コンソールから送信するパケット数を入力
			System.out.print("Please input number of times (0 is no limits):\n>> ");
			int count = Integer.parseInt(reader.readLine());
			// A count of 0 sends until an exception occurs; a negative count fails i < count at
			// once and sends nothing.
			boolean hasNoLimits = count == 0;

			// UDPパケット送信を開始
			UdpPacketSender sender = new UdpPacketSender(ip, port);

			// UDPパケットを指定されたの数だけ送る
			// 0なら送り続ける
			for (int i = 0; hasNoLimits || i < count; i++) {
				sender.send();

				try { Thread.sleep(1000); } catch (InterruptedException ex) { }
			}

			// UDPパケット送信プログラムを終了させる
			sender.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
