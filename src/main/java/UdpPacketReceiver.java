/*
 * Listens on a UDP port and prints the sender's address and the receive time for each datagram.
 * The constructor binds the socket and prepares one packet that is reused. start launches a
 * UDPReceiver thread that calls receive in a loop while the volatile isRunning flag holds. stop
 * clears the flag and closes the socket so that a blocked receive returns. main reads the port
 * from the console and runs until "stop" is typed.
 */
import gui.TimeConverter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class UdpPacketReceiver {

	/** ソケット */
	private DatagramSocket datagramSocket;
	/** UDPパケット */
	private DatagramPacket receivePacket;
	/** 起動・終了フラグ */
	private volatile boolean isRunning;



	/**
	 * UdpPacketReceiverコンストラクタ
	 * @param port 受信ポート番号
	 * @throws SocketException
	 */
	public UdpPacketReceiver(int port) throws SocketException {
		// 受信ポート番号を設定
		this.datagramSocket = new DatagramSocket(port);
		// 受信バッファーを設定(送信側のメッセージの長さに合わせて17バイト)
		byte[] receiveBuffer = new byte[17];
		// UDPパケットを設定
		this.receivePacket = new DatagramPacket(receiveBuffer, receiveBuffer.length);
	}

	/**
	 * 初期化処理
	 */
	public void start() {
		// A repeat start is ignored, so only one receiver thread reads the socket.
		if(this.isRunning) return;
		this.isRunning = true;

		// UDP受信処理
		new Thread(new UDPReceiver()).start();
	}

	/**
	 * UDPパケット受信処理を終了させる
	 */
	public void stop() {
		if(!this.isRunning) return;

		this.isRunning = false;
		// Closing makes the blocked receive throw SocketException, which the inner catch swallows;
		// the loop then sees isRunning false and exits.
		this.datagramSocket.close();
	}



	//================================================================================
	// 内部スレッドクラス
	//================================================================================

	/**
	 * UDPパケット受信用スレッド
	 */
	private class UDPReceiver implements Runnable {
		@Override
		public void run() {
			try {
				// UDP受信処理
				while(UdpPacketReceiver.this.isRunning) {
					// The same packet and its 17-byte buffer are reused for every receive; longer
					// datagrams are cut to the buffer size, which does not matter because only the
					// source address is printed.
					try {
						// UDPパケットを受信
						UdpPacketReceiver.this.datagramSocket.receive(UdpPacketReceiver.this.receivePacket);
						// 送信元と受信時刻を表示
						System.out.println("Recv (" + UdpPacketReceiver.this.receivePacket.getAddress().getHostAddress() + ") : " +
								TimeConverter.convertToString(System.currentTimeMillis()));
					} catch (SocketException se) { }
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}


	//================================================================================
	// MainClass
	//================================================================================

	/**
	 * UDPパケット受信プログラムのエントリーポイント
	 *
	 * @param argv コマンドライン引数
	 */
	public static void main(String[] argv) {
		try {
			// コンソールからの入力受付用バッファー
			BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));

			// コンソールにヘッダーを出力
			System.out.println("### UDP Packet Receiver ###");
			System.out.println("IP : " + InetAddress.getLocalHost() + "\n");

			// コンソールから受信ポート番号を入力
			System.out.print("Please input Port Number :\n>> ");
			// Non-numeric input throws here. The constructor below binds at once, so a port
			// already in use fails before start is reached.
			int port = Integer.parseInt(reader.readLine());

			// UDPパケット受信を開始
			UdpPacketReceiver receiver = new UdpPacketReceiver(port);
			receiver.start();

			System.out.println("Stop Command : stop");
			while(true) {
				// コンソールから入力された文字列がstopなら
				// UDPパケット受信プログラムを終了させる
				if (reader.readLine().equals("stop")) break;
			}

			// UDPパケット受信処理を終了させる
			receiver.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
