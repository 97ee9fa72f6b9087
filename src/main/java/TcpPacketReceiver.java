/*
 * Listens on a TCP port and prints a timestamp line for each text line that one client sends.
 * start binds the server socket and passes accepting and reading to a background SocketReceiver
 * thread. stop closes both sockets; it is called from the console loop in main, or by that thread
 * once the client disconnects. The volatile isRunning flag stops start and stop from running
 * twice, and the volatile client field hands the accepted socket from the worker thread to
 * whichever thread calls stop.
 */
import gui.TimeConverter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class TcpPacketReceiver {

	/** サーバーソケット */
	private ServerSocket server;
	/**
	 * Set by the receiver thread after accept and read by stop on another thread; it stays null
	 * until a client connects.
	 */
	private volatile Socket client;
	/** 受信ポート番号 */
	private int serverPort;
	/** 起動・終了フラグ */
	private volatile boolean isRunning;



	/**
	 * TcpPacketReceiverコンストラクタ
	 * @param port 受信ポート番号
	 */
	public TcpPacketReceiver(int port) {
		this.serverPort = port;
	}

	/**
	 * 初期化処理
	 * @throws IOException
	 */
	public void start() throws IOException {
		if(this.isRunning) return;
		this.isRunning = true;

		// Serverオブジェクトの生成
		this.server = new ServerSocket();
		// This only takes effect if set before bind; it lets a restarted receiver bind the port
		// while an earlier connection on it is still closing.
		this.server.setReuseAddress(true);
		this.server.bind(new InetSocketAddress(this.serverPort));

		// TCP受信処理
		new Thread(new SocketReceiver()).start();
	}

	/**
	 * サーバーを終了できる
	 */
	public void stop() {
		if(!this.isRunning) return;

		this.isRunning = false;
		try{
			// Closing the server ends a pending accept with an exception, and closing the client
			// ends a blocked readLine.
			this.server.close();
			if (this.client != null) {
				this.client.close();
			}
		}catch(IOException ex){
			ex.printStackTrace();
		}
	}



	//================================================================================
	// 内部スレッドクラス
	//================================================================================

	/**
	 * TCPパケット受信用スレッド
	 */
	private class SocketReceiver implements Runnable {
		@Override
		public void run() {
			try {
				// Client接続待機
				TcpPacketReceiver.this.client = TcpPacketReceiver.this.server.accept();
				String clientIp = TcpPacketReceiver.this.client.getInetAddress().getHostAddress();
				System.out.println("Connected : " + clientIp);

				// 文字受信用バッファー
				BufferedReader input = new BufferedReader(new InputStreamReader(TcpPacketReceiver.this.client.getInputStream()));

				// 受信処理
				while(TcpPacketReceiver.this.isRunning && (input.readLine() != null)) {
					System.out.println("Recv (" + clientIp + ") : " +
							TimeConverter.convertToString(System.currentTimeMillis()));
				}

				// 処理終了
				TcpPacketReceiver.this.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	//================================================================================
	// MainClass
	//================================================================================

	/**
	 * TCPパケット受信プログラムのエントリーポイント
	 * @param args コマンドライン引数
	 */
	public static void main(String[] args) {
		try {
			// コンソールからの入力受付用バッファー
			BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));

			// コンソールにヘッダーを出力
			System.out.println("=== TCP Packet Receiver ===");
			System.out.println("IP : " + InetAddress.getLocalHost() + "\n");

			// コンソールからClientのポート番号を入力
			System.out.print("Please input Port Number :\n>> ");
			// A non-numeric entry throws NumberFormatException into the outer catch before any
			// socket is bound.
			int port = Integer.parseInt(reader.readLine());

			// TCPパケット受信を開始
			TcpPacketReceiver receiver = new TcpPacketReceiver(port);
			receiver.start();

			System.out.println("Stop Command : stop");
			while(true) {
				// コンソールから入力された文字列がstopなら
				// TCPパケット受信プログラムを終了させる
				if (reader.readLine().equals("stop")) break;
			}

			// TCPパケット受信処理を終了させる
			receiver.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
