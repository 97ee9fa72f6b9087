/*
 * Connects to a TCP receiver and writes one fixed text line per send call, printing a running
 * count each time. The constructor opens the connection at once, send writes and flushes through a
 * PrintWriter, and stop closes the socket. main asks for an address, a port and a send count, then
 * sends once per second.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

/**
 * TCPパケットを送るクラス
 */
public class TcpPacketSender {

	/** ソケット */
	private Socket socket;
	/** 送信先IPアドレス */
	private String serverIp;
	/** 送信先ポート番号 */
	private int serverPort;
	/** カウンター */
	private long counter;
	/** 送信用ストリーム */
	private PrintWriter output;



	/**
	 * TcpPacketSenderコンストラクタ
	 * @param ip 送信先IPアドレス
	 * @param port 送信先ポート番号
	 * @throws IOException
	 */
	public TcpPacketSender(String ip, int port) throws IOException {
		this.serverIp = ip;
		this.serverPort = port;

		// Blocks until the connection is made, and a refused or unreachable target throws here, so
		// every instance holds a connected socket.
		this.socket = new Socket(ip, port);
		this.output = new PrintWriter(this.socket.getOutputStream());
		System.out.println("Connect to : " + ip + " (" + port + ")");
	}

	/**
	 * Server側にTCPパケットを送る
	 * @throws IOException 送信に失敗した時
	 */
	public void send() throws IOException {
		this.output.println("send a tcp packet");
		this.output.flush();
		// PrintWriter swallows IOExceptions, so checkError after the flush is the only way a
		// failed write shows; it is turned back into an IOException for the caller.
		if (this.output.checkError()) {
			throw new IOException("Send error : " + this.serverIp + " (" + this.serverPort + ")");
		}
		// The counter is post-incremented, so the first send prints 0 and the tenth prints 9.
		System.out.println("Send to (" + this.counter++ + ") : " + this.serverIp + " (" + this.serverPort + ")");
	}
	/**
	 * TCPパケットを送るプログラムを終了させる
	 */
	public void stop() {
		try {
			this.socket.close();
		} catch(IOException ex) { }
	}



	//================================================================================
	// MainClass
	//================================================================================

	/**
	 * TCPパケット送信プログラムのエントリーポイント
	 *
	 * @param args コマンドライン引数
	 */
	public static void main(String[] args) {
		try {
			// コンソールからの入力受付用バッファー
			BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));

			// コンソールにヘッダーを出力
			System.out.println("=== TCP Packet Sender ===");
			System.out.println("IP : " + InetAddress.getLocalHost() + "\n");

			// コンソールから送信先IPアドレスを入力
			System.out.print("Please input Receiver IP Address :\n>> ");
			String ip = reader.readLine();

			// コンソールから送信先ポート番号を入力
			System.out.print("Please input Receiver Port Number :\n>> ");
			int port = Integer.parseInt(reader.readLine());

			// コンソールから送信するパケット数を入力
			System.out.print("Please input number of times (0 is no limits):\n>> ");
			int count = Integer.parseInt(reader.readLine());
			// With count 0 the loop runs until an exception; a negative count fails i < count at
			// once, so nothing is sent.
			boolean hasNoLimits = count == 0;

			// TCPパケット送信を開始
			TcpPacketSender sender = new TcpPacketSender(ip, port);

			// TCPパケットを指定されたの数だけ送る
			// 0なら送り続ける
			for (int i = 0; hasNoLimits || i < count; i++) {
				sender.send();

				// This paces sends at about one per second; an interrupt only cuts one pause
				// short.
				try { Thread.sleep(1000); } catch (InterruptedException ex) { }
			}

			// TCPパケット送信プログラムを終了させる
			sender.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
